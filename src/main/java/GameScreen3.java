/*
 * Runs the in-stage screen of the game: paintScreen is called once per frame and, by the mode that
 * setState stores, hands the frame to paintField, paintDialog, paintBattle or paintEvolveState,
 * which update and draw the scene. A field frame handles keys, then updates items, pet, player,
 * monsters, projectiles, NPCs and floating objects, scrolls the camera, and draws from back to
 * front. loadResources builds a stage from its map file, layer tables and spawn tables, and
 * unloadResources replaces every per-stage array with an empty one. Nearly all shared state lives
 * in static fields of GameUtil and GameBalance.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class GameScreen3 extends GameScreen2
{
    public static StringBuffer buf = new StringBuffer();

    // parallax layers: {x, y, speed, width, mode, followCamera, offsetScale}
    public int[][] backLayerInfo = null;
    /**
     * Front parallax rows as {x, y, speed, width, mode}, without the two vertical-follow entries
     * of the back rows. loadLayers fills it per stage group and converts x and speed to fixed
     * point, paintLayers moves and wraps x, and paintLayer draws each row. It stays null for stage
     * groups that set no front table, because unloadResources clears it and loadLayers leaves it
     * untouched there.
     */
    public int[][] frontLayerInfo = null;
    /**
     * Vertical shift for the back row being drawn. paintLayers recomputes it from that row's
     * follow and scale entries just before the row's paintLayer call, and paintLayer adds it to y.
     * Every table in loadLayers has follow 0, so for them it is 0.
     */
    public int layerOffsetY = 0;
    /**
     * Images for the back rows, at the same index as their backLayerInfo row; loadLayers fills the
     * first entries and unloadResources swaps in a fresh array of 20.
     */
    public Sprite[] backLayerImages = new Sprite[20];
    /**
     * Images for the front rows, indexed like frontLayerInfo; replaced by an empty array of 20 in
     * unloadResources.
     */
    public Sprite[] frontLayerImages = new Sprite[20];

    /**
     * Number of quick item 1 in the bag, refreshed at the start of each field and panel frame
     * while a quick item is assigned, and -1 until then. handleKeys uses the item only when this
     * is above 0, and paintStatusBar prints it beside the icon.
     */
    public int quickItem1Count = -1;
    /**
     * Same as quickItem1Count for quick item 2; handleKeys also uses it to choose between using
     * the item and the camera toggle on the same key.
     */
    public int quickItem2Count = -1;
    /**
     * Fixed-point x of the active actor at the start of the field frame, or where centerCamera
     * last placed it. scrollCamera subtracts it from the actor's x after the updates to get this
     * frame's horizontal move in pixels.
     */
    public static int cameraRefX;
    /**
     * Vertical partner of cameraRefX; updatePlayer also compares the player's y with it to add up
     * the falling distance.
     */
    public static int cameraRefY;
    /**
     * Frame counter of the stage transition, 0 to 25: paintTransition darkens up to frame 12,
     * checks the stage order there, lightens again, and resets it to 0 after frame 25.
     */
    public int transitionFrame = 0;
    /**
     * Counts the frames of a shake request; shakeScreen clears the request once it passes 16.
     */
    public byte shakeCounter = 0;
    /**
     * Result of GameUtil.getItemCost for the current stage, stored in loadResources; the value 6
     * makes it load stageIn.png.
     */
    public int stageKind = 0;
    /**
     * Images indexed by map code, 0 to 119. loadMap loads plain tiles as m<world>_<code>.png and
     * decor as large_m<world>_<code>.png into this same array; a decor code is replaced by 0 in
     * mapData, so within one stage a code needs only one of the two images. Decor entries carry
     * the code as their fifth value to find their image here.
     */
    public Sprite[] tileImages = new Sprite[120];
    /**
     * Grows by one per HUD frame, up to 2, while a combo above 1 is shown, and drops to 0 as soon
     * as the combo is 1 or less.
     */
    public int hudAnimStep = 0;
    /**
     * World id captured in loadResources; it picks the portrait crop used by paintStatusBar.
     */
    private int lastWorldId = 0;
    /**
     * Chooses whether the focus actor takes input in updatePlayer (true) or in updatePet
     * (false).
     */
    public static boolean stageStarted = false;
    /**
     * Opening step of the dialog frame: paintDialog animates steps 0 to 3 and paints the dialog
     * itself once the step is above 3. An OK press jumps straight to 4, and closing the dialog
     * sets it back to 0 for the next one.
     */
    public int dialogOpenStep = 0;

    /**
     * Hands the canvas to GameScreen2; every later use of key state, shared images and screen
     * changes goes through super.canvas.
     */
    public GameScreen3(GameCanvas base)
    {
        super(base);
    }

    /**
     * Per-frame entry point. It paints the 40-pixel strip below the 320-pixel play area, then
     * either holds on the resume prompt, opens a pending dialog, or dispatches by super.mode.
     * After the mode's frame the script runner gets its step and the evolve-points achievement is
     * checked.
     */
    public final void paintScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 320, 240, 40);
        // Set by hide while the field screen was current: the frame shows only a full-screen fill
        // and a prompt until a key arrives, so nothing in the world moves meanwhile.
        if (GameUtil.waitingForKey)
        {
            GameCanvas.fillRect(g, 7089411, null);
            g.setColor(16777215);
            GameUtil.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, Graphics.TOP | Graphics.HCENTER,
                    16777215, 144872);
            // Any key counts; the prompt goes away on the next frame, and music resumes only when
            // sound is on.
            if (super.canvas.pressedKeys != 0)
            {
                GameUtil.waitingForKey = false;
                if (GameUtil.soundOn)
                {
                    GameUtil.music.play(true);
                }
            }
            return;
        }
        // GameState.dirty is cleared on every frame that gets past the prompt.
        GameState.dirty = false;
        // A pending dialog is turned into mode 8, whose setState loads the script; this frame
        // draws nothing more, and paintDialog runs from the next frame.
        if (GameUtil.pendingDialog)
        {
            GameUtil.pendingDialog = false;
            setState((byte) 8);
            return;
        }
        // Modes other than 1, 8, 16 and 18, such as 0, 2 and 19 which setState also accepts, paint
        // nothing here.
        switch (super.mode)
        {
            case 1:
                paintField(g);
                break;
            case 8:
                paintDialog(g);
                break;
            case 16:
                paintBattle(g);
                break;
            case 18:
                paintEvolveState(g);
                break;
            default:
                break;
        }

        // The script runner steps after the frame's updates and drawing, so it sees this frame's
        // results.
        if (GameUtil.running)
            GameUtil.scriptRunner.run();

        // Checked on every frame; the flag test skips the unlock call once flag 19 is set.
        if (!GameUtil.achievementFlags[19] && GameBalance.evolvePoints >= 100000)
            GameUtil.unlockAchievement((byte) 19);
    }

    /**
     * Frame of mode 16, entered when the panel is opened from the field. Only the floating objects
     * keep updating, through pruneActors; player, monsters, projectiles and NPCs are drawn where
     * they stand, with the status bar and the panel on top and the floating effects over the
     * panel. The pet is not drawn in this mode. When the panel reports finished, the screen
     * returns to field mode 1.
     */
    private void paintBattle(Graphics g)
    {
        if (GameUtil.quickItem1 >= 0)
            quickItem1Count = GameUtil.panel.bag.countOf(GameUtil.quickItem1);
        if (GameUtil.quickItem2 >= 0)
            quickItem2Count = GameUtil.panel.bag.countOf(GameUtil.quickItem2);

        pruneActors();
        paintSky(g);
        paintMapTiles(g);
        paintNpcs(g);
        paintTailSprites(g);
        paintPlayer(g);
        paintLeadSprites(g);
        paintBullets(g);
        paintHud(g);
        paintStatusBar(g);
        GameUtil.panel.paint(g);
        paintEffects(g);

        if (GameUtil.panel.finished)
        {
            setState((byte) 1);
        }
    }

    /**
     * One frame of play in mode 1. It resets the per-frame values, lets a special phase
     * (transition, idle start, stage exit, death, panel, evolving) take the whole frame, then
     * handles keys and updates items, pet, player, monsters, projectiles, NPCs and floating
     * objects before scrolling and drawing. Several steps return early, and an early return here
     * skips all drawing for that frame.
     */
    private void paintField(Graphics g)
    {
        if (GameUtil.quickItem1 >= 0)
            quickItem1Count = GameUtil.panel.bag.countOf(GameUtil.quickItem1);
        if (GameUtil.quickItem2 >= 0)
            quickItem2Count = GameUtil.panel.bag.countOf(GameUtil.quickItem2);

        // Taken before anything moves, so scrollCamera can measure how far the active actor moved
        // during this frame.
        cameraRefX = GameUtil.activeActor.posX;
        cameraRefY = GameUtil.activeActor.posY;
        // Per-frame tallies start at 0 every frame; the scroll flags are set again by scrollCamera
        // and read by paintLayers later in the same frame.
        GameUtil.frameHits = 0;
        GameUtil.frameKills = 0;
        GameUtil.frameDamage = 0;
        GameUtil.frameHeals = 0;
        GameUtil.scrolledLeft = false;
        GameUtil.scrolledRight = false;
        // Both timers count down once per field frame and stop at 0.
        if (GameUtil.hurtTimer > 0)
            GameUtil.hurtTimer--;
        if (GameUtil.respawnTimer > 0)
            GameUtil.respawnTimer--;

        if (GameUtil.transitioning)
        {
            paintTransition(g);
            return;
        }
        // State 45 is set at the end of loading in loadResources; while it lasts only the player
        // updates and the scene is drawn.
        if (GameUtil.player.state == 45)
        {
            paintIdle(g);
            return;
        }
        if (GameUtil.leavingStage)
        {
            paintStageExit(g);
            return;
        }
        // Death is acted on one frame after hp first reaches 0, since the branch below only sets
        // the flag. The player returns to the town stage with full hp at entry 0, gets 10 frames
        // of invincibility and hides the health bar.
        if (GameUtil.playerDead)
        {
            // back to the town of the current world, losing a tenth of the points
            GameUtil.nextStage = (byte) (97 + GameUtil.world);
            GameUtil.entryPoint = 0;
            GameUtil.player.hp = GameUtil.player.maxHp;
            // Integer division: 12345 points lose 1234 and keep 11111; with fewer than 10 points
            // nothing is lost.
            GameBalance.evolvePoints -= GameBalance.evolvePoints / 10;
            GameUtil.playerDead = false;
            GameUtil.player.invincibleTime = 10;
            GameUtil.player.showHealth = false;
            GameUtil.leavingStage = false;
            GameUtil.currentStage = GameUtil.nextStage;
            // Screen 1 with parameter 0 is the same request paintStageExit makes after a normal
            // exit.
            sendAction((byte) 1, (byte) 0);
            return;
        }
        // In assist mode hp is refilled instead of dying; otherwise playerDead is set and the
        // death branch above runs on the next frame.
        if (GameUtil.player.hp <= 0)
        {
            if (GameUtil.isAssistMode())
            {
                GameUtil.player.hp = GameUtil.player.maxHp;
                return;
            }
            GameUtil.playerDead = true;
            return;
        }
        // A panel request switches to mode 16 on page 9; paintBattle runs from the next frame.
        if (GameUtil.openPanel)
        {
            GameUtil.openPanel = false;
            setState((byte) 16);
            GameUtil.panel.showPage(9);
            return;
        }
        // During evolution the world is frozen and only the evolve animation plays, in paintPause.
        if (GameUtil.evolving)
        {
            paintPause(g);
            return;
        }

        // handleKeys returns true after opening the panel, switching weapons, or an OK press at a
        // portal, at an NPC or on an active switch; the frame then ends without updating or
        // drawing anything.
        GameUtil.updateTip(super.canvas.pressedKeys);
        if (handleKeys())
            return;

        // Updates the timed items and drops any that have finished.
        updateItems();

        // updatePet can only report handled through updateActor, and updateActor always
        // returns false, so this return is never taken as the code stands.
        if (updatePet())
            return;

        // A frozen player skips its whole update (input, gravity, movement) and only counts
        // freezeTime down.
        if (GameUtil.player.freezeTime == 0)
        {
            // updatePlayer also takes its result from updateActor, so this return is not taken
            // either.
            if (updatePlayer())
                return;
        }
        else
        {
            GameUtil.player.freezeTime--;
        }
        // Monsters in the active list, then every projectile, update and remove their finished
        // entries.
        updateUnits();
        updateProjectiles();

        // Counts the non-ranged monsters into offscreenMonsters. The scan stops once monsterCount
        // occupied slots have been seen, so the tail of the array is not visited; with
        // monsterCount 0 it stops right after slot 0.
        byte count = 0;
        GameUtil.offscreenMonsters = 0;
        for (byte i = 0; i < GameUtil.monsters.length; i++)
        {
            if (GameUtil.monsters[i] != null)
            {
                if (!GameUtil.isRangedMonster(GameUtil.monsters[i]))
                    GameUtil.offscreenMonsters++;
                count++;
            }
            if (count >= GameUtil.monsterCount)
            {
                break;
            }
        }
        // Cleared before the NPC pass; handleKeys runs earlier in the frame, so on its next call
        // it sees whatever this frame's NPC updates leave set.
        GameUtil.atNpc = false;
        GameUtil.atPortal = false;
        // Any NPC update returning true ends the frame before floating objects, camera and
        // drawing.
        if (pruneEnemies())
            return;

        // Floating objects, the quake offset and the combo timers update last, just before the
        // battle step and the camera.
        pruneActors();
        updateQuake();
        updateTimers();

        BattleManager.update();

        // The camera does not follow while the active actor is in state 22; refreshActiveRegion
        // runs only when the camera actually moved.
        if (GameUtil.activeActor.state != 22 && scrollCamera())
        {
            GameUtil.refreshActiveRegion();
        }

        // Drawing goes back to front: sky and back rows, tiles, NPCs, monsters behind, pet behind,
        // player, pet in front, monsters in front, projectiles, front rows, floating effects, then
        // the HUD.
        paintSky(g);
        paintMapTiles(g);
        paintNpcs(g);
        paintTailSprites(g);
        paintBackObjects(g);
        paintPlayer(g);
        paintFrontObjects(g);
        paintLeadSprites(g);
        paintBullets(g);
        paintHud(g);
        paintEffects(g);
        paintHudBar(g);

        // shakeScreen only counts the request down here, after the frame is drawn.
        if (GameUtil.shakeRequested)
        {
            shakeScreen();
        }
        if (GameUtil.tipId >= 0)
            GameUtil.drawTip(g);

        // The fade overlay goes last, so it covers the HUD and the tip as well.
        GameUtil.drawFadeEffect(g, super.canvas.blackImage);
    }

    /**
     * Drawn while the player is in state 45, which loadResources sets; only the player keeps
     * updating.
     */
    private void paintIdle(Graphics g)
    {
        // paintField checks state 45 on every frame, so this repeats until the player's state
        // changes.
        paintCommonLayers(g);
        updatePlayer();
    }

    /**
     * Walks all item slots (6 after unloadResources; updateTimers fills slot 5). A slot whose item
     * is in state 2 is emptied and GameBalance.applyStats runs again so the player's stats are
     * recomputed without it; items in other states are updated in place, and empty slots are
     * skipped.
     */
    private static void updateItems()
    {
        for (int i = 0; i < GameUtil.items.length; i++)
        {
            if (GameUtil.items[i] != null)
            {
                if (GameUtil.items[i].state != 2)
                {
                    GameUtil.items[i].update();
                }
                else
                {
                    GameUtil.items[i] = null;
                    GameBalance.applyStats(GameUtil.player);
                }
            }
        }
    }

    /**
     * Stage change through a portal, 26 frames long. The scene is drawn unchanged and covered by
     * fade >> 1 full-screen passes of the black image, where fade rises with the frame up to 12
     * and then falls as 25 minus the frame: frame 4 gives 2 passes, frame 12 gives 6, frame 20
     * gives 2. At frame 12 the stage order is checked; after frame 25 the counter resets and
     * transitioning ends.
     */
    private void paintTransition(Graphics g)
    {
        paintCommonLayers(g);

        int fade = transitionFrame;
        if (fade > 12)
        {
            fade = 25 - fade;
        }
        // Each pass tiles the image 4 by 4 at steps of 60 and 80 pixels, covering the 240 by 320
        // play area.
        for (int i = 0; i < fade >> 1; i++)
        {
            for (int col = 0; col < 4; col++)
            {
                for (int row = 0; row < 4; row++)
                {
                    super.canvas.blackImage.paint(g, col * 60, row * 80, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (transitionFrame == 12)
        {
            // If the loaded stage matches the current entry of stageOrder, move along the order.
            // Running off the end leaves for getCurrentStageCode, and stage 99 opens screen 19
            // instead of reloading.
            if (GameUtil.stageInfo.actions[0] == GameUtil.stageOrder[GameUtil.stageOrderIndex])
            {
                GameUtil.stageOrderIndex++;
                if (GameUtil.stageOrderIndex >= GameUtil.stageOrder.length)
                {
                    GameUtil.leavingStage = false;
                    byte nextId = GameUtil.getCurrentStageCode();
                    GameUtil.entryPoint = 0;
                    GameUtil.nextStage = nextId;
                    GameUtil.leavingStage = false;
                    GameUtil.currentStage = GameUtil.nextStage;
                    GameUtil.scriptRunner.reset();
                    if (GameUtil.currentStage == 99)
                    {
                        super.canvas.setScreen(this, (byte) 19, (byte) 0);
                        return;
                    }
                    sendAction((byte) 1, (byte) 0);
                    return;
                }
            }
            else
            {
                // When the loaded stage does not match the expected order entry, the stage data is
                // loaded again for currentStage and the match is tested once more.
                GameUtil.loadStageData(GameUtil.currentStage);
                if (GameUtil.stageInfo.actions[0] == GameUtil.stageOrder[GameUtil.stageOrderIndex])
                {
                    GameUtil.stageOrderIndex++;
                }
            }
        }

        transitionFrame++;
        if (transitionFrame > 25)
        {
            transitionFrame = 0;
            GameUtil.transitioning = false;
        }
    }

    /**
     * Draws the whole scene without updating anything, for the idle, transition and stage-exit
     * frames. Unlike paintField, effects come after the HUD bar here, so floating numbers and
     * texts cover it.
     */
    private void paintCommonLayers(Graphics g)
    {
        paintSky(g);
        paintMapTiles(g);
        paintNpcs(g);
        paintTailSprites(g);
        paintBackObjects(g);
        paintPlayer(g);
        paintFrontObjects(g);
        paintLeadSprites(g);
        paintBullets(g);
        paintHud(g);
        paintHudBar(g);
        paintEffects(g);
    }

    /**
     * Counts the frames of a shake request; on the 17th call the counter resets and
     * GameUtil.shakeRequested is cleared. It does not move any drawing itself.
     */
    private void shakeScreen()
    {
        shakeCounter++;
        if (shakeCounter > 16)
        {
            shakeCounter = 0;
            GameUtil.shakeRequested = false;
        }
    }

    /**
     * Creates the dialog player for the script named by GameUtil.dialogName, e.g. dialog10 reads
     * dialog10.txt, and stores it as the canvas's current dialog. setState(8) calls this, and
     * paintDialog then paints and advances it.
     */
    private void loadStageScript()
    {
        EffectPlayer ep = new EffectPlayer(GameUtil.dialogName + ".txt", 2, false, null, false, false);
        super.canvas.currentDialog = ep;
    }

    /**
     * Evolution frame inside field mode: the scene is drawn with the evolve sprite at the player's
     * screen position in place of the player, nothing else updates, and when the sprite reports
     * its animation done the stats are recomputed, evolving is cleared and hp is refilled.
     */
    private void paintPause(Graphics g)
    {
        paintSky(g);
        paintMapTiles(g);
        paintNpcs(g);
        paintTailSprites(g);
        paintBackObjects(g);
        int x = GameUtil.player.screenX();
        int y = GameUtil.player.screenY();
        GameUtil.evolveSprite.paint(g, x, y);
        paintFrontObjects(g);
        paintLeadSprites(g);
        paintBullets(g);
        paintHud(g);
        paintHudBar(g);
        paintEffects(g);
        if (GameUtil.evolveSprite.advanceFrame())
        {
            GameBalance.applyStats(GameUtil.player);
            GameUtil.evolving = false;
            GameUtil.player.hp = GameUtil.player.maxHp;
        }
    }

    /**
     * Combo and pickup bookkeeping, once per field frame. comboTimer runs while combo is above 0
     * and clears both once past 45; pickupTimer runs while pickupCount is above 0 and clears both
     * once past 100. The resets come before the bonus check, so only pickups inside the window add
     * up.
     */
    private static void updateTimers()
    {
        if (GameUtil.comboTimer > 45)
        {
            GameUtil.combo = 0;
            GameUtil.comboTimer = 0;
        }
        if (GameUtil.pickupTimer > 100)
        {
            GameUtil.pickupCount = 0;
            GameUtil.pickupTimer = 0;
        }

        // A fourth pickup inside the window triggers the bonus: the count resets, the buff display
        // runs for 20 frames with icon action 42, item slot 5 gets a new Item 5 and stats are
        // recomputed. paintPlayer shows the burst while buffEffect[0] is above 17, that is for its
        // first three frames.
        if (GameUtil.pickupCount > 3)
        {
            GameUtil.pickupCount = 0;
            GameUtil.player.buffEffect[0] = 20;
            GameUtil.player.buffEffect[1] = 42;
            GameUtil.effectSprite.setAction(0);
            GameUtil.items[5] = new Item((byte) 5);
            GameBalance.applyStats(GameUtil.player);
        }

        if (GameUtil.combo > 0)
            GameUtil.comboTimer++;
        if (GameUtil.pickupCount > 0)
            GameUtil.pickupTimer++;
    }

    /**
     * Counts quakeTimer down once per field frame and sets the vertical shake that every world
     * draw adds to y. Only the even values 8, 6, 4 and 2 give offsets 10, 6, 3 and 2 and every
     * other value gives 0, so a timer started at 8 yields 10, 0, 6, 0, 3, 0, 2, 0 over eight
     * frames. quakePending is cleared when the timer reads 4.
     */
    private static void updateQuake()
    {
        if (GameUtil.quakeTimer > 0)
        {
            switch (GameUtil.quakeTimer)
            {
                case 2:
                    GameUtil.shakeOffset = 2;
                    break;
                case 4:
                    GameUtil.shakeOffset = 3;
                    GameUtil.quakePending = false;
                    break;
                case 6:
                    GameUtil.shakeOffset = 6;
                    break;
                case 8:
                    GameUtil.shakeOffset = 10;
                    break;
                default:
                    GameUtil.shakeOffset = 0;
                    break;
            }
            GameUtil.quakeTimer--;
        }
    }

    /**
     * Foreground pass drawn above actors and projectiles: on world 2 stages it adds floating
     * objects, then it paints a black band for topMargin, the front parallax rows and the front
     * decor list.
     */
    private void paintHud(Graphics g)
    {
        // While fewer than 5 floating objects exist, each call spawns between 15 and 20 of type 16
        // at random world positions, x from -100 to 340 pixels past cameraX and y from 160 to 350.
        // The call runs in every mode that paints the HUD, and paintEffects draws type 16 with
        // paint(g, null).
        if (GameUtil.worldOf(GameUtil.currentStage) == 2 && GameUtil.obstacleCount < 5)
        {
            int amount = GameUtil.randomRange(15, 20);
            for (int i = 0; i < amount; i++)
            {
                GameUtil.spawnFloatingText((byte) 16, GameUtil.toFixed(GameUtil.randomRange(-100, 340) + GameUtil.cameraX),
                        GameUtil.toFixed(GameUtil.randomRange(160, 350)), 0, null);
            }
        }

        if (GameUtil.topMargin > 0)
        {
            // The band's height includes the current shake offset, because every layer below it is
            // shifted down by the same amount.
            g.setColor(0);
            g.fillRect(0, 0, 240, GameUtil.topMargin + GameUtil.shakeOffset);
        }

        // Front rows draw over actors and projectiles but under floating effects and the HUD bar.
        paintLayers(g, true);

        if (GameUtil.frontDecorCount > 0)
        {
            for (int i = 0; i < GameUtil.frontDecorCount; i++)
            {
                int x = GameUtil.frontDecor[i][0];
                int y = GameUtil.frontDecor[i][1];

                // Decor entries are {x, y, width, height, code} in world pixels; only boxes that
                // reach the screen are drawn, offset by the camera, shake and top margin.
                if (GameUtil.isRectVisible(x, y, GameUtil.frontDecor[i][2], GameUtil.frontDecor[i][3]))
                {
                    tileImages[GameUtil.frontDecor[i][4]].paint(g, x - GameUtil.cameraX,
                            y - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws the NPCs that are on screen, then on town stages 97 to 99 three animated markers at
     * fixed world positions. Each marker sits close below one of the town NPCs added in
     * loadStageMonsters, e.g. on stage 97 the NPC at (268, 380) gets its marker at (268, 410). The
     * marker animation advances once per call after all three are drawn, so they share a frame.
     */
    private static void paintNpcs(Graphics g)
    {
        for (int i = 0; i < GameUtil.npcs.length; i++)
        {
            if (GameUtil.npcs[i] != null && GameUtil.isOnScreen(GameUtil.npcs[i]))
            {
                switch (GameUtil.npcs[i].state)
                {
                    case -1:
                        GameUtil.npcs[i].paint(g);
                        break;
                    default:
                        GameUtil.npcs[i].paint(g);
                        break;
                }
            }
        }

        switch (GameUtil.currentStage)
        {
            case 97:
                GameUtil.npcMarker.paint(g, 268 - GameUtil.cameraX, 410 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.paint(g, 963 - GameUtil.cameraX, 370 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.paint(g, 620 - GameUtil.cameraX, 418 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.nextFrame();
                return;
            case 98:
                GameUtil.npcMarker.paint(g, 120 - GameUtil.cameraX, 360 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.paint(g, 597 - GameUtil.cameraX, 360 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.paint(g, 424 - GameUtil.cameraX, 288 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.nextFrame();
                return;
            case 99:
                GameUtil.npcMarker.paint(g, 196 - GameUtil.cameraX, 200 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.paint(g, 699 - GameUtil.cameraX, 200 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.paint(g, 436 - GameUtil.cameraX, 240 - GameUtil.cameraY
                        + GameUtil.shakeOffset + GameUtil.topMargin);
                GameUtil.npcMarker.nextFrame();
                break;
            default:
                break;
        }
    }

    /**
     * Draws each floating object by type. Types 0 to 2 are numbers in one of three digit sets; 3,
     * 7 and 12 are fixed sprites at the object's screen position; 4, 5, 6 and 11 are texts whose
     * fixed-point position, shifted by 7, is used directly as screen coordinates with only shake
     * and top margin added; 8, 9 and 13 are texts at screenX and screenY; 10, 15 and 16 paint
     * themselves. Other types draw nothing.
     */
    private void paintEffects(Graphics g)
    {
        for (int i = 0; i < GameUtil.obstacles.length; i++)
        {
            if (GameUtil.obstacles[i] != null)
            {
                switch (GameUtil.obstacles[i].type)
                {
                    case 0:
                        GameUtil.obstacles[i].paint(g, super.canvas.numNormalSprites);
                        break;
                    case 1:
                        GameUtil.obstacles[i].paint(g, super.canvas.numBigSprites);
                        break;
                    case 2:
                        GameUtil.obstacles[i].paint(g, super.canvas.numGreenSprites);
                        break;
                    case 3:
                        super.canvas.missSprite.paint(g, GameUtil.obstacles[i].screenX(),
                                GameUtil.obstacles[i].screenY(), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 4:
                        GameUtil.drawText(g, GameUtil.obstacles[i].text, GameUtil.obstacles[i].posX >> 7,
                                (GameUtil.obstacles[i].posY >> 7) + GameUtil.shakeOffset + GameUtil.topMargin,
                                Graphics.TOP | Graphics.LEFT, 16777215, 16711680);
                        break;
                    case 5:
                    case 11:
                        GameUtil.drawText(g, GameUtil.obstacles[i].text, GameUtil.obstacles[i].posX >> 7,
                                (GameUtil.obstacles[i].posY >> 7) + GameUtil.shakeOffset + GameUtil.topMargin,
                                Graphics.TOP | Graphics.HCENTER, 16777215, 144872);
                        break;
                    case 6:
                        GameUtil.drawText(g, GameUtil.obstacles[i].text, GameUtil.obstacles[i].posX >> 7,
                                (GameUtil.obstacles[i].posY >> 7) + GameUtil.shakeOffset + GameUtil.topMargin,
                                Graphics.TOP | Graphics.LEFT, 16777215, 144872);
                        break;
                    case 7:
                        super.canvas.levelUpSprite.paint(g, GameUtil.obstacles[i].screenX(),
                                GameUtil.obstacles[i].screenY(), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 8:
                    case 13:
                        GameUtil.drawText(g, GameUtil.obstacles[i].text, GameUtil.obstacles[i].screenX(),
                                GameUtil.obstacles[i].screenY(), Graphics.TOP | Graphics.HCENTER, 16777215, 144872);
                        break;
                    case 9:
                        GameUtil.drawText(g, GameUtil.obstacles[i].text, GameUtil.obstacles[i].screenX(),
                                GameUtil.obstacles[i].screenY(), Graphics.TOP | Graphics.HCENTER, 16777215, 144872);
                        break;
                    case 10:
                    case 15:
                    case 16:
                        GameUtil.obstacles[i].paint(g, null);
                        break;
                    case 12:
                        super.canvas.invincibilitySprite.paint(g, GameUtil.obstacles[i].screenX(),
                                GameUtil.obstacles[i].screenY(), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Updates each NPC and removes those that reached state -2, lowering npcCount. The scan stops
     * once npcCount surviving NPCs were seen, and removals lower npcCount as they happen: three
     * NPCs in slots 0, 2 and 5 with slot 2 leaving stop the scan after slot 5 with a count of 2.
     * Returns true if any update returned true, which ends paintField's frame.
     */
    private static boolean pruneEnemies()
    {
        boolean handled = false;
        byte count = 0;
        for (byte i = 0; i < GameUtil.npcs.length; i++)
        {
            if (GameUtil.npcs[i] != null)
            {
                if (GameUtil.npcs[i].update())
                    handled = true;
                if (GameUtil.npcs[i].state == -2)
                {
                    // A freed slot lowers the search start of addNpc again.
                    if (i < GameUtil.projectileStart)
                        GameUtil.projectileStart = i;
                    GameUtil.npcs[i] = null;
                    GameUtil.npcCount--;
                }
                else
                    count++;
            }
            if (count >= GameUtil.npcCount)
            {
                break;
            }
        }

        return handled;
    }

    /**
     * Same scan for the floating objects: updates each, removes those in state 2 and stops after
     * obstacleCount survivors. Text objects of types 4 and 6 also give back their entry in
     * slotUsed. Returns false on every path, and neither caller uses the result.
     */
    private static boolean pruneActors()
    {
        byte count = 0;
        for (byte i = 0; i < GameUtil.obstacles.length; i++)
        {
            if (GameUtil.obstacles[i] != null)
            {
                GameUtil.obstacles[i].update();
                if (GameUtil.obstacles[i].state == 2)
                {
                    if (GameUtil.obstacles[i].type == 6 || GameUtil.obstacles[i].type == 4)
                        GameUtil.slotUsed[GameUtil.obstacles[i].slot] = false;

                    // A freed slot lowers the start of the search for a free floating-object slot.
                    if (i < GameUtil.messageStart)
                        GameUtil.messageStart = i;
                    GameUtil.obstacles[i] = null;
                    GameUtil.obstacleCount--;
                }
                else
                    count++;
            }
            if (count >= GameUtil.obstacleCount)
            {
                break;
            }
        }
        return false;
    }

    /**
     * Clears the play area, from the shifted top down 320 pixels, with a fixed colour, then draws
     * the back parallax rows on it.
     */
    private void paintSky(Graphics g)
    {
        g.setColor(0x209);
        g.fillRect(0, GameUtil.shakeOffset + GameUtil.topMargin, 240, 320);

        paintLayers(g, false);
    }

    /**
     * The pet is drawn behind the player when petMode is 0 and in front of it, through
     * paintFrontObjects, for any other mode; state -1 hides it in both. paintField calls the two
     * on either side of paintPlayer.
     */
    private static void paintBackObjects(Graphics g)
    {
        if (GameUtil.pet != null && GameUtil.petMode == 0 && GameUtil.pet.state != -1)
        {
            GameUtil.pet.paint(g);
        }
    }

    /**
     * Counterpart of paintBackObjects for every petMode other than 0.
     */
    private static void paintFrontObjects(Graphics g)
    {
        if (GameUtil.pet != null && GameUtil.petMode != 0 && GameUtil.pet.state != -1)
        {
            GameUtil.pet.paint(g);
        }
    }

    /**
     * Draws, in order, the buff display above the player, the orbit sprites while a guardian,
     * spirit or dash is active, the player unless it is in state -1, and its health bar when
     * shown.
     */
    private void paintPlayer(Graphics g)
    {
        // buffEffect[0] is a frame counter that updateTimers sets to 20 and updatePlayer lowers:
        // the burst sprite plays for values 20 to 18, and the icon with action buffEffect[1] stays
        // while the counter is above 0, both 30 pixels above the player's screen position.
        if (GameUtil.player.buffEffect[0] > 0)
        {
            if (GameUtil.player.buffEffect[0] > 17)
            {
                GameUtil.effectSprite.paint(g, GameUtil.player.screenX(), GameUtil.player.screenY() - 30);
                GameUtil.effectSprite.advanceFrame();
            }

            GameUtil.iconSprite.setAction(GameUtil.player.buffEffect[1]);
            GameUtil.iconSprite.paint(g, GameUtil.player.screenX(), GameUtil.player.screenY() - 30);
        }

        // Each orbit sprite advances one frame per draw; updatePlayer moves them through
        // GameState.replayHistory under the same condition.
        if (GameUtil.guardianActive || GameUtil.spiritActive || GameUtil.dashParams[3] > 0)
            for (int i = 0; i < GameUtil.orbitSprites.length; i++)
            {
                GameUtil.orbitSprites[i].paint(g, GameUtil.orbitSprites[i].screenX(), GameUtil.orbitSprites[i].screenY());
                GameUtil.orbitSprites[i].nextFrame();
            }

        if (GameUtil.player.state != -1)
            GameUtil.player.paint(g);

        if (GameUtil.player.showHealth)
        {
            GameUtil.player.drawHealthBar(g);
        }
    }

    /**
     * Draws the one-line notice chosen by floatTextType for 16 frames, switching between two
     * colours on alternate frames. Type 50 appends lastDamage to its text, 56 and 57 use fixed
     * texts, 52 and 53 draw at (65, 48) on even frames only, and 54 draws nothing. Other types
     * rise from y 219 by one pixel per frame, centred at x 120. After the 16th call
     * floatTextVisible is cleared and the timer reset.
     */
    private static void paintFloatText(Graphics g)
    {
        GameUtil.floatTextTimer++;

        if (GameUtil.floatTextTimer % 2 == 0)
        {
            g.setColor(250, 70, 70);
        }
        else
        {
            g.setColor(250, 255, 255);
        }

        String text = null;

        switch (GameUtil.floatTextType)
        {
            case 50:
                text = "\u7ecf\u9a8c +" + GameUtil.lastDamage + "";
                break;
            case 56:
                text = "\u80fd\u91cf\u4e0d\u8db3";
                break;
            case 57:
                text = "\u6280\u80fd\u6b63\u5728\u51b7\u5374\u4e2d";
                break;
            default:
                break;
        }

        if (GameUtil.floatTextType == 52 || GameUtil.floatTextType == 53)
        {
            if (GameUtil.floatTextTimer % 2 == 0)
            {
                GameUtil.drawText(g, text, 65, 48, Graphics.TOP | Graphics.LEFT, 16777215, 144872);
            }
        }
        else if (GameUtil.floatTextType == 54)
        {
        }
        else
        {
            g.drawString(text, 120, 320 - GameUtil.floatTextTimer - 100, Graphics.HCENTER | Graphics.BOTTOM);
        }

        if (GameUtil.floatTextTimer > 15)
        {
            GameUtil.floatTextVisible = false;
            GameUtil.floatTextTimer = 0;
        }
    }

    /**
     * Draws the monsters listed in visibleActorSlots (visibleCount entries) after the player, so
     * they appear in front of it. Each entry indexes monsterSlots, which holds an index into
     * monsters, or -1 for a free slot that is skipped.
     */
    private void paintLeadSprites(Graphics g)
    {
        for (int i = 0; i < GameUtil.visibleCount; i++)
        {
            if (GameUtil.monsterSlots[GameUtil.visibleActorSlots[i]] == -1)
                continue;
            paintSprite(g, GameUtil.monsterSlots[GameUtil.visibleActorSlots[i]]);
        }
    }

    /**
     * Like paintLeadSprites but over the first drawSequence entries of tailOrder, drawn before the
     * player so those monsters appear behind it.
     */
    private void paintTailSprites(Graphics g)
    {
        for (int i = 0; i < GameUtil.drawSequence; i++)
        {
            if (GameUtil.monsterSlots[GameUtil.tailOrder[i]] == -1)
                continue;
            paintSprite(g, GameUtil.monsterSlots[GameUtil.tailOrder[i]]);
        }
    }

    /**
     * Draws one monster by its index in monsters; an empty slot draws nothing. In state -1 only
     * the body is drawn; in other states the health bar follows when showHealth is set and the
     * monster is not ranged, or is of type 38 even when ranged.
     */
    private void paintSprite(Graphics g, int index)
    {
        if (GameUtil.monsters[index] != null)
        {
            switch (GameUtil.monsters[index].state)
            {
                case -1:
                    GameUtil.monsters[index].paint(g);
                    return;
                default:
                    GameUtil.monsters[index].paint(g);

                    if (GameUtil.monsters[index].showHealth
                            && (!GameUtil.isRangedMonster(GameUtil.monsters[index])
                                    || GameUtil.monsters[index].type == 38))
                        GameUtil.monsters[index].drawHealthBar(g);

                    break;
            }
        }
    }

    /**
     * Draws projectiles through two index lists into units, fastSlots first and then slowSlots,
     * where -1 marks an empty entry. Each loop stops once it has met as many units as its count
     * field says, so trailing empty entries are not scanned.
     */
    private static void paintBullets(Graphics g)
    {
        int drawn = 0;
        Unit unit = null;

        if (GameUtil.fastSlotCount > 0)
        {
            for (int i = 0; i < GameUtil.fastSlots.length; i++)
            {
                unit = null;

                if (GameUtil.fastSlots[i] != -1)
                    unit = GameUtil.units[GameUtil.fastSlots[i]];

                if (unit != null)
                {
                    switch (unit.type)
                    {
                        case 11:
                        case 12:
                        {
                            // only draw when the bounds overlap the screen (fixed-point)
                            int[] view = { GameUtil.cameraX << 7, GameUtil.cameraY << 7, 30720, 40960 };
                            int[] bounds = unit.getFrameBoxes(0, true, true);

                            if (AnimSprite.boxesOverlap(bounds, view))
                            {
                                unit.paint(g);
                            }
                            break;
                        }
                        default:
                            unit.paint(g);
                            break;
                    }
                    // Culled units still count toward drawn, so the stop still matches
                    // fastSlotCount live units.
                    drawn++;
                }
                if (drawn >= GameUtil.fastSlotCount)
                    break;
            }
        }

        if (GameUtil.slowSlotCount > 0)
        {
            int count = 0;
            for (int i = 0; i < GameUtil.slowSlots.length; i++)
            {
                unit = null;

                if (GameUtil.slowSlots[i] != -1)
                    unit = GameUtil.units[GameUtil.slowSlots[i]];

                if (unit != null)
                {
                    unit.paint(g);
                    count++;
                }
                if (count >= GameUtil.slowSlotCount)
                {
                    return;
                }
            }
        }
    }

    /**
     * Field key handling, run before the updates. Nothing happens while no key is held or while
     * key 18 is held. Otherwise, in order: the panel on key 17 in the second mode state, the
     * weapon switch, quick items on keys 15 and 16, the pet camera toggle, and OK presses at a
     * portal, at an NPC or on a switch. Returns true only for the panel, the weapon switch and
     * those OK presses, which ends paintField's frame early.
     */
    private boolean handleKeys()
    {
        if (super.canvas.heldKeys == 0)
            return false;

        boolean handled = false;

        if (!isKeyDown((byte) 18))
        {
            if (GameUtil.player.state == GameUtil.modeStates[GameUtil.weaponMode][1]
                    && isKeyDown((byte) 17))
            {
                GameUtil.panel.showPage(0);
                setState((byte) 16);
            }
            else
            {
                if ((GameUtil.player.state == GameUtil.modeStates[GameUtil.weaponMode][1]
                        || GameUtil.player.state == GameUtil.modeStates[GameUtil.weaponMode][0])
                        && isKeyPressed((byte) 0))
                {
                    // Any weaponIndex other than 0 goes to 0, so the key flips between 0 and 1.
                    if (GameUtil.weaponIndex == 0)
                        GameUtil.weaponIndex = 1;
                    else
                        GameUtil.weaponIndex = 0;
                    return true;
                }
                // Key 15 ends key handling whether or not an item is used; the item is used only
                // when at least one is in the bag, and the result stays false so the frame goes
                // on.
                if (isKeyPressed((byte) 15))
                {
                    if (quickItem1Count > 0)
                    {
                        GameUtil.panel.bag.use(GameUtil.quickItem1);
                    }
                    return handled;
                }
                // Key 16 uses quick item 2 only when one is in the bag; with none it falls through
                // to the camera toggle below.
                if (isKeyPressed((byte) 16) && quickItem2Count > 0)
                {
                    if (quickItem2Count > 0)
                    {
                        GameUtil.panel.bag.use(GameUtil.quickItem2);
                    }
                    return handled;
                }
                // With no quick item 2 in the bag, # takes or gives back control of the pet.
                if (isKeyPressed((byte) 16)
                        && (GameUtil.player.state == 1 || GameUtil.player.state == 26)
                        && GameUtil.petMode != -1)
                {
                    GameUtil.toggleCamera();
                    return handled;
                }
                if (!isKeyDown(GameCanvas.KEY_OK))
                {
                    return handled;
                }
                // Portal wins over NPC, and NPC over switch; atPortal and atNpc hold what the
                // previous frame's NPC pass left.
                if (GameUtil.atPortal)
                {
                    // transitioning makes paintField run paintTransition from the next frame,
                    // which checks the stage order at its darkest point.
                    GameUtil.transitioning = true;
                }
                else if (GameUtil.atNpc)
                {
                    // The talk target is flagged while quest stage 0 of the selected NPC is still
                    // 0 and unflagged otherwise; chooseRandom is then called on it with this
                    // screen.
                    BattleManager.selectNpc(GameUtil.talkTarget.type);
                    if (BattleManager.questStage(0) == 0)
                        GameUtil.talkTarget.addFlag();
                    else
                        GameUtil.talkTarget.removeFlag();
                    GameUtil.talkTarget.chooseRandom(this);
                }
                else
                {
                    // Only a switch whose first value is 1 acts; its second value picks the
                    // destination.
                    if (GameUtil.pressedSwitch[0] != 1)
                    {
                        return handled;
                    }
                    switch (GameUtil.pressedSwitch[1])
                    {
                        case 0:
                            // Back to the previous stage at entry 1: loadMap there places the
                            // player facing 2 at the marker NPC created with argument 1.
                            GameUtil.nextStage = (byte) (GameUtil.currentStage - 1);
                            GameUtil.entryPoint = 1;
                            GameUtil.leavingStage = true;
                            break;
                        case 1:
                            // Forward to the next stage: leaving stage 12, 22 or 32 arrives at
                            // entry 3, 200 pixels left of the marker with argument 3; other stages
                            // arrive at entry 0. leavingStage makes paintField run paintStageExit
                            // from the next frame.
                            GameUtil.nextStage = (byte) (GameUtil.currentStage + 1);
                            switch (GameUtil.currentStage)
                            {
                                case 12:
                                case 22:
                                case 32:
                                    GameUtil.entryPoint = 3;
                                    break;
                                default:
                                    GameUtil.entryPoint = 0;
                                    break;
                            }
                            GameUtil.leavingStage = true;
                            break;
                        case 3:
                            // Back to the town of the current world, stage 97 + world.
                            GameUtil.nextStage = (byte) (97 + GameUtil.world);
                            GameUtil.entryPoint = 0;
                            GameUtil.leavingStage = true;
                            break;
                        default:
                            break;
                    }
                }
            }
            // Reached after every OK press that got past the early returns, including a switch
            // value with no destination.
            handled = true;
        }
        return handled;
    }

    /**
     * Stops the music and sets the key prompt only when the field screen is the canvas's current
     * screen; paintScreen shows the prompt until a key is pressed and then restarts the music.
     */
    public final void hide()
    {
        if (super.canvas.currentScreen == super.canvas.fieldScreen)
        {
            GameUtil.waitingForKey = true;

            if (GameUtil.music != null)
                GameUtil.music.stop();
        }
    }

    /**
     * Loads art and state for the field screen. Every mode first reloads the HUD images, the panel
     * data and the evolve sprite, plus town or hurt-effect sheets by stage. Mode 0 stops there,
     * mode 19 also sets the town music and clears savedStage, and mode 1 builds the whole stage:
     * stage data, map, layers, monsters, music, start position and camera, leaving the player in
     * state 45.
     */
    public final void loadResources(byte mode)
    {
        GameUtil.panel.init();
        // Kept so paintStatusBar crops the portrait for the world whose image was loaded here,
        // even if GameUtil.world changes during the stage as it does after dialog10 and dialog22.
        lastWorldId = GameUtil.world;
        GameUtil.panel.faceImage = GameUtil.loadImage("binfoface" + GameUtil.world + ".png");
        GameUtil.panel.evolveIcon = GameUtil.loadImage("bjinhuaicon" + GameUtil.world + ".png");
        GameUtil.panel.record.load();
        GameUtil.evolveSprite = new AnimSprite();
        GameUtil.evolveSprite.setSheet(new SpriteSheet("evolve"));

        super.canvas.topFrame = GameUtil.loadImage("sdupframe.png");
        super.canvas.lifeBar = GameUtil.loadImage("sdlifebar.png");
        super.canvas.expBar = GameUtil.loadImage("sdexpbar.png");
        super.canvas.portrait = GameUtil.loadImage("sdface" + GameUtil.world + ".png");
        super.canvas.bottomFrame = GameUtil.loadImage("sddownframe.png");
        super.canvas.bottomFrameBack = GameUtil.loadImage("sddownframeback.png");
        super.canvas.evolveBar = GameUtil.loadImage("sdjinhuabar.png");
        GameUtil.loadImage("sdwordqueding.png");
        GameUtil.loadImage("sdwordquxiao.png");
        super.canvas.menuLabel = GameUtil.loadImage("sdwordcaidan.png");

        super.canvas.levelDigits = new Sprite[10];
        // One image per value of i from 0 to 9, loaded from sdlvnum<i>.png.
        for (int i = 0; i < super.canvas.levelDigits.length; i++)
        {
            super.canvas.levelDigits[i] = GameUtil.loadImage("sdlvnum" + i + ".png");
        }

        super.canvas.starKeyIcon = GameUtil.loadImage("sdnumberdownstar.png");
        super.canvas.poundKeyIcon = GameUtil.loadImage("sdnumberdownpound.png");

        // Towns get the NPC sheets, the marker drawn by paintNpcs, a quest reload and townEvent 0;
        // other stages get the hurteff sheet, which mode 1 then replaces.
        switch (GameUtil.currentStage)
        {
            case 97:
            case 98:
            case 99:
                GameUtil.refreshInventoryItems();

                GameUtil.npcSheet1 = new SpriteSheet("npc1");
                GameUtil.npcSheet2 = new SpriteSheet("npc2");
                GameUtil.npcSheet3 = new SpriteSheet("npc3");

                GameUtil.npcMarker = new AnimSprite();
                GameUtil.npcMarker.setSheet(new SpriteSheet("npcball"));

                GameUtil.panel.quests.load();

                GameUtil.townEvent = 0;
                break;
            default:
                GameUtil.specialSheet = null;
                GameUtil.specialSheet = new SpriteSheet("hurteff");
                break;
        }

        switch (mode)
        {
            case 0:
                return;

            case 1:
                // Reset before the map is read; paintField recounts it every frame.
                GameUtil.offscreenMonsters = 0;
                System.gc();

                GameUtil.refreshView();
                stageKind = GameUtil.getItemCost(GameUtil.currentStage);

                if (stageKind == 6)
                {
                    GameUtil.loadImage("stageIn.png");
                }

                // The respawn countdown starts at the stage's delay, and paintField counts it
                // down.
                GameUtil.respawnTimer = GameUtil.respawnDelay;

                GameUtil.loadStageData(GameUtil.currentStage);

                // The player becomes the actor that the camera follows and that takes input.
                GameUtil.activeActor = GameUtil.player;

                stageStarted = true;

                // Assist mode loads the arrow and button sprites; unloadResources clears them.
                if (GameUtil.isAssistMode())
                {
                    GameUtil.arrowSheet = new SpriteSheet("arrow");
                    GameUtil.arrowSprite = new AnimSprite();
                    GameUtil.arrowSprite.setSheet(GameUtil.arrowSheet);

                    GameUtil.buttonSheet = new SpriteSheet("button");
                    GameUtil.buttonSprite = new AnimSprite();
                    GameUtil.buttonSprite.setSheet(GameUtil.buttonSheet);
                }

                GameUtil.effectSprite = new AnimSprite();
                GameUtil.effectSprite.setSheet(GameUtil.effectSheets[0]);

                // Weapon mode 1 enables the dash keys checked in isDashPressed.
                GameUtil.weaponMode = 1;

                // Default facing and state before loadMap, whose entry marker for the chosen entry
                // point may reposition and turn the player.
                GameUtil.player.facing = 0;
                GameUtil.player.setState((byte) 1);
                loadMap(false);

                // Stages 12, 22 and 32, the towns, and all other stages each get their own MIDI
                // file.
                switch (GameUtil.currentStage)
                {
                    case 12:
                    case 22:
                    case 32:
                        GameUtil.music = new MidiPlayer("/res/backboss.mid");
                        break;
                    case 97:
                    case 98:
                    case 99:
                        GameUtil.music = new MidiPlayer("/res/backtown.mid");
                        break;
                    default:
                        GameUtil.music = new MidiPlayer("/res/back.mid");
                        break;
                }

                // The special sheet depends on GameUtil.world rather than on the stage's world:
                // stage 0 uses special0, towns use none, and the rest use special1 in world 0 or
                // special2 otherwise.
                switch (GameUtil.currentStage)
                {
                    case 0:
                        GameUtil.specialSheet = null;
                        GameUtil.specialSheet = new SpriteSheet("special0");
                        break;
                    case 97:
                    case 98:
                    case 99:
                        GameUtil.specialSheet = null;
                        GameUtil.townEvent = 0;
                        GameUtil.player.hp = GameUtil.player.maxHp;
                        break;
                    default:
                        GameUtil.specialSheet = null;
                        if (GameUtil.world == 0)
                        {
                            GameUtil.specialSheet = new SpriteSheet("special1");
                            break;
                        }
                        GameUtil.specialSheet = new SpriteSheet("special2");
                        break;
                }
                GameBalance.applyStats(GameUtil.player);

                // fixed start positions in the towns
                switch (GameUtil.currentStage)
                {
                    case 97:
                        GameUtil.player.posX = GameUtil.toFixed(530);
                        GameUtil.player.posY = GameUtil.toFixed(412);
                        break;
                    case 98:
                        GameUtil.player.posX = GameUtil.toFixed(340);
                        GameUtil.player.posY = GameUtil.toFixed(375);
                        break;
                    case 99:
                        GameUtil.player.posX = GameUtil.toFixed(340);
                        GameUtil.player.posY = GameUtil.toFixed(303);
                        break;
                    default:
                        break;
                }

                // Recentred here because the town positions above override where loadMap put the
                // player and its own centering.
                centerCamera(GameUtil.player);
                // State 45 routes paintField to paintIdle until the player leaves it.
                GameUtil.player.setState((byte) 45);
                GameUtil.refreshActiveRegion();

                // The same stage set that paintMapTiles uses to draw the water strip from these
                // three images.
                if (needsWaterLayers())
                {
                    super.canvas.waterImages = new Sprite[3];
                    super.canvas.waterImages[0] = GameUtil.loadImage("water1.png");
                    super.canvas.waterImages[1] = GameUtil.loadImage("water2.png");
                    super.canvas.waterImages[2] = GameUtil.loadImage("water3.png");
                }

                // Stage 99 draws these two images in paintMapTiles at fixed world positions.
                if (GameUtil.currentStage == 99)
                {
                    super.canvas.landmarkImages = new Sprite[2];
                    super.canvas.landmarkImages[0] = GameUtil.loadImage("large_m2_80.png");
                    super.canvas.landmarkImages[1] = GameUtil.loadImage("large_m2_81.png");
                }
                System.gc();

                break;
            case 19:
                GameUtil.music = new MidiPlayer("/res/backtown.mid");
                GameUtil.savedStage = -1;
                return;
            default:
                break;
        }
    }

    /**
     * Stages that draw the animated water strip; loadResources loads its three frames for the same
     * set.
     */
    private static boolean needsWaterLayers()
    {
        boolean flag = false;
        switch (GameUtil.currentStage)
        {
            case 97:
            case 1:
            case 0:
            case 11:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 14:
            case 8:
            case 12:
            case 98:
            case 13:
            case 17:
            case 21:
            case 15:
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * Loads the sprite sheet enemy<id> into renderers[id] once, e.g. id 11 loads enemy11; a sheet
     * already present is kept, and unloadResources clears the array between stages. Sheet 16 also
     * brings bullet6 into effectSprites[6].
     */
    private static void loadEnemyImage(byte sheetId)
    {
        if (GameUtil.renderers[sheetId] != null)
        {
            return;
        }

        switch (sheetId)
        {
            case 16:
                GameUtil.effectSprites[6] = new SpriteSheet("bullet6");
                break;
            default:
                break;
        }

        GameUtil.renderers[sheetId] = new SpriteSheet("enemy" + sheetId);
    }

    /**
     * Returns the behaviour type of a monster id on the current stage and loads its sprite sheet.
     */
    public final int spawnTypeFor(short monsterId)
    {
        int result = 0;
        byte sheetId;
        // Each stage lists its own monster ids, and one id can get a different type per stage:
        // 1010 gives 12 on stage 1, 15 on stage 13, 17 on stage 14 and 24 on stage 19, always with
        // sheet 11. An id the stage does not list returns 0 and loads nothing, so stages 0, 2, 12,
        // 22, 32 and the towns give 0 to every spawn.
        switch (GameUtil.currentStage)
        {
            case 1:
                switch (monsterId)
                {
                    case 1010:
                        result = 12;
                        sheetId = 11;
                        loadEnemyImage(sheetId);
                        break;
                    case 1013:
                        result = 12;
                        sheetId = 14;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            // Stages 3 to 11 list only ids 10 to 16; later stages list ids from 1010 up, plus 17,
            // 18 or 21 on stages 24, 25, 26, 28 and 30. Ids 1001 to 1009, which loadMap places,
            // appear in no list.
            case 3:
                switch (monsterId)
                {
                    case 10:
                        result = 1;
                        sheetId = 0;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (monsterId)
                {
                    case 10:
                        result = 3;
                        sheetId = 0;
                        loadEnemyImage(sheetId);
                        break;
                    case 13:
                        result = 3;
                        sheetId = 3;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (monsterId)
                {
                    case 11:
                        result = 6;
                        sheetId = 1;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (monsterId)
                {
                    case 13:
                        result = 9;
                        sheetId = 3;
                        loadEnemyImage(sheetId);
                        break;
                    case 14:
                        result = 9;
                        sheetId = 4;
                        loadEnemyImage(sheetId);
                        // Id 14 needs two sheets, 4 and 5, on both stages that list it.
                        sheetId = 5;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (monsterId)
                {
                    case 12:
                        result = 11;
                        sheetId = 2;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (monsterId)
                {
                    case 14:
                        result = 11;
                        sheetId = 4;
                        loadEnemyImage(sheetId);
                        sheetId = 5;
                        loadEnemyImage(sheetId);
                        break;
                    case 16:
                        result = 11;
                        sheetId = 7;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (monsterId)
                {
                    case 10:
                        result = 12;
                        sheetId = 0;
                        loadEnemyImage(sheetId);
                        break;
                    case 11:
                        result = 12;
                        sheetId = 1;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (monsterId)
                {
                    case 16:
                        result = 13;
                        sheetId = 7;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch (monsterId)
                {
                    case 10:
                        result = 14;
                        sheetId = 0;
                        loadEnemyImage(sheetId);
                        break;
                    case 13:
                        result = 14;
                        sheetId = 3;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch (monsterId)
                {
                    case 1010:
                        result = 15;
                        sheetId = 11;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (monsterId)
                {
                    case 1010:
                        result = 17;
                        sheetId = 11;
                        loadEnemyImage(sheetId);
                        break;
                    case 1013:
                        result = 17;
                        sheetId = 14;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (monsterId)
                {
                    case 1013:
                        result = 19;
                        sheetId = 14;
                        loadEnemyImage(sheetId);
                        break;
                    case 1014:
                        result = 19;
                        sheetId = 15;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (monsterId)
                {
                    case 1012:
                        result = 21;
                        sheetId = 13;
                        loadEnemyImage(sheetId);
                        break;
                    case 1020:
                        result = 21;
                        sheetId = 18;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                switch (monsterId)
                {
                    case 1015:
                        result = 23;
                        sheetId = 16;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (monsterId)
                {
                    case 1011:
                        result = 23;
                        sheetId = 12;
                        loadEnemyImage(sheetId);
                        break;
                    case 1012:
                        result = 23;
                        sheetId = 13;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (monsterId)
                {
                    case 1010:
                        result = 24;
                        sheetId = 11;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                switch (monsterId)
                {
                    case 1012:
                        result = 25;
                        sheetId = 13;
                        loadEnemyImage(sheetId);
                        break;
                    case 1020:
                        result = 25;
                        sheetId = 18;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                switch (monsterId)
                {
                    case 1013:
                        result = 26;
                        sheetId = 14;
                        loadEnemyImage(sheetId);
                        break;
                    case 1014:
                        result = 26;
                        sheetId = 15;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (monsterId)
                {
                    case 1019:
                        result = 27;
                        sheetId = 17;
                        loadEnemyImage(sheetId);
                        break;
                    case 1020:
                        result = 27;
                        sheetId = 18;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (monsterId)
                {
                    case 17:
                        result = 23;
                        sheetId = 8;
                        loadEnemyImage(sheetId);
                        break;
                    case 1019:
                        result = 23;
                        sheetId = 17;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (monsterId)
                {
                    case 21:
                        result = 24;
                        sheetId = 10;
                        loadEnemyImage(sheetId);
                        break;
                    case 1020:
                        result = 24;
                        sheetId = 18;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                switch (monsterId)
                {
                    case 18:
                        result = 25;
                        sheetId = 9;
                        loadEnemyImage(sheetId);
                        break;
                    case 1020:
                        result = 25;
                        sheetId = 18;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                switch (monsterId)
                {
                    case 1021:
                        result = 26;
                        sheetId = 19;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (monsterId)
                {
                    case 21:
                        result = 27;
                        sheetId = 10;
                        loadEnemyImage(sheetId);
                        break;
                    case 1019:
                        result = 27;
                        sheetId = 17;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                switch (monsterId)
                {
                    case 1013:
                        result = 27;
                        sheetId = 14;
                        loadEnemyImage(sheetId);
                        break;
                    case 1014:
                        result = 27;
                        sheetId = 15;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (monsterId)
                {
                    case 17:
                        result = 28;
                        sheetId = 8;
                        loadEnemyImage(sheetId);
                        break;
                    case 1020:
                        result = 28;
                        sheetId = 18;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (monsterId)
                {
                    case 1014:
                        result = 29;
                        sheetId = 15;
                        loadEnemyImage(sheetId);
                        break;
                    case 1019:
                        result = 29;
                        sheetId = 17;
                        loadEnemyImage(sheetId);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Spawns a monster from a map cell at pixel position (x, y), with its type and sheet taken
     * from spawnTypeFor for the current stage.
     */
    private void spawnAt(int x, int y, short monsterId)
    {
        GameUtil.spawnMonster(x, y, monsterId, (byte) 2, false, false, spawnTypeFor(monsterId));
    }

    /**
     * Builds the stage from /res/map<stage>.map, e.g. map12.map for stage 12: two shorts for width
     * and height in cells, a boolean that is read and ignored, then one byte per cell row by row
     * for the tile and object layer, and another for the collision layer. Object codes spawn
     * monsters, NPCs, decor, gates and entry markers and leave 0 in the tile layer. Layers, stage
     * monsters, camera and terrain blocks follow once the map size is known.
     */
    private void loadMap(boolean layersOnly)
    {
        if (layersOnly)
        {
            loadLayers();
            return;
        }
        loadEffectImages();
        InputStream is = getClass().getResourceAsStream(
                "/res/map" + GameUtil.currentStage + ".map");
        DataInputStream dis = new DataInputStream(is);

        try
        {
            GameUtil.mapWidth = dis.readShort();
            GameUtil.mapHeight = dis.readShort();
            dis.readBoolean();
            // Both layers are indexed [row][col].
            GameUtil.tileMap = new byte[GameUtil.mapHeight][GameUtil.mapWidth];
            GameUtil.mapData = new byte[GameUtil.mapHeight][GameUtil.mapWidth];

            // tile codes that place objects are cleared from the tile layer
            for (int row = 0; row < GameUtil.mapHeight; row++)
            {
                for (int col = 0; col < GameUtil.mapWidth; col++)
                {
                    byte tb = dis.readByte();
                    // Code meanings differ per world, chosen by the world of the stage being
                    // loaded. A cell at (col, row) has its top-left at col * 24, row * 24 pixels,
                    // and spawns use the bottom of the cell or of one further down, e.g. code 80
                    // in world 0 at column 10, row 5 spawns monster 10 at (240, 144).
                    switch (GameUtil.worldOf(GameUtil.currentStage))
                    {
                        case 0:
                            switch (tb)
                            {
                                // World 0 codes: 6, 7 and 9 place monsters 1001 to 1003, 63 to 75
                                // decor, 76, 77, 86 and 87 the markers for entries 0 to 3, 80 to
                                // 85 monsters with ids 10 to 16, 96 and 97 NPC type 51 with
                                // argument 0 or 1, and 98 a gate.
                                case 6:
                                    spawnAt(col * 24, (row + 2) * 24 - 5, (short) 1001);
                                    tb = 0;
                                    break;
                                case 7:
                                    spawnAt(col * 24, (row + 2) * 24, (short) 1002);
                                    tb = 0;
                                    break;
                                case 9:
                                    spawnAt(col * 24, (row + 2) * 24, (short) 1003);
                                    tb = 0;
                                    break;
                                case 63:
                                    // Decor codes add an entry {x, y, width, height, code} to a
                                    // decor list and load large_m0_<code>.png into tileImages at
                                    // that code once.
                                    GameUtil.addBackDecor(col * 24, row * 24 + 8, 35, 75, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 64:
                                    GameUtil.addFloorDecor(col * 24, row * 24 + 13, 38, 31, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 65:
                                    GameUtil.addDecor(col * 24, row * 24, 8, 44, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 66:
                                    GameUtil.addDecor(col * 24, row * 24 - 6, 31, 74, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 70:
                                    GameUtil.addDecor(col * 24, row * 24 + 5, 25, 63, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 71:
                                    GameUtil.addDecor(col * 24, row * 24, 91, 50, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 73:
                                    GameUtil.addDecor(col * 24, row * 24 - 16, 132, 129, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 74:
                                    GameUtil.addDecor(col * 24, row * 24 + 7, 104, 78, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 75:
                                    GameUtil.addDecor(col * 24, row * 24 - 2, 102, 115, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m0_" + tb + ".png");
                                    tb = 0;
                                    break;
                                // Marker NPC type 8 with argument 0, left out on stage 12, and the
                                // start for entry 0. The start y puts the player's centre
                                // halfHeight + 1 pixels above the cell bottom: with startY 144 and
                                // halfHeight 20 the player stands at 123 pixels, stored in fixed
                                // point.
                                case 76:
                                {
                                    int startX = (col + 1) * 24, startY = (row + 1) * 24;
                                    if (GameUtil.currentStage != 12)
                                    {
                                        GameUtil.addNpc(startX, startY, (short) 8, new int[] { 0 });
                                    }
                                    if (GameUtil.entryPoint == 0)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                // Marker with argument 1 and the start for entry 1, where the
                                // player arrives facing 2 after going back from the following
                                // stage.
                                case 77:
                                {
                                    int startX = col * 24, startY = (row + 1) * 24;
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 1 });
                                    if (GameUtil.entryPoint == 1)
                                    {
                                        GameUtil.player.facing = 2;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 80:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 10);
                                    tb = 0;
                                    break;
                                case 81:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 13);
                                    tb = 0;
                                    break;
                                case 82:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 14);
                                    tb = 0;
                                    break;
                                case 83:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 16);
                                    tb = 0;
                                    break;
                                case 84:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 11);
                                    tb = 0;
                                    break;
                                case 85:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 12);
                                    tb = 0;
                                    break;
                                // Entry 2 has a start position but no marker NPC.
                                case 86:
                                {
                                    int startX = (col + 1) * 24, startY = (row + 1) * 24;
                                    if (GameUtil.entryPoint == 2)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                // Entry 3 places the player 200 pixels to the left of this marker.
                                case 87:
                                {
                                    int startX = col * 24, startY = (row + 1) * 24;
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 3 });
                                    if (GameUtil.entryPoint == 3)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX - 200);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 96:
                                    GameUtil.addNpc(col * 24, (row + 1) * 24, (short) 51, new int[] { 0 });
                                    tb = 0;
                                    break;
                                case 97:
                                    GameUtil.addNpc(col * 24, (row + 1) * 24, (short) 51, new int[] { 1 });
                                    tb = 0;
                                    break;
                                case 98:
                                    // Gates are placed five cells to the left of their code, with
                                    // the code and {10, 10} passed along.
                                    GameUtil.addGate((col - 5) * 24, (row + 1) * 24, (int) tb, new int[] { 10, 10 });
                                    tb = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            switch (tb)
                            {
                                // World 1 codes: 50 and 60 place NPC type 51, 70 to 72 decor, 73
                                // is only cleared, 80 to 85 monsters 1010 to 1015, 90 to 95 the
                                // ids 10 to 16 five cells lower, 96 to 99 entry markers, 100 to
                                // 102 monsters 1003 to 1005 and 103 a gate.
                                case 50:
                                    GameUtil.addNpc(col * 24, (row + 1) * 24, (short) 51, new int[] { 0 });
                                    tb = 0;
                                    break;
                                case 60:
                                    GameUtil.addNpc(col * 24, (row + 1) * 24, (short) 51, new int[] { 1 });
                                    tb = 0;
                                    break;
                                case 70:
                                    GameUtil.addDecor(col * 24, row * 24 + 21, 69, 98, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m1_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 71:
                                    GameUtil.addDecor(col * 24, row * 24 + 16, 90, 101, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m1_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 72:
                                    GameUtil.addDecor(col * 24, row * 24, 136, 164, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m1_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 73:
                                    tb = 0;
                                    break;
                                case 80:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1010);
                                    tb = 0;
                                    break;
                                case 81:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1011);
                                    tb = 0;
                                    break;
                                case 82:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1012);
                                    tb = 0;
                                    break;
                                case 83:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1013);
                                    tb = 0;
                                    break;
                                case 84:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1014);
                                    tb = 0;
                                    break;
                                case 85:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1015);
                                    tb = 0;
                                    break;
                                case 90:
                                    spawnAt(col * 24, (row + 6) * 24, (short) 10);
                                    tb = 0;
                                    break;
                                case 91:
                                    spawnAt(col * 24, (row + 6) * 24, (short) 13);
                                    tb = 0;
                                    break;
                                case 92:
                                    spawnAt(col * 24, (row + 6) * 24, (short) 14);
                                    tb = 0;
                                    break;
                                case 93:
                                    spawnAt(col * 24, (row + 6) * 24, (short) 16);
                                    tb = 0;
                                    break;
                                case 94:
                                    spawnAt(col * 24, (row + 6) * 24, (short) 11);
                                    tb = 0;
                                    break;
                                case 95:
                                    spawnAt(col * 24, (row + 6) * 24, (short) 12);
                                    tb = 0;
                                    break;
                                case 96:
                                {
                                    int startX = (col + 1) * 24, startY = (row + 5) * 24;
                                    // World 1 markers sit five cells below their code, and stages
                                    // 6 and 10 add one more cell.
                                    switch (GameUtil.currentStage)
                                    {
                                        case 6:
                                        case 10:
                                            startY += 24;
                                            break;
                                        default:
                                            break;
                                    }
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 0 });
                                    if (GameUtil.entryPoint == 0)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 97:
                                {
                                    int startX = col * 24, startY = (row + 5) * 24;
                                    switch (GameUtil.currentStage)
                                    {
                                        case 6:
                                        case 10:
                                            startY += 24;
                                            break;
                                        default:
                                            break;
                                    }
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 1 });
                                    if (GameUtil.entryPoint == 1)
                                    {
                                        GameUtil.player.facing = 2;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 98:
                                {
                                    int startX = (col + 1) * 24, startY = (row + 5) * 24;
                                    switch (GameUtil.currentStage)
                                    {
                                        case 6:
                                        case 10:
                                            startY += 24;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (GameUtil.entryPoint == 2)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 99:
                                {
                                    int startX = col * 24, startY = (row + 5) * 24;
                                    switch (GameUtil.currentStage)
                                    {
                                        case 6:
                                        case 10:
                                            startY += 24;
                                            break;
                                        default:
                                            break;
                                    }
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 3 });
                                    if (GameUtil.entryPoint == 3)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX - 200);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 100:
                                    spawnAt(col * 24, (row + 2) * 24 - 5, (short) 1003);
                                    tb = 0;
                                    break;
                                case 101:
                                    spawnAt(col * 24, (row + 2) * 24, (short) 1004);
                                    tb = 0;
                                    break;
                                case 102:
                                    spawnAt(col * 24, (row + 2) * 24, (short) 1005);
                                    tb = 0;
                                    break;
                                case 103:
                                    GameUtil.addGate((col - 5) * 24, (row + 1) * 24, (int) tb, new int[] { 10, 10 });
                                    tb = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (tb)
                            {
                                // World 2 codes: 50 to 53 and 66 decor, 60 to 65 monsters 21,
                                // 1019, 17, 18, 1020 and 1021, 70 to 75 monsters 1010 to 1015, 80
                                // to 82 only cleared, 90 and 91 NPC type 51, 92 to 95 entry
                                // markers, 100 to 102 monsters 1005 to 1007 and 103 a gate.
                                case 50:
                                    GameUtil.addBackDecor(col * 24, row * 24 + 16, 77, 95, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m2_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 51:
                                    GameUtil.addDecor(col * 24, row * 24 - 8, 51, 69, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m2_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 52:
                                    GameUtil.addFloorDecor(col * 24, row * 24 + 96, 153, 72, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m2_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 53:
                                    GameUtil.addDecor(col * 24, row * 24 - 6, 239, 88, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m2_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 60:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 21);
                                    tb = 0;
                                    break;
                                case 61:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1019);
                                    tb = 0;
                                    break;
                                case 62:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 17);
                                    tb = 0;
                                    break;
                                case 63:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 18);
                                    tb = 0;
                                    break;
                                case 64:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1020);
                                    tb = 0;
                                    break;
                                case 65:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1021);
                                    tb = 0;
                                    break;
                                case 66:
                                    GameUtil.addDecor(col * 24, row * 24 + 5, 140, 88, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m2_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 70:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1010);
                                    tb = 0;
                                    break;
                                case 71:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1011);
                                    tb = 0;
                                    break;
                                case 72:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1012);
                                    tb = 0;
                                    break;
                                case 73:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1013);
                                    tb = 0;
                                    break;
                                case 74:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1014);
                                    tb = 0;
                                    break;
                                case 75:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1015);
                                    tb = 0;
                                    break;
                                case 80:
                                    tb = 0;
                                    break;
                                case 81:
                                    tb = 0;
                                    break;
                                case 82:
                                    tb = 0;
                                    break;
                                case 90:
                                    GameUtil.addNpc(col * 24, (row + 1) * 24, (short) 51, new int[] { 0 });
                                    tb = 0;
                                    break;
                                case 91:
                                    GameUtil.addNpc(col * 24, (row + 1) * 24, (short) 51, new int[] { 1 });
                                    tb = 0;
                                    break;
                                case 92:
                                {
                                    int startX = (col + 1) * 24, startY = (row + 1) * 24;
                                    // Stage 22 gets no marker NPC for entry 0, as stage 12 in
                                    // world 0 and stage 32 in world 3.
                                    if (GameUtil.currentStage != 22)
                                    {
                                        GameUtil.addNpc(startX, startY, (short) 8, new int[] { 0 });
                                    }
                                    if (GameUtil.entryPoint == 0)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 93:
                                {
                                    int startX = col * 24, startY = (row + 1) * 24;
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 1 });
                                    if (GameUtil.entryPoint == 1)
                                    {
                                        GameUtil.player.facing = 2;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 94:
                                {
                                    int startX = (col + 1) * 24, startY = (row + 1) * 24;
                                    if (GameUtil.entryPoint == 2)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 95:
                                {
                                    int startX = col * 24, startY = (row + 1) * 24;
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 3 });
                                    if (GameUtil.entryPoint == 3)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX - 200);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 100:
                                    spawnAt(col * 24, (row + 2) * 24 - 5, (short) 1005);
                                    tb = 0;
                                    break;
                                case 101:
                                    spawnAt(col * 24, (row + 2) * 24, (short) 1006);
                                    tb = 0;
                                    break;
                                case 102:
                                    spawnAt(col * 24, (row + 2) * 24, (short) 1007);
                                    tb = 0;
                                    break;
                                case 103:
                                    GameUtil.addGate((col - 5) * 24, (row + 1) * 24, (int) tb, new int[] { 10, 10 });
                                    tb = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (tb)
                            {
                                // World 3 codes: 50 to 52 decor, 53 and 54 NPC type 51, 60 to 65
                                // the same monsters as world 2, 66 to 69 entry markers, 70 to 75
                                // monsters 1010 to 1015 and 76 to 78 monsters 1009, 1008 and 1004;
                                // this world has no gate code.
                                case 50:
                                    GameUtil.addDecor(col * 24, row * 24, 36, 93, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m3_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 51:
                                    GameUtil.addDecor(col * 24, row * 24, 32, 54, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m3_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 52:
                                    GameUtil.addDecor(col * 24, row * 24 - 5, 46, 67, tb);
                                    if (tileImages[tb] == null)
                                        tileImages[tb] = GameUtil.loadImage("large_m3_" + tb + ".png");
                                    tb = 0;
                                    break;
                                case 53:
                                    GameUtil.addNpc(col * 24, (row + 1) * 24, (short) 51, new int[] { 0 });
                                    tb = 0;
                                    break;
                                case 54:
                                    GameUtil.addNpc(col * 24, (row + 1) * 24, (short) 51, new int[] { 1 });
                                    tb = 0;
                                    break;
                                case 60:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 21);
                                    tb = 0;
                                    break;
                                case 61:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1019);
                                    tb = 0;
                                    break;
                                case 62:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 17);
                                    tb = 0;
                                    break;
                                case 63:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 18);
                                    tb = 0;
                                    break;
                                case 64:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1020);
                                    tb = 0;
                                    break;
                                case 65:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1021);
                                    tb = 0;
                                    break;
                                case 66:
                                {
                                    int startX = (col + 1) * 24, startY = (row + 1) * 24;
                                    if (GameUtil.currentStage != 32)
                                    {
                                        GameUtil.addNpc(startX, startY, (short) 8, new int[] { 0 });
                                    }
                                    if (GameUtil.entryPoint == 0)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        // World 3 starts put the player 48 pixels lower than the
                                        // same formula in the other worlds.
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1 + 48);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 67:
                                {
                                    int startX = col * 24, startY = (row + 1) * 24;
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 1 });
                                    if (GameUtil.entryPoint == 1)
                                    {
                                        GameUtil.player.facing = 2;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1 + 48);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 68:
                                {
                                    int startX = (col + 1) * 24, startY = (row + 1) * 24;
                                    if (GameUtil.entryPoint == 2)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1 + 48);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 69:
                                {
                                    int startX = col * 24, startY = (row + 1) * 24;
                                    GameUtil.addNpc(startX, startY, (short) 8, new int[] { 3 });
                                    if (GameUtil.entryPoint == 3)
                                    {
                                        GameUtil.player.facing = 0;
                                        GameUtil.player.posX = GameUtil.toFixed(startX - 200);
                                        GameUtil.player.posY = GameUtil.toFixed(startY - GameUtil.player.halfHeight - 1 + 48);
                                    }
                                    tb = 0;
                                    break;
                                }
                                case 70:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1010);
                                    tb = 0;
                                    break;
                                case 71:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1011);
                                    tb = 0;
                                    break;
                                case 72:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1012);
                                    tb = 0;
                                    break;
                                case 73:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1013);
                                    tb = 0;
                                    break;
                                case 74:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1014);
                                    tb = 0;
                                    break;
                                case 75:
                                    spawnAt(col * 24, (row + 1) * 24, (short) 1015);
                                    tb = 0;
                                    break;
                                case 76:
                                    spawnAt(col * 24, (row + 2) * 24 - 5, (short) 1009);
                                    tb = 0;
                                    break;
                                case 77:
                                    spawnAt(col * 24, (row + 2) * 24, (short) 1008);
                                    tb = 0;
                                    break;
                                case 78:
                                    spawnAt(col * 24, (row + 2) * 24, (short) 1004);
                                    tb = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }

                    // mapData keeps the remaining tile code, 0 for empty or object cells; each
                    // non-zero code loads m<world>_<code>.png once, e.g. world 1 code 12 loads
                    // m1_12.png.
                    GameUtil.mapData[row][col] = tb;

                    if (GameUtil.mapData[row][col] > 0 && tileImages[GameUtil.mapData[row][col]] == null)
                        tileImages[GameUtil.mapData[row][col]] = GameUtil.loadImage("m"
                                + GameUtil.worldOf(GameUtil.currentStage) + "_"
                                + GameUtil.mapData[row][col] + "" + ".png");
                }
            }

            // Collision layer: each value is stored with 30 added, so file value 8 becomes 38, 9
            // becomes 39 and 10 becomes 40, the values scrollCamera and updateActor test. Only
            // cells still below 30 take a value, and a freshly made array holds zeros.
            for (int row = 0; row < GameUtil.mapHeight; row++)
            {
                for (int col = 0; col < GameUtil.mapWidth; col++)
                {
                    byte tb = dis.readByte();
                    if (GameUtil.tileMap[row][col] < 30)
                        GameUtil.tileMap[row][col] = (byte) (tb + 30);
                }
            }
        }
        catch (IOException e)
        {
        }
        try
        {
            dis.close();
        }
        catch (IOException e)
        {
        }
        System.gc();
        GameUtil.addProgress(20);

        loadLayers();
        // Right and bottom limits for the camera: 50 columns give 1176 pixels, so cameraX runs
        // from 24 to 936 and the last column is never on screen; the height limit loses 3 more
        // pixels.
        GameUtil.mapPixelWidth = GameUtil.mapWidth * 24 - 24;
        GameUtil.mapPixelHeight = GameUtil.mapHeight * 24 - 24 - 3;

        // placeTerrain runs last, after the map spawns and loadStageMonsters, and writes over the
        // collision values read above.
        loadStageMonsters();
        centerCamera(GameUtil.player);
        GameUtil.refreshActiveRegion();
        placeTerrain();
    }

    // marks the cells covered by large monsters as blocked
    private static void placeTerrain()
    {
        // Each type writes 39 into a fixed block around the monster's cell: type 35 columns col -
        // 1 and col over the three rows above, type 36 columns col and col + 1 from two rows above
        // to one below, type 37 one column over the three rows above. A monster at pixel (480,
        // 240) is in row 10, column 20, so type 37 marks rows 7 to 9 of column 20. 39 is also the
        // value updateActor treats as a climbable wall.
        for (int i = 0; i < GameUtil.monsters.length; i++)
        {
            if (GameUtil.monsters[i] != null)
            {
                switch (GameUtil.monsters[i].type)
                {
                    case 35:
                    {
                        int row = (GameUtil.monsters[i].posY >> 7) / 24;
                        int col = (GameUtil.monsters[i].posX >> 7) / 24;

                        GameUtil.tileMap[row - 1][col] = 39;
                        GameUtil.tileMap[row - 1][col - 1] = 39;
                        GameUtil.tileMap[row - 2][col] = 39;
                        GameUtil.tileMap[row - 2][col - 1] = 39;
                        GameUtil.tileMap[row - 3][col] = 39;
                        GameUtil.tileMap[row - 3][col - 1] = 39;
                        break;
                    }
                    case 36:
                    {
                        int row = (GameUtil.monsters[i].posY >> 7) / 24;
                        int col = (GameUtil.monsters[i].posX >> 7) / 24;

                        GameUtil.tileMap[row + 1][col] = 39;
                        GameUtil.tileMap[row][col] = 39;
                        GameUtil.tileMap[row + 1][col + 1] = 39;
                        GameUtil.tileMap[row][col + 1] = 39;
                        GameUtil.tileMap[row - 1][col] = 39;
                        GameUtil.tileMap[row - 1][col + 1] = 39;
                        GameUtil.tileMap[row - 2][col] = 39;
                        GameUtil.tileMap[row - 2][col + 1] = 39;
                        break;
                    }
                    case 37:
                    {
                        int row = (GameUtil.monsters[i].posY >> 7) / 24;
                        int col = (GameUtil.monsters[i].posX >> 7) / 24;

                        GameUtil.tileMap[row - 1][col] = 39;
                        GameUtil.tileMap[row - 2][col] = 39;
                        GameUtil.tileMap[row - 3][col] = 39;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Loads the enemy sheets shared by a world's stages (ids 25 to 33) and, for worlds 0 and 2,
     * the ball sheet; loadEnemyImage skips any sheet already loaded for the stage.
     */
    private void loadEffectImages()
    {
        switch (GameUtil.worldOf(GameUtil.currentStage))
        {
            case 0:
                loadEnemyImage((byte) 25);
                loadEnemyImage((byte) 26);
                loadEnemyImage((byte) 27);
                GameUtil.ballSheet = new SpriteSheet("paopao");
                return;
            case 1:
                loadEnemyImage((byte) 27);
                loadEnemyImage((byte) 28);
                loadEnemyImage((byte) 29);
                return;
            case 2:
                GameUtil.ballSheet = new SpriteSheet("ball");
                loadEnemyImage((byte) 30);
                loadEnemyImage((byte) 31);
                loadEnemyImage((byte) 29);
                return;
            case 3:
                loadEnemyImage((byte) 33);
                loadEnemyImage((byte) 28);
                loadEnemyImage((byte) 32);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the stage's story check, then loads stage-specific sheets and adds fixed spawns. Stages
     * 0 and 1 preload the sheets their spawns use; stages 12, 22 and 32 put their own sheet in a
     * fixed renderers slot and spawn one monster with type 1 and the sixth argument true instead
     * of going through spawnTypeFor.
     */
    private void loadStageMonsters()
    {
        triggerStageEvent();
        switch (GameUtil.currentStage)
        {
            case 0:
                loadEnemyImage((byte) 0);
                return;
            case 1:
                loadEnemyImage((byte) 11);
                loadEnemyImage((byte) 14);
                return;
            case 12:
                GameUtil.renderers[6] = new SpriteSheet("boss1");
                GameUtil.spawnMonster(200, 222, (short) 91, (byte) 2, false, true, 1);
                return;
            case 22:
                GameUtil.effectSprites[5] = new SpriteSheet("bullet5");
                GameUtil.renderers[20] = new SpriteSheet("boss2");
                GameUtil.spawnMonster(200, 320, (short) 93, (byte) 2, false, true, 1);
                return;
            case 32:
                GameUtil.renderers[21] = new SpriteSheet("boss3");
                GameUtil.spawnMonster(230, 430, (short) 92, (byte) 2, false, true, 1);
                break;
            case 97:
                // Town NPCs 1 to 3 stand just above the markers drawn in paintNpcs; the fourth is
                // a type 8 marker with argument 4, next to the map markers with arguments 0, 1 and
                // 3.
                GameUtil.addNpc(268, 380, (short) 1, null);
                GameUtil.addNpc(956, 340, (short) 2, null);
                GameUtil.addNpc(620, 388, (short) 3, null);
                GameUtil.addNpc(1150, 325, (short) 8, new int[] { 4 });
                return;
            case 98:
                GameUtil.addNpc(120, 332, (short) 1, null);
                GameUtil.addNpc(590, 332, (short) 2, null);
                GameUtil.addNpc(424, 260, (short) 3, null);
                GameUtil.addNpc(670, 359, (short) 8, new int[] { 4 });
                return;
            case 99:
                GameUtil.addNpc(196, 172, (short) 1, null);
                GameUtil.addNpc(692, 172, (short) 2, null);
                GameUtil.addNpc(436, 212, (short) 3, null);
                GameUtil.addNpc(910, 260, (short) 8, new int[] { 4 });
                return;
            default:
                break;
        }
    }

    /**
     * Shows a story when a stage is entered. First-visit stories use storyShown flag k with story
     * 50 + k, e.g. flag 6 on stage 14 shows story 56, and are shown once. The other stories check
     * bosses[k].status == 3 and show story 100 + 2k, e.g. bosses[1] on stage 7 shows 102; they
     * have no flag and show on every entry while the status holds.
     */
    private static void triggerStageEvent()
    {
        switch (GameUtil.currentStage)
        {
            case 3:
                if (!GameUtil.storyShown[0])
                {
                    GameUtil.showStory(50);
                    GameUtil.storyShown[0] = true;
                    return;
                }
                break;
            case 4:
                if (!GameUtil.storyShown[1])
                {
                    GameUtil.showStory(51);
                    GameUtil.storyShown[1] = true;
                    return;
                }
                break;
            case 5:
                if (BattleManager.bosses[0].status == 3)
                {
                    GameUtil.showStory(100);
                    return;
                }
                break;
            case 6:
                if (!GameUtil.storyShown[2])
                {
                    GameUtil.showStory(52);
                    GameUtil.storyShown[2] = true;
                    return;
                }
                break;
            case 7:
                if (BattleManager.bosses[1].status == 3)
                {
                    GameUtil.showStory(102);
                    return;
                }
                break;
            case 8:
                if (!GameUtil.storyShown[3])
                {
                    GameUtil.showStory(53);
                    GameUtil.storyShown[3] = true;
                    return;
                }
                break;
            case 12:
                if (BattleManager.bosses[2].status == 3)
                {
                    GameUtil.showStory(104);
                    return;
                }
                break;
            case 13:
                if (BattleManager.bosses[3].status == 3)
                {
                    GameUtil.showStory(106);
                    return;
                }
                break;
            case 14:
                if (!GameUtil.storyShown[6])
                {
                    GameUtil.showStory(56);
                    GameUtil.storyShown[6] = true;
                    return;
                }
                break;
            case 15:
                if (!GameUtil.storyShown[7])
                {
                    GameUtil.showStory(57);
                    GameUtil.storyShown[7] = true;
                    return;
                }
                break;
            case 16:
                if (!GameUtil.storyShown[12])
                {
                    GameUtil.showStory(62);
                    GameUtil.storyShown[12] = true;
                }
                break;
            case 17:
                if (BattleManager.bosses[4].status == 3)
                {
                    GameUtil.showStory(108);
                    return;
                }
                break;
            case 18:
                if (!GameUtil.storyShown[4])
                {
                    GameUtil.showStory(54);
                    GameUtil.storyShown[4] = true;
                    return;
                }
                break;
            case 20:
                if (!GameUtil.storyShown[5])
                {
                    GameUtil.showStory(55);
                    GameUtil.storyShown[5] = true;
                    return;
                }
                break;
            case 22:
                if (BattleManager.bosses[5].status == 3)
                {
                    GameUtil.showStory(110);
                    return;
                }
                break;
            case 23:
                if (!GameUtil.storyShown[9])
                {
                    GameUtil.showStory(59);
                    GameUtil.storyShown[9] = true;
                    return;
                }
                break;
            case 24:
                if (!GameUtil.storyShown[10])
                {
                    GameUtil.showStory(60);
                    GameUtil.storyShown[10] = true;
                    return;
                }
                break;
            case 25:
                if (!GameUtil.storyShown[8])
                {
                    GameUtil.showStory(58);
                    GameUtil.storyShown[8] = true;
                    return;
                }
                break;
            case 26:
                if (!GameUtil.storyShown[11])
                {
                    GameUtil.showStory(61);
                    GameUtil.storyShown[11] = true;
                    return;
                }
                break;
            case 27:
                if (BattleManager.bosses[6].status == 3)
                {
                    GameUtil.showStory(112);
                    return;
                }
                break;
            case 32:
                if (BattleManager.bosses[7].status == 3)
                {
                    GameUtil.showStory(114);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the parallax rows for the stage group: back rows {x, y, speed, width, mode, follow,
     * scale} and front rows {x, y, speed, width, mode}, with each row's image at the same index. x
     * and speed are written in pixels and converted to fixed point at the end, once per load; y
     * and width stay in pixels.
     */
    private void loadLayers()
    {
        GameUtil.topMargin = 0;
        switch (GameUtil.currentStage)
        {
            case 0:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 97:
                // Row 1 here is the only drifting row: mode -1 with speed -1 moves it right by one
                // pixel each frame over a 400-pixel width, whether or not the camera scrolls.
                backLayerInfo = new int[][] {
                        {24, 24, 10, 240, 5, 0, 0},
                        {0, 180, -1, 400, -1, 0, 0},
                        {0, 264, 10, 240, 5, 0, 0},
                        {0, 347, 30, 240, 5, 0, 0},
                        {0, 360, 70, 240, 5, 0, 0},
                };
                backLayerImages[0] = GameUtil.loadImage("backmap_m0_0.png");
                backLayerImages[1] = GameUtil.loadImage("backmap_m0_1.png");
                backLayerImages[2] = GameUtil.loadImage("backmap_m0_2.png");
                backLayerImages[3] = GameUtil.loadImage("backmap_m0_3.png");
                backLayerImages[4] = GameUtil.loadImage("backmap_m0_4.png");

                // Front mode 3 has no motion case, so this row stays at x 78 and is drawn at 78
                // and at 78 - 240.
                frontLayerInfo = new int[][] {
                        {78, 129, 0, 240, 3},
                };
                frontLayerImages[0] = GameUtil.loadImage("frontmap_m0_0.png");
                break;

            // Stages of the second water level (446 in paintMapTiles): two back rows scrolling at
            // 18 and 40 of 128, and one front row in mode 2.
            case 1:
            case 13:
            case 14:
            case 15:
            case 17:
            case 21:
            case 98:
                backLayerInfo = new int[][] {
                        {24, 24, 18, 240, 5, 0, 0},
                        {24, 356, 40, 240, 5, 0, 0},
                };
                backLayerImages[0] = GameUtil.loadImage("backmap_m1_0.png");
                backLayerImages[1] = GameUtil.loadImage("backmap_m1_2.png");

                frontLayerInfo = new int[][] {
                        {78, 491, 0, 240, 2},
                };
                frontLayerImages[0] = GameUtil.loadImage("frontmap_m1_0.png");
                break;

            // Three back rows at 18, 30 and 60 of 128, and three front rows in modes 2, 3 and 2.
            case 2:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 25:
            case 27:
                backLayerInfo = new int[][] {
                        {24, 200, 18, 240, 5, 0, 0},
                        {24, 44, 30, 240, 5, 0, 0},
                        {24, 330, 60, 240, 5, 0, 0},
                };
                backLayerImages[0] = GameUtil.loadImage("backmap_m2_0.png");
                backLayerImages[1] = GameUtil.loadImage("backmap_m2_1.png");
                backLayerImages[2] = GameUtil.loadImage("backmap_m2_2.png");

                frontLayerInfo = new int[][] {
                        {24, 64, 80, 240, 2},
                        {78, 57, 0, 240, 3},
                        {24, 24, 60, 240, 2},
                };
                frontLayerImages[0] = GameUtil.loadImage("frontmap_m2_0.png");
                frontLayerImages[1] = GameUtil.loadImage("frontmap_m2_1.png");
                frontLayerImages[2] = GameUtil.loadImage("frontmap_m2_2.png");
                break;

            // Stages 6 and 10 set two back rows and no front table.
            case 6:
            case 10:
                backLayerInfo = new int[][] {
                        {24, 10, 18, 240, 5, 0, 0},
                        {24, 288, 25, 400, 5, 0, 0},
                };
                backLayerImages[0] = GameUtil.loadImage("backmap_m1_0.png");
                backLayerImages[1] = GameUtil.loadImage("backmap_m1_1.png");
                break;

            case 23:
            case 24:
            case 26:
                backLayerInfo = new int[][] {
                        {24, 180, 18, 240, 5, 0, 0},
                        {24, 24, 30, 240, 5, 0, 0},
                        {24, 330, 60, 240, 5, 0, 0},
                };
                backLayerImages[0] = GameUtil.loadImage("backmap_m2x_0.png");
                backLayerImages[1] = GameUtil.loadImage("backmap_m2_1.png");
                backLayerImages[2] = GameUtil.loadImage("backmap_m2x_2.png");

                frontLayerInfo = new int[][] {
                        {24, 24, 80, 240, 2},
                };
                frontLayerImages[0] = GameUtil.loadImage("frontmap_m2_0.png");
                break;

            // The first back row has mode 3, which paintLayers neither scrolls nor drifts.
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                backLayerInfo = new int[][] {
                        {24, 24, 0, 240, 3, 0, 0},
                        {24, 372, 30, 240, 5, 0, 0},
                        {24, 372, 60, 240, 5, 0, 0},
                };
                backLayerImages[0] = GameUtil.loadImage("backmap_m3_0.png");
                backLayerImages[1] = GameUtil.loadImage("backmap_m3_1.png");
                backLayerImages[2] = GameUtil.loadImage("backmap_m3_2.png");
                break;

            // Town 99 reuses the world 2 images with its own heights, and its third front row
            // starts at x 224.
            case 99:
                backLayerInfo = new int[][] {
                        {24, 100, 18, 240, 5, 0, 0},
                        {24, -56, 30, 240, 5, 0, 0},
                        {24, 230, 60, 240, 5, 0, 0},
                };
                backLayerImages[0] = GameUtil.loadImage("backmap_m2_0.png");
                backLayerImages[1] = GameUtil.loadImage("backmap_m2_1.png");
                backLayerImages[2] = GameUtil.loadImage("backmap_m2_2.png");

                frontLayerInfo = new int[][] {
                        {24, 64, 80, 240, 2},
                        {78, 57, 0, 240, 3},
                        {224, 24, 60, 240, 2},
                };
                frontLayerImages[0] = GameUtil.loadImage("frontmap_m2_0.png");
                frontLayerImages[1] = GameUtil.loadImage("frontmap_m2_1.png");
                frontLayerImages[2] = GameUtil.loadImage("frontmap_m2_2.png");
                break;

            default:
                break;
        }

        // x and speed are kept in fixed point
        if (backLayerInfo != null)
        {
            for (int i = 0; i < backLayerInfo.length; i++)
            {
                backLayerInfo[i][0] = GameUtil.toFixed(backLayerInfo[i][0]);
                backLayerInfo[i][2] = GameUtil.toFixed(backLayerInfo[i][2]);
            }
        }

        if (frontLayerInfo != null)
        {
            for (int i = 0; i < frontLayerInfo.length; i++)
            {
                frontLayerInfo[i][0] = GameUtil.toFixed(frontLayerInfo[i][0]);
                frontLayerInfo[i][2] = GameUtil.toFixed(frontLayerInfo[i][2]);
            }
        }
    }

    /**
     * Draws row i of the front or back table. x is the row's fixed-point offset shifted to pixels,
     * and y follows the camera. A row narrower than the 240-pixel screen is drawn four times, at x
     * - 2w, x - w, x and x + w, and a wider one twice, at x - w and x, so the screen stays covered
     * while x wraps between 0 and 240.
     */
    private void paintLayer(Graphics g, int i, boolean front)
    {
        if (front)
        {
            int x = frontLayerInfo[i][0] >> 7;
            int y = frontLayerInfo[i][1] - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin;

            // Front mode 1 draws once, anchored to the world through cameraX, instead of tiling.
            if (frontLayerInfo[i][4] == 1)
            {
                int startX = x - GameUtil.cameraX;
                frontLayerImages[i].paint(g, startX, y, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                if (frontLayerInfo[i][3] >= 240)
                {
                    frontLayerImages[i].paint(g, x, y, Graphics.TOP | Graphics.LEFT);
                    frontLayerImages[i].paint(g, x - frontLayerInfo[i][3], y, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                frontLayerImages[i].paint(g, x, y, Graphics.TOP | Graphics.LEFT);
                frontLayerImages[i].paint(g, x - frontLayerInfo[i][3], y, Graphics.TOP | Graphics.LEFT);
                frontLayerImages[i].paint(g, x - (frontLayerInfo[i][3] << 1), y, Graphics.TOP | Graphics.LEFT);
                frontLayerImages[i].paint(g, x + frontLayerInfo[i][3], y, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            int x = backLayerInfo[i][0] >> 7;
            int y = backLayerInfo[i][1] - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin
                    + layerOffsetY;

            // Back mode 7 ignores the camera height and layerOffsetY.
            if (backLayerInfo[i][4] == 7)
            {
                y = backLayerInfo[i][1] + GameUtil.shakeOffset + GameUtil.topMargin;
            }

            // Back mode 1 draws the back decor list in place of an image; with no decor it falls
            // through and draws nothing.
            if (backLayerInfo[i][4] == 1)
            {
                if (GameUtil.backDecorCount > 0)
                {
                    for (int k = 0; k < GameUtil.backDecorCount; k++)
                    {
                        int decorX = GameUtil.backDecor[k][0];
                        int decorY = GameUtil.backDecor[k][1];

                        if (GameUtil.isRectVisible(decorX, decorY, GameUtil.backDecor[k][2],
                                GameUtil.backDecor[k][3]))
                        {
                            tileImages[GameUtil.backDecor[k][4]].paint(g, decorX - GameUtil.cameraX,
                                    decorY - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    return;
                }
            }
            else
            {
                // Mode 6 draws at the stored table values, with no camera or shake applied.
                if (backLayerInfo[i][4] == 6)
                {
                    backLayerImages[i].paint(g, backLayerInfo[i][0], backLayerInfo[i][1],
                            Graphics.TOP | Graphics.LEFT);
                    return;
                }

                if (backLayerInfo[i][3] < 240)
                {
                    backLayerImages[i].paint(g, x, y, Graphics.TOP | Graphics.LEFT);
                    backLayerImages[i].paint(g, x - backLayerInfo[i][3], y, Graphics.TOP | Graphics.LEFT);
                    backLayerImages[i].paint(g, x - (backLayerInfo[i][3] << 1), y, Graphics.TOP | Graphics.LEFT);
                    backLayerImages[i].paint(g, x + backLayerInfo[i][3], y, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                backLayerImages[i].paint(g, x, y, Graphics.TOP | Graphics.LEFT);
                backLayerImages[i].paint(g, x - backLayerInfo[i][3], y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Moves each row's x by its mode, wraps it into the 0 to 240 pixel range and draws it. Mode -1
     * drifts by its own speed every frame; modes 0 and 2 follow the scroll speed fully or by half,
     * and front mode 4 and back modes 5 and 7 by a factor from layerScroll, all only while a
     * scroll flag is set. Rows in mode 1 are drawn but not moved, and other modes only wrap.
     */
    private void paintLayers(Graphics g, boolean front)
    {
        if (front)
        {
            if (frontLayerInfo != null)
            {
                for (byte i = 0; i < frontLayerInfo.length; i++)
                {
                    if (frontLayerInfo[i][4] != 1)
                    {
                        int temp = 0;

                        switch (frontLayerInfo[i][4])
                        {
                            case -1:
                                temp = -frontLayerInfo[i][2];
                                break;
                            case 0:
                                if (GameUtil.scrolledLeft || GameUtil.scrolledRight)
                                {
                                    temp = -GameUtil.scrollSpeed;
                                }
                                break;
                            case 2:
                                if (GameUtil.scrolledLeft || GameUtil.scrolledRight)
                                {
                                    temp = -(GameUtil.scrollSpeed >> 1);
                                }
                                break;
                            case 4:
                                if (GameUtil.scrolledLeft || GameUtil.scrolledRight)
                                {
                                    temp = -layerScroll((byte) -1, GameUtil.scrollSpeed);
                                }
                                break;
                            default:
                                break;
                        }

                        if (temp != 0)
                        {
                            frontLayerInfo[i][0] += temp;
                        }

                        // Wrapping shifts by one row width: with width 240, x at -3 pixels becomes
                        // 237.
                        if (frontLayerInfo[i][0] < 0)
                        {
                            frontLayerInfo[i][0] += GameUtil.toFixed(frontLayerInfo[i][3]);
                        }

                        if ((frontLayerInfo[i][0] >> 7) > 240)
                        {
                            frontLayerInfo[i][0] -= GameUtil.toFixed(frontLayerInfo[i][3]);
                        }
                    }
                    paintLayer(g, i, front);
                }
                return;
            }
        }
        else if (backLayerInfo != null)
        {
            for (byte i = 0; i < backLayerInfo.length; i++)
            {
                if (backLayerInfo[i][4] != 1)
                {
                    int temp = 0;

                    switch (backLayerInfo[i][4])
                    {
                        case -1:
                            temp = -backLayerInfo[i][2];
                            break;
                        case 0:
                            if (GameUtil.scrolledLeft || GameUtil.scrolledRight)
                            {
                                temp = -GameUtil.scrollSpeed;
                            }
                            break;
                        case 2:
                            if (GameUtil.scrolledLeft || GameUtil.scrolledRight)
                            {
                                temp = -(GameUtil.scrollSpeed >> 1);
                            }
                            break;
                        case 5:
                            if (GameUtil.scrolledLeft || GameUtil.scrolledRight)
                            {
                                temp = -layerScroll(i, GameUtil.scrollSpeed);
                            }
                            break;
                        case 7:
                            if (GameUtil.scrolledLeft || GameUtil.scrolledRight)
                            {
                                temp = -layerScroll(i, GameUtil.scrollSpeed);
                            }
                            break;
                        default:
                            break;
                    }

                    // With follow set, the offset is scale times (cameraY - 24) / 160: cameraY 184
                    // gives a ratio of 128, which is 1.0 in 7-bit fixed point, and an offset equal
                    // to scale.
                    if (backLayerInfo[i][5] != 0)
                    {
                        // vertical offset proportional to the camera height
                        int ratio = ((GameUtil.cameraY - 24) << 7) / 160;
                        layerOffsetY = backLayerInfo[i][6] * ratio >> 7;
                    }
                    else
                    {
                        layerOffsetY = 0;
                    }
                    if (temp != 0)
                    {
                        backLayerInfo[i][0] += temp;
                    }

                    if (backLayerInfo[i][0] < 0)
                    {
                        backLayerInfo[i][0] += GameUtil.toFixed(backLayerInfo[i][3]);
                    }

                    if ((backLayerInfo[i][0] >> 7) > 240)
                    {
                        backLayerInfo[i][0] -= GameUtil.toFixed(backLayerInfo[i][3]);
                    }
                }
                paintLayer(g, i, front);
            }
        }
    }

    /**
     * Scales the fixed-point scroll speed by the row's speed read as a fraction of 128: a back row
     * with speed 10 moves 10/128 of the scroll, so a 3-pixel scroll (384) gives 384 * 10 >> 7 =
     * 30, under a quarter pixel. Layer -1, used by front mode 4, uses 150/128. Callers negate the
     * result so rows move against the scroll.
     */
    private int layerScroll(byte layer, int movementX)
    {
        int tempX;
        switch (layer)
        {
            case -1:
                tempX = movementX * 150 >> 7;
                break;
            default:
                tempX = movementX * (backLayerInfo[layer][2] >> 7) >> 7;
                break;
        }
        return tempX;
    }

    /**
     * Draws the stage's world layers between the back parallax and the actors: back decor, the
     * stage 99 landmarks, every non-zero tile in view, mid decor and, on water stages, the
     * animated water strip. The visible range runs from cameraX / 24 to (cameraX + 240) / 24 + 1,
     * clamped to the last column, e.g. cameraX 100 gives columns 4 to 15; rows work the same over
     * 320 pixels.
     */
    private void paintMapTiles(Graphics g)
    {
        int lastCol = (GameUtil.cameraX + 240) / 24 + 1;
        if (lastCol >= GameUtil.mapData[0].length)
        {
            lastCol = GameUtil.mapData[0].length - 1;
        }

        int lastRow = (GameUtil.cameraY + 320) / 24 + 1;
        if (lastRow >= GameUtil.mapData.length)
        {
            lastRow = GameUtil.mapData.length - 1;
        }

        if (GameUtil.backDecorCount > 0)
        {
            for (int i = 0; i < GameUtil.backDecorCount; i++)
            {
                int x = GameUtil.backDecor[i][0];
                int y = GameUtil.backDecor[i][1];

                if (GameUtil.isRectVisible(x, y, GameUtil.backDecor[i][2], GameUtil.backDecor[i][3]))
                {
                    tileImages[GameUtil.backDecor[i][4]].paint(g, x - GameUtil.cameraX,
                            y - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Stage 99 landmark: image 1 at world (380, 76), image 0 267 pixels right of it and 18 up,
        // and a second copy of image 0 233 pixels to its left.
        if (GameUtil.currentStage == 99)
        {
            int gapX = 380 - GameUtil.cameraX;
            int gapY = 76 - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin;
            super.canvas.landmarkImages[1].paint(g, gapX, gapY, Graphics.TOP | Graphics.LEFT);

            super.canvas.landmarkImages[0].paint(g, gapX + 267, gapY - 18, Graphics.TOP | Graphics.LEFT);

            // mirrored copy
            super.canvas.landmarkImages[0].drawRegion(g, gapX - 233, gapY - 18, 0, 0,
                    super.canvas.landmarkImages[0].width, super.canvas.landmarkImages[0].height, 2);
        }

        // Tiles go at their world position minus the camera, plus shake and top margin, like every
        // world-anchored draw.
        for (int row = GameUtil.cameraY / 24; row <= lastRow; row++)
        {
            for (int col = GameUtil.cameraX / 24; col <= lastCol; col++)
            {
                switch (GameUtil.mapData[row][col])
                {
                    case 0:
                        break;
                    default:
                    {
                        int x = col * 24 - GameUtil.cameraX;
                        int y = row * 24 - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin;
                        tileImages[GameUtil.mapData[row][col]].paint(g, x, y, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                }
            }
        }

        if (GameUtil.midDecorCount > 0)
        {
            for (int i = 0; i < GameUtil.midDecorCount; i++)
            {
                int x = GameUtil.midDecor[i][0];
                int y = GameUtil.midDecor[i][1];

                if (GameUtil.isRectVisible(x, y, GameUtil.midDecor[i][2], GameUtil.midDecor[i][3]))
                {
                    tileImages[GameUtil.midDecor[i][4]].paint(g, x - GameUtil.cameraX,
                            y - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.topMargin,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (needsWaterLayers())
        {
            // Water line in world pixels: 129 for the first layer group, 446 for the second, 350
            // for stages 6 and 10. Only the first group also spawns between 1 and 4 floating
            // objects of type 15 every 50th frame while fewer than 5 exist.
            int waterLevel = 129;
            switch (GameUtil.currentStage)
            {
                case 1:
                case 13:
                case 14:
                case 15:
                case 17:
                case 21:
                case 98:
                    waterLevel = 446;
                    break;
                case 6:
                case 10:
                    waterLevel = 350;
                    break;
                default:
                    if (GameUtil.frameCount % 50 == 0 && GameUtil.obstacleCount < 5)
                    {
                        int amount = GameUtil.randomRange(1, 4);
                        for (int i = 0; i < amount; i++)
                        {
                            GameUtil.spawnFloatingText((byte) 15, GameUtil.toFixed(GameUtil.randomRange(0, 240) + GameUtil.cameraX),
                                    GameUtil.toFixed(GameUtil.randomRange(160, 500)), 0, null);
                        }
                    }
                    break;
            }

            int top = GameUtil.shakeOffset + GameUtil.topMargin;
            int waterY = top + waterLevel - GameUtil.cameraY;

            // The strip cycles through its three images every 5 frames, frames 0 to 4 showing
            // image 0, 5 to 9 image 1 and 10 to 14 image 2, right-aligned at the screen edge.
            switch (GameUtil.frameCount / 5 % 3)
            {
                case 0:
                    super.canvas.waterImages[0].paint(g, 240, waterY, Graphics.TOP | Graphics.RIGHT);
                    return;
                case 1:
                    super.canvas.waterImages[1].paint(g, 240, waterY, Graphics.TOP | Graphics.RIGHT);
                    return;
                case 2:
                    super.canvas.waterImages[2].paint(g, 240, waterY, Graphics.TOP | Graphics.RIGHT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Frees stage resources. Mode -1 does nothing and mode 15 only asks for garbage collection;
     * mode 0 drops HUD art and sheets, clears per-stage flags, and replaces each per-stage array
     * with an empty one of fixed size (50 monsters, 200 units, 50 NPCs, 127 floating objects, 120
     * tile images) while zeroing the matching counts. An exception during the reset is logged and
     * the rest is skipped.
     */
    public final void unloadResources(byte mode)
    {
        switch (mode)
        {
            case -1:
                return;
            case 0:
                System.gc();

                // The HUD images that loadResources loaded are dropped first.
                GameUtil.evolveSprite = null;

                super.canvas.topFrame = null;
                super.canvas.lifeBar = null;
                super.canvas.expBar = null;
                super.canvas.portrait = null;
                super.canvas.bottomFrame = null;
                super.canvas.bottomFrameBack = null;
                super.canvas.evolveBar = null;
                super.canvas.menuLabel = null;
                super.canvas.levelDigits = null;
                super.canvas.starKeyIcon = null;
                super.canvas.poundKeyIcon = null;

                GameUtil.npcSheet1 = null;
                GameUtil.npcSheet2 = null;
                GameUtil.npcSheet3 = null;
                GameUtil.npcMarker = null;

                try
                {
                    GameUtil.ballSheet = null;
                    super.canvas.waterImages = null;

                    // Charge level and time start from 0 in the next stage.
                    GameUtil.player.chargeLevel = 0;
                    GameUtil.player.chargeTime = 0;

                    GameUtil.arrowSheet = null;
                    GameUtil.arrowSprite = null;
                    GameUtil.buttonSheet = null;
                    GameUtil.buttonSprite = null;
                    GameUtil.cachedImage = null;
                    GameUtil.cachedSheet = null;

                    GameUtil.tipId = -1;

                    GameState.lockedTarget = null;

                    // dashParams[3] at 0 ends the orbit display that paintPlayer and updatePlayer
                    // check.
                    GameUtil.dashParams[0] = GameUtil.dashParams[1];
                    GameUtil.dashParams[3] = 0;

                    GameUtil.activeActor = GameUtil.player;
                    GameUtil.transitioning = false;
                    GameUtil.fallDistance = 0;
                    GameUtil.hurtTimer = 0;
                    GameUtil.floatTextType = 0;
                    GameUtil.floatTextVisible = false;
                    GameUtil.floatTextTimer = 0;
                    GameUtil.leavingStage = false;
                    GameUtil.activeMonsterCount = 0;

                    // Every monster slot becomes free (-1), so updateUnits and the two sprite
                    // lists find no monsters.
                    for (byte i = 0; i < GameUtil.monsterSlots.length; i++)
                    {
                        GameUtil.monsterSlots[i] = -1;
                    }

                    backLayerInfo = null;
                    frontLayerInfo = null;

                    GameUtil.extraSheets = null;
                    GameUtil.extraSheets = new SpriteSheet[15];

                    // The pet goes with the stage; the pet paint and update methods skip a null
                    // pet.
                    GameUtil.pet = null;

                    backLayerImages = null;
                    backLayerImages = new Sprite[20];
                    frontLayerImages = null;
                    frontLayerImages = new Sprite[20];

                    GameUtil.monsters = null;
                    GameUtil.monsters = new Monster[50];

                    GameUtil.units = null;
                    GameUtil.units = new Unit[200];

                    GameUtil.npcs = null;
                    GameUtil.npcs = new Dialog[50];

                    GameUtil.obstacles = null;
                    GameUtil.obstacles = new Obstacle[127];

                    GameUtil.renderers = null;
                    GameUtil.renderers = new SpriteSheet[35];

                    GameUtil.effectSprites = null;
                    GameUtil.effectSprites = new SpriteSheet[20];

                    GameUtil.effectSheets[8] = null;

                    tileImages = null;
                    tileImages = new Sprite[120];

                    GameUtil.midDecor = null;
                    GameUtil.midDecor = new int[50][];
                    GameUtil.midDecorCount = 0;

                    GameUtil.frontDecor = null;
                    GameUtil.frontDecor = new int[30][];
                    GameUtil.frontDecorCount = 0;

                    GameUtil.backDecor = null;
                    GameUtil.backDecor = new int[50][];
                    GameUtil.backDecorCount = 0;

                    // Counts are zeroed together with the new arrays, since each scan stops once
                    // it has seen that many entries.
                    GameUtil.effectCount = 0;
                    GameUtil.monsterCount = 0;
                    GameUtil.offscreenMonsters = 0;
                    GameUtil.fastSlotCount = 0;
                    GameUtil.slowSlotCount = 0;
                    GameUtil.activeMonsterCount = 0;
                    GameUtil.npcCount = 0;
                    GameUtil.obstacleCount = 0;
                    // The new arrays are searched for free slots from the start again.
                    GameUtil.freeSlotStart = 0;
                    GameUtil.projectileStart = 0;
                    GameUtil.messageStart = 0;
                    GameUtil.effectStart = 0;

                    GameUtil.prepareLevel();

                    // Six item slots again, the array updateItems walks and updateTimers fills at
                    // slot 5.
                    GameUtil.items = null;
                    GameUtil.items = new Item[6];

                    GameUtil.airAttackReady = true;

                    // A new stage starts with no switch pressed.
                    GameUtil.pressedSwitch = new byte[] { 0, 0 };

                    GameUtil.effectSprite = null;
                    GameUtil.player.buffEffect[0] = 0;

                    for (int i = 0; i < GameUtil.orbitSprites.length; i++)
                    {
                        GameUtil.orbitSprites[i] = null;
                    }

                    GameUtil.pendingDialog = false;
                    GameUtil.atNpc = false;
                    GameUtil.inputLock = 0;

                    GameBalance.applyStats(GameUtil.player);

                    GameUtil.transitioning = false;
                    GameUtil.shakeRequested = false;
                    GameUtil.evolving = false;
                    GameUtil.combo = 0;
                    GameUtil.comboTimer = 0;
                    GameUtil.pickupCount = 0;
                    GameUtil.pickupTimer = 0;

                    GameUtil.scrollSpeed = 0;
                    GameUtil.shakeOffset = 0;
                    GameUtil.topMargin = 0;
                    GameUtil.quakeTimer = 0;
                    GameUtil.quakePending = false;

                    GameUtil.guardianActive = false;
                    GameUtil.spiritActive = false;

                    System.gc();
                    return;
                }
                catch (Exception ex)
                {
                    GameUtil.log("error");
                    break;
                }
            case 15:
                System.gc();
                return;
            default:
                break;
        }
    }

    /**
     * Switches the mode that paintScreen dispatches on. Input is cleared so keys held in the old
     * mode do not act in the new one, and scrollSpeed is zeroed so the parallax rows stop. Mode 2
     * resets the canvas scroll offset, mode 8 loads the dialog script and mode 18 restarts the
     * evolve animation, which needs evolveSprite as loadResources creates it and
     * unloadResources(0) clears it.
     */
    public final void setState(byte newState)
    {
        super.mode = newState;
        clearInput();

        GameUtil.scrollSpeed = 0;

        switch (newState)
        {
            case 0:
                return;
            case 1:
                return;
            case 2:
                super.canvas.scrollOffset = 0;
                return;
            case 8:
                loadStageScript();
                return;
            case 16:
                return;
            case 18:
                GameUtil.evolveSprite.frameIndex = 0;
                break;
            case 19:
                return;
            default:
                break;
        }
    }

    /**
     * Pass-through to the canvas's setScreen; paintDialog uses it to switch to the game screen in
     * state 7 after dialog30.
     */
    private void forwardCommand(GameScreen2 screen, byte lastState, byte prepareState)
    {
        super.canvas.setScreen(screen, lastState, prepareState);
    }

    /**
     * HUD over the scene: status bar, menu label, the combo counter while the combo is above 1,
     * and the floating notice. Combos of 500 and 1000 unlock achievements 17 and 18 while their
     * flags are unset.
     */
    private void paintHudBar(Graphics g)
    {
        paintStatusBar(g);
        super.canvas.menuLabel.paint(g, 19, 278, Graphics.TOP | Graphics.LEFT);

        if (GameUtil.combo > 1)
        {
            GameUtil.drawNumber(g, super.canvas.numComboSprites, GameUtil.combo, 152, 86, false);
            super.canvas.comboSprite.paint(g, 239, 84, Graphics.TOP | Graphics.RIGHT);

            if (GameUtil.combo >= 500)
            {
                if (!GameUtil.achievementFlags[17])
                    GameUtil.unlockAchievement((byte) 17);
                if (!GameUtil.achievementFlags[18] && GameUtil.combo >= 1000)
                    GameUtil.unlockAchievement((byte) 18);
            }

            if (hudAnimStep < 2)
            {
                hudAnimStep++;
            }
        }
        else
        {
            hudAnimStep = 0;
        }

        if (GameUtil.floatTextVisible)
            paintFloatText(g);
    }

    /**
     * Draws the top frame with portrait, life and experience bars and level, then the bottom frame
     * with the evolve gauge, quick item icons with counts and the two key icons. It also
     * recomputes GameBalance.evolveGoal on each call.
     */
    private void paintStatusBar(Graphics g)
    {
        super.canvas.topFrame.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Face row: 1 in player state 5, 2 when hp is below 30% of maxHp by integer math (maxHp 55
        // gives a threshold of 16, so hp 15 shows face 2), otherwise 0.
        int face = 0;
        if (GameUtil.player.state == 5)
            face = 1;
        else if (GameUtil.player.hp < GameUtil.player.maxHp * 3 / 10)
            face = 2;

        // Worlds 0 and 1 crop 40-pixel face rows 33 and 36 pixels wide, world 2 crops 45 by 45,
        // and other world ids draw no portrait.
        switch (lastWorldId)
        {
            case 0:
                super.canvas.portrait.drawRegion(g, 7, 1, 0, face * 40, 33, 40, 0);
                break;
            case 1:
                super.canvas.portrait.drawRegion(g, 7, 1, 0, face * 40, 36, 40, 0);
                break;
            case 2:
                super.canvas.portrait.drawRegion(g, 0, 1, 0, face * 45, 45, 45, 0);
                break;
            default:
                break;
        }

        // Bars are clipped to a width proportional to the value. maxHp, expToNextLevel and
        // evolveGoal must be non-zero.
        g.setClip(46, 9, 60 * GameUtil.player.hp / GameUtil.player.maxHp, 5);
        // For example 50 hp of 200 clips the life bar to 15 of its 60 pixels.
        super.canvas.lifeBar.paint(g, 46, 9, Graphics.TOP | Graphics.LEFT);

        g.setClip(46, 19, 60 * GameBalance.playerExp / GameBalance.expToNextLevel, 5);
        super.canvas.expBar.paint(g, 46, 19, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 240, 320);

        GameUtil.drawNumber(g, super.canvas.levelDigits, GameBalance.playerLevel, 72, 25, true);

        super.canvas.bottomFrameBack.paint(g, 0, 320, Graphics.BOTTOM | Graphics.LEFT);

        super.canvas.bottomFrame.paint(g, 15, 263, Graphics.TOP | Graphics.LEFT);

        // The goal is the next multiple of 1000 above the points: 2500 points give 3000, and
        // exactly 3000 gives 4000.
        GameBalance.evolveGoal = GameBalance.evolvePoints / 1000 * 1000 + 1000;

        // Gauge height out of 37 pixels, filled upward from y 313: 2500 of 3000 gives 37 * 2500 /
        // 3000 = 30 pixels, clipped from y 283.
        int barHeight = 37 * GameBalance.evolvePoints / GameBalance.evolveGoal;

        g.setClip(74, 313 - barHeight, 41, barHeight);
        super.canvas.evolveBar.paint(g, 74, 276, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 240, 320);

        // Each count is printed 10 pixels right of its icon.
        if (GameUtil.quickItem1 > -1)
        {
            GameUtil.iconSprite.setAction(GameUtil.quickItem1Icon);
            GameUtil.iconSprite.paint(g, 131, 314);
            GameUtil.drawNumber(g, super.canvas.levelNumbers, quickItem1Count, 131 + 10, 306, false);
        }
        if (GameUtil.quickItem2 > -1)
        {
            GameUtil.iconSprite.setAction(GameUtil.quickItem2Icon);
            GameUtil.iconSprite.paint(g, 131 + 31, 314);
            GameUtil.drawNumber(g, super.canvas.levelNumbers, quickItem2Count, 141 + 31, 306, false);
        }

        super.canvas.starKeyIcon.paint(g, 120, 292, Graphics.TOP | Graphics.LEFT);
        super.canvas.poundKeyIcon.paint(g, 120 + 31, 292, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Advances the pet once per field frame: input for the active actor only while stageStarted is
     * false, partner logic, gravity unless flying, state handling only when petMode is not 0,
     * landing, hurt timer and movement. lastState is recorded last so the next frame compares
     * against this one, and a pet that reaches state -2 is dropped, after which the paint methods
     * skip it.
     */
    private boolean updatePet()
    {
        boolean handled = false;
        if (GameUtil.pet != null)
        {
            if (!stageStarted && GameUtil.inputLock == 0 && updateActor(GameUtil.activeActor))
                handled = true;

            GameState.updatePartner(GameUtil.pet);

            if (!GameUtil.pet.flying)
            {
                GameUtil.pet.applyGravity();
            }

            if (GameUtil.petMode != 0)
                handleActorState(GameUtil.pet);

            if (GameUtil.pet.landed)
            {
                GameUtil.pet.wander();
                GameUtil.pet.landed = false;
            }

            if (GameUtil.pet.hurtTimer > 0)
                GameUtil.pet.hurtTimer--;

            GameUtil.applyMovement(GameUtil.pet);

            GameUtil.pet.lastState = GameUtil.pet.state;

            if (GameUtil.pet.state == -2)
            {
                GameUtil.pet = null;
            }
        }
        return handled;
    }

    /**
     * Advances the player once per frame. inputLock counts down first, so input resumes on the
     * frame it reaches 0; a pending level-up is applied; input goes to the active actor only while
     * stageStarted is true. Gravity is skipped in states 29, 23, 22 and 45 and while flying. The
     * result comes from updateActor, which returns false on each path.
     */
    private boolean updatePlayer()
    {
        if (GameUtil.inputLock > 0)
            GameUtil.inputLock--;

        boolean handled = false;
        levelUpCheck();

        if (stageStarted && GameUtil.inputLock == 0 && updateActor(GameUtil.activeActor))
            handled = true;

        GameState.updatePlayer(GameUtil.player);

        if (GameUtil.player.state != 29
                && GameUtil.player.state != 23
                && GameUtil.player.state != 22
                && GameUtil.player.state != 45
                && !GameUtil.player.flying)
            GameUtil.player.applyGravity();

        handleActorState(GameUtil.player);
        GameUtil.player.act();

        if (GameUtil.player.landed)
        {
            GameUtil.player.wander();
            GameUtil.player.landed = false;
        }

        if (GameUtil.player.hurtTimer > 0)
            GameUtil.player.hurtTimer--;

        if (GameUtil.player.buffEffect[0] > 0)
            GameUtil.player.buffEffect[0]--;

        GameUtil.applyMovement(GameUtil.player);

        if (GameUtil.guardianActive || GameUtil.spiritActive || GameUtil.dashParams[3] > 0)
        {
            GameState.replayHistory(GameUtil.orbitAnchor, GameUtil.orbitSprites, GameUtil.player);

            if (GameUtil.dashParams[3] > 0)
                GameUtil.dashParams[3]--;
        }

        // accumulate falling distance while in state 3
        if (GameUtil.player.lastState == 3)
        {
            // cameraRefY holds the active actor's y from the start of the frame, so while the
            // player is the active actor this adds the frame's drop in pixels, e.g. 640
            // fixed-point units add 5; moving up adds nothing. State 42 compares the sum with
            // fallLimit.
            if (GameUtil.player.posY > cameraRefY)
                GameUtil.fallDistance += (GameUtil.player.posY - cameraRefY) >> 7;
        }
        else
        {
            GameUtil.fallDistance = 0;
        }

        // Stored last so handleActorState and the fall check in the next frame see this frame's
        // state.
        GameUtil.player.lastState = GameUtil.player.state;

        return handled;
    }

    /**
     * Stage-exit frame, entered while leavingStage is set. Each frame rebuilds the key table,
     * stops the script runner at its start and draws the scene. The first frame puts the player in
     * state 46; later frames advance its animation, and when that reports done the stage switches
     * to nextStage through sendAction(1, 0).
     */
    private void paintStageExit(Graphics g)
    {
        GameCanvas.keyMap[0] = GameCanvas.buildKeyTable();
        GameUtil.scriptRunner.pc = 0;
        GameUtil.running = false;

        paintCommonLayers(g);

        if (GameUtil.player.state == 46)
        {
            if (GameUtil.player.advanceFrame())
            {
                GameUtil.leavingStage = false;
                GameUtil.currentStage = GameUtil.nextStage;
                sendAction((byte) 1, (byte) 0);
                return;
            }
        }
        else
        {
            GameUtil.player.setState((byte) 46);
        }
    }

    /**
     * Resolves walk state 0 at the end of an actor's update from the walking flag that
     * setActorState sets when a move key is held. Type 96 keeps animating while walking and
     * otherwise returns to state 1; other actors count runSteps up to 10 and wrap the walk
     * animation at frame 12, and on stopping go to state 43 if they were running fast, else state
     * 1. walking is cleared on each path, so it lasts one frame.
     */
    private static void handleActorState(Monster predator)
    {
        switch (predator.state)
        {
            case 0:
                if (predator.type == 96)
                {
                    switch (GameUtil.petMode)
                    {
                        case 1:
                            if (predator.walking)
                            {
                                predator.nextFrame();
                                predator.walking = false;
                                return;
                            }
                            predator.setState((byte) 1);
                            predator.walking = false;
                            return;
                        default:
                            if (predator.walking)
                            {
                                predator.nextFrame();
                                predator.walking = false;
                                return;
                            }
                            predator.setState((byte) 1);
                            predator.walking = false;
                            return;
                    }
                }

                if (predator.walking)
                {
                    if (predator.runSteps < 10)
                        predator.runSteps++;
                    predator.nextFrameWrap(attackDelay());
                    break;
                }

                if (predator.lastState == GameUtil.modeStates[GameUtil.weaponMode][0] && isRunningFast(predator))
                {
                    predator.setState((byte) 43);
                    break;
                }
                predator.setState((byte) 1);
                break;

            default:
                break;
        }

        predator.walking = false;
    }

    /**
     * Constant 12: the wrap frame of the walk animation in handleActorState and the frame
     * setActorState jumps to from state 42.
     */
    private static byte attackDelay()
    {
        return 12;
    }

    /**
     * Fast means the actor was last in the first mode state and has more than 7 runSteps, that is
     * at least 8 walking frames counted by handleActorState.
     */
    private static boolean isRunningFast(Monster predator)
    {
        if (predator.lastState == GameUtil.modeStates[GameUtil.weaponMode][0] && predator.runSteps > 7)
            return true;
        return false;
    }

    /**
     * Reads the keys for the actor under control and turns them into state changes and movement.
     * Type 96 uses petMode 1 for free flight and petMode 2 for walking and jumping; type 99
     * handles ground, air, air attack, climbing and state 42. Facing 2 is left and 0 is right.
     * Returns false on every path.
     */
    private boolean updateActor(Monster act)
    {
        outer:
        switch (act.type)
        {
            case 96:
                switch (GameUtil.petMode)
                {
                    case 1:
                        switch (act.state)
                        {
                            case 0:
                            case 1:
                                // petMode 1: the first up press starts flight and later ones
                                // climb; down only descends while flying.
                                if (isKeyDown(GameCanvas.KEY_UP))
                                {
                                    if (act.flying)
                                    {
                                        GameState.moveActor(-act.velocityY, act, false);
                                    }
                                    else
                                    {
                                        act.flying = true;
                                    }
                                }
                                else if (isKeyDown(GameCanvas.KEY_DOWN) && act.flying)
                                {
                                    GameState.moveActor(act.velocityY, act, false);
                                }

                                if (isKeyDown(GameCanvas.KEY_LEFT))
                                {
                                    if (act.flying)
                                    {
                                        setActorState((byte) 2, act);
                                        GameState.moveActor(-act.speed, act, true);
                                    }
                                    else
                                    {
                                        setActorState((byte) 2, act);
                                        GameState.walk(act.speed >> 7, act);
                                    }
                                }
                                else if (isKeyDown(GameCanvas.KEY_RIGHT))
                                {
                                    if (act.flying)
                                    {
                                        setActorState((byte) 0, act);
                                        GameState.moveActor(act.speed, act, true);
                                    }
                                    else
                                    {
                                        setActorState((byte) 0, act);
                                        GameState.walk(act.speed >> 7, act);
                                    }
                                }
                                if (isDashPressed())
                                {
                                    act.setState((byte) 9);
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    case 2:
                        switch (act.state)
                        {
                            case 0:
                            case 1:
                                if (isMovePressed())
                                {
                                    // Jump: vertical speed becomes minus jumpPower in fixed point,
                                    // then state 2.
                                    act.velocityY = -GameUtil.toFixed(act.jumpPower);
                                    act.setState((byte) 2);
                                }

                                if (isMovingForward(act))
                                {
                                    setActorState((byte) 2, act);
                                    GameState.walk(act.speed >> 7, act);
                                }
                                else if (isMovingBack(act))
                                {
                                    setActorState((byte) 0, act);
                                    GameState.walk(act.speed >> 7, act);
                                }
                                if (isDashPressed())
                                {
                                    act.setState((byte) 9);
                                }
                                break outer;
                            case 2:
                                break;
                            case 3:
                                // In state 3, holding up stops the fall and plays entries 2 to 3
                                // of frameRanges[rangeIndex], otherwise entries 0 to 1, pulling
                                // frameIndex back into the range when it is outside. Both then
                                // reach the sideways movement after the switch.
                                if (isKeyDown(GameCanvas.KEY_UP))
                                {
                                    act.velocityY = 0;
                                    act.setAction(act.frameRanges[act.rangeIndex][2],
                                            act.frameRanges[act.rangeIndex][3]);

                                    if (act.frameIndex < act.frameRanges[act.rangeIndex][2])
                                    {
                                        act.frameIndex = act.frameRanges[act.rangeIndex][2];
                                    }
                                    break;
                                }
                                act.setAction(act.frameRanges[act.rangeIndex][0],
                                        act.frameRanges[act.rangeIndex][1]);

                                if (act.frameIndex > act.frameRanges[act.rangeIndex][1])
                                {
                                    act.frameIndex = act.frameRanges[act.rangeIndex][0];
                                }
                                break;
                            // Each dash press after frame 7 chains on: state 9 goes to 11, and 11
                            // to 12.
                            case 9:
                                if (isDashPressed() && act.frameIndex > 7)
                                    act.setState((byte) 11);
                                break outer;
                            case 11:
                                if (isDashPressed() && act.frameIndex > 7)
                                    act.setState((byte) 12);
                                break outer;
                            default:
                                break outer;
                        }

                        if (isMovingForward(act))
                        {
                            setActorState((byte) 2, act);
                            GameState.walk(act.speed >> 7, act);
                        }
                        if (isMovingBack(act))
                        {
                            setActorState((byte) 0, act);
                            GameState.walk(act.speed >> 7, act);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 99:
                switch (act.state)
                {
                    case 0:
                    case 1:
                        // Flight: up or the upper diagonals 1 and 3 move up, down or 7 and 9 move
                        // down, left or 1 and 7 move left, right or 9 and 3 move right.
                        if (act.flying)
                        {
                            if (!isKeyDown(GameCanvas.KEY_UP) && !isKeyDown((byte) 1) && !isKeyDown((byte) 3))
                            {
                                if (isKeyDown(GameCanvas.KEY_DOWN) || isKeyDown((byte) 7) || isKeyDown((byte) 9))
                                {
                                    setActorState(act.facing, act);
                                    GameState.moveActor(act.speed, act, false);
                                }
                            }
                            else
                            {
                                setActorState(act.facing, act);
                                GameState.moveActor(-act.speed, act, false);
                            }

                            if (!isKeyDown(GameCanvas.KEY_LEFT) && !isKeyDown((byte) 1) && !isKeyDown((byte) 7))
                            {
                                if (isKeyDown(GameCanvas.KEY_RIGHT) || isKeyDown((byte) 9) || isKeyDown((byte) 3))
                                {
                                    setActorState((byte) 0, act);
                                    GameState.moveActor(act.speed, act, true);
                                }
                            }
                            else
                            {
                                setActorState((byte) 2, act);
                                GameState.moveActor(-act.speed, act, true);
                            }
                        }
                        else
                        {
                            // On the ground a move press starts flight when weaponId is 0;
                            // otherwise it launches state 18 with scrollSpeed at the walk speed, 3
                            // pixels more when running fast and negated when facing left, and
                            // returns at once.
                            if (isMovePressed())
                            {
                                if (act.weaponId == 0)
                                    act.flying = true;
                                else
                                {
                                    GameUtil.scrollSpeed = act.speed;

                                    if (isRunningFast(act))
                                        GameUtil.scrollSpeed += GameUtil.toFixed(3);

                                    if (act.facing == 2)
                                        GameUtil.scrollSpeed = -GameUtil.scrollSpeed;

                                    act.setState((byte) 18);
                                }
                                return false;
                            }

                            if (wasPressedAny(GameCanvas.KEY_DOWN))
                            {
                                act.guard();
                            }

                            // Walk speed builds up with the animation: scrollSpeed is speed minus
                            // (5 - frameIndex / 2) pixels unless running fast, so a speed of 6
                            // pixels walks 1 pixel at frame 0, 4 at frame 6 and 7 at frame 12.
                            if (isMovingForward(act))
                            {
                                setActorState((byte) 2, act);

                                GameUtil.scrollSpeed = act.speed;

                                if (!isRunningFast(act))
                                    GameUtil.scrollSpeed -= GameUtil.toFixed(5 - (act.frameIndex >> 1));

                                GameState.walk(GameUtil.scrollSpeed >> 7, act);
                            }
                            else if (isMovingBack(act))
                            {
                                setActorState((byte) 0, act);
                                GameUtil.scrollSpeed = act.speed;

                                if (!isRunningFast(act))
                                    GameUtil.scrollSpeed -= GameUtil.toFixed(5 - (act.frameIndex >> 1));

                                GameState.walk(GameUtil.scrollSpeed >> 7, act);
                            }
                        }
                        // Dash starts state 9 from the ground or from flight.
                        if (isDashPressed())
                        {
                            act.setState((byte) 9);
                        }
                        break;

                    case 2:
                    case 3:
                        // The second jump in the air (tip 3); highJump marks it used until the
                        // next landing or climb, whose setState clears it.
                        if (isMovePressed() && !act.highJump)
                        {
                            act.highJump = true;
                            act.velocityY = -GameUtil.toFixed(act.jumpPower);
                            act.setStateQuiet((byte) 2);
                        }
                        if (isMovingForward(act))
                        {
                            setActorState((byte) 2, act);
                            GameState.walk(act.speed >> 7, act);
                        }
                        else if (isMovingBack(act))
                        {
                            setActorState((byte) 0, act);
                            GameState.walk(act.speed >> 7, act);
                        }
                        // Moving against a climbable wall (tile 39) while falling starts the climb
                        // of state 28 (tip 33).
                        int wallX = (act.posX >> 7) + (act.facing == 2 ? -act.halfWidth - 1 : act.halfWidth + 1);
                        if ((isMovingForward(act) || isMovingBack(act)) && act.velocityY >= 0
                                && GameUtil.tileMap[(act.posY >> 7) / 24][wallX / 24] == 39)
                        {
                            act.setState((byte) 28);
                        }
                        // The air attack needs airAttackReady, which unloadResources sets to true.
                        if (GameUtil.airAttackReady && isDashPressed())
                        {
                            act.setState((byte) 10);
                        }
                        break;

                    // State 10 reverses the steering: a left-side key walks with a negative step
                    // and a right-side key with a positive one.
                    case 10:
                        if (isMovingForward(act))
                        {
                            GameState.walk(-(act.speed >> 7), act);
                            break;
                        }
                        if (isMovingBack(act))
                        {
                            GameState.walk(act.speed >> 7, act);
                        }
                        break;

                    // While climbing, a move press jumps off unless flying, and down drops to
                    // state 3. A left key while facing right, or a right key while facing left,
                    // turns the actor through setActorState, which in this state switches to state
                    // 3, and walks it by the size of scrollSpeed.
                    case 28:
                        if (isMovePressed())
                        {
                            if (!act.flying)
                            {
                                act.velocityY = -GameUtil.toFixed(act.jumpPower);
                                act.setStateQuiet((byte) 2);
                            }
                        }
                        else if (isGuardPressed())
                        {
                            act.setState((byte) 3);
                        }

                        if (isMovingForward(act))
                        {
                            if (act.facing == 0)
                            {
                                setActorState((byte) 2, act);
                                GameState.walk(GameUtil.absValue(GameUtil.scrollSpeed) >> 7, act);
                            }
                            break;
                        }
                        if (isMovingBack(act) && act.facing == 2)
                        {
                            setActorState((byte) 0, act);
                            GameState.walk(GameUtil.absValue(GameUtil.scrollSpeed) >> 7, act);
                        }
                        break;

                    case 42:
                        // State 42 takes input only when not stunned and fallDistance is below
                        // fallLimit; a move press then launches state 18 as on the ground, and
                        // walking uses the same speed build-up.
                        if (!act.stunned && GameUtil.fallDistance < GameUtil.fallLimit)
                        {
                            if (isMovePressed() && !act.flying)
                            {
                                GameUtil.scrollSpeed = act.speed;

                                if (isRunningFast(act))
                                    GameUtil.scrollSpeed += GameUtil.toFixed(3);

                                if (act.facing == 2)
                                    GameUtil.scrollSpeed = -GameUtil.scrollSpeed;

                                act.setState((byte) 18);
                                return false;
                            }

                            if (isMovingForward(act))
                            {
                                setActorState((byte) 2, act);

                                GameUtil.scrollSpeed = act.speed;
                                if (!isRunningFast(act))
                                    GameUtil.scrollSpeed -= GameUtil.toFixed(5 - (act.frameIndex >> 1));
                                GameState.walk(GameUtil.scrollSpeed >> 7, act);
                            }
                            else if (isMovingBack(act))
                            {
                                setActorState((byte) 0, act);

                                GameUtil.scrollSpeed = act.speed;

                                if (!isRunningFast(act))
                                    GameUtil.scrollSpeed -= GameUtil.toFixed(5 - (act.frameIndex >> 1));

                                GameState.walk(GameUtil.scrollSpeed >> 7, act);
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Applies a move key in direction dir (0 right, 2 left) to the actor's state. In states 0 and
     * 1 a turn resets to state 0 facing dir, or to state 43 when a non-96 actor was running fast,
     * while keeping direction sets walking and enters state 0 unless already in the first mode
     * state. In state 2 a turn restarts state 2; states 3 and 28 turn into state 3; state 42 goes
     * to state 0 and starts at frame 12 when the scroll speed exceeds the actor's speed.
     */
    private static void setActorState(byte dir, Monster act)
    {
        switch (act.state)
        {
            case 0:
            case 1:
                if (act.type == 96)
                {
                    if (dir != act.facing)
                    {
                        act.facing = dir;
                        act.setState((byte) 0);
                        return;
                    }
                    act.walking = true;
                    if (act.state != GameUtil.modeStates[GameUtil.weaponMode][0])
                    {
                        act.setState((byte) 0);
                        return;
                    }
                    break;
                }

                if (dir != act.facing)
                {
                    if (isRunningFast(act))
                    {
                        act.setState((byte) 43);
                        return;
                    }
                    act.facing = dir;
                    act.setState((byte) 0);
                    return;
                }
                act.walking = true;
                if (act.state != GameUtil.modeStates[GameUtil.weaponMode][0])
                {
                    act.setState((byte) 0);
                    return;
                }
                break;

            case 2:
                if (dir != act.facing)
                {
                    act.facing = dir;
                    act.setState((byte) 2);
                    return;
                }
                break;

            case 3:
            case 28:
                if (dir != act.facing)
                {
                    act.facing = dir;
                    act.setState((byte) 3);
                }
                break;

            case 42:
                if (dir != act.facing)
                {
                    act.facing = dir;
                    act.setState((byte) 0);
                }
                else
                {
                    act.walking = true;
                    act.setState((byte) 0);
                }
                if (GameUtil.absValue(GameUtil.scrollSpeed) > act.speed)
                {
                    act.frameIndex = attackDelay();
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Dash keys are 5 and 14, ignored in weapon mode 0; loadResources sets mode 1.
     */
    private boolean isDashPressed()
    {
        boolean flag = false;
        if (GameUtil.weaponMode != 0)
        {
            if (isKeyDown((byte) 5) || isKeyDown((byte) 14))
                flag = true;
        }

        return flag;
    }

    /**
     * Jump or flight trigger: up through wasPressedAny, or keys 1 and 3 through isKeyPressed,
     * rather than the isKeyDown checks used for walking.
     */
    private boolean isMovePressed()
    {
        boolean flag = false;

        if (wasPressedAny(GameCanvas.KEY_UP) || isKeyPressed((byte) 1) || isKeyPressed((byte) 3))
            flag = true;

        return flag;
    }

    /**
     * Down through wasPressedAny; updateActor uses it to drop out of a climb.
     */
    private boolean isGuardPressed()
    {
        boolean flag = false;

        if (wasPressedAny(GameCanvas.KEY_DOWN))
            flag = true;
        return flag;
    }

    /**
     * Left, key 1, or up while facing left. Together with isMovingBack, holding up keeps the actor
     * moving the way it faces.
     */
    private boolean isMovingForward(Monster act)
    {
        boolean flag = false;

        if (isKeyDown(GameCanvas.KEY_LEFT) || isKeyDown((byte) 1)
                || (isKeyDown(GameCanvas.KEY_UP) && act.facing == 2))
            flag = true;

        return flag;
    }

    /**
     * Right, key 3, or up while facing right.
     */
    private boolean isMovingBack(Monster act)
    {
        boolean flag = false;

        if (isKeyDown(GameCanvas.KEY_RIGHT) || isKeyDown((byte) 3)
                || (isKeyDown(GameCanvas.KEY_UP) && act.facing == 0))
            flag = true;

        return flag;
    }

    /**
     * Applies at most one level per call once experience reaches the requirement: the requirement
     * is subtracted, base stats grow by 30% up to level 16 and by 10% after, with integer math (7
     * becomes 9 at 13/10), stats are reapplied and hp refilled, and the next requirement is
     * computed after the increase. Floating type 7 is spawned, which paintEffects draws as the
     * level-up sprite. Leftover experience can give further levels on later frames, one each.
     */
    private static void levelUpCheck()
    {
        if (GameBalance.playerExp >= GameBalance.expToNextLevel)
        {
            GameBalance.playerExp -= GameBalance.expToNextLevel;
            GameBalance.playerLevel++;

            if (GameBalance.playerLevel > 16)
            {
                GameBalance.baseAttack = GameBalance.baseAttack * 11 / 10;
                GameBalance.baseDefense = GameBalance.baseDefense * 11 / 10;
                GameBalance.baseMaxHp = GameBalance.baseMaxHp * 11 / 10;
            }
            else
            {
                GameBalance.baseAttack = GameBalance.baseAttack * 13 / 10;
                GameBalance.baseDefense = GameBalance.baseDefense * 13 / 10;
                GameBalance.baseMaxHp = GameBalance.baseMaxHp * 13 / 10;
            }

            GameBalance.applyStats(GameUtil.player);

            GameUtil.player.hp = GameUtil.player.maxHp;

            GameBalance.expToNextLevel = GameBalance.computeUpgradeCost();

            GameUtil.spawnFloatingText((byte) 7, 0, 0, 0, null);
        }
    }

    /**
     * Walks monsterSlots and stops after activeMonsterCount live ones. A monster in state -2 frees
     * its unitTable entry so it can spawn again.
     */
    private static void updateUnits()
    {
        byte count = 0;

        for (byte i = 0; i < GameUtil.monsterSlots.length; i++)
        {
            if (GameUtil.monsterSlots[i] != -1)
            {
                // Frozen monsters skip their update, count freezeTime down and still count as
                // live.
                if (GameUtil.monsters[GameUtil.monsterSlots[i]].freezeTime == 0)
                {
                    // update returning true takes the monster out of the active list; an active
                    // one is also deleted from monsters and monsterCount, while an inactive one
                    // stays in monsters.
                    if (GameUtil.monsters[GameUtil.monsterSlots[i]].update())
                    {
                        if (GameUtil.monsters[GameUtil.monsterSlots[i]].active)
                        {
                            if (GameUtil.monsterSlots[i] < GameUtil.freeSlotStart)
                                GameUtil.freeSlotStart = GameUtil.monsterSlots[i];
                            GameUtil.monsters[GameUtil.monsterSlots[i]] = null;
                            GameUtil.monsterCount--;
                            GameUtil.activeMonsterCount--;

                            GameUtil.monsterSlots[i] = -1;
                        }
                        else
                        {
                            GameUtil.monsterSlots[i] = -1;

                            GameUtil.activeMonsterCount--;
                        }
                    }
                    else if (GameUtil.monsters[GameUtil.monsterSlots[i]].state == -2)
                    {
                        if (GameUtil.monsters[GameUtil.monsterSlots[i]].spawnGroup >= 0)
                        {
                            GameUtil.unitTable[GameUtil.monsters[GameUtil.monsterSlots[i]].spawnGroup][1] = 0;
                        }

                        if (GameUtil.monsterSlots[i] < GameUtil.freeSlotStart)
                            GameUtil.freeSlotStart = GameUtil.monsterSlots[i];
                        GameUtil.monsters[GameUtil.monsterSlots[i]] = null;

                        GameUtil.monsterCount--;
                        GameUtil.activeMonsterCount--;

                        GameUtil.monsterSlots[i] = -1;
                    }
                    else
                    {
                        count++;
                    }
                }
                else
                {
                    GameUtil.monsters[GameUtil.monsterSlots[i]].freezeTime--;
                    count++;
                }
            }

            // The stop uses activeMonsterCount, which the removals above lower as they happen.
            if (count >= GameUtil.activeMonsterCount)
            {
                return;
            }
        }
    }

    /**
     * Updates every unit and removes those in state -2: releaseSlot is called with its index,
     * effectStart is lowered so the next search for a free unit starts there, and effectCount
     * falls. The scan stops after effectCount survivors.
     */
    private static void updateProjectiles()
    {
        byte count = 0;
        for (byte i = 0; i < GameUtil.units.length; i++)
        {
            if (GameUtil.units[i] != null)
            {
                GameUtil.units[i].update();
                if (GameUtil.units[i].state == -2)
                {
                    GameUtil.releaseSlot(i);
                    if (i < GameUtil.effectStart)
                        GameUtil.effectStart = i;
                    GameUtil.units[i] = null;
                    GameUtil.effectCount--;
                }
                else
                {
                    count++;
                }
            }

            if (count >= GameUtil.effectCount)
            {
                return;
            }
        }
    }

    /**
     * Asks the canvas for screen screenId with this screen as caller; a parameter of -1 is passed
     * on as -2. Stage changes use screen 1 with parameter 0.
     */
    public final void sendAction(byte screenId, byte param)
    {
        if (param == -1)
            param = -2;
        super.canvas.setScreen(this, screenId, param);
    }

    /**
     * Moves the camera after the active actor by the distance it moved this frame, measured from
     * cameraRefX and cameraRefY in whole pixels; the arithmetic shift rounds down, so a move of -1
     * fixed-point unit counts as -1 pixel and +1 as 0. Each axis scrolls only in the direction of
     * the move, once the actor is past the screen centre by its half size, and stays within 24 and
     * the map pixel limits. Returns whether any axis moved.
     */
    private static boolean scrollCamera()
    {
        boolean flag = false;

        int dx = GameUtil.activeActor.posX - cameraRefX >> 7;
        int dy = GameUtil.activeActor.posY - cameraRefY >> 7;

        // With cameraY 100 and halfHeight 20, an upward move scrolls while the actor's y is less
        // than 280 and a downward move while it is more than 240.
        int topLimit = GameUtil.cameraY + 160 + GameUtil.activeActor.halfHeight;
        int bottomLimit = GameUtil.cameraY + 320 - 160 - GameUtil.activeActor.halfHeight;
        int actorX = GameUtil.activeActor.posX >> 7;
        int actorY = GameUtil.activeActor.posY >> 7;

        if (dy < 0)
        {
            if (actorY < topLimit && GameUtil.cameraY > 24)
            {
                flag = true;
                GameUtil.cameraY += dy;
                if (GameUtil.cameraY < 24)
                    GameUtil.cameraY = 24;
            }
        }
        else if (dy > 0 && actorY > bottomLimit && GameUtil.cameraY + 320 < GameUtil.mapPixelHeight)
        {
            flag = true;
            GameUtil.cameraY += dy;
            if (GameUtil.cameraY + 320 > GameUtil.mapPixelHeight)
                GameUtil.cameraY = GameUtil.mapPixelHeight - 320;
        }

        // A left move first checks the column at the camera's left edge: a 38 or 40 in any row but
        // the first and last blocks the left scroll, and the vertical result is still returned.
        if (dx < 0)
        {
            int column = GameUtil.cameraX / 24;
            if (column > GameUtil.tileMap[0].length - 1)
            {
                column = GameUtil.tileMap[0].length - 1;
            }
            // a blocking column on the left edge stops the scrolling
            for (int row = 1; row < GameUtil.mapHeight - 1; row++)
            {
                if (GameUtil.tileMap[row][column] == 38 || GameUtil.tileMap[row][column] == 40)
                {
                    return flag;
                }
            }

            if (actorX < GameUtil.cameraX + 120 + GameUtil.activeActor.halfWidth && GameUtil.cameraX > 24)
            {
                GameUtil.cameraX += dx;
                // scrollSpeed takes the signed move in fixed point and the scroll flag is set;
                // paintLayers moves the scrolling rows only while one of these flags is set.
                GameUtil.scrollSpeed = GameUtil.toFixed(dx);
                GameUtil.scrolledLeft = true;
                flag = true;
                if (GameUtil.cameraX < 24)
                    GameUtil.cameraX = 24;
            }
        }
        else if (dx > 0)
        {
            if (actorX > GameUtil.cameraX + 240 - 120 - GameUtil.activeActor.halfWidth
                    && GameUtil.cameraX + 240 < GameUtil.mapPixelWidth)
            {
                GameUtil.cameraX += dx;
                GameUtil.scrollSpeed = GameUtil.toFixed(dx);
                flag = true;
                GameUtil.scrolledRight = true;
                if (GameUtil.cameraX + 240 > GameUtil.mapPixelWidth)
                {
                    GameUtil.cameraX = GameUtil.mapPixelWidth - 240;
                }
            }
        }

        return flag;
    }

    /**
     * Puts the actor at the screen centre (120, 160), clamps the camera to the map and records the
     * reference position for the next scrollCamera. An actor at x 500 on a map 1176 pixels wide
     * gives cameraX 380; at x 100 it clamps to 24.
     */
    public static void centerCamera(Monster act)
    {
        // positions are fixed point with 7 fractional bits
        GameUtil.cameraX = (act.posX >> 7) - 120;
        GameUtil.cameraY = (act.posY >> 7) - 160;

        if (GameUtil.cameraX < 24)
        {
            GameUtil.cameraX = 24;
        }
        else if (GameUtil.cameraX + 240 > GameUtil.mapPixelWidth)
        {
            GameUtil.cameraX = GameUtil.mapPixelWidth - 240;
        }

        if (GameUtil.cameraY < 24)
        {
            GameUtil.cameraY = 24;
        }
        else if (GameUtil.cameraY + 320 > GameUtil.mapPixelHeight)
        {
            GameUtil.cameraY = GameUtil.mapPixelHeight - 320;
        }

        cameraRefX = act.posX;
        cameraRefY = act.posY;
    }

    /**
     * Mode 8: draws the frozen scene and the status bar, then the opening dialog frame or the
     * dialog itself. OK skips the opening and advances the dialog, and when the dialog reports
     * finished it closes with its side effects. Back closes it at once with the same side effects,
     * and for dialog10 and dialog22 also resets the player's weapon. Both ways end in field mode
     * 1.
     */
    private void paintDialog(Graphics g)
    {
        paintSky(g);
        paintMapTiles(g);
        paintNpcs(g);
        paintTailSprites(g);
        paintPlayer(g);
        paintLeadSprites(g);
        paintBullets(g);
        paintHud(g);
        paintStatusBar(g);

        if (dialogOpenStep > 3)
            super.canvas.currentDialog.paint(g);
        else
        {
            // the dialog frame opens from the bottom in four steps
            int full = EffectPlayer.frameImage.height;
            // Four steps over the frame height: for a 100-pixel frame the unit is 25, and step 2
            // clips x 72 to 168 and y 270 to 320 with the image top at 270; step 0 clips to
            // nothing.
            int unit = full / 4;

            g.setClip(120 - 24 * dialogOpenStep, 320 - unit * dialogOpenStep, 48 * dialogOpenStep, unit * dialogOpenStep);

            EffectPlayer.frameImage.paint(g, 0, 320 - full + unit * (4 - dialogOpenStep), Graphics.TOP | Graphics.LEFT);
            dialogOpenStep++;
        }

        if (wasPressedAny(GameCanvas.KEY_OK))
        {
            dialogOpenStep = 4;

            if (super.canvas.currentDialog.advance())
            {
                dialogOpenStep = 0;
                super.canvas.currentDialog = null;

                // dialog30 switches to the game screen in state 7 and finishes quests 12, 13 and
                // 16.
                if ("dialog30".equals(GameUtil.dialogName))
                {
                    forwardCommand(super.canvas.gameScreen, (byte) 7, (byte) 0);
                    GameUtil.panel.quests.finish(12);
                    GameUtil.panel.quests.finish(13);
                    GameUtil.panel.quests.finish(16);
                }

                // dialog10 moves the game to world 1: bag and equipment are replaced by fixed
                // items, stats recomputed, 2000 evolve points added, the player sent to town 98
                // through leavingStage, the record saved after these changes, and quests 8, 9 and
                // 14 finished.
                if ("dialog10".equals(GameUtil.dialogName))
                {
                    GameUtil.world = 1;

                    GameUtil.panel.bag.clear();
                    GameUtil.panel.equipment.clear();
                    GameUtil.panel.equipment.slots[1].equip(new Item2(155));
                    GameUtil.panel.equipment.slots[3].equip(new Item2(166));
                    GameUtil.panel.equipment.slots[5].equip(new Item2(116));
                    GameUtil.panel.equipment.slots[6].equip(new Item2(131));
                    GameUtil.panel.equipment.slots[4].equip(new Item2(104));
                    GameUtil.panel.equipment.slots[0].equip(new Item2(144));

                    GameUtil.panel.bag.add(new Item2(196));

                    GameBalance.applyStats(GameUtil.player);
                    GameBalance.evolvePoints += 2000;

                    GameUtil.nextStage = (byte) (97 + GameUtil.world);
                    GameUtil.entryPoint = 0;
                    GameUtil.leavingStage = true;

                    GameUtil.panel.record.save();

                    GameUtil.panel.quests.finish(8);
                    GameUtil.panel.quests.finish(9);
                    GameUtil.panel.quests.finish(14);
                }
                // dialog22 does the same for world 2 with its own items, 3000 points, town 99 and
                // quests 10, 11 and 15.
                if ("dialog22".equals(GameUtil.dialogName))
                {
                    GameUtil.world = 2;

                    GameUtil.panel.bag.clear();
                    GameUtil.panel.equipment.clear();
                    GameUtil.panel.equipment.slots[1].equip(new Item2(160));
                    GameUtil.panel.equipment.slots[3].equip(new Item2(170));
                    GameUtil.panel.equipment.slots[5].equip(new Item2(120));
                    GameUtil.panel.equipment.slots[6].equip(new Item2(136));
                    GameUtil.panel.equipment.slots[4].equip(new Item2(108));
                    GameUtil.panel.equipment.slots[0].equip(new Item2(148));

                    GameUtil.panel.bag.add(new Item2(196));

                    GameBalance.applyStats(GameUtil.player);
                    GameBalance.evolvePoints += 3000;

                    GameUtil.nextStage = (byte) (97 + GameUtil.world);
                    GameUtil.entryPoint = 0;
                    GameUtil.leavingStage = true;

                    GameUtil.panel.record.save();

                    GameUtil.panel.quests.finish(10);
                    GameUtil.panel.quests.finish(11);
                    GameUtil.panel.quests.finish(15);
                }

                if (GameUtil.dialogName.length() < 6)
                {
                    Integer.parseInt(GameUtil.dialogName);
                }
                // storyEnded runs for every dialog before the return to field mode.
                GameUtil.storyEnded();

                setState((byte) 1);
                return;
            }
        }
        else if (wasPressedAny(GameCanvas.KEY_BACK))
        {
            dialogOpenStep = 0;
            super.canvas.currentDialog = null;

            if ("dialog30".equals(GameUtil.dialogName))
            {
                forwardCommand(super.canvas.gameScreen, (byte) 7, (byte) 0);
                GameUtil.panel.quests.finish(12);
                GameUtil.panel.quests.finish(13);
                GameUtil.panel.quests.finish(16);
            }

            if ("dialog10".equals(GameUtil.dialogName))
            {
                GameUtil.world = 1;
                // Only the back path resets weaponId to GameUtil.defaultWeapon.
                GameUtil.player.weaponId = GameUtil.defaultWeapon;

                GameUtil.panel.bag.clear();
                GameUtil.panel.equipment.clear();
                GameUtil.panel.equipment.slots[1].equip(new Item2(155));
                GameUtil.panel.equipment.slots[3].equip(new Item2(166));
                GameUtil.panel.equipment.slots[5].equip(new Item2(116));
                GameUtil.panel.equipment.slots[6].equip(new Item2(131));
                GameUtil.panel.equipment.slots[4].equip(new Item2(104));
                GameUtil.panel.equipment.slots[0].equip(new Item2(144));

                GameUtil.panel.bag.add(new Item2(196));

                GameBalance.applyStats(GameUtil.player);
                GameBalance.evolvePoints += 2000;

                GameUtil.nextStage = (byte) (97 + GameUtil.world);
                GameUtil.entryPoint = 0;
                GameUtil.leavingStage = true;

                GameUtil.panel.record.save();

                GameUtil.panel.quests.finish(8);
                GameUtil.panel.quests.finish(9);
                GameUtil.panel.quests.finish(14);
            }
            if ("dialog22".equals(GameUtil.dialogName))
            {
                GameUtil.world = 2;
                GameUtil.player.weaponId = GameUtil.defaultWeapon;

                GameUtil.panel.bag.clear();
                GameUtil.panel.equipment.clear();
                GameUtil.panel.equipment.slots[1].equip(new Item2(160));
                GameUtil.panel.equipment.slots[3].equip(new Item2(170));
                GameUtil.panel.equipment.slots[5].equip(new Item2(120));
                GameUtil.panel.equipment.slots[6].equip(new Item2(136));
                GameUtil.panel.equipment.slots[4].equip(new Item2(108));
                GameUtil.panel.equipment.slots[0].equip(new Item2(148));

                GameUtil.panel.bag.add(new Item2(196));

                GameBalance.applyStats(GameUtil.player);
                GameBalance.evolvePoints += 3000;

                GameUtil.nextStage = (byte) (97 + GameUtil.world);
                GameUtil.entryPoint = 0;
                GameUtil.leavingStage = true;

                GameUtil.panel.record.save();

                GameUtil.panel.quests.finish(10);
                GameUtil.panel.quests.finish(11);
                GameUtil.panel.quests.finish(15);
            }

            if (GameUtil.dialogName.length() < 6)
            {
                Integer.parseInt(GameUtil.dialogName);
            }
            GameUtil.storyEnded();
            setState((byte) 1);
        }
    }

    /**
     * Mode 18: marks the panel finished, draws the scene with the evolve sprite in place of the
     * player, and when the animation reports done refills hp and returns to mode 1. Unlike
     * paintPause it does not recompute stats; setState(18) restarted the animation at frame 0.
     */
    private void paintEvolveState(Graphics g)
    {
        GameUtil.panel.finished = true;
        paintSky(g);
        paintMapTiles(g);
        paintNpcs(g);
        paintTailSprites(g);
        paintBackObjects(g);

        int jpx = GameUtil.player.screenX();
        int jpy = GameUtil.player.screenY();

        GameUtil.evolveSprite.paint(g, jpx, jpy);

        paintFrontObjects(g);
        paintLeadSprites(g);
        paintBullets(g);
        paintHud(g);
        paintHudBar(g);
        paintEffects(g);

        if (GameUtil.evolveSprite.advanceFrame())
        {
            GameUtil.player.hp = GameUtil.player.maxHp;
            setState((byte) 1);
        }
    }
}
