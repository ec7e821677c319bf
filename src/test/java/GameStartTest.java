import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GameStartTest {
    @Test
    public void startShowsTheLogoThenTheMainMenu() throws Exception {
        GameHarness.startToMenu();
        assertSame(GameHarness.canvas.menuScreen, GameHarness.canvas.currentScreen);
        assertEquals(1, GameHarness.canvas.menuScreen.mode);
        assertEquals(0, GameHarness.canvas.menuScreen.state);
        GameHarness.screenshot("target/menu.png");
    }
}
