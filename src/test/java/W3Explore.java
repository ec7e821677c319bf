import org.junit.Test;

public class W3Explore {
    @Test
    public void explore() throws Exception {
        TownTest.start();
        final GameCanvas c = GameHarness.canvas;
        new Thread() { public void run() { for (int i = 0; i < 400; i++) { System.out.println("t" + i + " player " + (GameUtil.player.posX >> 7) + "," + (GameUtil.player.posY >> 7) + " st " + ((Actor) GameUtil.player).state + " held " + c.heldKeys + " atNpc " + GameUtil.atNpc); GameHarness.sleep(50);} } }.start();
        try { TownTest.walkToNpc(2); } catch (Throwable t) { System.out.println(t); }
        GameHarness.sleep(1000);
    }
}
