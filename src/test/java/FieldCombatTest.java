/*
 * Plays the running game through MicroEmulator key events and checks fighting and item handling in
 * the field by polling the game's static state. One game is started for the whole class, so every
 * test first re-enters stage 3 through enterStage, which reloads the field and answers story
 * dialogs before the test acts. fight, waitGone and the Watch thread work together: Watch samples
 * combo, hit states, floating numbers and drops while fight presses keys, and end() stops and
 * joins it before the assertions read its fields. Items are put straight into the bag, equipment
 * and NPC list instead of being earned.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fighting and items in the field: combo and air attack on a map enemy, level up,
 * weapon priority, quick items, pickups and chests, and the full bag.
 */
public class FieldCombatTest {
    /**
     * Runs once for the class; the game is not restarted between tests.
     */
    @BeforeClass
    public static void start() {
        GameHarness.startNewGame();
        waitField("the first stage");
    }

    static void waitField(String what) {
        GameHarness.waitFor(what, new GameHarness.Condition() {
            public boolean holds() {
                // All four checks are needed: the field screen can already be current while a
                // stage still loads, while it is in another mode, or while a stage change is
                // pending.
                return GameHarness.canvas.currentScreen == GameHarness.canvas.fieldScreen && GameUtil.loadStep == 0
                        && GameHarness.canvas.fieldScreen.mode == 1 && !GameUtil.leavingStage;
            }
        }, 20000);
    }

    /** Leaves the current stage the way a gate does (entry 0) and waits for the player to stand. */
    static void enterStage(final int stage) {
        // leavingStage is set last, so the target stage and entry point are already in place when
        // the change starts.
        GameUtil.nextStage = (byte) stage;
        GameUtil.entryPoint = 0;
        GameUtil.leavingStage = true;
        GameHarness.waitFor("leaving for stage " + stage, new GameHarness.Condition() {
            public boolean holds() {
                // Both must hold: the game clears the flag, and currentStage confirms that the
                // requested stage was loaded.
                return !GameUtil.leavingStage && GameUtil.currentStage == stage;
            }
        }, 20000);
        // Gives the new stage time to start before the field conditions are polled.
        GameHarness.sleep(300);
        waitField("the field of stage " + stage);
        settle();
    }

    /** Closes story dialogs with OK until the player stands in the field. */
    static void settle() {
        // Counts consecutive 100 ms samples with the player standing (state 1) in field mode 1 and
        // no pending dialog; nine in a row (calm > 8, about 0.9 s) count as settled, and any other
        // sample resets the count.
        int calm = 0;
        for (int i = 0; i < 150; i++) {
            // In mode 8 a dialog is shown; OK (key 5) answers it and restarts the count.
            if (GameHarness.canvas.fieldScreen.mode == 8) {
                GameHarness.press(GameHarness.KEY_5);
                calm = 0;
            } else if (GameUtil.player.state == 1 && GameHarness.canvas.fieldScreen.mode == 1 && !GameUtil.pendingDialog) {
                if (++calm > 8)
                    return;
            } else
                calm = 0;
            GameHarness.sleep(100);
        }
        // Reached after 150 rounds, roughly 15 s plus key waits.
        fail("the player does not stand in the field");
    }

    /**
     * Matches by identity, so an enemy already removed from the monster array counts as dead;
     * while it is still listed, states -1 and -2 count as dead.
     */
    static boolean alive(Monster m) {
        for (int i = 0; i < GameUtil.monsters.length; i++)
            if (GameUtil.monsters[i] == m)
                return m.state != -1 && m.state != -2;
        return false;
    }

    /** The live map enemy nearest to the player. */
    static Monster nearestEnemy() {
        // Compares horizontal distance only and skips ranged monsters; returns null when no melee
        // enemy is alive.
        Monster best = null;
        for (int i = 0; i < GameUtil.monsters.length; i++) {
            Monster m = GameUtil.monsters[i];
            if (m != null && alive(m) && !GameUtil.isRangedMonster(m) && (best == null
                    || Math.abs(m.posX - GameUtil.player.posX) < Math.abs(best.posX - GameUtil.player.posX)))
                best = m;
        }
        return best;
    }

    /** What a fight showed, sampled every few milliseconds. */
    static final class Watch extends Thread {
        final Monster target;
        /**
         * Only stop is volatile: the other fields are written by this thread alone and read by the
         * test after end() joins it, and the join makes them visible.
         */
        volatile boolean stop;
        /**
         * maxCombo keeps the highest GameUtil.combo seen; hitNumber keeps the last positive param
         * of a type 0 or 1 obstacle; levelUpEffect adds one per sample per type 7 obstacle, so it
         * is only checked for being above zero.
         */
        int maxCombo, hitNumber, levelUpEffect;
        boolean drop, knocked;

        Watch(Monster target) {
            this.target = target;
            start();
        }

        public void run() {
            while (!stop) {
                maxCombo = Math.max(maxCombo, GameUtil.combo);
                // States 4, 5 and 6 of the watched enemy count as being hit.
                if (target.state == 4 || target.state == 5 || target.state == 6)
                    knocked = true;
                for (int i = 0; i < GameUtil.obstacles.length; i++) {
                    Obstacle o = GameUtil.obstacles[i];
                    if (o != null && (o.type == 0 || o.type == 1) && o.param > 0)
                        hitNumber = o.param;
                    if (o != null && o.type == 7)
                        levelUpEffect++;
                }
                // Any type 50 NPC on the map sets drop, not only one from this enemy.
                for (int i = 0; i < GameUtil.npcs.length; i++)
                    if (GameUtil.npcs[i] != null && GameUtil.npcs[i].type == 50)
                        drop = true;
                // Sampling every 5 ms catches short-lived states and effects that the test
                // thread's 50 ms waits could miss.
                GameHarness.sleep(5);
            }
        }

        /**
         * Must run before the asserts; join waits until the last sample has finished.
         */
        void end() throws InterruptedException {
            stop = true;
            join();
        }
    }

    /** Walks up to the enemy and attacks it with 5 held, turning to it, until it dies. */
    static void fight(Monster m, int rounds) {
        // Each round measures the distance again; the loop stops early once the enemy is dead, or
        // after the given number of rounds.
        for (int r = 0; r < rounds && alive(m); r++) {
            // dx is in whole pixels (the shift divides the fixed-point position by 128) and
            // positive when the enemy is to the right.
            int dx = (m.posX - GameUtil.player.posX) >> 7;
            int toward = dx >= 0 ? GameHarness.KEY_6 : GameHarness.KEY_4;
            // Farther than 40 px: walk toward it, 300 ms beyond 100 px and 120 ms otherwise, so dx
            // = -150 holds key 4 for 300 ms. Within 40 px but facing away (0 right, 2 left): a 40
            // ms tap turns the player.
            if (Math.abs(dx) > 40)
                GameHarness.hold(toward, Math.abs(dx) > 100 ? 300 : 120);
            else if (GameUtil.player.facing != (dx >= 0 ? 0 : 2))
                GameHarness.hold(toward, 40);
            // Waits up to 1.5 s for the player to stand again before attacking.
            for (int i = 0; i < 30 && GameUtil.player.state != 1; i++)
                GameHarness.sleep(50); // a stop from a run skids first (state 43)
            // Attacks only when in reach, holding 5 for 600 ms so the held attack can chain hits.
            if (Math.abs((m.posX - GameUtil.player.posX) >> 7) <= 40)
                GameHarness.hold(GameHarness.KEY_5, 600);
        }
    }

    /** Waits until the dying enemy has played its death and left the map. */
    static void waitGone(final Monster m) {
        // The death counts as finished only once the monster object is gone from the array, not
        // when its state changes.
        GameHarness.waitFor("the enemy to leave the map", new GameHarness.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameUtil.monsters.length; i++)
                    if (GameUtil.monsters[i] == m)
                        return false;
                return true;
            }
        }, 8000);
    }

    /** Puts the item in the bag and equips it the way the bag menu does. */
    static void equip(int id) {
        // The item goes into the bag first, because swapItems is given the bag page that holds it;
        // the equipment slot is chosen by item kind, and applyStats then recomputes the player
        // from the new equipment.
        Item2 item = new Item2(id);
        GameUtil.panel.bag.add(item);
        MenuScreen.swapItems(GameUtil.panel.bag.slots[GameUtil.panel.bag.pageOf(item)], item,
                GameUtil.panel.equipment.slots[item.kind], item.kind);
        GameBalance.applyStats(GameUtil.player);
    }

    @Test
    public void heldAttackHitsKnocksBackKillsAndDrops() throws Exception {
        enterStage(3);
        Monster enemy = nearestEnemy();
        assertNotNull("stage 3 places enemies", enemy);
        GameUtil.player.luckBonus = 10000; // every drop entry of the stage falls
        equip(101); // the first tooth has no hit stun (攻击硬直 +0): its hits never knock back
        Watch watch = new Watch(enemy);
        // 40 rounds bound the fight; waitGone then fails the test if the enemy never leaves.
        fight(enemy, 40);
        waitGone(enemy);
        // Stopped before the asserts, so the Watch fields no longer change and are visible.
        watch.end();
        assertFalse("the enemy died", alive(enemy));
        assertTrue("the hits showed floating numbers", watch.hitNumber > 0);
        assertTrue("a hit knocked the enemy into its hit state", watch.knocked);
        assertTrue("the combo counter counted 2 hits or more", watch.maxCombo >= 2);
        assertTrue("the enemy dropped items", watch.drop);
    }

    @Test
    public void attackInTheAirAfterAJump() {
        enterStage(3);
        // A single press of 2 jumps; either state 2 or 3 counts as airborne.
        GameHarness.press(GameHarness.KEY_2);
        GameHarness.waitFor("the jump", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.player.state == 2 || GameUtil.player.state == 3;
            }
        }, 2000);
        // Key 5 is held, not pressed, until state 10 appears, so the attack key is down on
        // whichever frame the game reads it.
        GameHarness.display().keyPressed(GameHarness.KEY_5);
        try {
            GameHarness.waitFor("the air attack (state 10)", new GameHarness.Condition() {
                public boolean holds() {
                    return GameUtil.player.state == 10;
                }
            }, 2000);
        } finally {
            // Released in finally, so a timeout does not leave 5 held for the later tests that
            // share the game.
            GameHarness.display().keyReleased(GameHarness.KEY_5);
        }
        GameHarness.waitFor("the landing", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.player.state == 1;
            }
        }, 4000);
    }

    @Test
    public void experienceFromAKillLevelsUp() throws Exception {
        enterStage(3);
        Monster enemy = nearestEnemy();
        equip(101);
        int level = GameBalance.playerLevel, maxHp = GameUtil.player.maxHp;
        // One point short, so any kill worth at least one point reaches the next level.
        GameBalance.playerExp = GameBalance.expToNextLevel - 1; // one point short
        // Half HP, so the full-HP assertion shows that the level-up refilled it.
        GameUtil.player.hp = maxHp / 2;
        Watch watch = new Watch(enemy);
        fight(enemy, 40);
        waitGone(enemy);
        // Gives the level-up effect time to appear before the watch stops.
        GameHarness.sleep(300);
        watch.end();
        assertEquals("level +1", level + 1, GameBalance.playerLevel);
        assertTrue("more max HP", GameUtil.player.maxHp > maxHp);
        assertEquals("HP full at the new maximum", GameUtil.player.maxHp, GameUtil.player.hp);
        assertTrue("the level-up effect", watch.levelUpEffect > 0);
    }

    @Test
    public void zeroWhileStandingTogglesTheWeaponPriority() {
        enterStage(3);
        // Assumes weaponIndex is 0 or 1: the first press must flip it, the second flip it back.
        final int before = GameUtil.weaponIndex;
        GameHarness.press(GameHarness.KEY_0);
        assertEquals(1 - before, GameUtil.weaponIndex);
        GameHarness.press(GameHarness.KEY_0);
        assertEquals(before, GameUtil.weaponIndex);
    }

    @Test
    public void starAndPoundUseTheirQuickItemsOnlyWhileTheBagHoldsThem() {
        enterStage(3);
        final ItemPanel bag = GameUtil.panel.bag;
        // Removes every item 190, so the single potion added below runs out after one use.
        while (bag.countOf(190) > 0)
            bag.take(190, 1);
        Item2 potion = new Item2(190);
        bag.add(potion);
        // the bag menu's "设为快捷键*" and "#" entries
        GameUtil.setQuickItem(potion.id, potion.index, (short) 0);
        // Slots 0 and 1 go with * and # in the presses below; both point at the same potion.
        GameUtil.setQuickItem(potion.id, potion.index, (short) 1);
        // Low HP, so the heal can be seen.
        GameUtil.player.hp = 5;
        GameHarness.press(GameHarness.STAR);
        GameHarness.waitFor("the potion used by *", new GameHarness.Condition() {
            public boolean holds() {
                return bag.countOf(190) == 0;
            }
        }, 2000);
        assertTrue("the potion healed", GameUtil.player.hp > 5);
        // The chained assignment sets HP back to 5 and keeps 5 in hp for the comparison.
        int hp = GameUtil.player.hp = 5;
        GameHarness.press(GameHarness.POUND);
        // 300 ms with HP unchanged shows that # had nothing to use.
        GameHarness.sleep(300);
        assertEquals("# with none left does nothing", hp, GameUtil.player.hp);
    }

    /** Puts a pickup (Dialog type 50, as GameUtil.spawnDrop places them) at the player's feet. */
    static Dialog dropAtPlayer(int id) {
        // The position is given in whole pixels (shift by 7), and the NPC's single action entry is
        // the item id.
        GameUtil.addNpc(GameUtil.player.posX >> 7, GameUtil.player.posY >> 7, (short) 50, new int[] { id });
        // Searches from the end and takes the last NPC that matches type 50 and the id; null if
        // none is found.
        for (int i = GameUtil.npcs.length - 1; i >= 0; i--)
            if (GameUtil.npcs[i] != null && GameUtil.npcs[i].type == 50 && GameUtil.npcs[i].actions[0] == id)
                return GameUtil.npcs[i];
        return null;
    }

    static boolean textShown(final String text) {
        // Needs the whole text of a floating text obstacle to be equal; a partial match does not
        // count.
        for (int i = 0; i < GameUtil.obstacles.length; i++)
            if (GameUtil.obstacles[i] != null && text.equals(GameUtil.obstacles[i].text))
                return true;
        return false;
    }

    @Test
    public void aPickupGoesIntoTheBagUnlessTheBagIsFull() {
        enterStage(3);
        final ItemPanel bag = GameUtil.panel.bag;
        final int id = 173;
        final Item2 probe = new Item2(id);
        final ItemList page = bag.slots[bag.pageOf(probe)];
        bag.take(id, bag.countOf(id)); // no stack of it to join
        // Zero, because the line above removed every item 173.
        final int before = 0;
        // Filling the bag only blocks 173 if item 185 lands on the same bag page; this guards
        // that.
        assertEquals("the filler shares the page", page, bag.slots[bag.pageOf(new Item2(185))]);
        int added = 0;
        // add returns false once the page is full; added is kept so that exactly that many fillers
        // can be removed later.
        while (bag.add(new Item2(185)))
            added++;
        final Dialog pickup = dropAtPlayer(id);
        GameHarness.waitFor("背包已满", new GameHarness.Condition() {
            public boolean holds() {
                // The escaped text is the same message that the wait description names.
                return textShown("\u80cc\u5305\u5df2\u6ee1");
            }
        }, 3000);
        assertEquals("nothing taken into a full bag", before, bag.countOf(id));
        // Checked after the message has appeared, so the pickup has already been refused.
        assertTrue("the pickup stays on the ground", pickup.state != -2 && !pickup.triggered);
        // Freeing the fillers lets the pickup, still under the player, go into the bag without a
        // new drop.
        bag.take(185, added);
        GameHarness.waitFor("获得 " + GameUtil.itemName((short) id), new GameHarness.Condition() {
            public boolean holds() {
                return textShown("\u83b7\u5f97 " + GameUtil.itemName((short) id));
            }
        }, 5000);
        assertEquals("the pickup is in the bag", before + 1, bag.countOf(id));
    }

    @Test
    public void aChestOpensAndItsLootIsPickedUp() {
        enterStage(3);
        final ItemPanel bag = GameUtil.panel.bag;
        final int before = bag.countOf(181); // the world-0 chest always holds 原石
        // a chest (Dialog type 51, as the map's chest marker places it) where the player stands
        GameUtil.addNpc(GameUtil.player.posX >> 7, (GameUtil.player.posY >> 7) - 13, (short) 51, new int[] { 0 });
        // its loot fans out up to 30 pixels to either side: walk over the 原石
        for (int i = 0; i < 20 && bag.countOf(181) == before; i++) {
            GameHarness.sleep(200);
            // Each round takes the last item 181 pickup in the NPC list and, when it is more than
            // 6 px away, walks 200 ms toward it; this repeats for up to 20 rounds or until the
            // count rises.
            Dialog loot = null;
            for (int k = 0; k < GameUtil.npcs.length; k++)
                if (GameUtil.npcs[k] != null && GameUtil.npcs[k].type == 50 && GameUtil.npcs[k].actions[0] == 181)
                    loot = GameUtil.npcs[k];
            if (loot != null && Math.abs((loot.posX - GameUtil.player.posX) >> 7) > 6)
                GameHarness.hold(loot.posX > GameUtil.player.posX ? GameHarness.KEY_6 : GameHarness.KEY_4, 200);
        }
        GameHarness.waitFor("获得 " + GameUtil.itemName((short) 181), new GameHarness.Condition() {
            public boolean holds() {
                return textShown("\u83b7\u5f97 " + GameUtil.itemName((short) 181));
            }
        }, 3000);
        // Exactly one more item 181 must have been taken.
        assertEquals(before + 1, bag.countOf(181));
    }
}
