/*
 * Models a monster or map object in fixed-point world coordinates: ordinary monsters, the type 99
 * actor that wears the panel's equipment, and breakable walls of types 35 to 37. The constructors
 * turn pixel positions into fixed point and leave the stats to GameBalance.initCharacter. Each
 * frame update() plays out death (kill record, experience, drop, story scene or wall tile removal,
 * then state -2). Otherwise, when not paused, it sends AI to GameState handlers chosen by type,
 * the flying flag and actionDelay, runs act() for gravity and tile collision, and finishes with
 * Game.applyMovement. Collision reads Game.tileMap in 24-pixel tiles through canMoveBy,
 * resolveCollision and slopeOffset, and setState or setStateQuiet pick the animation for each
 * state.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every method reads or writes Game and GameState statics such as Game.tileMap, Game.panel and
 * Game.player, so a stage must be set up before a Monster is updated or drawn.
 */
public final class Monster extends Actor {

    /**
     * hp divided by maxHp sets the fraction of the health bar that drawHealthBar fills.
     */
    public int hp;
    public int maxHp;
    public int attackLow;
    public int defense;
    public int level;
    public int accuracy;
    public int evasion;
    public int critRate;
    public int critDamage;
    public int hitRight;
    public int sightRange;
    /**
     * Multiplied by Game.rewardMultiplier to give the experience granted when the death animation
     * ends; weight 12 with multiplier 2 adds 24.
     */
    public int weight;
    public int goldReward;
    public int dropRate;
    public int dropItem;
    public int attackRange;
    /**
     * Picks the AI path in update(): zero runs the type's GameState handler, a negative value runs
     * GameState.updateBehavior, and a positive value skips AI and is lowered by one at the end of
     * each update.
     */
    public int actionDelay = 0;
    public byte actionStep = 0;
    /**
     * Anchor of the patrol range checked by chaseHorizontal and startJump; only the first
     * constructor sets it, to the fixed-point spawn x.
     */
    public int homeX;
    /**
     * Set from Game.itemName(type) by the constructors that take a type, and drawn above the
     * health bar of every type except 99.
     */
    public String name = null;
    public byte[] dropTable = null;
    public byte[] skillIds = null;
    public byte[][] skillData = null;
    public byte attackElement;
    public byte race;
    public byte rank;
    public byte aiLevel;
    // half size of the collision box
    public int halfWidth;
    public int halfHeight;
    /**
     * applyGravity adds this to velocityY each frame, hasFooting adds it in pixels to the foot
     * probe, and act() uses a value above zero to make an unsupported actor fall instead of
     * becoming flying.
     */
    public int weaponId;
    /**
     * Jump speed in whole pixels for launchJump; type 39 loses attackTimers[3][0] of it per
     * landing and gets baseLeapSpeed back when it comes to rest.
     */
    public int jumpPower;
    public int baseLeapSpeed;
    // countdown for the hit flash drawn with the health bar
    public int hitFlashTimer = 10;
    /**
     * Cleared by drawHealthBar when hitFlashTimer runs out; no method in this class sets it to
     * true.
     */
    public boolean showHealth = false;
    public boolean invincible = false;
    public boolean active;
    /**
     * While nonzero, act() skips all gravity and collision work; update() lowers it by one each
     * frame.
     */
    public byte stunTimer = 0;
    public int spawnGroup;
    public int layer;
    /**
     * Chooses between the two dispatch tables in update(); flying actors never reach act(), so
     * this class gives them no gravity or tile collision. act() sets it when an actor with zero
     * weaponId loses the ground.
     */
    public boolean flying;
    /**
     * Makes act() run jump and fall physics instead of ground checks; setState sets it for states
     * 2, 3, 6 and 8 and clears it in its default branch.
     */
    public boolean airborne = false;
    /**
     * Adds 5 pixels to the launch speed in launchJump; landing in state 5 or 8 and the default
     * branch of setState clear it.
     */
    public boolean highJump = false;
    /**
     * State at the end of the previous update(); setState checks it to tell a repeated state 5
     * from a new one, and act() compares it for the type 99 scroll boost.
     */
    public byte lastState;
    /**
     * isReady() reports true once phase passes this value; type 92 rewrites it every frame from
     * attackTimers.
     */
    public int triggerLimit;
    public int phase = 0;
    public byte skillIndex;
    public int skillTimer;
    public byte comboStep;
    public int comboTimer;
    public byte summonCount = 0;
    public byte summonLimit = 0;
    public byte stepCounter = 0;
    public boolean landed = false;
    public boolean specialActive = false;
    /**
     * Element 0 is the pursuit flag that startPursuit and stopPursuit set and paint() reads for
     * the taunt.
     */
    public boolean[] hitStates = null;
    // pursuit time after which the taunt is shown
    public int tauntDelay = 20;
    /**
     * Number of startPursuit calls since the last stopPursuit.
     */
    public int pursuitTime = 0;
    public int randomOffset = 0;
    public int[][] pathCosts = null;
    /**
     * Per-type timer table: for type 92 [0][0] is the normal trigger limit and row 1 holds the
     * volley counter and its length; for type 39 [3][0] is the jumpPower lost on each landing.
     */
    public short[][] attackTimers = null;
    public boolean boss = false;
    public byte[] buffEffect;
    /**
     * For walking types and flying types 11, 12, 13, 15, 16 and 1021, selects chase (0), wait (1)
     * or retreat (2) when actionDelay is zero; any other value runs no AI.
     */
    public byte combatMode = 0;
    /**
     * Set with idleLimit to the same value drawn from Game.randomRange(10, 50) by the first
     * constructor.
     */
    public byte randomDelayB;
    public byte idleLimit;
    /**
     * Lowered by one per update() while above zero, even while paused.
     */
    public byte cooldown;
    /**
     * Hit-flash frame, cycled and reset by drawHealthBar.
     */
    public byte flashFrame = 0;
    public int deathThreshold;
    public int critical;
    public int hitPoints;
    public int stamina;
    public int attackReach;
    public int hitTop;
    public int projectileDamage;
    public int moveBudget;
    public int pushY;
    public int actionTimer;
    /**
     * Reset by every setState; act() compares it with a weapon-mode threshold when type 99 leaves
     * the ground.
     */
    public int runSteps;
    public byte[] animFlags;
    public int extra;
    public int mp;
    public int maxMp;
    public boolean blocked;
    public int waitCounter;
    public int baseWidth;
    public int[] pendingMove;
    public byte[][] neighbourIds;
    public int playerCount;
    public int dropChance;
    public int restValue;
    public int chaseRange;
    public boolean carried;
    public int recoveryTimer;
    public int wanderRange;
    public byte[][] timings;
    public int summonRow;
    public int barrageRow;
    public int warpRow;
    public byte[][] frameRanges;
    public int rangeIndex;
    public int shield;
    public int hoverTimer;
    public boolean fastMode;
    public boolean resetFlag;
    public int damageTaken;
    public int hurtTimer;
    public boolean hitFlag;
    public boolean hitMark;
    public int hurtFlag;
    public boolean isReady;
    public boolean stunned;
    public boolean walking;
    public int chargeLevel;
    public int chargeTime;
    public int invincibleTime;
    public int freezeTime;
    public int luckBonus;
    public boolean flagged;
    public int[][] patrolRange;

    /**
     * x and y are pixels; they are converted to fixed point, and homeX takes the converted x.
     */
    public Monster(int x, int y, short type, byte facing, boolean active, int spawnGroup, int level) {
        this.active = active;
        this.spawnGroup = spawnGroup;
        super.type = type;
        posX = Game.toFixed(x);
        homeX = posX;
        posY = Game.toFixed(y);
        this.facing = facing;
        this.level = level;
        // Runs after type, facing and level are assigned; the Game.isRangedMonster test and
        // setState below come after it.
        GameBalance.initCharacter(this);
        if (!Game.isRangedMonster(this)) {
            setState((byte) 1);
            // Adds a value from Game.randomRange(-3, 3) to whatever initCharacter left in
            // randomOffset.
            randomOffset += Game.randomRange(-3, 3);
            lastState = super.state;
            // One random draw feeds both idleLimit and randomDelayB, so they start equal.
            idleLimit = (byte) Game.randomRange(10, 50);
            randomDelayB = idleLimit;
        }
        name = Game.itemName(super.type);
    }

    /**
     * Builds the type 99 actor with a two-entry buffEffect; it gets no name and no starting state
     * here, and its health bar draws no name anyway.
     */
    public Monster(int x, int y) {
        buffEffect = new byte[]{0, 0};
        posX = Game.toFixed(x);
        posY = Game.toFixed(y);
        super.type = 99;
        GameBalance.initCharacter(this);
    }

    /**
     * Builds an actor of any type without the homeX, facing, level or starting-state setup of the
     * first constructor; those keep their field defaults or whatever initCharacter assigns.
     */
    public Monster(int x, int y, short type) {
        buffEffect = new byte[]{0, 0};
        posX = Game.toFixed(x);
        posY = Game.toFixed(y);
        super.type = type;
        GameBalance.initCharacter(this);
        name = Game.itemName(super.type);
    }

    public final void paint(Graphics graphics) {
        int screenX = screenX();
        int screenY = screenY();
        // Live actors that Game.isRangedMonster rejects get a shadow and type-specific extras;
        // dying actors and the rest are drawn plain in the else branch.
        if (super.state != -1 && !Game.isRangedMonster(this)) {
            // The shadow's y comes from GameState.findGroundY for the current position, plus the
            // screen shake offset and top margin, not from screenY.
            int shadowY = GameState.findGroundY(posX, posY, this);
            // Types 20, 24 and 90 to 93 use shadow action 1; all others use action 0.
            switch (super.type) {
                case 20:
                case 24:
                case 90:
                case 91:
                case 92:
                case 93:
                    Game.actorShadow.setAction(1);
                    break;
                default:
                    Game.actorShadow.setAction(0);
                    break;
            }
            // State 22 draws no shadow, and idle() also leaves the transform unchanged in that
            // state.
            if (super.state != 22) {
                Game.actorShadow.setTransform(facing);
                Game.actorShadow.drawSprite(graphics, screenX, shadowY + Game.shakeOffset + Game.topMargin);
            }
            switch (super.type) {
                case 90:
                    // Type 90 draws its body, then Game.leftSprite 35 px to the right and
                    // Game.rightSprite 35 px to the left, both 40 px higher, and skips the taunt
                    // check.
                    drawSprite(graphics, screenX, screenY);
                    Game.leftSprite.drawSprite(graphics, screenX + 35, screenY - 40);
                    Game.rightSprite.drawSprite(graphics, screenX - 35, screenY - 40);
                    return;
                case 99:
                    // Type 99 draws its equipment unless slot 5 holds kind 197 or the HUD is
                    // hidden; an empty slot 5 draws the equipment too.
                    if ((Game.panel.getSlot(5) == null || Game.panel.getSlot(5).id != 197) && Game.hideHud == 0) {
                        paintWithGear(graphics, screenX, screenY);
                        return;
                    }
                    drawSprite(graphics, screenX, screenY);
                    return;
                default:
                    // Shows the taunt once pursuit lasts longer than tauntDelay frames;
                    // hitStates must be set for every type other than 90 and 99.
                    if (hitStates[0] && pursuitTime > tauntDelay) {
                        Game.drawText(graphics, "\u9119\u89c6\u6bd4\u6211\u8dd1\u7684\u5feb\u7684", screenX, screenY - 43, Graphics.TOP | Graphics.HCENTER,
                                16777215, 144872);
                    }
                    drawSprite(graphics, screenX, screenY);
                    break;
            }
        } else {
            drawSprite(graphics, screenX, screenY);
            // Type 35 shows a hint centred at fixed screen point (120, 60) while collidesWith
            // reports it overlapping Game.player.
            if (super.type == 35 && collidesWith(0, Game.player, 0)) {
                Game.drawText(graphics, "\u593a\u53d6\u7ad6\u952f\u9f20\u6b66\u5668\u7834\u574f\u5899\u58c1", 120, 60, Graphics.TOP | Graphics.HCENTER,
                        16777215, 144872);
                return;
            }
        }
    }

    // Draws the frame part by part, replacing equipment parts with the items in the panel slots.
    private void paintWithGear(Graphics graphics, int x, int y) {
        if (!super.drawn) {
            super.drawn = true;
        }
        // transforms, when set, replace the sheet's transform column for the current
        // animation.
        short transformIndex = super.transforms == null ? super.data.slotTable[actionIndex][1]
                : (short) super.transforms[actionIndex];
        int frame = getFrameId();
        // frameParts[frame] holds the part count at index 0; parts start at index 3 in groups of
        // four, with the slot byte first and the part transform fourth. Part 0 reads indices 3 and
        // 6, part 1 reads 7 and 10.
        short partCount = super.data.frameParts[frame][0];
        int offset = 3;
        for (int part = 0; part < partCount; part++) {
            // Masking reads the slot as 0 to 255; 255 marks a part drawn from the actor's own
            // sheet.
            int slot = super.data.frameParts[frame][0 + offset] & 0xff;
            short partTransform = super.data.frameParts[frame][3 + offset];
            // Slot ranges give the equipment: 0-11 slot 4, 12-18 slot 0, 19-23 slot 1, 24-29 slot
            // 6, 30-37 slot 5, 38-46 slot 2 (38-41 by category, 42-46 by imageId), 47 and up
            // slot 3. An empty slot draws nothing for that part.
            if (slot < 255) {
                // Each gear branch moves the shared Game.effectPlayer to slotPosition(n, true,
                // true), takes the item's frame set, and draws part (slot minus the range start)
                // with the part transform combined through SpriteSheet.transforms. Slot 15 falls
                // in 12 to 18, so the item in panel slot 0 draws its part 3.
                if (slot < 12) {
                    if (Game.panel.getSlot(4) != null) {
                        int[] position = slotPosition(0, true, true);
                        Game.effectPlayer.posX = position[0];
                        Game.effectPlayer.posY = position[1];
                        byte frameIndex = Game.panel.getSlot(4).stats.category;
                        Game.effectPlayer.setPart(frameIndex, slot - 0, SpriteSheet.transforms[partTransform][transformIndex]);
                        Game.effectPlayer.drawSprite(graphics, Game.effectPlayer.screenX(), Game.effectPlayer.screenY());
                    }
                } else if (slot < 19) {
                    if (Game.panel.getSlot(0) != null) {
                        int[] position = slotPosition(1, true, true);
                        Game.effectPlayer.posX = position[0];
                        Game.effectPlayer.posY = position[1];
                        byte frameIndex = Game.panel.getSlot(0).stats.category;
                        Game.effectPlayer.setPart(frameIndex, slot - 12, SpriteSheet.transforms[partTransform][transformIndex]);
                        Game.effectPlayer.drawSprite(graphics, Game.effectPlayer.screenX(), Game.effectPlayer.screenY());
                    }
                } else if (slot < 24) {
                    if (Game.panel.getSlot(1) != null) {
                        int[] position = slotPosition(2, true, true);
                        Game.effectPlayer.posX = position[0];
                        Game.effectPlayer.posY = position[1];
                        byte frameIndex = Game.panel.getSlot(1).stats.category;
                        Game.effectPlayer.setPart(frameIndex, slot - 19, SpriteSheet.transforms[partTransform][transformIndex]);
                        Game.effectPlayer.drawSprite(graphics, Game.effectPlayer.screenX(), Game.effectPlayer.screenY());
                    }
                } else if (slot < 30) {
                    if (Game.panel.getSlot(6) != null) {
                        int[] position = slotPosition(3, true, true);
                        Game.effectPlayer.posX = position[0];
                        Game.effectPlayer.posY = position[1];
                        byte frameIndex = Game.panel.getSlot(6).stats.category;
                        Game.effectPlayer.setPart(frameIndex, slot - 24, SpriteSheet.transforms[partTransform][transformIndex]);
                        Game.effectPlayer.drawSprite(graphics, Game.effectPlayer.screenX(), Game.effectPlayer.screenY());
                    }
                } else if (slot < 38) {
                    if (Game.panel.getSlot(5) != null) {
                        int[] position = slotPosition(4, true, true);
                        Game.effectPlayer.posX = position[0];
                        Game.effectPlayer.posY = position[1];
                        byte frameIndex = Game.panel.getSlot(5).stats.category;
                        Game.effectPlayer.setPart(frameIndex, slot - 30, SpriteSheet.transforms[partTransform][transformIndex]);
                        Game.effectPlayer.drawSprite(graphics, Game.effectPlayer.screenX(), Game.effectPlayer.screenY());
                    }
                } else if (slot < 42) {
                    if (Game.panel.getSlot(2) != null) {
                        int[] position = slotPosition(5, true, true);
                        Game.effectPlayer.posX = position[0];
                        Game.effectPlayer.posY = position[1];
                        byte frameIndex = Game.panel.getSlot(2).stats.category;
                        Game.effectPlayer.setPart(frameIndex, slot - 38, SpriteSheet.transforms[partTransform][transformIndex]);
                        Game.effectPlayer.drawSprite(graphics, Game.effectPlayer.screenX(), Game.effectPlayer.screenY());
                    }
                } else if (slot < 47) {
                    if (Game.panel.getSlot(2) != null) {
                        int[] position = slotPosition(6, true, true);
                        Game.effectPlayer.posX = position[0];
                        Game.effectPlayer.posY = position[1];
                        byte frameBase = Game.panel.getSlot(2).stats.imageId;
                        Game.effectPlayer.setPart(frameBase, slot - 42, SpriteSheet.transforms[partTransform][transformIndex]);
                        Game.effectPlayer.drawSprite(graphics, Game.effectPlayer.screenX(), Game.effectPlayer.screenY());
                    }
                } else if (Game.panel.getSlot(3) != null) {
                    int[] position = slotPosition(7, true, true);
                    Game.effectPlayer.posX = position[0];
                    Game.effectPlayer.posY = position[1];
                    byte frameIndex = Game.panel.getSlot(3).stats.category;
                    Game.effectPlayer.setPart(frameIndex, slot - 47, SpriteSheet.transforms[partTransform][transformIndex]);
                    Game.effectPlayer.drawSprite(graphics, Game.effectPlayer.screenX(), Game.effectPlayer.screenY());
                }
            } else if (super.data.compressed) {
                super.data.drawPartLazy(graphics, x, y, frame, transformIndex, offset);
            } else {
                super.data.drawPart(graphics, x, y, frame, transformIndex, offset);
            }
            // Moves to the next four-entry part record.
            offset += 4;
        }
    }

    /**
     * Draws the bar, its outline and the name above the actor and advances the hit flash; each
     * call uses up one tick of hitFlashTimer.
     */
    public final void drawHealthBar(Graphics graphics) {
        // Both switch branches replace this colour before anything is drawn.
        graphics.setColor(255, 0, 0);
        int barWidth;
        int barOffset;
        switch (super.type) {
            case 99:
                barWidth = 22;
                barOffset = 35;
                // On difficulty 0 the type 99 bar sits 22 px above its anchor instead of 35.
                switch (Game.difficulty) {
                    case 0:
                        barOffset = 22;
                        break;
                    default:
                        break;
                }
                // 0xFF0000 red for type 99; other types get 0xFFFF00 yellow below.
                graphics.setColor(16711680);
                break;
            default:
                barWidth = 30;
                barOffset = 40;
                graphics.setColor(16776960);
                break;
        }
        // The fill is proportional to health. Example: width 30, health 45 of 90 gives 15 px.
        // maxHp must not be zero.
        int filled = barWidth * hp / maxHp;
        // The bar is centred on the actor: screenX 100 with width 30 gives left edge 85.
        int left = screenX() - (barWidth >> 1);
        graphics.fillRect(left, screenY() - barOffset, filled, 5);
        graphics.setColor(0);
        graphics.drawRect(left, screenY() - barOffset, barWidth, 5);
        if (super.type != 99) {
            graphics.setColor(26163);
            graphics.drawString(name, left, screenY() - barOffset - 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        // With hitFlashTimer at 10 and flashFrame at 0, the effect is drawn on the calls that see
        // 9, 8, 7 and 6, using frames 1, 2, 3 and 0; from 5 down flashFrame is forced back to 0.
        if (hitFlashTimer > 5 && hitFlashTimer < 10) {
            paintHitEffect(graphics, 2, facing, flashFrame);
        }
        flashFrame++;
        if (flashFrame > 3 || hitFlashTimer < 6) {
            flashFrame = 0;
        }
        // After ten calls the timer reaches 0, is reset to 10 and showHealth is cleared.
        hitFlashTimer--;
        if (hitFlashTimer <= 0) {
            hitFlashTimer = 10;
            showHealth = false;
        }
    }

    /**
     * Game.hitSprites[0] is shared, so action, transform and frame are all set on each call before
     * drawing at this actor's screen position.
     */
    private void paintHitEffect(Graphics graphics, int anim, byte dir, int frame) {
        Game.hitSprites[0].setAction(anim);
        Game.hitSprites[0].setTransform(dir);
        Game.hitSprites[0].setFrame(frame);
        Game.hitSprites[0].drawSprite(graphics, screenX(), screenY());
    }

    // Per-frame logic; returns false while dying or removed and for frozen actors.
    public final boolean update() {
        // State -2 is a removed actor: no AI, timers or movement.
        if (super.state == -2) {
            return false;
        }
        if (super.state == -1) {
            // A dying actor only advances its animation; once advanceFrame returns true the death
            // effects run once and the state becomes -2, so they cannot repeat.
            if (advanceFrame()) {
                if (!Game.isRangedMonster(this)) {
                    // In assist mode no kill, experience or drop is granted, but the actor is
                    // still removed.
                    if (!Game.isAssistMode()) {
                        Game.panel.kills.record(super.type);
                        Game.addExperience(weight * Game.rewardMultiplier);
                        // Default drop kind from Game.getSlotIndex for the current stage; types
                        // 12, 91, 92, 93 and 1015 use fixed kinds instead.
                        int drop = Game.getSlotIndex(Game.currentStage);
                        // Each listed type spawns its drop and, when its BattleManager.bosses
                        // entry has status 3 (with the stage and bossPhase 0 where tested), shows
                        // the matching story scene.
                        switch (super.type) {
                            case 11:
                                Game.spawnDrop(drop, posX, posY);
                                if (Game.currentStage == 5 && Game.bossPhase == 0 && BattleManager.bosses[0].status == 3) {
                                    Game.showStory(101);
                                }
                                break;
                            case 12:
                                Game.spawnDrop(10, posX, posY);
                                if (Game.currentStage == 7 && Game.bossPhase == 0 && BattleManager.bosses[1].status == 3) {
                                    Game.showStory(103);
                                }
                                break;
                            case 91:
                                Game.spawnDrop(6, posX, posY);
                                if (BattleManager.bosses[2].status == 3) {
                                    Game.showStory(105);
                                }
                                break;
                            case 92:
                                Game.spawnDrop(8, posX, posY);
                                if (BattleManager.bosses[7].status == 3) {
                                    Game.showStory(115);
                                }
                                break;
                            case 93:
                                Game.spawnDrop(7, posX, posY);
                                if (BattleManager.bosses[5].status == 3) {
                                    Game.showStory(111);
                                }
                                break;
                            case 1010:
                                Game.spawnDrop(drop, posX, posY);
                                if (Game.currentStage == 13 && Game.bossPhase == 0 && BattleManager.bosses[3].status == 3) {
                                    Game.showStory(107);
                                }
                                break;
                            case 1015:
                                Game.spawnDrop(9, posX, posY);
                                if (Game.currentStage == 17 && Game.bossPhase == 0 && BattleManager.bosses[4].status == 3) {
                                    Game.showStory(109);
                                }
                                break;
                            case 1021:
                                Game.spawnDrop(drop, posX, posY);
                                if (Game.currentStage == 27 && Game.bossPhase == 0 && BattleManager.bosses[6].status == 3) {
                                    Game.showStory(113);
                                }
                                break;
                            default:
                                Game.spawnDrop(drop, posX, posY);
                                break;
                        }
                    }
                    setState((byte) -2);
                } else {
                    // broken walls turn their tiles into tile 30
                    switch (super.type) {
                        case 35:
                            {
                                // Tile indices are pixels (posY >> 7, posX >> 7) divided by 24;
                                // posX 12288 is pixel 96, column 4. Type 35 rewrites the three
                                // rows above in columns col-1 and col.
                                int row = (posY >> 7) / 24;
                                int col = (posX >> 7) / 24;
                                Game.tileMap[row - 1][col] = 30;
                                Game.tileMap[row - 1][col - 1] = 30;
                                Game.tileMap[row - 2][col] = 30;
                                Game.tileMap[row - 2][col - 1] = 30;
                                Game.tileMap[row - 3][col] = 30;
                                Game.tileMap[row - 3][col - 1] = 30;
                                break;
                            }
                        case 36:
                            {
                                // Type 36 rewrites a block two columns wide (col, col+1) from
                                // row-2 down to row+1, eight tiles.
                                int row = (posY >> 7) / 24;
                                int col = (posX >> 7) / 24;
                                Game.tileMap[row + 1][col] = 30;
                                Game.tileMap[row][col] = 30;
                                Game.tileMap[row + 1][col + 1] = 30;
                                Game.tileMap[row][col + 1] = 30;
                                Game.tileMap[row - 1][col] = 30;
                                Game.tileMap[row - 1][col + 1] = 30;
                                Game.tileMap[row - 2][col] = 30;
                                Game.tileMap[row - 2][col + 1] = 30;
                                break;
                            }
                        case 37:
                            {
                                // Type 37 rewrites one column, the three rows above its own.
                                int row = (posY >> 7) / 24;
                                int col = (posX >> 7) / 24;
                                Game.tileMap[row - 1][col] = 30;
                                Game.tileMap[row - 2][col] = 30;
                                Game.tileMap[row - 3][col] = 30;
                                break;
                            }
                        default:
                            break;
                    }
                    setState((byte) -2);
                }
            }
            // Dying actors skip the rest of update() on every frame, including timers and
            // movement.
            return false;
        }
        // AI and physics run only when Game.pauseState is 0; the lastState copy, countdowns and
        // Game.applyMovement below run either way.
        if (Game.pauseState == 0) {
            // Flying actors use this table and never call act().
            if (flying) {
                switch (super.type) {
                    case 10:
                    case 14:
                    case 19:
                    case 22:
                    case 23:
                    case 30:
                    case 1010:
                        // Zero delay runs the main handler, a negative delay runs updateBehavior,
                        // and a positive delay waits for the countdown below.
                        if (actionDelay == 0) {
                            GameState.updateCombat(this);
                            break;
                        }
                        if (actionDelay < 0) {
                            GameState.updateBehavior(this);
                        }
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 15:
                    case 16:
                    case 1021:
                        if (actionDelay == 0) {
                            switch (combatMode) {
                                case 0:
                                    GameState.updateChase(this);
                                    break;
                                case 1:
                                    GameState.updateWait(this);
                                    break;
                                case 2:
                                    GameState.updateRetreat(this);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (actionDelay < 0) {
                            GameState.updateBehavior(this);
                        }
                        break;
                    // Types 38 and 40 run their handlers every frame whatever actionDelay holds.
                    case 38:
                        GameState.updatePusher(this);
                        break;
                    case 40:
                        GameState.updateRailPlatform(this);
                        break;
                    // Types 90, 91 and 93 act only at zero delay and have no negative-delay path.
                    case 90:
                        if (actionDelay == 0) {
                            GameState.updateEventSequence(this);
                        }
                        break;
                    case 91:
                        if (actionDelay == 0) {
                            GameState.updateMoveState(this);
                        }
                        break;
                    case 93:
                        if (actionDelay == 0) {
                            GameState.updatePatrol(this);
                        }
                        break;
                    default:
                        think();
                        break;
                }
            } else {
                // Walking types run AI only at zero delay, but act() and the landed check below
                // run every unpaused frame.
                if (actionDelay == 0) {
                    switch (super.type) {
                        case 18:
                            if (actionDelay == 0) {
                                GameState.updateCombat(this);
                                break;
                            }
                            if (actionDelay < 0) {
                                GameState.updateBehavior(this);
                            }
                            break;
                        case 39:
                            // Type 39 uses GameState.updateSlopeSlide as its AI.
                            GameState.updateSlopeSlide(this);
                            break;
                        case 92:
                            // Type 92: a combo above 5 starts a volley of attackTimers[1][1] shots,
                            // one per frame. During it triggerLimit is set to 127, which keeps
                            // isReady() false for any byte-sized count.
                            if (Game.combo > 5 && attackTimers[1][0] == 0) {
                                attackTimers[1][0] = attackTimers[1][1];
                            }
                            if (attackTimers[1][0] > 0) {
                                attackTimers[1][0]--;
                                triggerLimit = 127;
                                // Floating text of kind 10 appears at a random spot up to 40 px
                                // from the monster on each axis.
                                Game.spawnFloatingText((byte) 10, posX + Game.toFixed(Game.randomRange(-40, 40)),
                                        posY + Game.toFixed(Game.randomRange(-40, 40)), 0, null);
                            } else {
                                triggerLimit = attackTimers[0][0];
                            }
                            if (actionDelay == 0) {
                                GameState.updateCombat(this);
                                break;
                            }
                            if (actionDelay < 0) {
                                GameState.updateBehavior(this);
                            }
                            break;
                        default:
                            switch (combatMode) {
                                case 0:
                                    GameState.updateChase(this);
                                    break;
                                case 1:
                                    GameState.updateWait(this);
                                    break;
                                case 2:
                                    GameState.updateRetreat(this);
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                } else if (actionDelay < 0) {
                    GameState.updateBehavior(this);
                }
                act();
                // landed triggers one wander() step and is cleared so the step does not repeat.
                if (landed) {
                    wander();
                    landed = false;
                }
            }
        }
        // Recorded after AI and physics, before the countdowns, so the next setState sees the
        // state this frame ended in.
        lastState = super.state;
        if (stunTimer > 0) {
            stunTimer--;
        }
        if (actionDelay > 0) {
            actionDelay--;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        Game.applyMovement(this);
        // Actors far from the view report true and leave the update list until the camera nears.
        if (!Game.isActorNearScreen(this)) {
            return true;
        }
        return false;
    }

    // Steps away from the player horizontally and upwards, clamped to the map.
    public final void wander() {
        // Positions are fixed point with 7 fractional bits (>> 7 gives pixels), and tiles are 24
        // pixels. X is kept between one tile plus halfWidth and mapPixelWidth minus halfWidth; y never
        // goes above one tile plus halfHeight.
        int distance = posX - Game.player.posX;
        int minY = Game.toFixed(24) + Game.toFixed(halfHeight);
        int step = Game.toFixed(5);
        int maxX = Game.toFixed(Game.mapPixelWidth - halfWidth - 1);
        int minX = Game.toFixed(24 + halfWidth + 1);
        // Type 99 moves only upward. Others step 5 px toward the player's x: a positive distance
        // (monster to the right) lowers posX, zero or negative raises it. With halfHeight 10, y
        // stops at 34 px.
        if (super.type != 99) {
            if (distance > 0) {
                posX -= step;
                if (posX <= minX) {
                    posX = minX;
                }
            } else {
                posX += step;
                if (posX >= maxX) {
                    posX = maxX;
                }
            }
        }
        posY -= step;
        if (posY < minY) {
            posY = minY;
        }
    }

    /**
     * Called once per frame of pursuit; with tauntDelay 20 the 21st call makes pursuitTime 21 and
     * paint() starts showing the taunt.
     */
    public final void startPursuit() {
        hitStates[0] = true;
        pursuitTime++;
    }

    /**
     * Clears the flag and count so the next pursuit waits the full delay again.
     */
    public final void stopPursuit() {
        hitStates[0] = false;
        pursuitTime = 0;
    }

    /**
     * If both corner tiles one row below the foot row are 32 or lower, moves down one pixel into
     * falling state 3. Tile 32 counts as passable here but supports standing in resolveCollision,
     * so this also drops through a tile-32 floor.
     */
    public final void tryStep() {
        int row = ((posY >> 7) + halfHeight) / 24 + 1;
        int leftCol = ((posX >> 7) - halfWidth) / 24;
        int rightCol = ((posX >> 7) + halfWidth) / 24;
        if (Game.tileMap[row][leftCol] <= 32 && Game.tileMap[row][rightCol] <= 32) {
            posY += Game.toFixed(1);
            setState((byte) 3);
        }
    }

    /**
     * Toggles facing between 0 and 2, and any other value becomes 2. Reapplying the current state
     * through setStateQuiet refreshes the transform for states 0 to 3, 9 and 11 and for types 91
     * to 93 without resetting stateTicks.
     */
    public final void turnAround() {
        if (facing == 2) {
            facing = 0;
            setStateQuiet(super.state);
            return;
        }
        facing = 2;
        setStateQuiet(super.state);
    }

    /**
     * Strict comparison: with triggerLimit 5, phase 5 gives false and phase 6 gives true.
     */
    public final boolean isReady() {
        if (phase > triggerLimit) {
            return true;
        }
        return false;
    }

    /**
     * Per-frame vertical physics for walking actors, split into rising, falling and grounded
     * paths.
     */
    public final void act() {
        if (stunTimer == 0) {
            if (airborne) {
                // Rising: gravity first, then a head check for the distance still to travel.
                if (velocityY < 0) {
                    applyGravity();
                    // On a head hit the velocity is zeroed; states 6 and 10 keep their state, all
                    // others switch to fall state 3.
                    if (resolveCollision(2)) {
                        velocityY = 0;
                        if (super.state != 6 && super.state != 10) {
                            if (super.type == 39) {
                                setStateQuiet((byte) 3);
                                return;
                            }
                            setState((byte) 3);
                            return;
                        }
                    } else {
                        // No hit: the actor moves up, and once gravity brings velocity to zero or
                        // below it switches to state 3.
                        posY += velocityY;
                        if (velocityY >= 0 && super.state != 6 && super.state != 10) {
                            if (super.type == 39) {
                                setStateQuiet((byte) 3);
                                return;
                            }
                            setState((byte) 3);
                            return;
                        }
                    }
                } else {
                    // Falling: resolveCollision(3) snaps the feet and returns true on landing;
                    // otherwise the actor falls by velocityY.
                    applyGravity();
                    if (!resolveCollision(3)) {
                        posY += velocityY;
                        return;
                    }
                    // Landing: state 5 just clears the jump flags, 6 becomes 7, 8 becomes 5, and
                    // other states land in 1 (type 99 in 42 and type 39 in its bounce logic).
                    switch (super.state) {
                        case 5:
                            airborne = false;
                            highJump = false;
                            break;
                        case 6:
                            setState((byte) 7);
                            break;
                        case 8:
                            setState((byte) 5);
                            airborne = false;
                            highJump = false;
                            break;
                        default:
                            if (super.type == 99) {
                                setState((byte) 42);
                                break;
                            }
                            if (super.type == 39) {
                                // bounce again while the landing is hard enough
                                int impact = Game.toFixed(jumpPower * (velocityY >> 7) / 23);
                                // With jumpPower 10 and a 23-pixel fall, impact is toFixed(10 * 23
                                // / 23) = toFixed(10); if that exceeds Game.defaultWeapon plus 3
                                // pixels, the actor bounces up at jumpPower.
                                if (impact > Game.defaultWeapon + Game.toFixed(3)) {
                                    velocityY = -Game.toFixed(jumpPower);
                                    setStateQuiet((byte) 2);
                                    break;
                                }
                                velocityY = 0;
                                if (speed > 0) {
                                    setStateQuiet((byte) 0);
                                } else {
                                    setStateQuiet((byte) 1);
                                }
                                // Coming to rest restores jumpPower to baseLeapSpeed, undoing the
                                // per-landing decrease from resolveCollision mode 3.
                                jumpPower = baseLeapSpeed;
                                break;
                            }
                            setState((byte) 1);
                            break;
                    }
                    // Type 39 keeps the velocity its branch set; every other type stops
                    // vertically.
                    if (super.type != 39) {
                        velocityY = 0;
                        return;
                    }
                }
            } else {
                // Grounded: resolveCollision(0) snaps the feet to floor or slope each frame and
                // returns false when nothing supports the actor.
                switch (super.state) {
                    case 4:
                        // States 4 and 5 switch to 8 when the ground disappears; state 7 switches
                        // to 6 with stepCounter reset.
                        if (!resolveCollision(0)) {
                            setState((byte) 8);
                            return;
                        }
                        break;
                    case 5:
                        if (!resolveCollision(0)) {
                            setState((byte) 8);
                            return;
                        }
                        break;
                    case 7:
                        if (!resolveCollision(0)) {
                            stepCounter = 0;
                            setState((byte) 6);
                            return;
                        }
                        break;
                    default:
                        if (!resolveCollision(0)) {
                            if (super.type == 99) {
                                Game.scrollSpeed = speed;
                                // The scroll boost of 3 px needs runSteps above 9 - 4 *
                                // weaponMode: more than 9 in mode 0, more than 5 in mode 1.
                                if (lastState == Game.modeStates[Game.weaponMode][0] && runSteps > 9 - (Game.weaponMode << 2)) {
                                    Game.scrollSpeed += Game.toFixed(3);
                                }
                            }
                            if (super.type == 39) {
                                setStateQuiet((byte) 3);
                                return;
                            }
                            // Actors with gravity fall into state 3; those with zero weaponId
                            // switch to the flying table instead.
                            if (weaponId > 0) {
                                setState((byte) 3);
                                return;
                            }
                            flying = true;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Facing 0 moves right by speed, any other facing moves left; canMoveBy may snap posX against
     * a wall instead.
     */
    public final void walkForward() {
        if (facing == 0) {
            if (canMoveBy(speed)) {
                posX += speed;
                return;
            }
        } else if (canMoveBy(-speed)) {
            posX -= speed;
        }
    }

    // False when the two tiles ahead at foot level are both tile 30.
    private boolean hasFooting() {
        boolean footing = true;
        // The probe row is the foot row lowered by weaponId in pixels; the column is the leading
        // edge after one step. Facing right at pixel 100 with halfWidth 8 and speed 4 px reads
        // column (100 + 8 + 4) / 24 = 4.
        int row = ((posY >> 7) + halfHeight + (weaponId >> 7)) / 24;
        int step = speed >> 7;
        if (facing == 2) {
            step = -step;
        }
        int rightCol = ((posX >> 7) + halfWidth + step) / 24;
        int leftCol = ((posX >> 7) - halfWidth + step) / 24;
        if (facing == 2) {
            if (Game.tileMap[row][leftCol] == 30 && Game.tileMap[row + 1][leftCol] == 30) {
                footing = false;
            }
        } else if (Game.tileMap[row][rightCol] == 30 && Game.tileMap[row + 1][rightCol] == 30) {
            footing = false;
        }
        return footing;
    }

    /**
     * Moves half of speed per frame while the full-speed step is free, the actor is within range
     * of homeX and hasFooting holds; otherwise it turns around. Speed 512 (4 px) moves 256 (2 px).
     */
    public final void chaseHorizontal() {
        int distance = posX - homeX;
        boolean inRange = true;
        if (facing == 0) {
            // 7680 fixed units are 60 pixels (7680 >> 7), the farthest a patrolling monster may
            // move from homeX either way.
            if (distance > 7680) {
                inRange = false;
            }
            if (canMoveBy(speed) && inRange && hasFooting()) {
                posX += speed >> 1;
                return;
            }
            turnAround();
            return;
        }
        if (distance < -7680) {
            inRange = false;
        }
        if (canMoveBy(-speed) && inRange && hasFooting()) {
            posX -= speed >> 1;
            return;
        }
        turnAround();
    }

    /**
     * Same range rule as chaseHorizontal, but steps by half of jumpPower, taken directly as a
     * fixed-point value, and skips the footing test.
     */
    public final void startJump() {
        int distance = posX - homeX;
        boolean inRange = true;
        if (facing == 0) {
            if (distance > 7680) {
                inRange = false;
            }
            if (canMoveBy(jumpPower) && inRange) {
                posX += jumpPower >> 1;
                return;
            }
            turnAround();
            return;
        }
        if (distance < -7680) {
            inRange = false;
        }
        if (canMoveBy(-jumpPower) && inRange) {
            posX -= jumpPower >> 1;
            return;
        }
        turnAround();
    }

    /**
     * Adds weaponId to velocityY each frame, capped at 3 px per frame in state 28 and 23 px
     * otherwise. The 23-pixel cap keeps one frame's fall under a 24-pixel tile, so mode 3 of
     * resolveCollision, which checks only the row the feet end in, cannot pass over a whole tile.
     */
    public final void applyGravity() {
        if (super.state == 28) {
            if (velocityY < Game.toFixed(3)) {
                velocityY += weaponId;
                if (velocityY > Game.toFixed(3)) {
                    velocityY = Game.toFixed(3);
                    return;
                }
            }
        } else if (velocityY < Game.toFixed(23)) {
            velocityY += weaponId;
            if (velocityY > Game.toFixed(23)) {
                velocityY = Game.toFixed(23);
            }
        }
    }

    /**
     * Tests the column the leading edge would reach after moving dx, from head row to foot row;
     * tiles above 34 block, so slopes 33 and 34 do not.
     */
    public final boolean canMoveBy(int dx) {
        int footRow = ((posY >> 7) + halfHeight) / 24;
        int centerCol = (posX >> 7) / 24;
        if (dx > 0) {
            int col = ((posX >> 7) + halfWidth + (dx >> 7)) / 24;
            int row = ((posY >> 7) - halfHeight) / 24;
            while (row <= footRow) {
                if (Game.tileMap[row][col] != 38 && Game.tileMap[row][col] != 40 && Game.tileMap[row][col] <= 34) {
                    row++;
                    continue;
                }
                // Tile 33 rises to the right (see slopeOffset), so a blocked step right while
                // standing on it is still allowed, and tile 34 does the same for steps left.
                if (Game.tileMap[footRow][centerCol] == 33) {
                    return true;
                }
                // Shift binds after the subtraction, so the actor is placed flush with the wall:
                // column 10 and halfWidth 8 give pixel 240 - 8 - 1 = 231.
                posX = col * 24 - halfWidth - 1 << 7;
                // Type 39 rebounds: speed halves and facing reverses.
                if (super.type == 39) {
                    speed >>= 1;
                    facing = 2;
                }
                return false;
            }
        } else {
            int col = ((posX >> 7) - halfWidth + (dx >> 7)) / 24;
            int row = ((posY >> 7) - halfHeight) / 24;
            while (row <= footRow) {
                if (Game.tileMap[row][col] != 38 && Game.tileMap[row][col] != 40 && Game.tileMap[row][col] <= 34) {
                    row++;
                    continue;
                }
                if (Game.tileMap[footRow][centerCol] == 34) {
                    return true;
                }
                // Left wall: column 3 and halfWidth 8 give pixel 4 * 24 + 8 = 104.
                posX = (col + 1) * 24 + halfWidth << 7;
                if (super.type == 39) {
                    speed >>= 1;
                    facing = 0;
                }
                return false;
            }
        }
        return true;
    }

    // mode 0/1/17: standing, 2: moving up, 3: falling
    private boolean resolveCollision(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 17:
                {
                    // belowRow is the row 23 px under the feet, so support up to one tile down is
                    // found.
                    int belowRow = ((posY >> 7) + halfHeight + 23) / 24;
                    int footRow = ((posY >> 7) + halfHeight) / 24;
                    int rightCol = ((posX >> 7) + halfWidth) / 24;
                    int leftCol = ((posX >> 7) - halfWidth) / 24;
                    int centerCol = (posX >> 7) / 24;
                    // When the centre sits inside a tile above 34, the actor is lifted by a whole
                    // tile if a slope lies above, or placed one pixel above the tile when a slope
                    // beside it leads in.
                    if (Game.tileMap[footRow][centerCol] > 34) {
                        if (Game.tileMap[footRow - 1][centerCol] != 33 && Game.tileMap[footRow - 1][centerCol] != 34) {
                            if ((Game.tileMap[footRow][centerCol - 1] == 33 || Game.tileMap[footRow][centerCol + 1] == 34)
                                    && Game.tileMap[footRow - 1][centerCol] < 32) {
                                posY = Game.toFixed(footRow * 24 - halfHeight - 1);
                                belowRow = ((posY >> 7) + halfHeight + (Game.defaultWeapon >> 7)) / 24;
                                footRow = ((posY >> 7) + halfHeight) / 24;
                            }
                        } else {
                            posY -= Game.toFixed(24);
                            belowRow = ((posY >> 7) + halfHeight + (Game.defaultWeapon >> 7)) / 24;
                            footRow = ((posY >> 7) + halfHeight) / 24;
                        }
                    }
                    // Corners below that are both under 32 mean no support and false; tile 32 and
                    // anything above it counts as ground.
                    if (Game.tileMap[belowRow][leftCol] <= 32 && Game.tileMap[belowRow][rightCol] <= 32
                            && Game.tileMap[belowRow][leftCol] != 32 && Game.tileMap[belowRow][rightCol] != 32) {
                        break;
                    }
                    // Slope tiles under the centre snap the feet to the slope surface; the edge
                    // cases use slope shapes 2 and 3, which reach one tile further down.
                    if (Game.tileMap[footRow][centerCol] == 33) {
                        posY = Game.toFixed(footRow * 24 - halfHeight + slopeOffset(0));
                    } else if (Game.tileMap[belowRow][centerCol] == 33) {
                        posY = Game.toFixed(belowRow * 24 - halfHeight + slopeOffset(0));
                    } else if (Game.tileMap[footRow][centerCol] == 34) {
                        posY = Game.toFixed(footRow * 24 - halfHeight + slopeOffset(1));
                    } else if (Game.tileMap[belowRow][centerCol] == 34) {
                        posY = Game.toFixed(belowRow * 24 - halfHeight + slopeOffset(1));
                    } else if (Game.tileMap[belowRow][leftCol] < 32 && Game.tileMap[belowRow][rightCol] == 33) {
                        posY = Game.toFixed(belowRow * 24 - halfHeight + slopeOffset(2));
                    } else if (Game.tileMap[belowRow][rightCol] < 32 && Game.tileMap[belowRow][leftCol] == 34) {
                        posY = Game.toFixed(belowRow * 24 - halfHeight + slopeOffset(3));
                    } else {
                        // Flat ground puts the feet one pixel above the row top. Types 39 and 96
                        // skip the tile effects: 35 under the centre or trailing edge starts state
                        // 5, 36 moves the actor by -9 and 37 by 9 through GameState.moveX.
                        posY = Game.toFixed(belowRow * 24 - halfHeight - 1);
                        if (super.type != 39 && super.type != 96) {
                            if (Game.tileMap[belowRow][centerCol] != 35 && (facing != 2 || Game.tileMap[belowRow][rightCol] != 35)
                                    && (facing != 0 || Game.tileMap[belowRow][leftCol] != 35)) {
                                if (Game.tileMap[belowRow][rightCol] != 36 && Game.tileMap[belowRow][leftCol] != 36) {
                                    if (Game.tileMap[belowRow][rightCol] == 37 || Game.tileMap[belowRow][leftCol] == 37) {
                                        GameState.moveX(9, this);
                                    }
                                } else {
                                    GameState.moveX(-9, this);
                                }
                            } else if (super.state != 5 && super.state != 6 && super.state != 7) {
                                setState((byte) 5);
                            }
                        }
                    }
                    return true;
                }
            case 2:
                {
                    int footRow = ((posY >> 7) + halfHeight) / 24;
                    int centerCol = (posX >> 7) / 24;
                    if (Game.tileMap[footRow][centerCol] > 34
                            && (Game.tileMap[footRow - 1][centerCol] == 33 || Game.tileMap[footRow - 1][centerCol] == 34)) {
                        posY -= Game.toFixed(24);
                    }
                    // rise is the pixels moved this frame; an exact multiple of 24, zero included,
                    // is cut by one so the scan does not probe an extra row.
                    int rise;
                    if ((rise = Game.absValue(velocityY >> 7)) % 24 == 0) {
                        rise--;
                    }
                    int rightCol = ((posX >> 7) + halfWidth) / 24;
                    int leftCol = ((posX >> 7) - halfWidth) / 24;
                    // Scans upward in 24-pixel steps: a rise of 30 checks the rows 24 and 30 px
                    // above the head. Rise 0 becomes -1 and checks nothing.
                    for (int checked = 0; checked <= rise; checked += 24) {
                        int row;
                        if (checked + 24 > rise) {
                            row = ((posY >> 7) - halfHeight - rise) / 24;
                        } else {
                            row = ((posY >> 7) - halfHeight - (checked + 24)) / 24;
                        }
                        // Only tiles above 32 stop upward motion, so tile 32 can be jumped through
                        // from below.
                        if (Game.tileMap[row][leftCol] > 32 || Game.tileMap[row][rightCol] > 32) {
                            // Places the head just under the blocking row.
                            posY = Game.toFixed((row + 1) * 24 + halfHeight);
                            return true;
                        }
                    }
                    break;
                }
            case 3:
                {
                    boolean onSlope = true;
                    int footRow = ((posY >> 7) + halfHeight) / 24;
                    // fall is this frame's drop in pixels; targetRow is the row the feet would end
                    // in.
                    int fall = Game.absValue(velocityY >> 7);
                    int targetRow = ((posY >> 7) + halfHeight + fall) / 24;
                    int centerCol = (posX >> 7) / 24;
                    if (Game.tileMap[footRow][centerCol] > 34) {
                        if (Game.tileMap[footRow - 1][centerCol] != 33 && Game.tileMap[footRow - 1][centerCol] != 34) {
                            if ((Game.tileMap[footRow][centerCol - 1] == 33 || Game.tileMap[footRow][centerCol + 1] == 34)
                                    && Game.tileMap[footRow - 1][centerCol] < 32) {
                                posY = Game.toFixed(footRow * 24 - halfHeight - 1);
                                footRow = ((posY >> 7) + halfHeight) / 24;
                                targetRow = ((posY >> 7) + halfHeight + fall) / 24;
                            }
                        } else {
                            posY -= Game.toFixed(24);
                            footRow = ((posY >> 7) + halfHeight) / 24;
                            targetRow = ((posY >> 7) + halfHeight + fall) / 24;
                        }
                    }
                    // Takes the no-landing shortcut only when the fall stays within the foot row and
                    // no slope tile (33 or 34) lies under the monster's centre column.
                    if (footRow == targetRow && Game.tileMap[footRow][centerCol] != 33 && Game.tileMap[footRow][centerCol] != 34
                            && Game.tileMap[targetRow][centerCol] != 33 && Game.tileMap[targetRow][centerCol] != 34) {
                        return false;
                    }
                    int rightCol = ((posX >> 7) + halfWidth) / 24;
                    int leftCol = ((posX >> 7) - halfWidth) / 24;
                    byte leftTile = Game.tileMap[targetRow][leftCol];
                    byte rightTile = Game.tileMap[targetRow][rightCol];
                    // Both corners passable (below 32) means no landing yet.
                    if (leftTile <= 32 && rightTile <= 32 && leftTile != 32 && rightTile != 32) {
                        break;
                    }
                    if (Game.tileMap[footRow][centerCol] == 33) {
                        // On a slope the landing waits until the feet would reach its surface;
                        // returning false lets the fall continue this frame.
                        if (slopeOffset(0) + (footRow - 1) * 24 > (posY >> 7) + halfHeight + fall) {
                            return false;
                        }
                        posY = Game.toFixed(footRow * 24 - halfHeight + slopeOffset(0));
                    } else if (Game.tileMap[targetRow][centerCol] == 33) {
                        if (slopeOffset(2) + footRow * 24 > (posY >> 7) + halfHeight + fall) {
                            return false;
                        }
                        posY = Game.toFixed(footRow * 24 - halfHeight + slopeOffset(2));
                    } else if (Game.tileMap[footRow][centerCol] == 34) {
                        if (slopeOffset(1) + (footRow - 1) * 24 > (posY >> 7) + halfHeight + fall) {
                            return false;
                        }
                        posY = Game.toFixed(footRow * 24 - halfHeight + slopeOffset(1));
                    } else if (Game.tileMap[targetRow][centerCol] == 34) {
                        if (slopeOffset(3) + footRow * 24 > (posY >> 7) + halfHeight + fall) {
                            return false;
                        }
                        posY = Game.toFixed(footRow * 24 - halfHeight + slopeOffset(3));
                    } else {
                        // A slope tile at the leading corner is left to the slope cases on a later
                        // frame, so no flat landing happens here.
                        if (Game.tileMap[targetRow][leftCol] < 32 && Game.tileMap[targetRow][rightCol] == 33
                                || Game.tileMap[targetRow][leftCol] == 33 && Game.tileMap[footRow][rightCol] == 33) {
                            return false;
                        }
                        if (Game.tileMap[targetRow][rightCol] < 32 && Game.tileMap[targetRow][leftCol] == 34
                                || Game.tileMap[targetRow][rightCol] == 34 && Game.tileMap[footRow][leftCol] == 34) {
                            return false;
                        }
                        onSlope = false;
                        // Flat landing puts the feet one pixel above targetRow; tile 35 under the
                        // centre or trailing edge starts state 5 for the same types as mode 0.
                        posY = Game.toFixed(targetRow * 24 - halfHeight - 1);
                        if (super.type != 39 && super.type != 96 && (Game.tileMap[targetRow][centerCol] == 35
                                || facing == 2 && Game.tileMap[footRow][rightCol] == 35
                                || facing == 0 && Game.tileMap[footRow][leftCol] == 35)
                                && super.state != 5 && super.state != 6 && super.state != 7) {
                            setState((byte) 5);
                        }
                    }
                    if (super.type == 39) {
                        if (onSlope) {
                            // Type 39 turns landing on a slope into horizontal speed in proportion
                            // to the fall; jumpPower then shrinks by attackTimers[3][0], so each
                            // bounce is lower.
                            speed += Game.toFixed(jumpPower * (velocityY >> 7) / 23) >> 3;
                        }
                        jumpPower -= attackTimers[3][0];
                    }
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    // Height offset inside a slope tile for the current x position.
    public final int slopeOffset(int slope) {
        int offset = 0;
        // Shape 0 (tile 33) rises to the right and shape 1 (tile 34) to the left; shapes 2 and 3
        // are the same surfaces one tile lower. At pixel x 100 (100 % 24 = 4), shape 0 gives 19
        // and shape 1 gives 4.
        switch (slope) {
            case 0:
                offset = 23 - (posX >> 7) % 24;
                break;
            case 1:
                offset = (posX >> 7) % 24;
                break;
            case 2:
                offset = 23 - (posX >> 7) % 24 + 24;
                break;
            case 3:
                offset = (posX >> 7) % 24 + 24;
                break;
            default:
                break;
        }
        // Exact multiples of 24 are moved off the tile edge: 0 becomes 1 and 24 becomes 23, so
        // shapes 0 and 1 give 1 to 23 and shapes 2 and 3 give 23 to 47.
        if (offset % 24 == 0) {
            if (offset == 0) {
                offset++;
            } else {
                offset--;
            }
        }
        return offset;
    }

    /**
     * Sets an upward velocity of jumpPower pixels per frame, 5 more for highJump; state 2 then
     * marks the actor airborne.
     */
    public final void launchJump() {
        if (highJump) {
            velocityY = -Game.toFixed(jumpPower + 5);
        } else {
            velocityY = -Game.toFixed(jumpPower);
        }
        setState((byte) 2);
    }

    public final void setState(byte newState) {
        // Type 1015 switching from state 3 to 1, as when act() lands it from a fall, queues a
        // quake of 8.
        if (super.type == 1015 && super.state == 3 && newState == 1) {
            Game.queueQuake(8);
        }
        stateTicks = 0;
        // a new state ends the run, so the next walk speeds up from a standstill again
        runSteps = 0;
        // For type 99 the requested state is only an index into Game.modeStates for the weapon
        // mode, so the stored state can differ from the argument.
        if (super.type == 99) {
            super.state = Game.modeStates[Game.weaponMode][newState];
        } else {
            super.state = newState;
        }
        // specialActive survives only while the state is 42.
        if (super.state != 42) {
            specialActive = false;
        }
        switch (super.state) {
            case -2:
                return;
            case -1:
                // Walls 35 to 37 play death action 1; other types set action 0 and then
                // Game.defaultStates[layer].
                switch (super.type) {
                    case 35:
                    case 36:
                    case 37:
                        setAction(1);
                        return;
                    default:
                        setAction(0);
                        setAction(Game.defaultStates[layer]);
                        return;
                }
            // States 2, 3, 6 and 8 are in-air states; act() takes its airborne paths for them.
            case 2:
            case 3:
            case 6:
            case 8:
                airborne = true;
                idle();
                return;
            case 4:
            case 10:
            case 18:
                idle();
                return;
            case 5:
                // Repeating state 5 uses setActionIndex instead of setAction.
                if (lastState == 5) {
                    notifyStateSet();
                    return;
                }
                idle();
                return;
            case 20:
            case 21:
            case 22:
            case 23:
                // States 20 to 23 set holdInput; no code here clears it.
                Game.holdInput = true;
                idle();
                return;
            // State 28 zeroes vertical speed and keeps airborne as it was; applyGravity then caps
            // its fall at 3 px per frame.
            case 28:
                highJump = false;
                velocityY = 0;
                idle();
                return;
            // Every other state is a ground state: jump flags cleared.
            default:
                airborne = false;
                highJump = false;
                idle();
                return;
        }
    }

    /**
     * The state number doubles as the animation action index; state 22 keeps whatever transform is
     * already set.
     */
    public final void idle() {
        setAction(super.state);
        if (super.state != 22) {
            setTransform(facing);
        }
    }

    /**
     * Uses setActionIndex rather than setAction for the current state, then reapplies the facing
     * transform.
     */
    private void notifyStateSet() {
        setActionIndex(super.state);
        setTransform(facing);
    }

    /**
     * Changes state without resetting stateTicks or starting the type 1015 quake; only some states
     * refresh the animation, and types 91 to 93 always do.
     */
    public final void setStateQuiet(byte newState) {
        if (super.type == 99) {
            super.state = Game.modeStates[Game.weaponMode][newState];
        } else {
            super.state = newState;
        }
        // States 0 and 1 clear airborne and 2 and 3 set it; for other states airborne is left as
        // it was.
        switch (super.state) {
            case 0:
            case 1:
                airborne = false;
                notifyStateSet();
                break;
            case 2:
            case 3:
                airborne = true;
                notifyStateSet();
                break;
            case 9:
            case 11:
                notifyStateSet();
                break;
            default:
                break;
        }
        if (super.type == 91 || super.type == 92 || super.type == 93) {
            notifyStateSet();
        }
    }

    /** Same as idle(). */
    public final void applyState() { idle(); }

    // Key 8 on the ground: the dash (help text "8是冲刺", tip 4), state 17 of GameState.updatePlayer.
    public final void guard() {
        // For type 99 the 17 is remapped through Game.modeStates like any other state.
        setState((byte) 17);
    }

    // Default AI of the flying types without their own handler: only animates.
    private void think() {
        nextFrame();
    }
}
