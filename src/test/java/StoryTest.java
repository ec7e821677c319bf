/*
 * Plays one new game through the story: the three bosses with their story dialogs, the world
 * changes and the ending, the control tips in stage 0, and the mutation stone's evolve. The tests
 * share the running game and its static state, so each test checks which screen is current and
 * calls newGameFromAnywhere when needed. enterStage moves between stages by setting the fields a
 * gate sets, waitDialog and closeDialog track dialogs by GameUtil.dialogName, and fightBoss kills
 * a boss by setting its state to -1.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The story after the prologue: the bosses of stages 12, 22 and 32 with their stories, the world
 * changes (dialog10, dialog22) and the ending (dialog30); the tutorial tips; the evolve.
 */
public class StoryTest {
    static GameCanvas c;

    @BeforeClass
    public static void start() {
        GameHarness.startToMenu();
        c = GameHarness.canvas;
        newGame();
    }

    /** New game from the main menu, then on to the world's town the way a town gate leads. */
    static void newGame() {
        // 5 opens the new-game confirm, 4 moves it to index 1 and 5 accepts; after that, up to 20
        // presses of 5 page through the intro until the field screen is current.
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.press(GameHarness.KEY_4);
        GameHarness.press(GameHarness.KEY_5);
        for (int i = 0; i < 20 && c.currentScreen != c.fieldScreen; i++) {
            GameHarness.press(GameHarness.KEY_5);
        }
        waitLoaded();
        enterStage(97);
    }

    static void waitLoaded() {
        GameHarness.waitFor("the stage", new GameHarness.Condition() {
            public boolean holds() {
                // Besides finished loading and no pending exit, the wait also rules out player
                // states 45 and 46.
                return c.currentScreen == c.fieldScreen && GameUtil.loadStep == 0 && !GameUtil.leavingStage
                        && ((Actor) GameUtil.player).state != 45 && ((Actor) GameUtil.player).state != 46;
            }
        }, 20000);
    }

    /** Leaves for a stage the way a gate does; dialogs that are open get closed first. */
    static void enterStage(int stage) {
        // Open dialogs are closed first, at most 20 presses.
        for (int i = 0; i < 20 && c.fieldScreen.mode == 8; i++) {
            GameHarness.press(GameHarness.KEY_5);
        }
        // These are the three fields a gate sets: the target stage, entry point 0 and the leaving
        // flag.
        GameUtil.nextStage = (byte) stage;
        GameUtil.entryPoint = 0;
        GameUtil.leavingStage = true;
        // a dialog that opened in the old stage meanwhile holds the exit: close it
        GameHarness.waitFor("the exit", new GameHarness.Condition() {
            public boolean holds() {
                if (c.fieldScreen.mode == 8 && GameUtil.leavingStage) {
                    GameHarness.press(GameHarness.KEY_5);
                }
                // The cleared flag shows the exit has been taken.
                return !GameUtil.leavingStage;
            }
        }, 10000);
        waitLoaded();
    }

    static void waitDialog(final String name) {
        GameHarness.waitFor("dialog " + name, new GameHarness.Condition() {
            public boolean holds() {
                return c.fieldScreen.mode == 8 && c.currentDialog != null && name.equals(GameUtil.dialogName);
            }
        }, 10000);
    }

    static void closeDialog() {
        String name = GameUtil.dialogName;
        // Presses 5 until the named dialog is gone, the mode leaves 8 or the screen changes, at
        // most 20 times; a following dialog with another name is left open for waitDialog.
        for (int i = 0; i < 20 && c.currentScreen == c.fieldScreen && c.fieldScreen.mode == 8 && name.equals(GameUtil.dialogName); i++) {
            GameHarness.press(GameHarness.KEY_5);
        }
    }

    static Monster monsterOfType(int type) {
        for (int i = 0; i < GameUtil.monsters.length; i++) {
            // Only living monsters (state >= 0) match, and the first one in array order is
            // returned; without a match the result is null.
            if (GameUtil.monsters[i] != null && GameUtil.monsters[i].type == type && GameUtil.monsters[i].state >= 0) {
                return GameUtil.monsters[i];
            }
        }
        return null;
    }

    /** Boss i of stage `stage`: story before on entry, sheet, music, story after the kill. */
    static void fightBoss(int boss, int stage, int type, int sheet) {
        // the town NPC's quest option takes the world's quests in turn
        while (BattleManager.takeQuest()) {
        }
        // The loop ends only when takeQuest returns false; afterwards this boss's quest must be
        // taken.
        assertEquals("quest of boss " + boss + " taken", BattleManager.STATUS_TAKEN, BattleManager.bosses[boss].status);
        enterStage(stage);
        // Story dialogs are named 100 + 2 * boss before the fight and 101 + 2 * boss after it; for
        // example, boss 2 shows "104" and then "105", and boss 7 shows "114" and then "115".
        waitDialog(String.valueOf(100 + 2 * boss));
        assertEquals("boss music", "/res/backboss.mid", GameUtil.music.path);
        closeDialog();
        Monster m = monsterOfType(type);
        assertNotNull("boss " + type + " in stage " + stage, m);
        assertNotNull("boss sheet", GameUtil.renderers[sheet]);
        // The boss's data must be the very renderer loaded at that sheet index.
        assertSame("boss drawn with its sheet", GameUtil.renderers[sheet], m.data);
        // a lethal hit: the boss dies and its death shows the story after the fight
        m.hp = 0;
        m.setState((byte) -1);
        waitDialog(String.valueOf(101 + 2 * boss));
        closeDialog();
        assertEquals("boss " + boss + " done", BattleManager.STATUS_DONE, BattleManager.bosses[boss].status);
    }

    @Test
    public void bossesWorldChangesAndEnding() throws Exception {
        // An existing game in world 0 on the field screen is reused; anything else starts over.
        if (c.currentScreen != c.fieldScreen || GameUtil.world != 0) {
            newGameFromAnywhere();
        }
        fightBoss(2, 12, 91, 6);
        waitDialog("dialog10");
        // The points are read while dialog10 is still open; closing it leads to world 1, where
        // exactly 2000 more points are expected.
        int points = GameBalance.evolvePoints;
        closeDialog();
        waitLoaded();
        assertEquals("world 1", 1, GameUtil.world);
        assertEquals("town of world 1", 98, GameUtil.currentStage);
        int body = GameUtil.panel.equipment.slots[5].items[0].id;
        assertTrue("a world 1 body (116..119), not " + body, body >= 116 && body <= 119);
        assertEquals("evolve points", points + 2000, GameBalance.evolvePoints);
        byte[] save = GameUtil.record(true, null, "save");
        assertNotNull("autosave", save);
        // Byte 0 of the autosave record holds the world.
        assertEquals("autosave of world 1", 1, save[0]);
        // the town NPC's teleport page offers world 1's first stage
        TownTest.c = c;
        TownTest.npcOption(1, 2);
        assertArrayEquals(new int[] { 98, 13 }, GameUtil.panel.rows);
        // SOFT_RIGHT is pressed up to five times until the panel reports finished.
        for (int i = 0; i < 5 && !GameUtil.panel.finished; i++) {
            GameHarness.press(GameHarness.SOFT_RIGHT);
        }

        fightBoss(5, 22, 93, 20);
        waitDialog("dialog22");
        closeDialog();
        waitLoaded();
        assertEquals("world 2", 2, GameUtil.world);
        assertEquals("town of world 2", 99, GameUtil.currentStage);
        body = GameUtil.panel.equipment.slots[5].items[0].id;
        assertTrue("a world 2 body (120..125, 198..201), not " + body, body >= 120 && body <= 125 || body >= 198 && body <= 201);
        assertEquals("autosave of world 2", 2, GameUtil.record(true, null, "save")[0]);

        fightBoss(7, 32, 92, 21);
        waitDialog("dialog30");
        closeDialog();
        // The ending is gameScreen mode 7, and 5 leaves it for the main menu.
        GameHarness.waitFor("the ending", new GameHarness.Condition() {
            public boolean holds() {
                return c.currentScreen == c.gameScreen && c.gameScreen.mode == 7;
            }
        }, 10000);
        GameHarness.screenshot("target/w4/ending.png");
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.waitFor("the main menu", new GameHarness.Condition() {
            public boolean holds() {
                return c.currentScreen == c.menuScreen && GameUtil.loadStep == 0;
            }
        }, 10000);
    }

    @Test
    public void tipsShowInTheFirstStage() throws Exception {
        if (c.currentScreen != c.fieldScreen) {
            newGameFromAnywhere();
        }
        enterStage(0);
        // the prologue may be running here: its dialogs are closed, and its key locks waited out
        GameHarness.waitFor("a control tip the keys can answer", new GameHarness.Condition() {
            public boolean holds() {
                if (c.fieldScreen.mode == 8) {
                    GameHarness.press(GameHarness.KEY_5);
                }
                // The tip counts only in mode 1 with no dialog pending or shown, a tip whose id
                // matches tipStep, and its key mapped (keyMap not -1). The key code is 48 + icon,
                // so icon 5 means code 53, the key 5.
                return c.fieldScreen.mode == 1 && !GameUtil.pendingDialog && c.currentDialog == null && GameUtil.tipId >= 0 && GameUtil.tipId == GameUtil.tipStep
                        && GameCanvas.keyMap[0][48 + GameUtil.tipIcons[0]] != -1;
            }
        }, 20000);
        final int first = GameUtil.tipId;
        // The first tip seen must be one of ids 0 to 5.
        assertTrue("a tip of the first six", first <= 5);
        assertNotNull("tip text", GameUtil.tipLines);
        assertSame("tip HUD", GameUtil.arrowSprite, GameUtil.hud);
        assertSame("key bubble", GameUtil.buttonSprite, GameUtil.dialogBox);
        GameHarness.sleep(300);
        GameHarness.screenshot("target/w4/tip.png");
        // pressing the key the tip shows goes on to the next tip
        GameHarness.press(48 + GameUtil.tipIcons[0]);
        GameHarness.waitFor("the next tip", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.tipId == first + 1;
            }
        }, 5000);
    }

    @Test
    public void mutationStoneEvolvesThePlayer() throws Exception {
        if (c.currentScreen != c.fieldScreen) {
            newGameFromAnywhere();
        }
        enterStage(3);
        // Ten rounds of 200 ms close any dialogs that open in the two seconds after entering.
        for (int i = 0; i < 10; i++) {
            GameHarness.sleep(200);
            closeDialog();
        }
        GameUtil.panel.bag.add(new Item2(177));
        Monster p = GameUtil.player;
        p.hp = 1;
        // Low hp and attackLow at 0 make the refill and the stat recompute visible below.
        p.attackLow = 0;
        // in-game menu: bag, the last tab (items), the stone, use
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.press(GameHarness.KEY_4);
        ItemList items = GameUtil.panel.bag.slots[GameUtil.panel.bag.slots.length - 1];
        // 8 is pressed once per position before the stone in the last bag tab, so for index 2 it
        // is pressed twice.
        for (int i = 0; i < items.indexOf(177); i++) {
            GameHarness.press(GameHarness.KEY_8);
        }
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.waitFor("the evolve animation", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.evolving;
            }
        }, 3000);
        // The stone is consumed by the time the animation starts.
        assertEquals("the stone is used", 0, GameUtil.panel.bag.countOf(177));
        GameHarness.screenshot("target/w4/evolve.png");
        GameHarness.waitFor("the end of the animation", new GameHarness.Condition() {
            public boolean holds() {
                return !GameUtil.evolving;
            }
        }, 10000);
        assertTrue("stats recomputed", p.attackLow > 0);
        assertEquals("HP full", p.maxHp, p.hp);
    }

    static void newGameFromAnywhere() {
        if (c.currentScreen == c.fieldScreen) {
            GameHarness.press(GameHarness.SOFT_LEFT);
            // in-game menu: row 3 back to the title, yes
            for (int i = 0; i < 3; i++) {
                GameHarness.press(GameHarness.KEY_8);
            }
            GameHarness.press(GameHarness.KEY_5);
            GameHarness.press(GameHarness.KEY_5);
        }
        GameHarness.waitFor("the main menu", new GameHarness.Condition() {
            public boolean holds() {
                return c.currentScreen == c.menuScreen && GameUtil.loadStep == 0;
            }
        }, 10000);
        GameHarness.sleep(300);
        // with a save the cursor starts on continue: one step back to new game
        if (GameUtil.record(true, null, "save") != null) {
            // One press of 4 moves from continue to new game, which newGame expects to find on row
            // 0.
            GameHarness.press(GameHarness.KEY_4);
        }
        newGame();
    }
}
