import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameAsksThenOpensTheFirstStage() throws Exception {
        GameHarness.startToMenu();
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.press(GameHarness.KEY_4);
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.waitFor("the intro", new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.canvas.currentScreen == GameHarness.canvas.gameScreen;
            }
        }, 5000);
        for (int i = 0; i < 10 && GameHarness.canvas.currentScreen != GameHarness.canvas.input; i++) {
            GameHarness.press(GameHarness.KEY_5);
        }
        GameHarness.waitFor("the first stage", new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.canvas.currentScreen == GameHarness.canvas.input && GameUtil.loadStep == 0;
            }
        }, 20000);
        GameHarness.sleep(2000);
        GameHarness.screenshot("target/stage.png");
        assertSame(GameHarness.canvas.input, GameHarness.canvas.currentScreen);
    }
}
