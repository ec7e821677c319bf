/*
 * Models a single attack object (an area hit or a moving projectile) that damages the player and
 * pet, or the monsters when its source is of type 99 or 96. One constructor builds a stationary
 * hit box from given bounds. The other builds a moving shot from a position, speed, angle and
 * acceleration. Both copy damage and chances from the source Monster, then call initByType to set
 * per-type stats and sprites. Each frame update moves the unit, runs its type's hit routine and
 * drives it through state -1 (dying animation) to state -2. Positions use fixed point, with 128
 * units per pixel (posX >> 7).
 */
import javax.microedition.lcdui.Graphics;

public final class Unit extends Actor {
   /**
    * When true, setState(-1) recomputes spawnGrid from frame box 1 and runs attackNearby, so the
    * unit deals a final area hit as it dies.
    */
   public boolean hasTarget = false;
   public boolean grounded = false;
   public boolean passable = false;
   /**
    * Chooses the victims of every hit routine: false targets GameUtil.player and GameUtil.pet,
    * true scans GameUtil.monsters instead.
    */
   public boolean multiTarget;
   public int damage;
   /**
    * Added to velocityY by accelerate() each frame a moving unit updates. isBlocked also reads it:
    * a value <= 0 means leaving the top of the map counts as blocked.
    */
   public int accelerationRate;
   /**
    * Hit box tested by attackNearby and wakeGuards. It comes from the constructor's bounds, from
    * frame boxes (types 11 and 12), or from frame box 1 on death when hasTarget is set.
    */
   public int[] spawnGrid;
   /**
    * True only for units built with the bounds constructor. update then skips the on-screen check,
    * the tile check and movement for them.
    */
   public boolean initialised = false;
   /**
    * Set by the moving constructor and cleared at the end of the first full update, so a new shot
    * is not moved on the frame it appears.
    */
   public boolean justSpawned;
   /**
    * Current scalar speed in fixed units; setVelocity splits it into speed and velocityY along
    * directionIndex.
    */
   public int initialSpeed;
   /**
    * Angle in degrees passed to GameUtil.cos and GameUtil.sin, and also mapped to a sprite action
    * by updateFrame.
    */
   public int directionIndex;
   /**
    * Target speed that types 17 and 21 switch to after their slow start; type 41 compares against
    * it before turning.
    */
   public int maxSpeed;
   /**
    * Index into GameUtil.effectSheets loaded by setState(-1); types that never set it use sheet 0.
    */
   public int deathSpriteIndex;
   /**
    * Loop frame passed to applyEffect each update while hasEffect is set.
    */
   public int effect = 0;
   public int reach;
   public int height;
   public byte kind = 0;
   public int attackSpeed;
   public boolean activated;
   public boolean passive;
   public boolean knockback;
   public boolean armed = false;
   public boolean aggressive = false;
   public boolean ranged = false;
   /**
    * Source Monster whose stats and type pick the damage, the targets and most per-type values;
    * both constructors dereference it, so it must not be null.
    */
   public Monster template = null;
   public int hitChance = 0;
   public int critChance = 0;
   public byte spawnDirection = 0;
   /**
    * Enables the per-frame applyEffect animation step at the end of update, except for types 12,
    * 16 and 19.
    */
   public boolean hasEffect = false;

   static {
      // colour table, never read
      int[] colors = new int[]{16777215, 11517183, 2312447};
   }

   /**
    * Builds a stationary hit area: bounds becomes spawnGrid directly and initialised is set, so
    * update never moves it or checks it against tiles.
    */
   public Unit(byte type, int[] bounds, Monster src, byte dir) {
      super.type = type;
      this.template = src;
      // Projectile-like types 5, 7, 16 to 19, 21, 23 to 25, 27 and 76 take the source's
      // projectileDamage; every other type takes attackLow.
      switch(super.type) {
      case 5:
      case 7:
      case 16:
      case 17:
      case 18:
      case 19:
      case 21:
      case 23:
      case 24:
      case 25:
      case 27:
      case 76:
         this.damage = this.template.projectileDamage;
         break;
      // Type 6 uses attackLow at difficulty 0 and projectileDamage at any other difficulty.
      case 6:
         if(GameUtil.difficulty == 0) {
            this.damage = this.template.attackLow;
         } else {
            this.damage = this.template.projectileDamage;
         }
         break;
      default:
         this.damage = this.template.attackLow;
      }

      // Copied straight from the source Monster: hitChance from maxMp, critChance from hitPoints.
      this.hitChance = this.template.maxMp;
      this.critChance = this.template.hitPoints;
      if(this.template.type == 99) {
         this.multiTarget = true;
      } else if(this.template.type == 96) {
         // In petMode 2 a type-96 source hits with the player's attackLow instead of its own; only
         // this constructor applies that override.
         if(GameUtil.petMode == 2) {
            this.damage = GameUtil.player.attackLow;
         }

         this.multiTarget = true;
      } else {
         this.multiTarget = false;
      }

      this.spawnGrid = bounds;
      this.initialised = true;
      super.direction = dir;
      this.initByType();
   }

   /**
    * Builds a moving unit: the velocity is set from speed and angle before posX/posY, and
    * initByType runs last, so per-type setup sees the final position and speed.
    */
   public Unit(int x, int y, byte type, int speed, int angle, byte dir, int acceleration, Monster src) {
      this.justSpawned = true;
      super.type = type;
      this.template = src;
      switch(super.type) {
      case 5:
      case 7:
      case 16:
      case 17:
      case 18:
      case 19:
      case 21:
      case 23:
      case 24:
      case 25:
      case 27:
      case 76:
         this.damage = this.template.projectileDamage;
         break;
      case 6:
         if(GameUtil.difficulty == 0) {
            this.damage = this.template.attackLow;
         } else {
            this.damage = this.template.projectileDamage;
         }
         break;
      default:
         this.damage = this.template.attackLow;
      }

      this.hitChance = this.template.maxMp;
      this.critChance = this.template.hitPoints;
      this.accelerationRate = acceleration;
      // Same targeting rule as the other constructor: sources of type 99 or 96 hit monsters,
      // everything else hits the player side.
      if(this.template.type != 99 && this.template.type != 96) {
         this.multiTarget = false;
      } else {
         this.multiTarget = true;
      }

      super.direction = dir;
      this.initialSpeed = speed;
      this.directionIndex = angle;
      this.setVelocity(this.initialSpeed, this.directionIndex);
      super.posX = x;
      super.posY = y;
      this.initByType();
   }

   /**
    * Sets reach, height, attackSpeed and flags for the unit type, and for types 1, 2 and 10
    * further by the source Monster's type. Some branches also load a sprite sheet, aim the shot or
    * shake the screen. Most branches return; case 40 breaks and falls out the same way.
    */
   private void initByType() {
      switch(super.type) {
      case 0:
         this.armed = true;
         this.aggressive = true;
         this.reach = 1;
         this.attackSpeed = 20;
         this.height = 5;
         this.activated = false;
         this.passive = false;
         this.knockback = false;
         return;
      case 1:
         this.kind = 1;
         // kind starts at 1 for type 1; several source types overwrite it.
         switch(this.template.type) {
         case 11:
            this.kind = 3;
            this.reach = this.template.attackReach;
            this.height = 10;
            this.attackSpeed = 25;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 12:
            this.kind = 3;
            this.reach = this.template.attackReach;
            this.height = 0;
            this.attackSpeed = 25;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 17:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 1;
            this.attackSpeed = 20;
            this.activated = false;
            this.passive = true;
            this.knockback = false;
            return;
         case 18:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 3;
            this.attackSpeed = 20;
            this.activated = false;
            this.passive = true;
            this.knockback = false;
            return;
         case 19:
         case 23:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 10;
            this.attackSpeed = 50;
            this.activated = false;
            this.passive = true;
            this.knockback = true;
            return;
         case 21:
            this.kind = 3;
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 8;
            this.attackSpeed = 20;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 92:
            this.armed = true;
            this.kind = 2;
            this.reach = this.template.attackReach;
            this.height = 1;
            this.attackSpeed = 25;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 93:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 0;
            this.attackSpeed = 25;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 99:
            // Reach, height and attack speed come from the stats of panel slot 4. When that slot
            // is empty they keep their defaults (0).
            if(GameUtil.panel.getSlot(4) != null) {
               this.reach = GameUtil.panel.getSlot(4).stats.hardAttack;
               this.height = GameUtil.panel.getSlot(4).stats.knockback;
               this.attackSpeed = GameUtil.panel.getSlot(4).stats.floatAttack;
            }

            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 1011:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 8;
            this.attackSpeed = 30;
            this.activated = false;
            this.passive = true;
            this.knockback = false;
            return;
         case 1014:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 10;
            this.attackSpeed = 30;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 1015:
            this.kind = 3;
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 10;
            this.attackSpeed = 25;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 1019:
            this.armed = true;
            this.kind = 5;
            this.reach = this.template.attackReach;
            this.height = 8;
            this.attackSpeed = 25;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 1020:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 1;
            this.attackSpeed = 20;
            this.activated = false;
            this.passive = true;
            this.knockback = false;
            return;
         default:
            this.reach = this.template.attackReach;
            this.height = this.template.hitTop;
            this.attackSpeed = 30;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         }
      case 2:
         switch(this.template.type) {
         case 18:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = -15;
            this.attackSpeed = 30;
            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         case 21:
            this.armed = true;
            this.reach = this.template.attackReach;
            this.height = 5;
            this.attackSpeed = 35;
            this.activated = false;
            this.passive = true;
            this.knockback = false;
            return;
         default:
            if(GameUtil.panel.getSlot(4) != null) {
               this.reach = GameUtil.panel.getSlot(4).stats.hardAttack;
               this.height = GameUtil.panel.getSlot(4).stats.knockback;
               this.attackSpeed = GameUtil.panel.getSlot(4).stats.floatAttack;
            }

            this.activated = false;
            this.passive = false;
            this.knockback = false;
            return;
         }
      case 3:
         this.armed = true;
         if(GameUtil.panel.getSlot(4) != null) {
            this.reach = GameUtil.panel.getSlot(4).stats.hardAttack;
         }

         // Charge power adds one attack-speed point per 128 units, e.g. chargePower 640 gives 30 +
         // 5 = 35.
         this.attackSpeed = 30 + (GameUtil.chargePower >> 7);
         this.height = 5;
         this.activated = false;
         this.passive = true;
         this.knockback = true;
         return;
      case 6:
         this.kind = 2;
         if(GameUtil.panel.getSlot(4) != null) {
            this.reach = GameUtil.panel.getSlot(4).stats.hardAttack;
            this.height = GameUtil.panel.getSlot(4).stats.knockback;
            this.attackSpeed = GameUtil.panel.getSlot(4).stats.floatAttack;
         }

         this.activated = false;
         this.passive = false;
         this.knockback = false;
         return;
      // Effect shot: stats come from the source (attackReach, hitTop, hitRight), then the source
      // type picks the sheet. The velocity is rebuilt at the end from initialSpeed and
      // directionIndex.
      case 10:
         this.hasEffect = true;
         this.reach = this.template.attackReach;
         this.height = this.template.hitTop;
         this.attackSpeed = this.template.hitRight;
         this.activated = false;
         this.passive = false;
         this.knockback = false;
         switch(this.template.type) {
         case 24:
            this.setSheet(GameUtil.effectSprites[8]);
            this.deathSpriteIndex = 8;
            break;
         case 93:
            this.armed = true;
            this.setSheet(GameUtil.effectSprites[5]);
            this.deathSpriteIndex = 4;
            // aimAt points the velocity at the player. The angle of that vector is then kept in
            // directionIndex, and updateFrame turns it into one of the rotated sprite actions.
            this.aimAt(this.initialSpeed, GameUtil.player);
            this.directionIndex = GameUtil.atan2Degrees(this.initialSpeed, true, super.velocityY, super.speed);
            this.updateFrame();
            break;
         case 1015:
            this.armed = true;
            this.setSheet(GameUtil.effectSprites[6]);
            this.deathSpriteIndex = 4;
            this.effect = 6;
            // Source type 1015 overrides the height from hitTop with 6; isBlocked and update give
            // this shot a landing and 30-tick burn behaviour.
            this.height = 6;
            break;
         default:
            break;
         }

         // Runs for every type-10 unit, so for source 93 the aimed vector is replaced by one of
         // the same angle at initialSpeed.
         this.setVelocity(this.initialSpeed, this.directionIndex);
         return;
      case 11:
         this.damage = 5;
         this.ranged = true;
         this.aggressive = true;
         this.armed = true;
         this.hasEffect = true;
         this.reach = 0;
         this.height = 0;
         this.attackSpeed = 50;
         this.activated = false;
         this.passive = true;
         this.knockback = false;
         this.setSheet(GameUtil.effectSheets[4]);
         // Type 11 hits with the box of its current animation frame rather than constructor
         // bounds; setAction then picks the animation from the facing.
         this.spawnGrid = this.getFrameBoxes(0, true, true);
         this.setAction(super.direction);
         return;
      case 12:
         this.damage = 50;
         this.aggressive = true;
         this.ranged = true;
         this.armed = true;
         this.hasEffect = true;
         this.reach = 0;
         this.height = 0;
         this.attackSpeed = 50;
         this.activated = false;
         this.passive = true;
         this.knockback = false;
         this.setSheet(GameUtil.effectSheets[5]);
         return;
      case 36:
         this.kind = 3;
         this.armed = true;
         this.aggressive = true;
         this.reach = this.template.attackReach;
         this.attackSpeed = 18;
         this.height = 0;
         this.activated = false;
         this.passive = false;
         this.knockback = false;
         return;
      case 37:
         this.kind = 1;
         this.armed = true;
         this.aggressive = true;
         this.reach = this.template.attackReach;
         this.attackSpeed = 18;
         this.height = 1;
         this.activated = false;
         this.passive = false;
         this.knockback = false;
         return;
      case 38:
         this.kind = 5;
         this.armed = true;
         this.aggressive = true;
         this.reach = this.template.attackReach;
         this.attackSpeed = 20;
         this.height = -15;
         this.activated = false;
         this.passive = false;
         this.knockback = false;
         return;
      case 39:
         this.armed = true;
         this.reach = this.template.attackReach;
         // Type 39 shakes the screen by 8 once, when it is created.
         GameUtil.queueQuake(8);
         this.attackSpeed = 40;
         this.height = 0;
         this.activated = false;
         this.passive = true;
         this.knockback = true;
         return;
      case 40:
         this.armed = true;
         this.hasEffect = true;
         this.setSheet(GameUtil.effectSprites[15]);
         this.deathSpriteIndex = 4;
         // Only its velocity is aimed here; unlike type 10 the velocity is not rebuilt afterwards,
         // so the shot keeps the aimed vector.
         this.aimAt(this.initialSpeed, GameUtil.player);
         this.reach = this.template.attackReach;
         this.height = 5;
         this.attackSpeed = 20;
         this.activated = false;
         this.passive = false;
         this.knockback = true;
         // face towards the player
         if(super.posX > GameUtil.player.posX) {
            super.direction = 2;
         } else {
            super.direction = 0;
         }

         // Mirrors the sprite to match the facing just chosen (0 or 2).
         this.setTransform(super.direction);
         this.effect = 4;
         break;
      case 44:
         this.armed = true;
         this.reach = this.template.attackReach;
         this.attackSpeed = 40;
         this.height = 5;
         this.activated = false;
         this.passive = true;
         this.knockback = false;
         return;
      case 45:
         this.armed = true;
         this.reach = this.template.attackReach;
         this.attackSpeed = 40;
         this.height = 10;
         this.activated = false;
         this.passive = true;
         this.knockback = false;
         return;
      case 46:
         GameUtil.queueQuake(6);
         this.armed = true;
         this.reach = this.template.attackReach;
         this.attackSpeed = 20;
         this.height = 10;
         this.activated = false;
         this.passive = false;
         this.knockback = false;
         return;
      case 47:
         this.armed = true;
         this.hasEffect = true;
         this.setSheet(GameUtil.effectSprites[3]);
         this.deathSpriteIndex = 4;
         this.reach = this.template.attackReach;
         this.height = 0;
         this.attackSpeed = 20;
         this.activated = false;
         this.passive = true;
         this.knockback = false;
         // Random action 0 or 1 and a random transform 0 to 7 give each type-47 unit a varied
         // look.
         this.setAction(GameUtil.randomRange(0, 1));
         this.setTransform((byte)GameUtil.randomRange(0, 7));
         return;
      default:
         break;
      }

   }

   /**
    * Splits a scalar speed into x and y parts. The table values are shifted down by 14 bits
    * (divided by 16384), so a table value of 16384 passes the full speed through, e.g. speed 640
    * at such an angle gives 640.
    */
   private void setVelocity(int speed, int angle) {
      super.speed = GameUtil.cos(angle) * speed >> 14;
      super.velocityY = GameUtil.sin(angle) * speed >> 14;
   }

   /**
    * Type 17 is not drawn while stateTicks is 100 or more, which is its launch countdown in
    * update; every other type always draws at its screen position.
    */
   public final void paint(Graphics g) {
      switch(super.type) {
      case 17:
         if(super.stateTicks < 100) {
            break;
         }

         return;
      }

      this.drawSprite(g, this.screenX(), this.screenY());
   }

   /**
    * Advances one frame and returns true when the unit went out of play and should be dropped,
    * false otherwise. The order is: death animation, bounds and tile checks, movement, type
    * behaviour, then the effect animation.
    */
   public final boolean update() {
      // Dying units only play the death sheet loaded by setState(-1); when the last frame ends
      // they move to state -2.
      if(super.state == -1) {
         if(this.advanceFrame()) {
            this.setState((byte)-2);
         }

         return false;
      } else {
         if(!this.initialised) {
            boolean inPlay;
            // Grounded units must be fully on screen to stay alive, while others may drift just
            // outside the view.
            if(this.grounded) {
               inPlay = GameUtil.isOnScreen(this);
            } else {
               inPlay = GameUtil.isActorNearScreen(this);
            }

            if(!inPlay) {
               this.setState((byte)-1);
               return true;
            }

            // A moving unit that leaves the map or hits a solid tile dies at once, except type 25,
            // which stops horizontally and keeps falling.
            if(super.state != -1 && this.isBlocked()) {
               if(super.type != 25) {
                  this.setState((byte)-1);
                  return false;
               }

               super.speed = 0;
            }
         } else {
            // Stationary types 11 and 12 are reported as out of play while off screen, but their
            // state is not changed.
            switch(super.type) {
            case 11:
            case 12:
               if(!GameUtil.isOnScreen(this)) {
                  return true;
               }
            }
         }

         // Movement applies only to moving units and never on their first frame, so a shot first
         // hits from its spawn point.
         if(!this.initialised && !this.justSpawned) {
            this.accelerate();
            this.move();
         }

         // Per-type behaviour. strikeTarget kills the unit on its first hit, engageTarget kills it
         // without dealing damage itself, and hitTargets damages every frame without dying. The
         // default case hits once with spawnGrid and ends the unit.
         switch(super.type) {
         case 7:
         case 47:
            this.strikeTarget();
            break;
         case 10:
            switch(this.template.type) {
            case 1015:
               // Burning ground from source 1015 hits only on even ticks, halving its damage rate,
               // and ends after tick 30.
               if(super.stateTicks % 2 == 0) {
                  this.hitTargets();
               }

               ++super.stateTicks;
               if(super.stateTicks > 30) {
                  this.setState((byte)-2);
               }
               break;
            default:
               this.strikeTarget();
            }
            break;
         case 11:
            this.hitTargets();
            break;
         case 12:
            // Type 12 idles for 41 ticks in action 0, then plays action 1. During action 1 it hits
            // with each frame's box and returns to action 0 once that animation ends.
            if(super.stateTicks > 40) {
               super.stateTicks = 0;
               this.setAction(1);
            }

            if(super.actionIndex == 1) {
               this.spawnGrid = this.getFrameBoxes(0, true, true);
               this.hitTargets();
               if(this.advanceFrame()) {
                  this.setAction(0);
               }
            } else {
               ++super.stateTicks;
            }
            break;
         case 13:
            // One-shot trigger: it wakes overlapping guards, then ends immediately without a death
            // animation.
            this.wakeGuards();
            this.setState((byte)-2);
            break;
         case 16:
            this.hitTargets();
            if(this.advanceFrame()) {
               int i = 0;
               // The spread starts at pixel (cameraX - 10, cameraY - 20) converted to fixed point;
               // additive operators bind before << here.
               int startX = GameUtil.cameraX + 10 - 20 << 7;
               int startY = GameUtil.cameraY - 20 << 7;

               // spread 40 follow-up projectiles across the view
               for(int spacing = (30720 + GameUtil.toFixed(20)) / 40; i < 40; ++i) {
                  // Each follow-up is a type-17 unit. 30720 fixed units is 240 pixels, so spacing
                  // divides that width plus toFixed(20) into 40 equal steps along one row.
                  GameState.spawnSummon((byte)17, this, false, new int[]{startX + spacing * i, startY});
               }

               this.setState((byte)-2);
            }
            break;
         case 17:
            // Values above 100 count down as a launch delay (the unit stays hidden, see paint). At
            // exactly 100 it resets to 0 and fires at maxSpeed. Below 100 it is in flight and
            // hitting.
            if(super.stateTicks > 100) {
               --super.stateTicks;
            } else if(super.stateTicks == 100) {
               super.stateTicks = 0;
               this.initialSpeed = this.maxSpeed;
               this.setVelocity(this.initialSpeed, this.directionIndex);
            } else {
               this.hitTargets();
               // While slower than maxSpeed the counter runs. After tick 10 the unit snaps to full
               // speed; hitTargets slows it to toFixed(3) when it hits a monster before tick 10.
               if(this.initialSpeed < this.maxSpeed) {
                  if(super.stateTicks > 10) {
                     this.initialSpeed = this.maxSpeed;
                     this.setVelocity(this.initialSpeed, this.directionIndex);
                     this.passive = true;
                  }

                  ++super.stateTicks;
               }
            }
            break;
         case 18:
            this.engageTarget();
            break;
         case 19:
            // At animation frame 7 the hit changes its height to 15, its attack speed to 20 and
            // sets passive. Hits stop from frame 17 on.
            if(super.frameIndex == 7) {
               this.height = 15;
               this.attackSpeed = 20;
               this.passive = true;
            }

            if(super.frameIndex < 17) {
               this.hitTargets();
            }

            // While the player is in state 21 the unit is pinned to the player's slot 1 position,
            // 5 pixels higher.
            if(GameUtil.player.state == 21) {
               int[] anchor = GameUtil.player.slotPosition(1, true, true);
               super.posX = anchor[0];
               super.posY = anchor[1] - GameUtil.toFixed(5);
            }

            if(this.advanceFrame()) {
               this.setState((byte)-2);
            }
            break;
         case 21:
            this.hitTargets();
            // Same slow start as type 17 once in flight: after 10 ticks it goes to maxSpeed,
            // becomes passive and takes height 10.
            if(this.initialSpeed < this.maxSpeed) {
               if(super.stateTicks > 10) {
                  this.initialSpeed = this.maxSpeed;
                  this.setVelocity(this.initialSpeed, this.directionIndex);
                  this.passive = true;
                  this.height = 10;
               }

               ++super.stateTicks;
            }
            break;
         case 23:
            this.strikeTarget();
            break;
         case 24:
            this.engageTarget();
            break;
         case 25:
            this.hitTargets();
            // Speed reaches 0 when a tile blocks it or a monster is hit; after that it lingers and
            // dies once the counter passes 50.
            if(super.speed == 0) {
               if(super.stateTicks > 50) {
                  this.setState((byte)-1);
               }

               ++super.stateTicks;
            }
            break;
         case 27:
            this.strikeTarget();
            break;
         case 40:
            this.strikeTarget();
            break;
         case 41:
            // turn around at the edges of the owner's range
            if(this.initialSpeed == this.maxSpeed && (super.posX >> 7 > this.template.patrolRange[1][1] || super.posX >> 7 < this.template.patrolRange[1][0])) {
               // Adding toFixed(5) makes initialSpeed differ from maxSpeed, so the edge check
               // above fails while they differ. 180 - angle mirrors the horizontal direction, e.g.
               // 30 becomes 150.
               this.initialSpeed += GameUtil.toFixed(5);
               this.directionIndex = 180 - this.directionIndex;
               this.setVelocity(this.initialSpeed, this.directionIndex);
               if(super.direction == 2) {
                  super.direction = 0;
               } else {
                  super.direction = 2;
               }

               this.setTransform(super.direction);
            }

            this.strikeTarget();
            break;
         case 76:
            this.hitTargets();
            break;
         default:
            // Fallback for types without their own routine: a single area hit with spawnGrid, then
            // straight to state -2.
            this.attackNearby();
            this.setState((byte)-2);
         }

         // Skipped once dying, because setState(-1) has already loaded the death sheet and the
         // branch at the top of update animates it.
         if(this.hasEffect && super.state != -1) {
            switch(super.type) {
            case 12:
            case 16:
            case 19:
               break;
            default:
               this.applyEffect(this.effect);
            }
         }

         // Reached only on a full pass; the early returns above leave justSpawned set.
         this.justSpawned = false;
         return false;
      }
   }

   /**
    * Maps directionIndex to one of 20 sprite actions of 18 degrees each, shifted by 6 degrees so
    * each action is centred. For example 90 becomes 96, which gives action 5, and -30 is
    * normalised to 330, which gives action 18.
    */
   private void updateFrame() {
      int angle = this.directionIndex + 6;
      if(angle >= 360) {
         angle %= 360;
      } else if(angle < 0) {
         angle = 360 - -angle % 360;
      }

      angle /= 18;
      this.setAction(angle);
   }

   /**
    * Area hit with spawnGrid against frame box 0 of each target. Unlike strikeTarget, every
    * overlapping target takes damage and the unit itself is not ended here.
    */
   private void attackNearby() {
      int[] box;
      if(!this.multiTarget) {
         if(GameUtil.player != null && GameUtil.player.state != -1) {
            box = GameUtil.player.getFrameBoxes(0, true, true);
            if(AnimSprite.boxesOverlap(this.spawnGrid, box)) {
               GameUtil.applyDamage(GameUtil.player, this.damage, this);
            }
         }

         if(GameUtil.pet != null && GameUtil.pet.state != -1) {
            box = GameUtil.pet.getFrameBoxes(0, true, true);
            if(AnimSprite.boxesOverlap(this.spawnGrid, box)) {
               GameUtil.applyDamage(GameUtil.pet, this.damage, this);
            }
         }
      } else {
         // The loop counts non-null slots and stops once it has seen monsterCount of them, which
         // skips the empty tail of the array.
         byte count = 0;

         for(byte i = 0; i < GameUtil.monsters.length; ++i) {
            if(GameUtil.monsters[i] != null) {
               if(GameUtil.monsters[i].state != -1) {
                  box = GameUtil.monsters[i].getFrameBoxes(0, true, true);
                  if(AnimSprite.boxesOverlap(this.spawnGrid, box)) {
                     GameUtil.applyDamage(GameUtil.monsters[i], this.damage, this);
                  }
               }

               ++count;
            }

            if(count >= GameUtil.monsterCount) {
               break;
            }
         }
      }

   }

   /**
    * For each live type-42 NPC in action 0 that overlaps spawnGrid, it switches the NPC to action
    * 1. It then kills every live type-37 monster, shaking the screen by 8 for each one.
    */
   private void wakeGuards() {
      byte count = 0;

      for(byte i = 0; i < GameUtil.npcs.length; ++i) {
         if(GameUtil.npcs[i] != null) {
            if(GameUtil.npcs[i].state != -1 && GameUtil.npcs[i].type == 42 && GameUtil.npcs[i].actionIndex == 0) {
               int[] box = GameUtil.npcs[i].getFrameBoxes(0, true, true);
               if(AnimSprite.boxesOverlap(this.spawnGrid, box)) {
                  GameUtil.npcs[i].setAction(1);
                  byte monsterIndex = 0;

                  // The inner scan stops after monsterCount non-null slots, the same way
                  // attackNearby stops.
                  for(byte j = 0; j < GameUtil.monsters.length; ++j) {
                     if(GameUtil.monsters[j] != null) {
                        if(GameUtil.monsters[j].state != -1 && GameUtil.monsters[j].type == 37) {
                           GameUtil.monsters[j].setState((byte)-1);
                           GameUtil.queueQuake(8);
                        }

                        ++monsterIndex;
                     }

                     if(monsterIndex >= GameUtil.monsterCount) {
                        break;
                     }
                  }
               }
            }

            ++count;
         }

         if(count >= GameUtil.npcCount) {
            break;
         }
      }

   }

   // vertical speed grows up to a fixed cap
   private void accelerate() {
      // Only adds while below the cap, so a negative accelerationRate keeps lowering velocityY
      // with no floor.
      if(super.velocityY < GameUtil.toFixed(23)) {
         super.velocityY += this.accelerationRate;
         if(super.velocityY > GameUtil.toFixed(23)) {
            super.velocityY = GameUtil.toFixed(23);
         }
      }

   }

   /**
    * Single-hit collision: the first target touched takes damage and the unit starts dying, so it
    * never damages more than one target.
    */
   private void strikeTarget() {
      if(!this.multiTarget) {
         if(GameUtil.player != null && GameUtil.player.state != -1 && this.collidesWith(0, GameUtil.player, 0)) {
            GameUtil.applyDamage(GameUtil.player, this.damage, this);
            this.setState((byte)-1);
            return;
         }

         if(GameUtil.pet != null && GameUtil.pet.state != -1 && this.collidesWith(0, GameUtil.pet, 0)) {
            GameUtil.applyDamage(GameUtil.pet, this.damage, this);
            this.setState((byte)-1);
            return;
         }
      } else {
         byte count = 0;

         for(byte i = 0; i < GameUtil.monsters.length; ++i) {
            if(GameUtil.monsters[i] != null) {
               // Monsters in state 7 are skipped, and ranged monsters can only be hit by type 27.
               if(GameUtil.monsters[i].state != -1 && GameUtil.monsters[i].state != 7 && (!GameUtil.isRangedMonster(GameUtil.monsters[i]) || super.type == 27) && this.collidesWith(0, GameUtil.monsters[i], 0)) {
                  GameUtil.applyDamage(GameUtil.monsters[i], this.damage, this);
                  this.setState((byte)-1);
                  return;
               }

               ++count;
            }

            if(count >= GameUtil.monsterCount) {
               break;
            }
         }
      }

   }

   /**
    * Same target search as strikeTarget but deals no damage itself. The unit only starts dying,
    * and any damage comes from setState(-1) when hasTarget is set.
    */
   private void engageTarget() {
      if(!this.multiTarget) {
         if(GameUtil.player != null && GameUtil.player.state != -1 && this.collidesWith(0, GameUtil.player, 0)) {
            this.setState((byte)-1);
            return;
         }

         if(GameUtil.pet != null && GameUtil.pet.state != -1 && this.collidesWith(0, GameUtil.pet, 0)) {
            this.setState((byte)-1);
            return;
         }
      } else {
         byte count = 0;

         for(byte i = 0; i < GameUtil.monsters.length; ++i) {
            if(GameUtil.monsters[i] != null) {
               if(GameUtil.monsters[i].state != -1 && GameUtil.monsters[i].state != 7 && !GameUtil.isRangedMonster(GameUtil.monsters[i]) && this.collidesWith(0, GameUtil.monsters[i], 0)) {
                  this.setState((byte)-1);
                  return;
               }

               ++count;
            }

            if(count >= GameUtil.monsterCount) {
               break;
            }
         }
      }

   }

   /**
    * Continuous collision: every overlapping target takes damage each call and the unit stays
    * alive, so a slow unit can hit the same target on many frames.
    */
   private void hitTargets() {
      if(!this.multiTarget) {
         if(GameUtil.player != null && GameUtil.player.state != -1 && this.collidesWith(0, GameUtil.player, 0)) {
            GameUtil.applyDamage(GameUtil.player, this.damage, this);
         }

         if(GameUtil.pet != null && GameUtil.pet.state != -1 && this.collidesWith(0, GameUtil.pet, 0)) {
            GameUtil.applyDamage(GameUtil.pet, this.damage, this);
         }
      } else {
         byte count = 0;

         for(byte i = 0; i < GameUtil.monsters.length; ++i) {
            if(GameUtil.monsters[i] != null) {
               if(GameUtil.monsters[i].state != -1 && this.collidesWith(0, GameUtil.monsters[i], 0)) {
                  // Types 17 and 21 slow to toFixed(3) on a hit during their first 10 ticks; type
                  // 25 stops horizontally.
                  switch(super.type) {
                  case 17:
                  case 21:
                     if(super.stateTicks < 10) {
                        this.initialSpeed = GameUtil.toFixed(3);
                        this.setVelocity(this.initialSpeed, this.directionIndex);
                     }
                     break;
                  case 25:
                     super.speed = 0;
                  }

                  GameUtil.applyDamage(GameUtil.monsters[i], this.damage, this);
               }

               ++count;
            }

            if(count >= GameUtil.monsterCount) {
               break;
            }
         }
      }

   }

   private void move() {
      // Adds the fixed-point velocity directly; callers run accelerate first, so the new velocityY
      // takes effect on the same frame.
      super.posX += super.speed;
      super.posY += super.velocityY;
   }

   /**
    * Stores the new state. Only -1 has side effects: an optional final area hit, action 0 and a
    * switch to the death sheet.
    */
   public final void setState(byte state) {
      super.state = state;
      switch(super.state) {
      case -1:
         if(this.hasTarget) {
            // Death uses frame box 1 as the blast area, replacing the unit's own hit box.
            this.spawnGrid = this.getFrameBoxes(1, true, true);
            this.attackNearby();
            if(super.type == 24) {
               GameUtil.queueQuake(8);
            }
         }

         this.setAction(0);
         this.setSheet(GameUtil.effectSheets[this.deathSpriteIndex]);
         // Types 18 and 7 keep their facing on the death sheet; other types do not reapply the
         // transform here.
         if(super.type == 18 || super.type == 7) {
            this.setTransform(super.direction);
            return;
         }
      default:
      }
   }

   // sets the velocity to move at the given speed towards the target
   private void aimAt(int speed, AnimSprite target) {
      // The differences are shifted down 3 bits so their squares stay smaller in an int. Example:
      // a target 30 px right and 40 px down gives dx 480, dy 640 and distance 800, so speed 800
      // yields x 480 and y 640. A zero distance stops the unit instead of dividing by zero.
      int dx = target.posX - super.posX >> 3;
      int dy = target.posY - super.posY >> 3;
      int distanceSquared = dx * dx + dy * dy;
      int distance = GameUtil.isqrt(distanceSquared);
      if(distance == 0) {
         super.speed = 0;
         super.velocityY = 0;
      } else {
         super.speed = (short)(speed * dx / distance);
         super.velocityY = (short)(speed * dy / distance);
      }
   }

   // true when the unit left the map or hit a solid tile
   private boolean isBlocked() {
      // Converts fixed point to pixels (>> 7), then to 24-pixel tiles; e.g. posX 6400 is pixel 50,
      // which is column 2.
      int row = (super.posY >> 7) / 24;
      int column = (super.posX >> 7) / 24;
      if(column > GameUtil.tileMap[0].length - 1) {
         return true;
      } else if(column < 0) {
         return true;
      } else if(row > GameUtil.tileMap.length - 1) {
         return true;
      } else {
         // Above the map the unit is blocked only when it cannot fall back (accelerationRate <=
         // 0); otherwise row 0 is tested in its place.
         if(row < 0) {
            row = 0;
            if(this.accelerationRate <= 0) {
               return true;
            }
         }

         // Tiles above 32, other than 38 and 40, are solid; passable units ignore tiles but still
         // die outside the map.
         if(!this.passable && GameUtil.tileMap[row][column] > 32 && GameUtil.tileMap[row][column] != 38 && GameUtil.tileMap[row][column] != 40) {
            // A source-1015 effect lands instead of dying. It stops, loses gravity and is lifted
            // by its depth into the tile plus 6, so it stays alive for the burn counted in update.
            if(super.type == 10 && this.template.type == 1015) {
               super.speed = 0;
               super.velocityY = 0;
               this.accelerationRate = 0;
               int offset = (super.posY >> 7) % 24 + 1;
               super.posY -= GameUtil.toFixed(offset + 6);
               return false;
            } else {
               return true;
            }
         } else {
            return false;
         }
      }
   }

   // plays the unit's own animation; after the last frame it goes on from loopFrame
   private void applyEffect(int loopFrame) {
      // The loop frame is used only if it is within the sheet's frame count; otherwise the loop
      // restarts at frame 0.
      this.nextFrameWrap(loopFrame < this.getFrameCount() ? loopFrame : 0);
   }
}
