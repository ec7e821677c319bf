/*
 * Drives the running game through key presses and direct writes to the GameUtil and GameBalance
 * statics, then checks town behaviour: NPC talk, story dialogs, the menu over a frozen field, bag
 * items, equipping, the shop, the forge and the teleport pad. One game is started for the whole
 * class and every test shares it, so each test first calls town(), which backs out of any open
 * panel and re-enters stage 97. The helpers build on each other: enterStage waits for a loaded
 * field and then requests a stage change, walk holds a direction and jumps when the player stalls,
 * and walkToNpc and npcOption add talking and option picks on top of that.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Town, NPCs, dialogs and the in-game menu, run through the game as GameMIDlet starts
 * it: a new game, then the town of world 0 (stage 97) entered the way a gate does.
 */
public class TownTest {
    /**
     * Shared by every helper and test, and set once in start() after the new game has begun.
     */
    static GameCanvas c;

    @BeforeClass
    public static void start() {
        GameHarness.startNewGame();
        c = GameHarness.canvas;
        // the prologue script of stage 0 is left at once: its dialog closed (right soft), then the
        // gate to the town
        enterStage(97);
        // If slot 0 is empty on arrival, the loadout is equipped here; later tests read getSlot(0)
        // (the forge and the horn swap dereference it) and bag item 196, so they depend on this.
        if (GameUtil.panel.getSlot(0) == null) {
            // the loadout the prologue gives in world 0 (ScriptRunner command 22)
            GameUtil.panel.equipment.slots[1].equip(new Item2(152));
            GameUtil.panel.equipment.slots[2].equip(new Item2(163));
            GameUtil.panel.equipment.slots[0].equip(new Item2(141));
            GameUtil.panel.bag.add(new Item2(196));
            // Called once all equips and the bag add are done, so the attack values that later
            // tests take as their baseline include this loadout.
            GameBalance.applyStats(GameUtil.player);
        }
    }

    /**
     * Rethrows a timeout with the screen, load step, leaving flag, field mode, player state and
     * stage, so the failure shows which part of the field condition never held.
     */
    static void waitField() {
        try {
            waitField0();
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": screen " + c.currentScreen + " load " + GameUtil.loadStep + " leaving "
                    + GameUtil.leavingStage + " mode " + c.fieldScreen.mode + " state " + ((Actor) GameUtil.player).state + " stage " + GameUtil.currentStage);
        }
    }

    static void waitField0() {
        GameHarness.waitFor("the field", new GameHarness.Condition() {
            public boolean holds() {
                // All of these must hold on the same poll: the field screen is current, loading
                // has finished (loadStep 0), no stage change is pending, the mode is 1, and a
                // player exists with state 1. The wait gives up after 20000 ms.
                return c.currentScreen == c.fieldScreen && GameUtil.loadStep == 0 && !GameUtil.leavingStage
                        && c.fieldScreen.mode == 1 && GameUtil.player != null && ((Actor) GameUtil.player).state == 1;
            }
        }, 20000);
    }

    /** Enters stage s the way a gate does (GameScreen3.handleKeys). */
    static void enterStage(final int s) {
        GameHarness.waitFor("the field", new GameHarness.Condition() {
            public boolean holds() {
                // Each poll that finds mode 8 presses right soft. Mode 8 is the dialog mode (the
                // story test closes it back to mode 1 with right soft), and this is how the
                // prologue dialog of stage 0 is left behind.
                if (c.fieldScreen.mode == 8) {
                    GameHarness.press(GameHarness.SOFT_RIGHT);
                }
                // Looser than waitField: leavingStage and the player state are not checked here,
                // only that a loaded field screen is in mode 1.
                return c.currentScreen == c.fieldScreen && GameUtil.loadStep == 0 && c.fieldScreen.mode == 1;
            }
        }, 20000);
        // The change is requested the way a gate does it, through these statics, and the game loop
        // then performs it. The 300 ms sleep gives the loop time to pick the request up before
        // waitField polls for the new field.
        GameUtil.nextStage = (byte) s;
        GameUtil.entryPoint = 0;
        GameUtil.leavingStage = true;
        GameHarness.sleep(300);
        waitField();
        // Entering 97 while already in 97 also passes this check, which is what lets town() reload
        // the town between tests.
        assertEquals(s, GameUtil.currentStage);
    }

    /** A fresh town of world 0 with the menu closed. */
    static void town() {
        // At most five right-soft presses back out of nested menu pages; the bound ends the loop
        // even if the panel never reports finished.
        if (!GameUtil.panel.finished) {
            for (int i = 0; i < 5 && !GameUtil.panel.finished; i++) {
                GameHarness.press(GameHarness.SOFT_RIGHT);
            }
        }
        enterStage(97);
    }

    /** Walks to the town NPC of that type until its "按确认对话" shows. */
    static void walkToNpc(final int type) {
        // Walks left for type 1 and right for every other type. The talk is ready once the player
        // is at an NPC whose talk target has this type and is triggered.
        walk(type == 1 ? GameHarness.LEFT : GameHarness.RIGHT, "NPC " + type, new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.atNpc && GameUtil.talkTarget != null && GameUtil.talkTarget.type == type
                        && GameUtil.talkTarget.triggered;
            }
        });
    }

    /** Walks with that key, jumping where the ground steps up, until the condition holds. */
    static void walk(final int key, String what, final GameHarness.Condition until) {
        // The key stays down for the whole wait so the player keeps moving. The finally block
        // releases it even when the wait times out.
        GameHarness.display().keyPressed(key);
        try {
            GameHarness.waitFor(what, new GameHarness.Condition() {
                // These fields survive between polls: still counts consecutive polls in which posX
                // did not change.
                int lastX, still;

                public boolean holds() {
                    // a jump up where the ground steps up
                    still = GameUtil.player.posX == lastX ? still + 1 : 0;
                    lastX = GameUtil.player.posX;
                    if (still == 4) {
                        still = 0;
                        // The direction is released before KEY_2 and pressed again after 500 ms,
                        // so the jump is pressed on its own and the walk then carries on.
                        GameHarness.display().keyReleased(key);
                        GameHarness.press(GameHarness.KEY_2);
                        GameHarness.sleep(500);
                        GameHarness.display().keyPressed(key);
                    }
                    return until.holds();
                }
            }, 25000);
        } catch (AssertionError e) {
            // Shifting right by 7 turns the fixed-point position into whole units; the pad test
            // relies on the same scale when it compares against 1050 << 7.
            throw new AssertionError(e.getMessage() + " player " + (GameUtil.player.posX >> 7) + "," + (GameUtil.player.posY >> 7)
                    + " state " + ((Actor) GameUtil.player).state + " mode " + c.fieldScreen.mode + " held " + c.heldKeys + " speed " + GameUtil.player.speed);
        } finally {
            GameHarness.display().keyReleased(key);
        }
        // Lets the game settle after the release before the caller acts.
        GameHarness.sleep(300);
    }

    /** Talks to a town NPC and picks the option with that code (Dialog.actions). */
    static void npcOption(int type, int code) {
        walkToNpc(type);
        // OK at the NPC opens the talk page of the menu panel, as the next two assertions require.
        GameHarness.press(GameHarness.KEY_5);
        assertFalse(GameUtil.panel.finished);
        assertEquals(MenuScreen.PAGE_NPC, GameUtil.panel.page);
        int[] actions = GameUtil.talkTarget.actions;
        // Presses DOWN once for each entry before the one whose code matches, counting from the
        // first. A code missing from actions runs the index past the array and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; actions[i] != code; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.KEY_5);
    }

    /** Opens the in-game menu (left soft while standing) and its bag on page tab. */
    static void openBag(int tab) {
        // Left soft opens the main page, and OK on its starting cursor must open the bag. KEY_4
        // then steps through the tabs until tab is reached; the loop has no bound.
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(MenuScreen.PAGE_BAG, GameUtil.panel.page);
        while (GameUtil.panel.tab != tab) {
            GameHarness.press(GameHarness.KEY_4);
        }
    }

    /** Moves the cursor of the open bag page to that item and opens it. */
    static void pickInBag(int id) {
        // Each bag tab has its own ItemList. DOWN moves that list's selection until the item with
        // this id is selected, then OK must open the item page.
        ItemList list = GameUtil.panel.bag.slots[GameUtil.panel.tab];
        while (list.selected() == null || list.selected().id != id) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(MenuScreen.PAGE_ITEM, GameUtil.panel.page);
    }

    static boolean floatingText(String text) {
        // Floating texts are looked up in GameUtil.obstacles; the result is true if any non-null
        // entry carries exactly this text.
        for (int i = 0; i < GameUtil.obstacles.length; i++) {
            if (GameUtil.obstacles[i] != null && text.equals(GameUtil.obstacles[i].text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void okAtTownNpcOpensItsTalkAndRightSoftCloses() {
        town();
        walkToNpc(3);
        GameHarness.press(GameHarness.KEY_5);
        // Mode 16 is the same mode the field enters when left soft opens the menu. The talk text
        // must be the resource text at the NPC's pick index.
        assertEquals(16, c.fieldScreen.mode);
        assertFalse(GameUtil.panel.finished);
        assertEquals(MenuScreen.PAGE_NPC, GameUtil.panel.page);
        assertEquals(GameUtil.getText(GameUtil.talkTarget.pick), GameUtil.panel.talkText);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertTrue(GameUtil.panel.finished);
        // The assertion above only proves the panel finished; this pause lets the field leave mode
        // 16 before mode 1 is checked.
        GameHarness.sleep(200);
        assertEquals(1, c.fieldScreen.mode);
    }

    @Test
    public void storyDialogShowsItsFilePageByPage() {
        town();
        // Opens story 100 directly, without a trigger zone, and waits up to 3000 ms for mode 8
        // with a dialog object.
        GameUtil.showStory(100);
        GameHarness.waitFor("the dialog", new GameHarness.Condition() {
            public boolean holds() {
                return c.fieldScreen.mode == 8 && c.currentDialog != null;
            }
        }, 3000);
        EffectPlayer dialog = c.currentDialog;
        assertTrue(dialog.pages.length > 1);
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.press(GameHarness.KEY_5);
        // Two OK presses must have moved the dialog on, either to a later page or to a later line
        // on the first page.
        assertTrue(dialog.pageIndex > 0 || dialog.lineIndex > 0);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertNull(c.currentDialog);
        assertEquals(1, c.fieldScreen.mode);
    }

    @Test
    public void leftSoftOpensMenuOverFrozenWorldAndContinueResumes() {
        town();
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(16, c.fieldScreen.mode);
        assertEquals(MenuScreen.PAGE_MAIN, GameUtil.panel.page);
        // While the menu is open, holding right for 500 ms must leave posX unchanged.
        int x = GameUtil.player.posX;
        GameHarness.hold(GameHarness.RIGHT, 500);
        assertEquals(x, GameUtil.player.posX);
        // The main-page entry at cursor 4 closes the panel. Afterwards the same 500 ms hold must
        // move the player right.
        while (GameUtil.panel.cursor != 4) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.KEY_5);
        assertTrue(GameUtil.panel.finished);
        GameHarness.sleep(200);
        assertEquals(1, c.fieldScreen.mode);
        GameHarness.hold(GameHarness.RIGHT, 500);
        assertTrue(GameUtil.player.posX > x);
    }

    @Test
    public void hpPotionFromTheBagRaisesHp() {
        town();
        // The potion is added first so the bag holds at least one. Setting hp to 10 means any heal
        // shows as hp > 10, and exactly one potion must be used up.
        GameUtil.panel.bag.add(new Item2(190));
        int n = GameUtil.panel.bag.countOf(190);
        GameUtil.player.hp = 10;
        // Tab 7 must hold both the potion and item 196; otherwise pickInBag would keep pressing
        // DOWN until it timed out.
        openBag(7);
        pickInBag(190);
        GameHarness.press(GameHarness.KEY_5);
        assertTrue(GameUtil.player.hp > 10);
        assertEquals(n - 1, GameUtil.panel.bag.countOf(190));
    }

    @Test
    public void returnStoneIsRefusedInTown() {
        town();
        // Item 196 may already be in the bag from start(). It is added only if missing, so n
        // counts it either way.
        if (GameUtil.panel.bag.countOf(196) == 0) {
            GameUtil.panel.bag.add(new Item2(196));
        }
        int n = GameUtil.panel.bag.countOf(196);
        openBag(7);
        pickInBag(196);
        // Using it in stage 97 must keep the count, the stage and the leaving flag as they were,
        // and must show the refusal as floating text.
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(n, GameUtil.panel.bag.countOf(196));
        assertTrue(floatingText("\u6b64\u5730\u4e0d\u80fd\u4f7f\u7528\u56de\u5f52\u77f3"));
        assertFalse(GameUtil.leavingStage);
        assertEquals(97, GameUtil.currentStage);
    }

    @Test
    public void equippingAHornChangesStatsAndLooks() {
        town();
        // A new instance, so assertSame below can check that this exact object ended up in slot 0.
        Item2 horn = new Item2(143);
        GameUtil.panel.bag.add(horn);
        Item2 old = GameUtil.panel.getSlot(0);
        int oldInBag = GameUtil.panel.bag.countOf(old.id);
        int attack = GameUtil.player.attackLow;
        // Left soft, one DOWN and OK reach the equipment page. OK again opens the choice list, and
        // the panel cursor then indexes bag tab 0.
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(MenuScreen.PAGE_EQUIP, GameUtil.panel.page);
        GameHarness.press(GameHarness.KEY_5);
        ItemList list = GameUtil.panel.bag.slots[0];
        // Steps the cursor until it points at the horn. The size check keeps items[cursor] from
        // being read beyond the filled entries.
        while (GameUtil.panel.cursor >= list.size || list.items[GameUtil.panel.cursor] != horn) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.KEY_5);
        assertSame(horn, GameUtil.panel.getSlot(0));
        assertEquals(oldInBag + 1, GameUtil.panel.bag.countOf(old.id));
        // Attack shifts by the difference between the two items' stats.timer values. For example,
        // attack 30, old timer 5 and horn timer 8 give 30 - 5 + 8 = 33.
        assertEquals(attack - old.stats.timer + horn.stats.timer, GameUtil.player.attackLow);
    }

    @Test
    public void shopBuyTakesTheCostAndTooLittleIsRefused() {
        town();
        // Option code 3 of the type-1 NPC opens the shop page.
        npcOption(1, 3);
        assertEquals(MenuScreen.PAGE_SHOP, GameUtil.panel.page);
        // One DOWN selects index 1 of the first store list, which is the item read as first.
        GameHarness.press(GameHarness.DOWN);
        Item2 first = GameUtil.panel.storePanel.slots[0].items[1];
        int n = GameUtil.panel.bag.countOf(first.id);
        // The points are set to the price plus 5, so the first buy must leave exactly 5. The
        // second buy must be refused: the points and the bag count stay the same, and the shortage
        // message appears in the bubble.
        GameBalance.evolvePoints = first.value + 5;
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(5, GameBalance.evolvePoints);
        assertEquals(n + 1, GameUtil.panel.bag.countOf(first.id));
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(5, GameBalance.evolvePoints);
        assertEquals(n + 1, GameUtil.panel.bag.countOf(first.id));
        assertEquals("\u8fdb\u5316\u503c\u4e0d\u8db3", GameUtil.panel.bubbleText);
    }

    @Test
    public void forgeRaisesTheWeaponLevelAndTakesTheCost() {
        town();
        // Slot 0 holds the weapon set up at start. Its level and timer are saved before the forge
        // is used.
        Item2 horn = GameUtil.panel.getSlot(0);
        int level = horn.stats.upgradeLevel;
        int attack = GameUtil.player.attackLow;
        int timer = horn.stats.timer;
        GameBalance.evolvePoints = 5000;
        npcOption(2, 6);
        assertEquals(MenuScreen.PAGE_FORGE, GameUtil.panel.page);
        // The cost is read before the press, while the level is still the old one. The item's own
        // cost is used when it is positive; otherwise the computed upgrade cost is used.
        int cost = horn.stats.cost > 0 ? horn.stats.cost : GameBalance.computeUpgradeCost();
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(level + 1, horn.stats.upgradeLevel);
        assertEquals(5000 - cost, GameBalance.evolvePoints);
        assertTrue(horn.stats.timer >= timer);
        // As with equipping, attack moves by the change in timer. For example, attack 40 with
        // timer 6 raised to 9 gives 40 - 6 + 9 = 43.
        assertEquals(attack - timer + horn.stats.timer, GameUtil.player.attackLow);
    }

    @Test
    public void teleportPadPageClosesWithRightSoftAndOpensAgainOnTheNextVisit() {
        town();
        final GameHarness.Condition padPage = new GameHarness.Condition() {
            public boolean holds() {
                return !GameUtil.panel.finished && GameUtil.panel.page == MenuScreen.PAGE_TELEPORT;
            }
        };
        // run near the pad, then step onto it slowly, so no skid carries the player over it
        walk(GameHarness.RIGHT, "near the pad", new GameHarness.Condition() {
            public boolean holds() {
                // 1050 << 7 means 1050 whole units in posX's fixed-point scale.
                return GameUtil.player.posX > 1050 << 7;
            }
        });
        // Each poll sends a single RIGHT press, creeping forward until the teleport page is open.
        GameHarness.waitFor("the teleport pad", new GameHarness.Condition() {
            public boolean holds() {
                if (!padPage.holds()) {
                    GameHarness.press(GameHarness.RIGHT);
                }
                return padPage.holds();
            }
        }, 20000);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        // 4 held walks the player off the pad, and the page stays closed
        final int x = GameUtil.player.posX;
        // After right soft closes the page, the walk left must move at least 48 units (48 << 7)
        // from where the page closed, with the panel finished and the field back in mode 1.
        walk(GameHarness.KEY_4, "the player off the pad", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.panel.finished && c.fieldScreen.mode == 1 && GameUtil.player.posX < x - (48 << 7);
            }
        });
        // Walking back right must open the page again. The right soft afterwards leaves it closed
        // for the next test.
        walk(GameHarness.RIGHT, "the teleport pad again", padPage);
        GameHarness.press(GameHarness.SOFT_RIGHT);
    }
}
