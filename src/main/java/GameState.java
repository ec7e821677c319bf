/**
 * Runs one frame of behaviour for monsters, the player, the partner, rail platforms and Dialog
 * triggers, as static routines that read and write shared globals in GameUtil and the static
 * fields declared here. Most routines switch on a state number, either monster.state or one of the
 * class-wide phase fields moveState, patrolState and eventState. They advance the animation with
 * nextFrame or advanceFrame, and change state when an animation ends, a countdown in attackTimers
 * runs out or a given frame number is reached. Positions are raw units shifted right by 7 to get
 * pixels and divided by 24 to get tiles of GameUtil.tileMap, which the movement helpers test
 * before moving. Attacks are timed to frame numbers and end in castSkill, castSkillAt or spawnAt,
 * which call GameUtil.launchEffect or GameUtil.spawnProjectile. The phase fields and scriptVars
 * are static, so every monster that runs the same routine shares one progress value.
 */
public final class GameState {
   /**
    * Set while a zone's cutscene runs, so no other zone fires; ScriptRunner.finish clears it.
    */
   public static boolean zoneScriptRunning = false;
   /**
    * Used by updateEventSequence for several jobs. It holds a pixel target x in phases 0, 1 and 6,
    * a retarget counter in phases 2 and 5, the body's x offset from the player in phase 3, and the
    * sub-step number in phase 4. Phase 1 leaves it at 40 and phase 4 leaves it at 20, so the next
    * phase retargets on its first frame.
    */
   public static int eventProgress = 0;
   /**
    * eventX and eventY are the pixel chase target for eventState 2 and 5. They persist between
    * frames, so the random jitter added outside the arena builds up frame after frame.
    */
   public static int eventX = 0;
   public static int eventY = 0;
   /**
    * Phase of updateMoveState. It also picks the attackTimers row whose [2] reload value and [3]
    * countdown time that phase.
    */
   public static byte moveState = 0;
   /**
    * rangeFar and rangeNear are the values moveTowardsDelta passes to randomInt as the pace for
    * types 90 and 91. updateEventSequence sets rangeFar to 6, 1, 2 and 5 in different phases.
    */
   public static byte rangeFar = 0;
   public static byte rangeNear = 0;
   /**
    * Phase of updatePatrol. It also picks the attackTimers row for the phase's countdown, or for
    * the target point while flying.
    */
   public static byte patrolState = 0;
   /**
    * Phase of updateEventSequence, and also its attackTimers row. While it is 4, applyHandDamage
    * lowers the target's shield instead of its hp.
    */
   public static byte eventState = 0;
   /**
    * Frames spent in the current patrol flight. It is also the pace moveTowardsDelta uses for type
    * 93, and the fall speed in patrol phase 8.
    */
   public static byte patrolTimer = 0;
   /**
    * Scratch array for player states 21 and 23, which both null it when their animation ends.
    * moveTowardsDelta reads index 4 directly as the pace for type 99, so it must hold at least
    * five entries whenever a type-99 monster moves through it.
    */
   public static int[] scriptVars;
   /**
    * One-shot flag in updateEventSequence. Phases 0, 1 and 3 treat true as "target already
    * chosen", while phase 6 reads it the other way round, so its meaning depends on which phase
    * last wrote it.
    */
   public static boolean eventStarted = false;
   public static boolean dirty = false;
   public static Object lockedTarget = null;

   /**
    * Advances the hit, slide, landing and pacing states. A monster that is blocked or has weaponId
    * 0 goes through the first switch, where only states 1, 13 and 50 have their own handling and
    * every other state runs the recovery default. All other monsters go through the second switch.
    * updatePlayer and updateCombat hand states 4 to 8 here, updateCombat also hands state 13, and
    * updatePartner sends any unlisted petMode-2 state.
    */
   public static void updateBehavior(Monster monster) {
      // Every path through this first switch ends in a return, so a blocked or weaponless monster
      // never reaches the second switch in the same frame.
      if(monster.blocked || monster.weaponId == 0) {
         switch(monster.state) {
         case 1:
            // A negative recoveryTimer keeps state 1 animating. Otherwise nothing happens to the
            // monster here this frame.
            if(monster.recoveryTimer < 0) {
               monster.nextFrame();
               return;
            }
            break;
         case 13:
            applyFriction(monster);
            if(monster.advanceFrame()) {
               // When the state-13 animation finishes, two type-15 monsters appear 10 pixels to
               // either side of this one's pixel position, passed the byte values 2 and 0. This
               // monster then removes itself with state -2.
               GameUtil.spawnMonster((monster.posX >> 7) - 10, monster.posY >> 7, (short)15, (byte)2, false, true, 1);
               GameUtil.spawnMonster((monster.posX >> 7) + 10, monster.posY >> 7, (short)15, (byte)0, false, true, 1);
               monster.setState((byte)-2);
               return;
            }
            break;
         case 50: {
            // moveRight starts at 1 when this monster stands right of activeActor, so by default
            // it heads for rightEdge, away from the actor. Reaching either edge overrides that
            // choice.
            int moveRight = 0;
            int leftEdge = GameUtil.randomInt(36);
            int rightEdge = GameUtil.randomInt(GameUtil.mapPixelWidth - 12);
            if(monster.posX > GameUtil.activeActor.posX) {
               moveRight = 1;
            }

            // Reaching an edge starts a 35-frame forced run the other way. At leftEdge, stateTicks
            // becomes 35, and the test below then counts it to 34, 33 and so on, holding moveRight
            // at 1 until it reaches 0. rightEdge works the same way with -35 counting up.
            if(monster.posX <= leftEdge) {
               moveRight = 1;
               monster.stateTicks = 35;
            }

            if(monster.posX >= rightEdge) {
               moveRight = 0;
               monster.stateTicks = -35;
            }

            if(monster.stateTicks > 0) {
               moveRight = 1;
               --monster.stateTicks;
            }

            if(monster.stateTicks < 0) {
               moveRight = 0;
               ++monster.stateTicks;
            }

            // moveHorizontal makes facing 2 the -x direction. So a facing-2 monster turns before
            // heading for rightEdge, and a facing-0 monster turns before heading for leftEdge.
            // setTransform is then given the new facing.
            if(moveRight != 0) {
               if(monster.facing == 2) {
                  monster.turnAround();
                  monster.setTransform(monster.facing);
               }

               moveTowards(rightEdge, monster.posY, monster);
            } else {
               if(monster.facing == 0) {
                  monster.turnAround();
                  monster.setTransform(monster.facing);
               }

               moveTowards(leftEdge, monster.posY, monster);
            }

            monster.nextFrame();
            return;
         }
         default:
            applyFriction(monster);
            // Only type 30 does this. While its posY is smaller than activeActor's, it drifts by
            // randomInt(1) toward it every frame.
            if(monster.type == 30 && monster.posY < GameUtil.activeActor.posY) {
               monster.posY += GameUtil.randomInt(1);
            }

            // Once isReady reports false, leftover moveBudget is dropped so applyFriction stops
            // pushing, and homeX records where the recovery ended. Types 23 and 19 then return to
            // the pacing state 50, and every other type goes to state 1.
            if(monster.isReady()) {
               monster.nextFrame();
               return;
            }

            if(monster.moveBudget != 0) {
               monster.moveBudget = 0;
            }

            if(monster.type != 23 && monster.type != 19) {
               monster.homeX = monster.posX;
               monster.setState((byte)1);
               break;
            }

            monster.homeX = monster.posX;
            monster.setState((byte)50);
            return;
         }

         return;
      }

      switch(monster.state) {
      case 1:
         if(monster.recoveryTimer < 0) {
            monster.nextFrame();
            return;
         }
         break;
      // State 4 advances the animation and counts actionTimer down every frame. While the timer
      // lasts, the monster moves by the step derived from 23 - wanderRange: toward -x when
      // moveBudget is negative, toward +x otherwise, and only if canMoveBy accepts the whole step.
      // At 0, an airborne monster goes to state 8 and a grounded one to state 5.
      case 4: {
         monster.nextFrame();
         if(monster.actionTimer <= 0) {
            if(monster.airborne) {
               monster.setState((byte)8);
               return;
            }

            monster.setState((byte)5);
            return;
         }

         --monster.actionTimer;
         int step = GameUtil.randomInt(23 - monster.wanderRange);
         if(monster.moveBudget < 0) {
            if(monster.canMoveBy(-step)) {
               monster.posX -= step;
               return;
            }
            break;
         }

         if(monster.canMoveBy(step)) {
            monster.posX += step;
         }
         break;
      }
      // State 5 slides under applyFriction until the feet leave tile 35. Type 96 skips this whole
      // block, including the animation step.
      case 5:
         applyFriction(monster);
         if(monster.type != 96) {
            // The +23 rounds up to the tile under the feet: feet at pixel 48 give row 2, at 49 row
            // 3. Vertical extent uses halfHeight, horizontal extent halfWidth.
            int row = ((monster.posY >> 7) + monster.halfHeight + 23) / 24;
            int col = (monster.posX >> 7) / 24;
            int leftCol = ((monster.posX >> 7) - monster.halfWidth) / 24;
            int rightCol = ((monster.posX >> 7) + monster.halfWidth) / 24;
            // tile 35 below the feet keeps the monster sliding
            if(GameUtil.tileMap[row][col] != 35 && (monster.facing != 2 || GameUtil.tileMap[row][rightCol] != 35) && (monster.facing != 0 || GameUtil.tileMap[row][leftCol] != 35)) {
               // With no tile 35 found in the checked columns, isReady decides what happens. While
               // it is true, the hit animation keeps running. Once it is false, moveBudget and
               // pushY are cleared, so no leftover push carries into the next state.
               if(monster.isReady()) {
                  monster.nextFrame();
                  break;
               }

               if(monster.moveBudget != 0) {
                  monster.moveBudget = 0;
               }

               if(monster.pushY != 0) {
                  monster.pushY = 0;
               }

               // Type 1010 goes to state 13 with frameIndex set to 12 after setState. That is
               // already past the frameIndex > 11 test, so the pacing branch of state 13 in the
               // second switch applies at once.
               if(monster.type == 1010) {
                  monster.homeX = monster.posX;
                  monster.setState((byte)13);
                  monster.frameIndex = 12;
                  break;
               }

               monster.homeX = monster.posX;
               monster.setState((byte)1);
               return;
            }

            // While still on tile 35, the monster keeps moving by randomInt(12) >> 7 through
            // moveHorizontal, in its facing direction.
            moveHorizontal(GameUtil.randomInt(12) >> 7, monster);
            monster.nextFrame();
         }
         break;
      // State 6 only applies friction and animates. Nothing in this method moves the monster out
      // of it.
      case 6:
         applyFriction(monster);
         monster.nextFrame();
         return;
      case 7:
         // For the first 8 ticks, frames 0 and 1 play with friction. Frame 2 is then held until
         // phase passes triggerLimit. The rest of the animation then plays out and returns to idle
         // with phase reset to 0.
         if(monster.phase < 8) {
            applyFriction(monster);
            monster.setAction(0, 1);
         } else if(monster.phase > monster.triggerLimit) {
            if(monster.advanceFrame()) {
               if(monster.moveBudget != 0) {
                  monster.moveBudget = 0;
               }

               if(monster.pushY != 0) {
                  monster.pushY = 0;
               }

               monster.setState((byte)1);
               monster.phase = 0;
               monster.homeX = monster.posX;
               if(monster.moveBudget != 0) {
                  monster.moveBudget = 0;
               }
            }
         } else {
            monster.setAction(2, 2);
         }

         ++monster.phase;
         return;
      // State 8 applies friction until isReady turns false. Then homeX is recorded and the monster
      // moves to state 3.
      case 8:
         applyFriction(monster);
         if(monster.isReady()) {
            monster.nextFrame();
            return;
         }

         monster.homeX = monster.posX;
         monster.setState((byte)3);
         return;
      // State 13 paces using the same edge rules and 35-frame runs as state 50 above. It steps
      // with walkForward, though, so the direction comes from facing after any turn. At frames up
      // to 11 it only animates.
      case 13:
         if(monster.frameIndex > 11) {
            int moveRight = 0;
            int leftEdge = GameUtil.randomInt(36);
            int rightEdge = GameUtil.randomInt(GameUtil.mapPixelWidth - 12);
            if(monster.posX > GameUtil.activeActor.posX) {
               moveRight = 1;
            }

            if(monster.posX <= leftEdge) {
               moveRight = 1;
               monster.stateTicks = 35;
            }

            if(monster.posX >= rightEdge) {
               moveRight = 0;
               monster.stateTicks = -35;
            }

            if(monster.stateTicks > 0) {
               moveRight = 1;
               --monster.stateTicks;
            }

            if(monster.stateTicks < 0) {
               moveRight = 0;
               ++monster.stateTicks;
            }

            if(moveRight != 0) {
               if(monster.facing == 2) {
                  monster.turnAround();
                  monster.setTransform(monster.facing);
               }

               monster.walkForward();
            } else {
               if(monster.facing == 0) {
                  monster.turnAround();
                  monster.setTransform(monster.facing);
               }

               monster.walkForward();
            }
         }

         monster.nextFrameWrap(12);
         // The monster is removed as soon as isPanelOnScreen(monster, 0) fails.
         if(!GameUtil.isPanelOnScreen(monster, 0)) {
            monster.setState((byte)-2);
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Sets triggered, atPortal and stageInfo while the player overlaps. Leaving clears only
    * triggered, so atPortal stays set. The animation advances even without a player.
    */
   public static boolean updateGate(Dialog trigger) {
      // With no player, or a player in state -1, triggered keeps its last value.
      if(GameUtil.player != null && GameUtil.player.state != -1) {
         if(AnimSprite.boxesOverlap(trigger.getFrameBoxes(0, true, true), GameUtil.player.getFrameBoxes(0, true, true))) {
            trigger.triggered = true;
            GameUtil.atPortal = true;
            GameUtil.stageInfo = trigger;
         } else {
            trigger.triggered = false;
         }
      }

      trigger.nextFrame();
      // The return value is false on every path.
      return false;
   }

   public static void updatePusher(Monster monster) {
      // stateTicks cycles from 1 to 8. It rises each frame and wraps from 9 back to 1, so the push
      // grows one step per frame (7, 8, then 1, 2) and starts over.
      ++monster.stateTicks;
      if(monster.stateTicks > 8) {
         monster.stateTicks = 1;
      }

      // The player is not pushed in states 20 to 23, or when absent. The pet is only tested inside
      // this check, so it is not pushed in those cases either.
      if(GameUtil.player != null && GameUtil.player.state != -1 && GameUtil.player.state != 21 && GameUtil.player.state != 23 && GameUtil.player.state != 22 && GameUtil.player.state != 20) {
         // Hit box 1 of the pusher's current frame is the push area. Both targets are tested
         // against their own box 0 and moved toward -x by moveX.
         int[] pushBoxes = monster.getFrameBoxes(1, true, true);
         if(AnimSprite.boxesOverlap(pushBoxes, GameUtil.player.getFrameBoxes(0, true, true))) {
            moveX(-monster.stateTicks, GameUtil.player);
         }

         if(GameUtil.pet != null && AnimSprite.boxesOverlap(pushBoxes, GameUtil.pet.getFrameBoxes(0, true, true))) {
            moveX(-monster.stateTicks, GameUtil.pet);
         }
      }

      monster.nextFrame();
   }

   public static void updateRailPlatform(Monster monster) {
      // Carrying starts only on overlap while the player is in state 3 and tryCatchUp has placed
      // it on the platform. The player's velocityY is then cleared and it enters state 29, where
      // updatePlayer only animates and updateTerrainMove sets its position. carried stays true
      // while the boxes overlap and clears on the first frame they don't.
      if(GameUtil.player != null && GameUtil.player.state != -1) {
         if(AnimSprite.boxesOverlap(monster.getFrameBoxes(0, true, true), GameUtil.player.getFrameBoxes(0, true, true))) {
            if(!monster.carried && GameUtil.player.state == 3 && tryCatchUp(monster)) {
               monster.carried = true;
               GameUtil.player.velocityY = 0;
               GameUtil.player.setState((byte)29);
            }
         } else {
            monster.carried = false;
         }
      }

      // Runs every frame, with or without a player.
      updateTerrainMove(monster);
   }

   /**
    * Catches the player only when its next posY, less its halfHeight offset, is past the platform's
    * posY. The player is then placed at that same offset, which updateTerrainMove keeps while
    * carrying, so the ride starts without a jump.
    */
   private static boolean tryCatchUp(Monster monster) {
      if(GameUtil.player.posY + GameUtil.player.velocityY - GameUtil.randomInt(GameUtil.player.halfHeight) > monster.posY) {
         GameUtil.player.posY = monster.posY + GameUtil.randomInt(GameUtil.player.halfHeight);
         return true;
      }

      return false;
   }

   /**
    * Moves along one axis by amount without any tile test. Rail movement relies on the rail tiles
    * themselves to set its limits.
    */
   private static void nudgeAxis(int amount, Monster monster, boolean vertical) {
      if(vertical) {
         monster.posY += amount;
         return;
      }

      monster.posX += amount;
   }

   /**
    * Moves a platform along rail tiles (31). waitCounter holds the direction: 0 stopped, 1 is +x,
    * 2 is +y, 3 is -x, 4 is -y. A stopped platform first snaps onto an adjacent rail and records
    * that spot as its start, then waits there until it carries someone. After that it follows the
    * rail, turning at tile centres where the rail bends and stopping where it ends.
    */
   private static void updateTerrainMove(Monster monster) {
      int col = (monster.posX >> 7) / 24;
      int row = (monster.posY >> 7) / 24;
      int railUp = 0;
      int railRight = 0;
      int railDown = 0;
      int railLeft = 0;
      // The neighbour tests read row - 1, row + 1, col - 1 and col + 1 without a bounds check. The
      // platform's tile must therefore not lie on the outer edge of tileMap.
      if(GameUtil.tileMap[row - 1][col] == 31) {
         railUp = 1;
      }

      if(GameUtil.tileMap[row][col + 1] == 31) {
         railRight = 1;
      }

      if(GameUtil.tileMap[row + 1][col] == 31) {
         railDown = 1;
      }

      if(GameUtil.tileMap[row][col - 1] == 31) {
         railLeft = 1;
      }

      // When stopped and off a rail tile, the platform snaps by randomInt(24) toward the first
      // rail found in the order up, right, down, left. It stores the new x in pathCosts[0][0] or
      // the new y in pathCosts[1][0] as its start point; only the changed axis is written.
      if(monster.waitCounter == 0) {
         if(GameUtil.tileMap[row][col] != 31) {
            int snap = GameUtil.randomInt(24);
            if(railUp != 0) {
               nudgeAxis(-snap, monster, true);
               monster.pathCosts[1][0] = monster.posY;
            } else if(railRight != 0) {
               nudgeAxis(snap, monster, false);
               monster.pathCosts[0][0] = monster.posX;
            } else if(railDown != 0) {
               nudgeAxis(snap, monster, true);
               monster.pathCosts[1][0] = monster.posY;
            } else if(railLeft != 0) {
               nudgeAxis(-snap, monster, false);
               monster.pathCosts[0][0] = monster.posX;
            }
         } else {
            // startCol and startRow are rebuilt from the stored start coordinates. For a rail
            // platform, pathCosts holds a position, whereas probeHorizontal and probeVertical read
            // pathCosts as a reach. Away from the start tile, a stopped platform sets off at once
            // along the first adjacent rail in the same up, right, down, left order, with or
            // without a rider. So at the end of a line it heads back the way it came.
            int startCol = (monster.pathCosts[0][0] >> 7) / 24;
            int startRow = (monster.pathCosts[1][0] >> 7) / 24;
            // at the starting tile the platform only sets off while carrying someone
            if(col == startCol && row == startRow) {
               if(monster.carried) {
                  if(railUp != 0) {
                     monster.waitCounter = 4;
                  } else if(railRight != 0) {
                     monster.waitCounter = 1;
                  } else if(railDown != 0) {
                     monster.waitCounter = 2;
                  } else if(railLeft != 0) {
                     monster.waitCounter = 3;
                  }
               }
            } else if(railUp != 0) {
               monster.waitCounter = 4;
            } else if(railRight != 0) {
               monster.waitCounter = 1;
            } else if(railDown != 0) {
               monster.waitCounter = 2;
            } else if(railLeft != 0) {
               monster.waitCounter = 3;
            }
         }
      } else {
         // While moving, speed rises by randomInt(1) each frame and is clamped at randomInt(23).
         // The animation only advances while the platform moves.
         if(monster.speed < GameUtil.randomInt(23)) {
            monster.speed += GameUtil.randomInt(1);
            if(monster.speed > GameUtil.randomInt(23)) {
               monster.speed = GameUtil.randomInt(23);
            }
         }

         monster.nextFrame();
      }

      // Each direction keeps moving while the tile ahead is rail. Otherwise it looks for a side
      // rail (up then down for +x and -x, left then right for +y and -y). It keeps moving until
      // tryTurnAtEdge reports the tile centre crossed, then takes the new direction with speed 0.
      // With no rail ahead or to the side, the same centre check stops it with waitCounter 0.
      switch(monster.waitCounter) {
      case 1:
         if(railRight != 0) {
            nudgeAxis(monster.speed, monster, false);
            break;
         }

         if(railUp != 0) {
            if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
               monster.waitCounter = 4;
               monster.speed = 0;
               break;
            }

            nudgeAxis(monster.speed, monster, false);
            break;
         }

         if(railDown != 0) {
            if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
               monster.waitCounter = 2;
               monster.speed = 0;
               break;
            }

            nudgeAxis(monster.speed, monster, false);
            break;
         }

         if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
            monster.waitCounter = 0;
            monster.speed = 0;
            break;
         }

         nudgeAxis(monster.speed, monster, false);
         break;
      case 2:
         if(railDown != 0) {
            nudgeAxis(monster.speed, monster, true);
            break;
         }

         if(railLeft != 0) {
            if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
               monster.waitCounter = 3;
               monster.speed = 0;
               break;
            }

            nudgeAxis(monster.speed, monster, true);
            break;
         }

         if(railRight != 0) {
            if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
               monster.waitCounter = 1;
               monster.speed = 0;
               break;
            }

            nudgeAxis(monster.speed, monster, true);
            break;
         }

         if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
            monster.waitCounter = 0;
            monster.speed = 0;
            break;
         }

         nudgeAxis(monster.speed, monster, true);
         break;
      case 3:
         if(railLeft != 0) {
            nudgeAxis(-monster.speed, monster, false);
            break;
         }

         if(railUp != 0) {
            if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
               monster.waitCounter = 4;
               monster.speed = 0;
               break;
            }

            nudgeAxis(-monster.speed, monster, false);
            break;
         }

         if(railDown != 0) {
            if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
               monster.waitCounter = 2;
               monster.speed = 0;
               break;
            }

            nudgeAxis(-monster.speed, monster, false);
            break;
         }

         if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
            monster.waitCounter = 0;
            monster.speed = 0;
            break;
         }

         nudgeAxis(-monster.speed, monster, false);
         break;
      // Going -y, the platform simply continues while railUp is set. Only the railUp == 0 branch
      // holds the turn and stop checks, and the nudge after that block serves both cases.
      case 4:
         if(railUp == 0) {
            if(railLeft != 0) {
               if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
                  monster.waitCounter = 3;
                  monster.speed = 0;
                  break;
               }

               nudgeAxis(-monster.speed, monster, true);
               break;
            }

            if(railRight != 0) {
               if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
                  monster.waitCounter = 1;
                  monster.speed = 0;
                  break;
               }

               nudgeAxis(-monster.speed, monster, true);
               break;
            }

            if(tryTurnAtEdge(monster.waitCounter, monster, row, col)) {
               monster.waitCounter = 0;
               monster.speed = 0;
               break;
            }
         }

         nudgeAxis(-monster.speed, monster, true);
         break;
      default:
         break;
      }

      // A rider in state 29 is placed each frame on the platform's x, at randomInt(halfHeight)
      // below its posY. This is the same offset tryCatchUp used, so the ride continues without a
      // jump.
      if(monster.carried && GameUtil.activeActor.state == 29) {
         GameUtil.activeActor.posX = monster.posX;
         GameUtil.activeActor.posY = monster.posY + GameUtil.randomInt(GameUtil.activeActor.halfHeight);
      }
   }

   /**
    * direction uses the waitCounter codes. next is the pixel the step would reach, and center is
    * the middle pixel of the current tile. If the step would pass the centre, the position is set
    * to randomInt(center) instead and true is returned. Example: col 3 gives center 84; moving +x
    * with (posX + speed) >> 7 equal to 85, the platform is set to randomInt(84). Unknown
    * directions return false.
    */
   private static boolean tryTurnAtEdge(int direction, Monster monster, int row, int col) {
      boolean turned = false;
      switch(direction) {
      case 1: {
         // + binds before >>, so the sum of position and speed is shifted, not speed alone.
         int next = monster.posX + monster.speed >> 7;
         int center = 24 * col + 12;
         if(next > center) {
            monster.posX = GameUtil.randomInt(center);
            turned = true;
         }
         break;
      }
      case 2: {
         int next = monster.posY + monster.speed >> 7;
         int center = 24 * row + 12;
         if(next > center) {
            monster.posY = GameUtil.randomInt(center);
            turned = true;
         }
         break;
      }
      case 3: {
         int next = monster.posX - monster.speed >> 7;
         int center = 24 * col + 12;
         if(next < center) {
            monster.posX = GameUtil.randomInt(center);
            turned = true;
         }
         break;
      }
      case 4: {
         int next = monster.posY - monster.speed >> 7;
         int center = 24 * row + 12;
         if(next < center) {
            monster.posY = GameUtil.randomInt(center);
            turned = true;
         }
         break;
      }
      default:
         break;
      }

      return turned;
   }

   /**
    * An action code of 8 works without a player: it sets dialogName to actions[1] as decimal text,
    * raises pendingDialog, removes the trigger and returns true. Other codes act on overlap. Codes
    * 0, 1 and 3 press the shared switch by setting pressedSwitch[0] to 1 and pressedSwitch[1] to
    * the code. Code 4 sets openPanel. Only the code-8 path returns true.
    */
   public static boolean updateSwitch(Dialog trigger) {
      boolean warped = false;
      if(trigger.actions[0] == 8) {
         GameUtil.dialogName = new StringBuffer().append(trigger.actions[1]).append("").toString();
         GameUtil.pendingDialog = true;
         trigger.setState((byte)-2);
         warped = true;
      } else if(GameUtil.player != null) {
         // Nothing is pressed while inputLock is nonzero.
         if(GameUtil.player.state != -1 && GameUtil.inputLock == 0) {
            if(AnimSprite.boxesOverlap(trigger.getFrameBoxes(0, true, true), GameUtil.player.getFrameBoxes(0, true, true))) {
               switch(trigger.actions[0]) {
               case 0:
               case 1:
               case 3:
                  trigger.triggered = true;
                  GameUtil.pressedSwitch[0] = 1;
                  GameUtil.pressedSwitch[1] = (byte)trigger.actions[0];
                  break;
               case 4:
                  // The pad opens the teleport page once a visit: triggered holds while the player
                  // stays on it, and is cleared below once the player has stepped off.
                  GameUtil.openPanel = !trigger.triggered;
                  trigger.triggered = true;
                  break;
               default:
                  break;
               }
            } else {
               trigger.triggered = false;
               if(GameUtil.pressedSwitch[0] == 1) {
                  // release the switch only when no other switch object is still pressed
                  byte seen = 0;
                  int stillPressed = 0;
                  for(byte i = 0; i < GameUtil.npcs.length; ++i) {
                     if(GameUtil.npcs[i] != null) {
                        if(GameUtil.npcs[i].type == 8 && GameUtil.npcs[i].triggered) {
                           stillPressed = 1;
                        }

                        ++seen;
                     }

                     // The scan stops after npcCount non-null entries. pressedSwitch[0] is
                     // cleared only when that count is reached and no type-8 trigger is still
                     // marked triggered.
                     if(seen >= GameUtil.npcCount) {
                        if(stillPressed == 0) {
                           GameUtil.pressedSwitch[0] = 0;
                        }
                        break;
                     }
                  }
               }
            }
         }

         // The animation advances whenever a player exists, even while inputLock holds.
         trigger.nextFrame();
      }

      return warped;
   }

   /**
    * Always returns false; talking is signalled through atNpc and talkTarget.
    */
   public static boolean updateTalk(Dialog trigger) {
      if(GameUtil.player != null && GameUtil.player.state != -1) {
         if(AnimSprite.boxesOverlap(trigger.getFrameBoxes(0, true, true), GameUtil.player.getFrameBoxes(0, true, true))) {
            trigger.triggered = true;
            GameUtil.atNpc = true;
            GameUtil.talkTarget = trigger;
         } else {
            trigger.triggered = false;
         }
      }

      return false;
   }

   /**
    * On the first overlap (triggered false), every entry of chestDrops[world] is rolled, and each
    * success spawns a type-50 npc carrying that item id. triggered then stays set, so the rolls
    * happen only once. Drops are laid out three to a line around a point 8 pixels below the chest.
    */
   public static void updateChest(Dialog trigger) {
      if(GameUtil.player != null && GameUtil.player.state != -1 && AnimSprite.boxesOverlap(trigger.getFrameBoxes(0, true, true), GameUtil.player.getFrameBoxes(0, true, true))) {
         if(!trigger.triggered) {
            int baseX = trigger.posX >> 7;
            int baseY = (trigger.posY >> 7) + 8;
            int column = 0;
            int line = 0;
            // each drop entry holds an item id and its chance out of 10000
            for(int i = 0; i < GameUtil.chestDrops[GameUtil.world].length; ++i) {
               if(GameUtil.randomRange(0, 9999) < GameUtil.chestDrops[GameUtil.world][i][1]) {
                  int dropX;
                  if(column % 2 == 0) {
                     dropX = baseX + column * 12 + 6;
                  } else {
                     dropX = baseX - column * 12 - 6;
                  }

                  int dropY;
                  if(line % 2 == 1) {
                     dropY = baseY - line * 12 - 6;
                  } else {
                     dropY = baseY + line * 12 + 6;
                  }

                  // The item id is cast to short before it is stored in the new npc, so ids must
                  // fit in 16 bits.
                  GameUtil.addNpc(dropX, dropY, (short)50, new int[]{(short)GameUtil.chestDrops[GameUtil.world][i][0]});
                  if(++column > 2) {
                     column = 0;
                     ++line;
                  }
               }
            }
         }

         trigger.triggered = true;
         // The open action target + 2 is set once. When it finishes, the chest removes itself.
         if(trigger.actionIndex == trigger.target) {
            trigger.setAction(trigger.target + 2);
         }
      }

      // Outside the open action, the chest just keeps animating.
      if(trigger.actionIndex == trigger.target + 2) {
         if(trigger.advanceFrame()) {
            trigger.setState((byte)-2);
            return;
         }
      } else {
         trigger.nextFrame();
      }
   }

   /**
    * The first overlap tries bag.add. On success, the item is marked triggered and registered with
    * taskData. While the bag refuses it, stateTicks cycles through 1 to 15 and a floating text
    * appears whenever it is 1, so the message repeats every 15 frames while the player stands on
    * the item.
    */
   public static void updateItemPickup(Dialog trigger) {
      if(GameUtil.player != null && GameUtil.player.state != -1 && AnimSprite.boxesOverlap(trigger.getFrameBoxes(0, true, true), GameUtil.player.getFrameBoxes(0, true, true)) && !trigger.triggered) {
         if(GameUtil.panel.bag.add(new Item2(trigger.actions[0]))) {
            trigger.triggered = true;
            GameUtil.panel.taskData.addTask(trigger.actions[0]);
         } else {
            if(trigger.stateTicks == 1) {
               GameUtil.spawnFloatingText((byte)4, 0, 0, 0, "\u80cc\u5305\u5df2\u6ee1");
            }

            if(trigger.stateTicks > 14) {
               trigger.stateTicks = 0;
            }

            ++trigger.stateTicks;
         }
      }

      // A collected item flies to a fixed point offset by cameraX and cameraY, announces itself and
      // is removed on arrival.
      if(trigger.triggered && moveTowardsItem(18 + GameUtil.cameraX, 300 + GameUtil.cameraY, trigger)) {
         GameUtil.spawnFloatingText((byte)6, 0, 0, 0, new StringBuffer().append("\u83b7\u5f97 ").append(GameUtil.itemName((short)trigger.actions[0])).toString());
         trigger.setState((byte)-2);
      }

      // bob up and down
      if(GameUtil.frameCount % 6 > 2) {
         trigger.posY += GameUtil.randomInt(1);
         return;
      }

      trigger.posY -= GameUtil.randomInt(1);
   }

   /**
    * Fires once: the first overlap sets zoneScriptRunning, starts the cutscene and hands trigger.events to
    * the scene. It is skipped during a cutscene or while events[0][2] is positive.
    */
   public static void updateScriptZone(Dialog trigger) {
      if(GameUtil.running) {
         return;
      }

      if(trigger.groups[0][2] > 0) {
         return;
      }

      if(zoneScriptRunning) {
         return;
      }

      if(GameUtil.player != null && GameUtil.player.state != -1) {
         int[] zone;
         // Without actions, the four values given to boxesOverlap are trigger.posX, randomInt(24),
         // randomInt(48) and randomInt(mapPixelHeight). With actions, actions[0] and actions[1]
         // count 24-pixel tiles: for actions {3, 2} the values are posX, posY - randomInt(24),
         // randomInt(72) and randomInt(48).
         if(trigger.actions == null) {
            zone = new int[]{trigger.posX, GameUtil.randomInt(24), GameUtil.randomInt(48), GameUtil.randomInt(GameUtil.mapPixelHeight)};
         } else {
            zone = new int[]{trigger.posX, trigger.posY - GameUtil.randomInt(24 * (trigger.actions[1] - 1)), GameUtil.randomInt(24 * trigger.actions[0]), GameUtil.randomInt(24 * trigger.actions[1])};
         }

         if(AnimSprite.boxesOverlap(zone, GameUtil.player.getFrameBoxes(0, true, true))) {
            // Both flags are raised together. Either one on its own keeps every zone from firing
            // until it is cleared.
            zoneScriptRunning = true;
            GameUtil.running = true;
            GameUtil.scriptRunner.script = trigger.groups;
         }
      }
   }

   /**
    * Same zone shape as updateScriptZone, and params must be set. On overlap it removes the first
    * type-52 trigger, with an effect 24 above it, and then removes itself. With no type-52 trigger
    * the zone stays.
    */
   public static void updateBreakZone(Dialog trigger) {
      // The zone is built straight from actions[0] and actions[1], which are read without a null
      // check.
      if(GameUtil.player != null && GameUtil.player.state != -1 && AnimSprite.boxesOverlap(new int[]{trigger.posX, trigger.posY - GameUtil.randomInt(24 * (trigger.actions[1] - 1)), GameUtil.randomInt(24 * trigger.actions[0]), GameUtil.randomInt(24 * trigger.actions[1])}, GameUtil.player.getFrameBoxes(0, true, true))) {
         byte seen = 0;
         for(byte i = 0; i < GameUtil.npcs.length; ++i) {
            if(GameUtil.npcs[i] != null) {
               if(GameUtil.npcs[i].type == 52) {
                  GameUtil.spawnMonster(GameUtil.npcs[i].posX >> 7, (GameUtil.npcs[i].posY >> 7) - 24, (short)39, (byte)2, false, true, 1);
                  GameUtil.npcs[i].setState((byte)-2);
                  trigger.setState((byte)-2);
                  return;
               }

               ++seen;
            }

            // The scan stops after npcCount non-null entries.
            if(seen >= GameUtil.npcCount) {
               return;
            }
         }
      }
   }

   /**
    * Scans down the column from y's row for the first tile above 31 and returns its top in screen
    * coordinates (minus cameraY). Slopes 33 and 34 add slopeOffset. Returns 0 when nothing is
    * found before mapHeight, the same value as ground at screen y 0.
    */
   public static int findGroundY(int x, int y, Monster monster) {
      int col = (x >> 7) / 24;
      // Example: y at pixel 60 starts the scan at row 2. If row 4 holds the first tile above 31 in
      // column col, the result is 96 - cameraY, plus slopeOffset for tiles 33 and 34. Tiles of 31
      // and below are passed over.
      for(int row = (y >> 7) / 24; row < GameUtil.mapHeight; ++row) {
         if(GameUtil.tileMap[row][col] > 31) {
            int groundY;
            if(GameUtil.tileMap[row][col] == 34) {
               groundY = 24 * row - GameUtil.cameraY + monster.slopeOffset(1);
            } else if(GameUtil.tileMap[row][col] == 33) {
               groundY = 24 * row - GameUtil.cameraY + monster.slopeOffset(0);
            } else {
               groundY = 24 * row - GameUtil.cameraY;
            }

            return groundY;
         }
      }

      return 0;
   }

   /**
    * petMode 0 throws the player up at frame 9 with defaultWeapon << 2 and again at frame 15 with
    * jumpPower. It then hands the camera back and removes itself when the animation ends.
    */
   public static void updatePartner(Monster monster) {
      // petMode 1 only plays state 1 and the state-9 attack, casting skill 13 at frame 7. petMode
      // 2 plays states 9, 11 and 12 with skills 14, 42 and 43 at frames 6, 3 and 4. It does
      // nothing in states 0, 2 and 3, and hands every other state to updateBehavior. The label
      // lets the inner switch leave both switches.
      partner:
      switch(GameUtil.petMode) {
      case 0:
         // GameUtil.player is used here without a null check.
         if(monster.frameIndex == 9) {
            GameUtil.player.velocityY = -(GameUtil.defaultWeapon << 2);
            GameUtil.player.setState((byte)2);
         }

         if(monster.frameIndex == 15) {
            GameUtil.player.velocityY = -GameUtil.randomInt(monster.jumpPower);
            GameUtil.player.setState((byte)2);
            // At frame 15 control passes to the player: stageStarted is raised and activeActor
            // becomes the player, which the pacing code and updateTerrainMove then read.
            GameScreen3.stageStarted = true;
            GameUtil.activeActor = GameUtil.player;
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)-2);
            return;
         }
         break;
      case 1:
         switch(monster.state) {
         case 1:
            monster.nextFrame();
            break partner;
         case 9:
            if(monster.frameIndex == 7) {
               castSkill((byte)13, monster, true);
            }

            if(monster.advanceFrame()) {
               monster.setState((byte)1);
            }
            break;
         default:
            break;
         }

         return;
      case 2:
         switch(monster.state) {
         case 0:
         case 2:
         case 3:
            return;
         case 1:
            // In petMode 2, state 1 restricts frames to 0 through 11 with setAction(0, 11) and
            // calls nextFrame only when frameIndex is already past 11.
            if(monster.frameIndex > 11) {
               monster.nextFrame();
               return;
            }

            monster.setAction(0, 11);
            return;
         case 9:
            if(monster.frameIndex == 6) {
               castSkill((byte)14, monster, true);
            }

            if(monster.advanceFrame()) {
               monster.setState((byte)1);
               return;
            }
            break;
         case 11:
            if(monster.frameIndex == 3) {
               castSkill((byte)42, monster, true);
            }

            if(monster.advanceFrame()) {
               monster.setState((byte)1);
               return;
            }
            break;
         case 12:
            if(monster.frameIndex == 4) {
               castSkill((byte)43, monster, true);
            }

            if(monster.advanceFrame()) {
               monster.setState((byte)1);
               return;
            }
            break;
         default:
            updateBehavior(monster);
            break;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Runs one frame of the player's current state. Attack states time their casts and steps to
    * frame numbers, and return to state 1 when the animation ends or a tick limit passes. States 4
    * to 8 are the shared hit states in updateBehavior. A state with no case here does nothing.
    */
   public static void updatePlayer(Monster monster) {
      // holdLimit is how many ticks states 9 and 11 last: 25 by default, or the reloadFrames of
      // whatever sits in panel slot 4.
      int holdLimit = 25;
      switch(monster.state) {
      case 0:
         return;
      case 1:
         monster.nextFrame();
         return;
      case 2:
         monster.nextFrame();
         // States 2 and 3 only animate. A blocked or weaponless player drops straight back to
         // state 1.
         if(!monster.blocked && monster.weaponId != 0) {
            break;
         }

         monster.setState((byte)1);
         return;
      case 3:
         monster.nextFrame();
         if(!monster.blocked && monster.weaponId != 0) {
            break;
         }

         monster.setState((byte)1);
         return;
      case 4:
         updateBehavior(monster);
         return;
      case 5:
         updateBehavior(monster);
         return;
      case 6:
         updateBehavior(monster);
         return;
      case 7:
         updateBehavior(monster);
         return;
      case 8:
         updateBehavior(monster);
         return;
      case 9:
         // Frames 0 to 4 cast skill 0 on every frame, and frame 4 also casts skill 1. Type 99
         // steps 4 forward on each frame before frame 4. The state ends when stateTicks passes
         // holdLimit: starting from 0 with the default 25, that happens on the 26th frame.
         if(monster.frameIndex < 5) {
            castSkill((byte)0, monster, true);
         }

         if(monster.type == 99 && monster.frameIndex < 4) {
            moveHorizontal(4, monster);
         }

         if(monster.frameIndex == 4) {
            castSkill((byte)1, monster, true);
         }

         ++monster.stateTicks;
         monster.nextFrameWrap(7);
         if(GameUtil.panel.getSlot(4) != null) {
            holdLimit = GameUtil.panel.getSlot(4).stats.reloadFrames;
         }

         if(monster.stateTicks > holdLimit) {
            monster.stateTicks = 0;
            monster.setState((byte)1);
            return;
         }
         break;
      case 10:
         // Skill 6 fires on every frame after frame 3. When the animation ends, a negative
         // velocityY sends the player to state 2; anything else sends it to state 3.
         if(monster.frameIndex > 3) {
            castSkill((byte)6, monster, true);
         }

         if(monster.advanceFrame()) {
            if(monster.velocityY < 0) {
               monster.setState((byte)2);
               return;
            }

            monster.setState((byte)3);
            return;
         }
         break;
      case 11:
         // State 11 is state 9 without the skill-0 frames, and type 99 steps 5 instead of 4.
         if(monster.type == 99 && monster.frameIndex < 4) {
            moveHorizontal(5, monster);
         }

         if(monster.frameIndex == 4) {
            castSkill((byte)1, monster, true);
         }

         ++monster.stateTicks;
         monster.nextFrameWrap(7);
         if(GameUtil.panel.getSlot(4) != null) {
            holdLimit = GameUtil.panel.getSlot(4).stats.reloadFrames;
         }

         if(monster.stateTicks > holdLimit) {
            monster.stateTicks = 0;
            monster.setState((byte)1);
            return;
         }
         break;
      case 17: {
         int step = monster.speed >> 7;
         // dashParams[0] falls by dashParams[2] a frame. Once it plus the step is 5 or less, the
         // sweep ends in state 43 with [0] reloaded from [1] and [3] from [4]. With [0] 20, [2] 4
         // and step 0, the moves are 20, 16, 12, 8 and 4.
         moveHorizontal(step + GameUtil.dashParams[0], monster);
         if(GameUtil.dashParams[0] + step > 5) {
            monster.nextFrame();
            GameUtil.dashParams[0] -= GameUtil.dashParams[2];
            return;
         }

         // The trail that dashParams[3] shows: afterimages of the player's sheet, starting where
         // the dash ends (nothing else creates orbitSprites).
         for(int i = 0; i < GameUtil.orbitSprites.length; ++i) {
            GameUtil.orbitSprites[i] = new AnimSprite();
            GameUtil.orbitSprites[i].setSheet(monster.data);
            GameUtil.orbitSprites[i].setAction(monster.actionIndex);
         }

         snapshotState(GameUtil.orbitAnchor, monster);
         monster.setState((byte)43);
         GameUtil.dashParams[3] = GameUtil.dashParams[4];
         GameUtil.sweepDone = false;
         GameUtil.dashParams[0] = GameUtil.dashParams[1];
         return;
      }
      case 18:
         if(monster.advanceFrame()) {
            // When the animation ends, the player leaves with velocityY set to
            // -randomInt(jumpPower) and enters state 2.
            monster.velocityY = -GameUtil.randomInt(monster.jumpPower);
            monster.setState((byte)2);
            return;
         }
         break;
      case 20:
         ++monster.stateTicks;
         // timings[summonRow] holds the cast frame in [0] and the action range in [1] and [2].
         // Skill 16 fires on the cast frame with speed and angle 0. The state ends once stateTicks
         // passes 40.
         if(monster.frameIndex == monster.timings[monster.summonRow][0]) {
            castSkillAt((byte)16, monster, 1);
         }

         monster.setAction(monster.timings[monster.summonRow][1], monster.timings[monster.summonRow][2]);
         if(monster.stateTicks > 40) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 21:
         if(monster.frameIndex == 0) {
            // scriptVars becomes {passes, 30} whenever frame 0 is shown. Row barrageRow of timings
            // holds: [0] the frame for skill 18, [1] the frame for skill 19 (after which
            // frameIndex jumps 10 ahead), and [2] and [3] the range that repeats.
            scriptVars = new int[]{0, 30};
         }

         if(monster.frameIndex == monster.timings[monster.barrageRow][0]) {
            castSkillAt((byte)18, monster, 1);
         }

         if(monster.frameIndex == monster.timings[monster.barrageRow][1]) {
            castSkillAt((byte)19, monster, 1);
            monster.frameIndex += 10;
         }

         // Frames 31 to 40 move the player against its facing by 41 - frameIndex: 10 at frame 31,
         // falling to 1 at frame 40.
         if(monster.frameIndex > 30 && monster.frameIndex < 41) {
            moveHorizontal(-(41 - monster.frameIndex), monster);
         }

         // Inside the range, setAction keeps the frames repeating until scriptVars[0] exceeds
         // scriptVars[1]. Then frameIndex is set one past the range so the rest of the animation
         // plays. Each time the frame equals [3], one pass is counted.
         if(monster.frameIndex >= monster.timings[monster.barrageRow][2] && monster.frameIndex <= monster.timings[monster.barrageRow][3]) {
            // loop the barrage frames until the repeat count runs out
            if(scriptVars[0] > scriptVars[1]) {
               monster.frameIndex = monster.timings[monster.barrageRow][3] + 1;
            } else {
               monster.setAction(monster.timings[monster.barrageRow][2], monster.timings[monster.barrageRow][3]);
            }

            if(monster.frameIndex == monster.timings[monster.barrageRow][3]) {
               ++scriptVars[0];
               return;
            }
            break;
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            scriptVars = null;
            return;
         }
         break;
      case 23:
         if(monster.frameIndex == 0) {
            // scriptVars: next target, jumps done, jump limit, start facing, start x, start y
            scriptVars = new int[]{0, 0, 10, monster.facing, monster.posX, monster.posY};
            GameUtil.resetSpawns();
         }

         // In row warpRow of timings, [1], [3] and [4] are the three warp-out frames and [2] is
         // the return frame. On each warp-out frame, the facing is set from nextRandom() parity
         // and skill 8 fires. Five frames later (and at frame 4), the player lands on the next
         // target.
         if(monster.frameIndex == monster.timings[monster.warpRow][1] || monster.frameIndex == monster.timings[monster.warpRow][3] || monster.frameIndex == monster.timings[monster.warpRow][4]) {
            if(GameUtil.nextRandom() % 2 == 0) {
               monster.facing = 2;
            } else {
               monster.facing = 0;
            }

            monster.setTransform(monster.facing);
            castSkill((byte)8, monster, true);
         }

         if(monster.frameIndex == monster.timings[monster.warpRow][1] + 5 || monster.frameIndex == monster.timings[monster.warpRow][3] + 5 || monster.frameIndex == monster.timings[monster.warpRow][4] + 5 || monster.frameIndex == 4) {
            if(scriptVars[1] < scriptVars[2] && GameUtil.monsterOrder != null) {
               // The roll picks which warp-out frame follows the landing: below 33, below 66, or
               // the rest. frameIndex is set one before that frame.
               int roll = GameUtil.randomRange(0, 99);
               byte landFrame;
               if(roll < 33) {
                  landFrame = monster.timings[monster.warpRow][1];
               } else if(roll < 66) {
                  landFrame = monster.timings[monster.warpRow][3];
               } else {
                  landFrame = monster.timings[monster.warpRow][4];
               }

               // monsterOrder lists monster indices in visiting order, and scriptVars[0] walks
               // through it, wrapping to 0. An empty slot triggers resetSpawns and a restart at
               // index 0. If monsterOrder is null after that, the player returns to its start
               // instead.
               if(GameUtil.monsters[GameUtil.monsterOrder[scriptVars[0]]] == null) {
                  GameUtil.resetSpawns();
                  scriptVars[0] = 0;
                  if(GameUtil.monsterOrder == null) {
                     monster.posX = scriptVars[4];
                     monster.posY = scriptVars[5];
                     monster.facing = (byte)scriptVars[3];
                     monster.setTransform(monster.facing);
                     monster.frameIndex = monster.timings[monster.warpRow][2] - 1;
                     GameScreen3.centerCamera(GameUtil.player);
                  } else {
                     monster.frameIndex = landFrame - 1;
                     monster.posX = GameUtil.monsters[GameUtil.monsterOrder[scriptVars[0]]].posX;
                     monster.posY = GameUtil.monsters[GameUtil.monsterOrder[scriptVars[0]]].posY;
                     ++scriptVars[1];
                     ++scriptVars[0];
                     if(scriptVars[0] >= GameUtil.monsterOrder.length) {
                        scriptVars[0] = 0;
                     }
                  }
               } else {
                  monster.frameIndex = landFrame - 1;
                  monster.posX = GameUtil.monsters[GameUtil.monsterOrder[scriptVars[0]]].posX;
                  monster.posY = GameUtil.monsters[GameUtil.monsterOrder[scriptVars[0]]].posY;
                  ++scriptVars[1];
                  ++scriptVars[0];
                  if(scriptVars[0] >= GameUtil.monsterOrder.length) {
                     scriptVars[0] = 0;
                  }
               }
            } else {
               // After scriptVars[2] jumps (10), or with no monsterOrder, the player goes back to
               // the saved position and facing. The frame is set one before [2], the camera is
               // recentred, and its reference point is taken from activeActor.
               monster.posX = scriptVars[4];
               monster.posY = scriptVars[5];
               monster.facing = (byte)scriptVars[3];
               monster.setTransform(monster.facing);
               monster.frameIndex = monster.timings[monster.warpRow][2] - 1;
               GameScreen3.centerCamera(GameUtil.player);
               GameScreen3.cameraRefX = GameUtil.activeActor.posX;
               GameScreen3.cameraRefY = GameUtil.activeActor.posY;
            }
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            scriptVars = null;
            return;
         }
         break;
      case 25:
         if(monster.advanceFrame()) {
            // State 25 clears activeSlot to -1 when its animation ends.
            GameUtil.activeSlot = -1;
            monster.setState((byte)1);
            return;
         }
         break;
      case 26:
         monster.nextFrame();
         return;
      case 28: {
         // Looks for ladder tile 39 in the column beside the player on its facing side: col - 1
         // for facing 2, col + 1 otherwise. The side is read from GameUtil.player.facing. For
         // facing 2 the rows run from the row of posY down to bottomRow; for the other facing they
         // start at the top row. With no tile 39 found, the player drops to state 3.
         int bottomRow = ((monster.posY >> 7) + monster.halfHeight) / 24;
         int ladderFound = 0;
         if(GameUtil.player.facing == 2) {
            int col = (monster.posX >> 7) / 24 - 1;
            for(int row = (monster.posY >> 7) / 24; row <= bottomRow; ++row) {
               if(GameUtil.tileMap[row][col] == 39) {
                  ladderFound = 1;
               }
            }
         } else {
            int col = (monster.posX >> 7) / 24 + 1;
            for(int row = ((monster.posY >> 7) - monster.halfHeight) / 24; row <= bottomRow; ++row) {
               if(GameUtil.tileMap[row][col] == 39) {
                  ladderFound = 1;
               }
            }
         }

         monster.nextFrame();
         if(ladderFound == 0) {
            monster.setState((byte)3);
            return;
         }
         break;
      }
      case 29:
         // Riding a rail platform: only the animation runs here, and updateTerrainMove places the
         // player.
         monster.nextFrameWrap(5);
         return;
      case 30:
         // States 30, 32, 33 and 34 fire skills 21, 23, 24 and 25 at frame 4, and each cast uses
         // up one activeSlot. A value of 2 becomes 1, and 1 becomes 0 and is then set to -1.
         if(monster.frameIndex == 4) {
            castSkillAt((byte)21, monster, 1);
            --GameUtil.activeSlot;
            if(GameUtil.activeSlot <= 0) {
               GameUtil.activeSlot = -1;
            }
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 31:
         if(monster.frameIndex == 5) {
            castSkill((byte)22, monster, true);
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 32:
         if(monster.frameIndex == 4) {
            castSkillAt((byte)23, monster, 1);
            --GameUtil.activeSlot;
            if(GameUtil.activeSlot <= 0) {
               GameUtil.activeSlot = -1;
            }
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 33:
         if(monster.frameIndex == 4) {
            castSkillAt((byte)24, monster, 1);
            --GameUtil.activeSlot;
            if(GameUtil.activeSlot <= 0) {
               GameUtil.activeSlot = -1;
            }
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 34:
         if(monster.frameIndex == 4) {
            castSkillAt((byte)25, monster, 1);
            --GameUtil.activeSlot;
            if(GameUtil.activeSlot <= 0) {
               GameUtil.activeSlot = -1;
            }
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 35:
         // Frames 5 to 9 loop while skill 26 fires on every frame. Once stateTicks passes 18, the
         // frame jumps to 10 and the rest of the animation plays out.
         if(monster.frameIndex > 4 && monster.frameIndex < 10) {
            ++monster.stateTicks;
            monster.setAction(5, 9);
            castSkill((byte)26, monster, true);
            if(monster.stateTicks > 18) {
               monster.frameIndex = 10;
               monster.stateTicks = 0;
               return;
            }
            break;
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 36:
         // At frame 4, skill 27 fires and the player steps 2 against its facing. Frame 5 adds one
         // more step of 1.
         if(monster.frameIndex == 4) {
            castSkillAt((byte)27, monster, 1);
            moveHorizontal(-2, monster);
            --GameUtil.activeSlot;
            if(GameUtil.activeSlot <= 0) {
               GameUtil.activeSlot = -1;
            }
         }

         if(monster.frameIndex > 4 && monster.frameIndex < 6) {
            moveHorizontal(-1, monster);
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 37:
         // State 37 applies friction and animates until stateTicks passes 10.
         monster.nextFrame();
         applyFriction(monster);
         ++monster.stateTicks;
         if(monster.stateTicks > 10) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 38:
         // Frames 3 and 7 fire skill 28 with a step of 5. Every frame after 10 steps 2. Frames 15
         // and 18 also fire skill 29 and step a further 8, so those two frames move 10 in total.
         if(monster.frameIndex == 3) {
            castSkill((byte)28, monster, true);
            moveHorizontal(5, monster);
         }

         if(monster.frameIndex == 7) {
            castSkill((byte)28, monster, true);
            moveHorizontal(5, monster);
         }

         if(monster.frameIndex > 10) {
            moveHorizontal(2, monster);
         }

         if(monster.frameIndex == 15) {
            castSkill((byte)29, monster, true);
            moveHorizontal(8, monster);
         }

         if(monster.frameIndex == 18) {
            castSkill((byte)29, monster, true);
            moveHorizontal(8, monster);
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 39:
         // Skill 30 fires at frame 7. The player steps 8 on each frame before frame 11 and 2
         // after.
         if(monster.frameIndex == 7) {
            castSkill((byte)30, monster, true);
         }

         if(monster.frameIndex < 11) {
            moveHorizontal(8, monster);
         } else {
            moveHorizontal(2, monster);
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 40:
         // At frame 6, the player steps 10 and fires skill 31. Frames 7 to 9 step 2 each.
         if(monster.frameIndex == 6) {
            moveHorizontal(10, monster);
            castSkill((byte)31, monster, true);
         }

         if(monster.frameIndex > 6 && monster.frameIndex < 10) {
            moveHorizontal(2, monster);
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 41:
         if(monster.frameIndex == 15) {
            castSkill((byte)32, monster, true);
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      case 42: {
         // State 42 waits 3 ticks. While hitCount exceeds hitLimit, resetFlag is raised and a
         // quake of 8 is queued, stretching the wait to 8 ticks. resetFlag is cleared on exit.
         if(GameUtil.hitCount > GameUtil.hitLimit) {
            monster.resetFlag = true;
            GameUtil.queueQuake(8);
         }

         int waitTicks = 3;
         if(monster.resetFlag) {
            waitTicks = 8;
         }

         ++monster.stateTicks;
         if(monster.stateTicks > waitTicks) {
            monster.setState((byte)1);
            monster.resetFlag = false;
            return;
         }
         break;
      }
      case 43:
         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }

         // State 43, entered at the end of dash state 17, steps 3 each frame until the animation
         // ends. The final frame does not step.
         moveHorizontal(3, monster);
         return;
      case 45:
         if(monster.advanceFrame()) {
            monster.setState((byte)1);
         }
         break;
      case 46:
         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Times each monster type's state-9 attack to frame numbers, stepping with moveHorizontal and
    * casting with castSkill. It acts only in state 9 and changes state only for types 19 and 23.
    * Ending the attack is otherwise left to the caller.
    */
   public static void updateAttackFrames(Monster monster) {
      if(monster.state != -1) {
         switch(monster.state) {
         case 9:
            switch(monster.type) {
            case 10:
               if(monster.frameIndex == 2) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 11:
               if(monster.frameIndex > 1 && monster.frameIndex < 5) {
                  moveHorizontal(3, monster);
               }

               if(monster.frameIndex == 5) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 12:
               if(monster.frameIndex > 1 && monster.frameIndex < 3) {
                  moveHorizontal(5, monster);
               }

               // Type 12 casts on every third frame from 3 to 21, seven hits in all.
               if(monster.frameIndex == 3) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex == 6) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex == 9) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex == 12) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex == 15) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex == 18) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex == 21) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 15:
               if(monster.frameIndex > 1 && monster.frameIndex < 4) {
                  moveHorizontal(4, monster);
               }

               if(monster.frameIndex == 4) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 17:
               // Type 17 queues a quake and casts on every frame from 6 to 13.
               if(monster.frameIndex > 5 && monster.frameIndex < 14) {
                  GameUtil.queueQuake(6);
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 19:
            case 23:
               // Types 19 and 23 cast once when the animation ends, then enter state -1.
               if(monster.advanceFrame()) {
                  castSkill((byte)1, monster, true);
                  monster.setState((byte)-1);
                  return;
               }
               break;
            case 21:
               // Type 21 steps 8 on frames 17 to 24 and casts on the even ones: 18, 20, 22 and 24.
               // Frames after 25 step 10, and frame 26 also casts skill 2. Frame 25 itself does
               // neither.
               if(monster.frameIndex > 16 && monster.frameIndex < 25) {
                  moveHorizontal(8, monster);
               }

               if(monster.frameIndex > 16 && monster.frameIndex < 25 && monster.frameIndex % 2 == 0) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex > 25) {
                  moveHorizontal(10, monster);
               }

               if(monster.frameIndex == 26) {
                  castSkill((byte)2, monster, true);
                  return;
               }
               break;
            case 24:
               if(monster.frameIndex == 4) {
                  // Types 24, 27, 33 and 1015 fire projectiles (useBoxes false), first applying
                  // any pendingMove[0] step. Type 24 fires at frame 4, types 27 and 33 at frames 3
                  // and 8, and type 1015 at frame 5.
                  if(monster.pendingMove[0] != 0) {
                     moveHorizontal(monster.pendingMove[0], monster);
                  }

                  castSkill((byte)10, monster, false);
                  return;
               }
               break;
            case 27:
            case 33:
               if(monster.frameIndex == 3) {
                  if(monster.pendingMove[0] != 0) {
                     moveHorizontal(monster.pendingMove[0], monster);
                  }

                  castSkill((byte)10, monster, false);
               }

               if(monster.frameIndex == 8) {
                  if(monster.pendingMove[0] != 0) {
                     moveHorizontal(monster.pendingMove[0], monster);
                  }

                  castSkill((byte)10, monster, false);
               }
               break;
            case 92:
               if(monster.frameIndex > 3 && monster.frameIndex < 7) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 1011:
               if(monster.frameIndex > 4 && monster.frameIndex < 9) {
                  moveHorizontal(10, monster);
               }

               if(monster.frameIndex == 9) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 1013:
               if(monster.frameIndex == 4) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 1014:
               if(monster.frameIndex > 16 && monster.frameIndex < 24) {
                  moveHorizontal(8, monster);
               }

               if(monster.frameIndex == 20) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex == 23) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 1015:
               if(monster.frameIndex == 5) {
                  if(monster.pendingMove[0] != 0) {
                     moveHorizontal(monster.pendingMove[0], monster);
                  }

                  castSkill((byte)10, monster, false);
                  return;
               }
               break;
            case 1019:
               // Type 1019 steps 5 and casts on every frame from 2 to 22. Frames 23 to 27 step
               // back by frameIndex - 17, from 6 up to 10.
               if(monster.frameIndex > 1 && monster.frameIndex < 23) {
                  moveHorizontal(5, monster);
               }

               if(monster.frameIndex > 22 && monster.frameIndex < 28) {
                  moveHorizontal(-(monster.frameIndex - 17), monster);
               }

               if(monster.frameIndex > 1 && monster.frameIndex < 23) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            case 1021:
               if(monster.frameIndex == 7) {
                  castSkill((byte)1, monster, true);
                  return;
               }
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
      }
   }

   // [0]: target within horizontal reach, [1]: facing the target
   private static boolean[] probeHorizontal(Monster monster) {
      // dx is this monster's x minus the target's x. A positive dx puts the target on the -x side,
      // the side facing 2 looks toward, so dx of 0 counts as facing only for facing 2.
      // pathCosts[0][0] is compared in raw position units, not pixels.
      boolean[] result = new boolean[]{false, false};
      int dx = monster.posX - GameUtil.player.posX;
      // In petMode 2 the second target replaces the player only when strictly nearer; a tie
      // keeps the player.
      if(GameUtil.pet != null && GameUtil.petMode == 2 && Actor.distanceTo(monster.posX, monster.posY, GameUtil.pet) < Actor.distanceTo(monster.posX, monster.posY, GameUtil.player)) {
         dx = monster.posX - GameUtil.pet.posX;
      }

      if(GameUtil.absValue(dx) <= monster.pathCosts[0][0]) {
         result[0] = true;
      }

      if(dx >= 0 && monster.facing == 2 || dx < 0 && monster.facing == 0) {
         result[1] = true;
      }

      return result;
   }

   /**
    * Same target choice as probeHorizontal, compared against pathCosts[1][0].
    */
   private static boolean probeVertical(Monster monster) {
      boolean inRange = false;
      int dy = monster.posY - GameUtil.player.posY;
      if(GameUtil.pet != null && GameUtil.petMode == 2 && Actor.distanceTo(monster.posX, monster.posY, GameUtil.pet) < Actor.distanceTo(monster.posX, monster.posY, GameUtil.player)) {
         dy = monster.posY - GameUtil.pet.posY;
      }

      if(GameUtil.absValue(dy) <= monster.pathCosts[1][0]) {
         inRange = true;
      }

      return inRange;
   }

   /**
    * Any monster that canReach enters combatMode 1 with cooldown 4, except types 34, 1012 and
    * 21, which always run updateCombat.
    */
   public static void updateChase(Monster monster) {
      if(GameUtil.canReach(monster) && monster.type != 34 && monster.type != 1012 && monster.type != 21) {
         monster.combatMode = 1;
         monster.cooldown = 4;
         return;
      }

      updateCombat(monster);
   }

   /**
    * When canReach holds, the monster switches to combatMode 1 with cooldown 4 and randomDelayB is
    * refilled from idleLimit. Otherwise it stays in state 1 through setStateQuiet for randomDelayB
    * frames. It then calls setState(1), records homeX and drops combatMode to 0. Example: with
    * idleLimit 30 and a full delay, 30 quiet frames pass and the reset comes on the 31st.
    */
   public static void updateWait(Monster monster) {
      if(GameUtil.canReach(monster)) {
         monster.randomDelayB = monster.idleLimit;
         monster.combatMode = 1;
         monster.cooldown = 4;
      } else if(monster.randomDelayB > 0) {
         monster.setStateQuiet((byte)1);
         --monster.randomDelayB;
      } else {
         monster.setState((byte)1);
         monster.randomDelayB = monster.idleLimit;
         monster.homeX = monster.posX;
         monster.combatMode = 0;
      }

      monster.nextFrame();
   }

   public static void updateRetreat(Monster monster) {
      // Inside a flame area the monster fights through updateCombat. Elsewhere it is set to
      // combatMode 2 and state 1 every frame.
      if(GameUtil.isInFlameArea(monster)) {
         updateCombat(monster);
         return;
      }

      monster.combatMode = 2;
      monster.setState((byte)1);
   }

   /**
    * jumpPower recovers by 1 a frame up to baseLeapSpeed. Tile 33 at or above the feet turns the
    * monster to facing 2, tile 34 to facing 0.
    */
   public static void updateSlopeSlide(Monster monster) {
      if(monster.jumpPower < monster.baseLeapSpeed) {
         ++monster.jumpPower;
      }

      int rightSlope = 0;
      int leftSlope = 0;
      switch(monster.state) {
      // State 0 slides and casts skill 1 every frame. Standing on tile 39 with tile 30 above, it
      // brakes by attackTimers[2][0] until speed is no longer positive, then quietly enters state
      // 1. Elsewhere it moves by speed >> 7. It speeds up by attackTimers[0][0] toward
      // randomInt(23) when facing 2 on tile 33 or facing 0 on tile 34. Otherwise it slows by
      // attackTimers[1][0] and stops in state 1 at 0.
      case 0: {
         castSkill((byte)1, monster, true);
         int row = ((monster.posY >> 7) + monster.halfHeight + 23) / 24;
         int above = row - 1;
         int col = (monster.posX >> 7) / 24;
         if(GameUtil.tileMap[above][col] == 30 && GameUtil.tileMap[row][col] == 39) {
            if(monster.speed > 0) {
               monster.speed -= monster.attackTimers[2][0];
               moveHorizontal(monster.speed >> 7, monster);
               break;
            }

            monster.speed = 0;
            monster.setStateQuiet((byte)1);
            break;
         }

         moveHorizontal(monster.speed >> 7, monster);
         if(GameUtil.tileMap[above][col] != 33 && GameUtil.tileMap[row][col] != 33) {
            if(GameUtil.tileMap[above][col] == 34 || GameUtil.tileMap[row][col] == 34) {
               leftSlope = 1;
            }
         } else {
            rightSlope = 1;
         }

         // speed up while sliding down a slope, slow down otherwise
         if(monster.facing == 2 && rightSlope != 0 || monster.facing == 0 && leftSlope != 0) {
            if(monster.speed < GameUtil.randomInt(23)) {
               monster.speed += monster.attackTimers[0][0];
               if(monster.speed > GameUtil.randomInt(23)) {
                  monster.speed = GameUtil.randomInt(23);
               }
            }
            break;
         }

         if(monster.speed > 0) {
            monster.speed -= monster.attackTimers[1][0];
            if(monster.speed < 0) {
               monster.speed = 0;
            }
            break;
         }

         monster.speed = 0;
         monster.setStateQuiet((byte)1);
         break;
      }
      // State 1 waits. Off slopes with speed 0, nothing happens. A slope tile, or leftover speed,
      // sets facing (2 on tile 33, otherwise 0) and starts state 0 quietly. Leftover speed on flat
      // ground therefore gives facing 0.
      case 1: {
         int row = ((monster.posY >> 7) + monster.halfHeight + 23) / 24;
         int above = row - 1;
         int col = (monster.posX >> 7) / 24;
         if(GameUtil.tileMap[above][col] != 33 && GameUtil.tileMap[row][col] != 33) {
            if(GameUtil.tileMap[above][col] == 34 || GameUtil.tileMap[row][col] == 34) {
               leftSlope = 1;
            }
         } else {
            rightSlope = 1;
         }

         if(rightSlope == 0 && leftSlope == 0 && monster.speed == 0) {
            return;
         }

         if(rightSlope != 0) {
            monster.facing = 2;
         } else {
            monster.facing = 0;
         }

         monster.setStateQuiet((byte)0);
         return;
      }
      // States 2 and 3 keep casting and drifting by speed >> 7, re-facing whenever a slope tile is
      // found. With speed 0 they return before the animation step.
      case 2:
      case 3: {
         castSkill((byte)1, monster, true);
         int row = ((monster.posY >> 7) + monster.halfHeight + 23) / 24;
         int above = row - 1;
         int col = (monster.posX >> 7) / 24;
         if(GameUtil.tileMap[above][col] != 33 && GameUtil.tileMap[row][col] != 33) {
            if(GameUtil.tileMap[above][col] == 34 || GameUtil.tileMap[row][col] == 34) {
               monster.facing = 0;
            }
         } else {
            monster.facing = 2;
         }

         if(monster.speed != 0) {
            moveHorizontal(monster.speed >> 7, monster);
            break;
         }

         return;
      }
      default:
         return;
      }

      stepAnimationBySpeed(monster);
   }

   /**
    * When speed exceeds randomInt(6), the animation advances every frame. Otherwise it advances
    * only on even frameCount values, half as often.
    */
   private static void stepAnimationBySpeed(Monster monster) {
      if(monster.speed > GameUtil.randomInt(6)) {
         monster.nextFrame();
         return;
      }

      if(GameUtil.frameCount % 2 == 0) {
         monster.nextFrame();
      }
   }

   /**
    * Probes reach, facing and vertical alignment once, then switches on state. State 0 chases,
    * state 1 decides whether to attack, turn or wander, states 2 and 3 walk toward the target,
    * state 9 runs the attack with per-type timing, state 11 holds, and state 50 paces. States 4 to
    * 8 and 13 go to updateBehavior. A break ends in the single nextFrame at the bottom; a return
    * skips it.
    */
   public static void updateCombat(Monster monster) {
      boolean[] probe = probeHorizontal(monster);
      boolean vertical = probeVertical(monster);
      switch(monster.state) {
      case 0:
         // Blocked in state 0. Type 10 attacks or turns when in reach and aligned, and jumps
         // otherwise. Other types jump in combatMode 0. In reach and aligned, they attack if
         // facing the target (type 13 just holds) and turn if not. Out of reach, they moveTowards
         // activeActor when facing it and turn when not.
         if(monster.blocked) {
            switch(monster.type) {
            case 10:
               if(probe[0] && vertical) {
                  if(probe[1]) {
                     monster.stateTicks = 0;
                     monster.setState((byte)9);
                     break;
                  }

                  monster.turnAround();
                  break;
               }

               monster.startJump();
               break;
            case 13:
               if(monster.combatMode == 0) {
                  monster.startJump();
                  break;
               }

               if(probe[0] && vertical) {
                  if(probe[1]) {
                     break;
                  }

                  monster.turnAround();
                  break;
               }

               if(probe[1]) {
                  moveTowards(GameUtil.activeActor.posX, GameUtil.activeActor.posY, monster);
                  break;
               }

               monster.turnAround();
               break;
            default:
               if(monster.combatMode == 0) {
                  monster.startJump();
                  break;
               }

               if(probe[0] && vertical) {
                  if(probe[1]) {
                     monster.stateTicks = 0;
                     monster.setState((byte)9);
                     break;
                  }

                  monster.turnAround();
                  break;
               }

               if(probe[1]) {
                  moveTowards(GameUtil.activeActor.posX, GameUtil.activeActor.posY, monster);
                  break;
               }

               monster.turnAround();
               break;
            }

            switch(monster.type) {
            // Still blocked, type 13 casts at frames 3 and 8 and type 14 at frame 2, whatever the
            // decision above was.
            case 13:
               if(monster.frameIndex == 3) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.frameIndex == 8) {
                  castSkill((byte)1, monster, true);
               }
               break;
            case 14:
               if(monster.frameIndex == 2) {
                  castSkill((byte)1, monster, true);
               }
               break;
            default:
               break;
            }

            monster.nextFrame();
            return;
         }

         switch(monster.type) {
         // Type 18 in state 0: when in reach and aligned, it attacks only while not facing the
         // target and otherwise goes to state 1. An airborne player also sends it to state 1. In
         // any other case it calls chaseHorizontal.
         case 18:
            if(probe[0] && vertical) {
               if(!probe[1]) {
                  monster.setState((byte)9);
               } else {
                  monster.setState((byte)1);
               }
            } else if(GameUtil.player.airborne) {
               monster.setState((byte)1);
            } else {
               monster.chaseHorizontal();
            }

            monster.nextFrame();
            return;
         case 92:
            if(probe[0]) {
               monster.setState((byte)1);
               return;
            }

            if(probe[1]) {
               monster.walkForward();
            } else {
               monster.turnAround();
            }

            monster.nextFrame();
            return;
         case 1014:
            // Type 1014 acts only past frame 9. In combatMode 0 it chases; otherwise it attacks in
            // reach, walks when facing and turns when not. Earlier frames animate through
            // nextFrameWrap(10).
            if(monster.frameIndex > 9) {
               if(monster.combatMode == 0) {
                  monster.chaseHorizontal();
                  return;
               }

               if(probe[0]) {
                  monster.setState((byte)9);
                  return;
               }

               if(probe[1]) {
                  monster.walkForward();
                  return;
               }

               monster.turnAround();
               return;
            }

            monster.nextFrameWrap(10);
            return;
         default:
            // In combatMode 0, types 34 and 1012 cast while chasing, 1012 only on every fourth
            // frame. Type 1013 drops into state 11 when frameCount % 50 is 0. In any other
            // combatMode, a target in reach sends the monster to state 1; otherwise it walks
            // toward the target or turns.
            if(monster.combatMode == 0) {
               if(monster.type == 34) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.type == 1012 && GameUtil.frameCount % 4 == 0) {
                  castSkill((byte)1, monster, true);
               }

               if(monster.type == 1013 && GameUtil.frameCount % 50 == 0) {
                  monster.setState((byte)11);
               }

               monster.chaseHorizontal();
               monster.nextFrame();
               return;
            }

            if(probe[0]) {
               monster.setState((byte)1);
               return;
            }

            if(probe[1]) {
               monster.walkForward();
            } else {
               monster.turnAround();
            }

            monster.nextFrame();
            return;
         }
      case 1:
         switch(monster.type) {
         case 18:
            // Type 18 in state 1: it attacks when in reach and aligned but not facing. When not
            // both in reach and aligned, a grounded player sends it back to state 0. It casts
            // skill 1 on every sixth frame either way.
            if(probe[0] && vertical) {
               if(!probe[1]) {
                  monster.stateTicks = 0;
                  monster.setState((byte)9);
                  monster.applyState();
               }
            } else if(!GameUtil.player.airborne) {
               monster.stateTicks = 0;
               monster.setState((byte)0);
               monster.applyState();
            }

            if(GameUtil.frameCount % 6 == 0) {
               castSkill((byte)1, monster, true);
            }
            break;
         case 92:
            // Type 92: in reach and facing, it attacks when aligned. When its posY is greater than
            // the player's, it jumps if grounded and nextRandom() % 10 is 0; otherwise it calls
            // tryStep then walkForward. Out of reach, it returns to state 0 when nextRandom() % 15
            // is 0.
            if(probe[0]) {
               if(probe[1]) {
                  if(vertical) {
                     monster.stateTicks = 0;
                     monster.setState((byte)9);
                     monster.applyState();
                     return;
                  }

                  int playerY = GameUtil.player.posY;
                  if(monster.posY - playerY > 0) {
                     if(!monster.airborne && GameUtil.nextRandom() % 10 == 0) {
                        monster.launchJump();
                     }
                     break;
                  }

                  monster.tryStep();
                  monster.walkForward();
                  break;
               }

               monster.turnAround();
               monster.applyState();
               break;
            }

            monster.applyState();
            if(GameUtil.nextRandom() % 15 == 0) {
               monster.setState((byte)0);
            }
            break;
         case 1010:
            // Type 1010 starts the state-13 pacing once the target is in reach.
            if(probe[0]) {
               monster.stateTicks = 0;
               monster.setState((byte)13);
               monster.applyState();
            }
            break;
         case 1014:
            // Type 1014 goes straight back to state 0.
            monster.stateTicks = 0;
            monster.setState((byte)0);
            monster.applyState();
            break;
         case 1015:
            // Type 1015 behaves like type 92, but only in combatMode 1. Out of reach it may jump
            // when grounded and nextRandom() % 10 is 0.
            if(monster.combatMode == 1) {
               if(probe[0]) {
                  if(probe[1]) {
                     if(vertical) {
                        monster.stateTicks = 0;
                        monster.setState((byte)9);
                        monster.applyState();
                        return;
                     }

                     int playerY = GameUtil.player.posY;
                     if(monster.posY - playerY > 0) {
                        if(!monster.airborne && GameUtil.nextRandom() % 10 == 0) {
                           monster.launchJump();
                        }
                        break;
                     }

                     monster.tryStep();
                     monster.walkForward();
                     break;
                  }

                  monster.turnAround();
                  monster.applyState();
                  break;
               }

               if(!monster.airborne && GameUtil.nextRandom() % 10 == 0) {
                  monster.launchJump();
               }
            }
            break;
         default:
            // Other types, in combatMode 1, in reach and facing: when aligned they attack, except
            // type 13, which holds. When blocked they return to state 0. With a larger posY than
            // the player they attack; otherwise they switch to combatMode 2. startPursuit runs in
            // both of those last two cases. When not facing they turn. When out of reach they
            // return to state 0 if nextRandom() % 15 is 0.
            if(probe[0] && monster.combatMode == 1) {
               if(probe[1]) {
                  if(vertical) {
                     switch(monster.type) {
                     case 13:
                        return;
                     default:
                        monster.stateTicks = 0;
                        monster.setState((byte)9);
                        monster.applyState();
                        return;
                     }
                  }

                  if(monster.blocked) {
                     monster.applyState();
                     monster.setState((byte)0);
                     break;
                  }

                  int playerY = GameUtil.player.posY;
                  if(monster.posY - playerY > 0) {
                     monster.stateTicks = 0;
                     monster.setState((byte)9);
                     monster.applyState();
                  } else {
                     monster.stateTicks = 0;
                     monster.combatMode = 2;
                  }

                  monster.startPursuit();
                  break;
               }

               monster.turnAround();
               monster.applyState();
               break;
            }

            monster.applyState();
            if(GameUtil.nextRandom() % 15 == 0) {
               monster.setState((byte)0);
            }
            break;
         }

         monster.nextFrame();
         return;
      case 2:
      case 3:
         // States 2 and 3 walk when facing the target and turn otherwise. With the target in
         // reach, faced and aligned, walkForward runs twice in one frame. In state 3, types 1015
         // and 92 also cast skill 1.
         if(probe[0]) {
            if(probe[1]) {
               if(vertical) {
                  monster.walkForward();
               }

               monster.walkForward();
            } else {
               monster.turnAround();
            }

            monster.nextFrame();
         } else {
            if(probe[1]) {
               monster.walkForward();
            } else {
               monster.turnAround();
            }

            monster.nextFrame();
         }

         if(monster.type != 1015 && monster.type != 92 || monster.state != 3) {
            return;
         }

         castSkill((byte)1, monster, true);
         return;
      case 4:
         updateBehavior(monster);
         return;
      case 5:
         updateBehavior(monster);
         return;
      case 6:
         updateBehavior(monster);
         return;
      case 7:
         updateBehavior(monster);
         return;
      case 8:
         updateBehavior(monster);
         return;
      case 9:
         switch(monster.type) {
         case 16:
            // Type 16 turns to face while it waits waitCounter ticks. At frame 5 it aims speed and
            // velocityY at the player with pace jumpPower. From frame 6 it flies along them, each
            // axis moving only if isPathClear passes, which snaps the monster to the wall
            // otherwise. It casts at frames 6, 10, 13 and 16, and returns to state 1 once
            // stateTicks passes 40.
            if(monster.stateTicks > monster.waitCounter) {
               if(monster.frameIndex == 5) {
                  aimAt(monster.jumpPower, monster, GameUtil.player);
               }

               if(monster.frameIndex > 5) {
                  if(monster.frameIndex == 6 || monster.frameIndex == 10 || monster.frameIndex == 13 || monster.frameIndex == 16) {
                     castSkill((byte)1, monster, true);
                  }

                  if(isPathClear(monster.speed, monster, true)) {
                     monster.posX += monster.speed;
                  }

                  if(isPathClear(monster.velocityY, monster, false)) {
                     monster.posY += monster.velocityY;
                  }
               }

               if(monster.stateTicks > 40) {
                  monster.stateTicks = 0;
                  monster.setState((byte)1);
               }

               monster.nextFrameWrap(6);
            } else if(!probe[1]) {
               monster.turnAround();
            }

            ++monster.stateTicks;
            return;
         case 18:
            if(monster.frameIndex == 2) {
               castSkill((byte)2, monster, true);
            }

            if(monster.stateTicks > monster.waitCounter && monster.advanceFrame()) {
               monster.stateTicks = 0;
               monster.setState((byte)1);
            }

            ++monster.stateTicks;
            return;
         case 19:
         case 23:
            // In updateCombat, types 19 and 23 leave state 9 only through updateAttackFrames,
            // which sets state -1 when their animation ends.
            if(monster.state != -1) {
               updateAttackFrames(monster);
               return;
            }

            return;
         case 1020:
            // Type 1020, after its wait: frames up to 40 play, and frame 40 casts and leaps with
            // -randomInt(jumpPower). Frames 41 to 47 loop: hoverTimer 10 stops applyFriction from
            // moving it, it steps 3, falls by a velocityY that grows by randomInt(3) up to
            // randomInt(23), and casts every frame. Once stateTicks passes 80, it jumps to frame
            // 48, clears the hover and its velocity, and the remaining frames lead to state 1.
            if(monster.stateTicks > monster.waitCounter) {
               if(monster.frameIndex < 41) {
                  if(monster.frameIndex == 40) {
                     castSkill((byte)1, monster, true);
                     monster.velocityY = -GameUtil.randomInt(monster.jumpPower);
                  }

                  monster.nextFrame();
               } else if(monster.frameIndex < 48) {
                  monster.hoverTimer = 10;
                  moveHorizontal(3, monster);
                  if(isPathClear(monster.velocityY, monster, false)) {
                     monster.posY += monster.velocityY;
                  }

                  if(monster.velocityY < GameUtil.randomInt(23)) {
                     monster.velocityY += GameUtil.randomInt(3);
                     if(monster.velocityY > GameUtil.randomInt(23)) {
                        monster.velocityY = GameUtil.randomInt(23);
                     }
                  }

                  castSkill((byte)1, monster, true);
                  monster.setAction(41, 47);
                  if(monster.stateTicks > 80) {
                     monster.frameIndex = 48;
                     monster.hoverTimer = 0;
                     monster.velocityY = 0;
                  }
               } else if(monster.advanceFrame()) {
                  monster.stateTicks = 0;
                  monster.setState((byte)1);
               }
            } else if(!probe[1]) {
               monster.turnAround();
            }

            ++monster.stateTicks;
            return;
         default:
            // updateAttackFrames handles the per-type frames. After waitCounter ticks, the
            // animation plays out and the monster returns to state 1, or to state 0 for type 1014.
            // Before that it only turns to face the target. Type 1019 ends at frame 22, the last
            // of its stepping frames.
            if(monster.state != -1) {
               updateAttackFrames(monster);
            }

            if(monster.stateTicks > monster.waitCounter) {
               if(monster.advanceFrame()) {
                  monster.stateTicks = 0;
                  if(monster.type == 1014) {
                     monster.setState((byte)0);
                  } else {
                     monster.setState((byte)1);
                  }
               }
            } else if(!probe[1]) {
               monster.turnAround();
            }

            // With animFlags, passing frame animFlags[0] while the target is in reach, ahead and
            // vertically aligned chains into state 11.
            if(monster.animFlags != null && monster.frameIndex > monster.animFlags[0] && probe[0] && probe[1] && vertical) {
               monster.stateTicks = 0;
               monster.setState((byte)11);
            }

            if(monster.type == 1019 && monster.frameIndex == 22) {
               monster.stateTicks = 0;
               monster.setState((byte)1);
            }

            ++monster.stateTicks;
            return;
         }
      case 11:
         // State 11 keeps looping through nextFrameWrap(8) until stateTicks passes 50.
         monster.nextFrameWrap(8);
         ++monster.stateTicks;
         if(monster.stateTicks > 50) {
            monster.setState((byte)1);
            return;
         }

         return;
      case 13:
         updateBehavior(monster);
         return;
      case 50: {
         // Paces between leftEdge and rightEdge as in updateBehavior's state 50, but an edge only
         // starts the 35-frame run when posX equals it exactly. The step goes through moveTowards,
         // whose pace doubles for types 23 and 19 in this state.
         int moveRight = 0;
         int leftEdge = GameUtil.randomInt(36);
         int rightEdge = GameUtil.randomInt(GameUtil.mapPixelWidth - 12);
         if(monster.posX > GameUtil.activeActor.posX) {
            moveRight = 1;
         }

         if(monster.posX == leftEdge) {
            moveRight = 1;
            monster.stateTicks = 35;
         }

         if(monster.posX == rightEdge) {
            moveRight = 0;
            monster.stateTicks = -35;
         }

         if(monster.stateTicks > 0) {
            moveRight = 1;
            --monster.stateTicks;
         }

         if(monster.stateTicks < 0) {
            moveRight = 0;
            ++monster.stateTicks;
         }

         if(moveRight != 0) {
            if(monster.facing == 2) {
               monster.turnAround();
               monster.setTransform(monster.facing);
            }

            moveTowards(rightEdge, monster.posY, monster);
            break;
         }

         if(monster.facing == 0) {
            monster.turnAround();
            monster.setTransform(monster.facing);
         }

         moveTowards(leftEdge, monster.posY, monster);
         break;
      }
      default:
         return;
      }

      monster.nextFrame();
   }

   /**
    * Fires one projectile from frame point pointIndex of a hand sprite. skill must be 33, 34 or
    * 35, the only cases that set point. The angles are listed for leftSprite, per point for skills
    * 33 and 34 and per leftSprite frame for 35. For rightSprite they are mirrored with 180 - angle
    * and the projectile faces 2.
    */
   private static void spawnAt(byte skill, Monster monster, int pointIndex, AnimSprite sprite) {
      int[] point = null;
      int speed = 0;
      int angle = 0;
      int facing = 0;
      switch(skill) {
      case 33:
         switch(pointIndex) {
         case 0:
            angle = 22;
            break;
         case 1:
            angle = 45;
            break;
         case 2:
            angle = 67;
            break;
         case 3:
            angle = 90;
            break;
         default:
            break;
         }

         if(sprite == GameUtil.rightSprite) {
            facing = 2;
            angle = 180 - angle;
         }

         point = sprite.slotPosition(pointIndex, true, true);
         speed = GameUtil.randomInt(3);
         break;
      case 34:
         switch(pointIndex) {
         case 0:
            angle = 72;
            break;
         case 1:
            angle = 54;
            break;
         case 2:
            angle = 36;
            break;
         case 3:
            angle = 18;
            break;
         case 4:
            angle = 0;
            break;
         case 5:
            angle = 338;
            break;
         case 6:
            angle = 315;
            break;
         default:
            break;
         }

         if(sprite == GameUtil.rightSprite) {
            facing = 2;
            // Mirrored angles below 0 wrap into the range 0 to 359: 338 becomes -158 and then 202.
            // Skill 33's angles, 22 to 90, never go below 0, so no wrap is needed there.
            if((angle = 180 - angle) < 0) {
               angle = 360 + angle;
            }
         }

         point = sprite.slotPosition(pointIndex, true, true);
         speed = GameUtil.randomInt(2);
         break;
      case 35:
         // Skill 35 takes its angle from leftSprite's frame even when the emitter is rightSprite,
         // and uses whatever pointIndex it is given.
         switch(GameUtil.leftSprite.frameIndex) {
         case 12:
            angle = 315;
            break;
         case 13:
            angle = 337;
            break;
         case 14:
            angle = 0;
            break;
         case 15:
            angle = 22;
            break;
         case 16:
            angle = 45;
            break;
         case 17:
            angle = 67;
            break;
         case 18:
            angle = 90;
            break;
         default:
            break;
         }

         if(sprite == GameUtil.rightSprite) {
            facing = 2;
            if((angle = 180 - angle) < 0) {
               angle = 360 + angle;
            }
         }

         point = sprite.slotPosition(pointIndex, true, true);
         speed = GameUtil.randomInt(6);
         break;
      default:
         break;
      }

      GameUtil.spawnProjectile(point[0], point[1], skill, speed, angle, (byte)facing, 0, monster);
   }

   /**
    * Counts attackTimers[slot][1] down by one per call until it is 0, then returns true without
    * reloading it. updateEventSequence reloads it from [0].
    */
   private static boolean canSpend(byte slot, Monster monster) {
      boolean ready = false;
      if(monster.attackTimers[slot][1] == 0) {
         ready = true;
      } else {
         --monster.attackTimers[slot][1];
      }

      return ready;
   }

   /**
    * Steps straight toward a raw-unit target at pace jumpPower, doubled for types 23 and 19 in
    * state 50. dx and dy are divided by 8 before squaring, which keeps dx * dx + dy * dy smaller
    * without changing their ratio. Example: pace 256 with shifted dx 300 and dy 400, and isqrt
    * giving 500, yields speed 153 and velocityY 204 by integer division.
    */
   private static boolean moveTowards(int targetX, int targetY, Monster monster) {
      boolean arrived = false;
      int reachedX = 0;
      int reachedY = 0;
      int pace = monster.jumpPower;
      if((monster.type == 23 || monster.type == 19) && monster.state == 50) {
         pace <<= 1;
      }

      int dx = targetX - monster.posX >> 3;
      int dy = targetY - monster.posY >> 3;
      int length = GameUtil.isqrt(dx * dx + dy * dy);
      if(length == 0) {
         monster.speed = 0;
         monster.velocityY = 0;
      } else {
         monster.speed = (short)(pace * dx / length);
         monster.velocityY = (short)(pace * dy / length);
      }

      // Each axis moves by its component, or snaps onto the target and counts as reached when the
      // step would pass it or the component is 0. Landing exactly on the target counts on the next
      // call, when that component comes out 0. arrived needs both axes.
      if(monster.speed < 0 && monster.posX + monster.speed >= targetX || monster.speed > 0 && monster.posX + monster.speed <= targetX) {
         monster.posX += monster.speed;
      } else {
         monster.posX = targetX;
         reachedX = 1;
      }

      if(monster.velocityY < 0 && monster.posY + monster.velocityY >= targetY || monster.velocityY > 0 && monster.posY + monster.velocityY <= targetY) {
         monster.posY += monster.velocityY;
      } else {
         monster.posY = targetY;
         reachedY = 1;
      }

      if(reachedX != 0 && reachedY != 0) {
         arrived = true;
      }

      return arrived;
   }

   /**
    * Targets arrive in pixels and are converted with randomInt. The pace depends on the type:
    * rangeFar for 90, rangeNear for 91, patrolTimer for 93, scriptVars[4] used as-is for 99, and
    * randomInt(2) for any other type. The rest works like moveTowards.
    */
   private static boolean moveTowardsDelta(int pixelX, int pixelY, Monster monster) {
      boolean arrived = false;
      int reachedX = 0;
      int reachedY = 0;
      int targetX = GameUtil.randomInt(pixelX);
      int targetY = GameUtil.randomInt(pixelY);
      int pace = GameUtil.randomInt(2);
      switch(monster.type) {
      case 90:
         pace = GameUtil.randomInt(rangeFar);
         break;
      case 91:
         pace = GameUtil.randomInt(rangeNear);
         break;
      case 93:
         pace = GameUtil.randomInt(patrolTimer);
         break;
      case 99:
         pace = scriptVars[4];
         break;
      default:
         break;
      }

      int dx = targetX - monster.posX >> 3;
      int dy = targetY - monster.posY >> 3;
      int length = GameUtil.isqrt(dx * dx + dy * dy);
      if(length == 0) {
         monster.speed = 0;
         monster.velocityY = 0;
      } else {
         monster.speed = (short)(pace * dx / length);
         monster.velocityY = (short)(pace * dy / length);
      }

      if(monster.speed < 0 && monster.posX + monster.speed >= targetX || monster.speed > 0 && monster.posX + monster.speed <= targetX) {
         monster.posX += monster.speed;
      } else {
         monster.posX = targetX;
         reachedX = 1;
      }

      if(monster.velocityY < 0 && monster.posY + monster.velocityY >= targetY || monster.velocityY > 0 && monster.posY + monster.velocityY <= targetY) {
         monster.posY += monster.velocityY;
      } else {
         monster.posY = targetY;
         reachedY = 1;
      }

      if(reachedX != 0 && reachedY != 0) {
         arrived = true;
      }

      return arrived;
   }

   /**
    * The same straight-line step, applied to a trigger, with pace randomInt(15).
    */
   private static boolean moveTowardsItem(int pixelX, int pixelY, Dialog trigger) {
      boolean arrived = false;
      int reachedX = 0;
      int reachedY = 0;
      int targetX = GameUtil.randomInt(pixelX);
      int targetY = GameUtil.randomInt(pixelY);
      int pace = GameUtil.randomInt(15);
      int dx = targetX - trigger.posX >> 3;
      int dy = targetY - trigger.posY >> 3;
      int length = GameUtil.isqrt(dx * dx + dy * dy);
      if(length == 0) {
         trigger.speed = 0;
         trigger.velocityY = 0;
      } else {
         trigger.speed = (short)(pace * dx / length);
         trigger.velocityY = (short)(pace * dy / length);
      }

      if(trigger.speed < 0 && trigger.posX + trigger.speed >= targetX || trigger.speed > 0 && trigger.posX + trigger.speed <= targetX) {
         trigger.posX += trigger.speed;
      } else {
         trigger.posX = targetX;
         reachedX = 1;
      }

      if(trigger.velocityY < 0 && trigger.posY + trigger.velocityY >= targetY || trigger.velocityY > 0 && trigger.posY + trigger.velocityY <= targetY) {
         trigger.posY += trigger.velocityY;
      } else {
         trigger.posY = targetY;
         reachedY = 1;
      }

      if(reachedX != 0 && reachedY != 0) {
         arrived = true;
      }

      return arrived;
   }

   /**
    * Counts attackTimers[slot][3] down. Starting at 3, it returns false, false, false and then
    * true on the fourth call. Once at 0 it keeps returning true until the caller reloads [3] from
    * [2].
    */
   private static boolean tickCooldown(byte slot, Monster monster) {
      boolean ready = false;
      if(monster.attackTimers[slot][3] == 0) {
         ready = true;
      } else {
         --monster.attackTimers[slot][3];
      }

      return ready;
   }

   /**
    * Turns only when the player is strictly on the other side, with facing 0 being +x. Equal x
    * leaves the facing as it is.
    */
   private static void faceTarget(Monster monster) {
      if(monster.posX > GameUtil.player.posX && monster.facing == 0) {
         monster.turnAround();
         return;
      }

      if(monster.posX < GameUtil.player.posX && monster.facing == 2) {
         monster.turnAround();
      }
   }

   /**
    * Sets speed and velocityY toward target at pace with the same shifted-length formula as
    * moveTowards, but does not move the monster. At zero length both are cleared.
    */
   private static void aimAt(int pace, Monster monster, Monster target) {
      int dx = target.posX - monster.posX >> 3;
      int dy = target.posY - monster.posY >> 3;
      int length = GameUtil.isqrt(dx * dx + dy * dy);
      if(length == 0) {
         monster.speed = 0;
         monster.velocityY = 0;
         return;
      }

      monster.speed = (short)(pace * dx / length);
      monster.velocityY = (short)(pace * dy / length);
   }

   /**
    * Phase 0 waits. A target in reach and aligned but not faced starts phase 2, a two-hit attack
    * with skill 38 at frames 4 and 6. Otherwise, when row 0's countdown ends, the monster faces
    * the player and starts the charge, phase 1. Phase 1 winds up on frames 0 to 11 casting skill
    * 36, aims, then charges until a wall stops it; that queues a quake and starts the stun, phase
    * 3. Each countdown is reloaded from [2] when its phase ends.
    */
   public static void updateMoveState(Monster monster) {
      switch(moveState) {
      case 0: {
         boolean[] probe = probeHorizontal(monster);
         boolean vertical = probeVertical(monster);
         if(probe[0] && vertical && !probe[1]) {
            monster.attackTimers[moveState][3] = monster.attackTimers[moveState][2];
            monster.setState((byte)2);
            moveState = 2;
         } else if(tickCooldown(moveState, monster)) {
            faceTarget(monster);
            monster.attackTimers[moveState][3] = monster.attackTimers[moveState][2];
            monster.setState((byte)0);
            moveState = 1;
         }

         monster.nextFrame();
         return;
      }
      case 1:
         if(monster.frameIndex < 12) {
            monster.setAction(0, 11);
            castSkill((byte)36, monster, true);
            // Once row 1's countdown reaches 0, tickCooldown keeps returning true, so the charge
            // moves every frame until a wall is hit.
            if(tickCooldown(moveState, monster)) {
               int hitWall = 0;
               if(isPathClear(monster.speed, monster, true)) {
                  monster.posX += monster.speed;
               } else {
                  hitWall = 1;
               }

               if(isPathClear(monster.velocityY, monster, false)) {
                  monster.posY += monster.velocityY;
               } else {
                  hitWall = 1;
               }

               if(hitWall != 0) {
                  GameUtil.queueQuake(8);
                  monster.attackTimers[moveState][3] = monster.attackTimers[moveState][2];
                  monster.setState((byte)3);
                  moveState = 3;
               }

               return;
            }

            // The aim happens when [3] has just dropped from 2 to 1. On the next frame it drops to
            // 0 with no action, and the charge starts on the frame after that.
            if(monster.attackTimers[moveState][3] == 1) {
               faceTarget(monster);
               aimAt(monster.jumpPower, monster, GameUtil.player);
               return;
            }
            break;
         }

         // Frames 12 and later, outside the setAction(0, 11) range, cast skill 37 at frames 12,
         // 15, 18 and 21 and return to phase 0 when the animation ends.
         if(monster.frameIndex == 12 || monster.frameIndex == 15 || monster.frameIndex == 18 || monster.frameIndex == 21) {
            castSkill((byte)37, monster, true);
         }

         if(monster.advanceFrame()) {
            monster.attackTimers[moveState][3] = monster.attackTimers[moveState][2];
            monster.setState((byte)1);
            moveState = 0;
            return;
         }
         break;
      case 2:
         if(monster.frameIndex == 4) {
            castSkill((byte)38, monster, true);
         }

         if(monster.frameIndex == 6) {
            castSkill((byte)38, monster, true);
         }

         if(monster.advanceFrame()) {
            monster.setState((byte)1);
            moveState = 0;
            return;
         }
         break;
      case 3:
         // Phase 3 loops frames and waits out row 3's countdown before returning to phase 0.
         monster.nextFrameWrap(10);
         if(tickCooldown(moveState, monster)) {
            monster.attackTimers[moveState][3] = monster.attackTimers[moveState][2];
            monster.setState((byte)1);
            moveState = 0;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Cycles through timed phases: wait, fly to one of two points, wait, attack, wait, dive at the
    * player's stored position, hover, and start over. Countdowns reload from [2] as each phase
    * ends. attackTimers rows 0 to 7 and 9 are read, so the array needs at least ten rows.
    */
   public static void updatePatrol(Monster monster) {
      monster.nextFrame();
      switch(patrolState) {
      case 0:
         if(tickCooldown(patrolState, monster)) {
            monster.attackTimers[patrolState][3] = monster.attackTimers[patrolState][2];
            // Phase 1 faces 0 and flies to the point in attackTimers[1]; phase 2 faces 2 and flies
            // to attackTimers[2]. Both start in state 0 with patrolTimer at 0.
            patrolState = (byte)GameUtil.randomRange(1, 2);
            if(patrolState == 1) {
               monster.facing = 0;
            } else {
               monster.facing = 2;
            }

            monster.setState((byte)0);
            patrolTimer = 0;
            return;
         }
         break;
      case 1:
      case 2:
         // patrolTimer rises before each move, so for type 93 the pace grows frame by frame:
         // randomInt(1), randomInt(2), and so on.
         ++patrolTimer;
         if(moveTowardsDelta(monster.attackTimers[patrolState][0], monster.attackTimers[patrolState][1], monster)) {
            // On arrival the monster turns back, to facing 2 after phase 1 and to facing 0 after
            // phase 2, and waits in phase 3.
            if(patrolState == 1) {
               monster.facing = 2;
            } else {
               monster.facing = 0;
            }

            monster.setState((byte)1);
            patrolState = 3;
            return;
         }
         break;
      case 3:
         if(tickCooldown(patrolState, monster)) {
            monster.attackTimers[patrolState][3] = monster.attackTimers[patrolState][2];
            patrolState = 4;
            monster.setState((byte)4);
            return;
         }
         break;
      case 4:
         if(monster.frameIndex == 4) {
            castSkill((byte)10, monster, false);
         }

         if(tickCooldown(patrolState, monster)) {
            monster.attackTimers[patrolState][3] = monster.attackTimers[patrolState][2];
            patrolState = 5;
            monster.setState((byte)3);
            return;
         }
         break;
      case 5:
         if(tickCooldown(patrolState, monster)) {
            monster.attackTimers[patrolState][3] = monster.attackTimers[patrolState][2];
            patrolState = 6;
            // remember where the player stands as the dive target
            monster.attackTimers[6][0] = (short)(GameUtil.player.posX >> 7);
            monster.attackTimers[6][1] = (short)(GameUtil.player.posY >> 7);
            patrolTimer = 0;
            return;
         }
         break;
      case 6:
         ++patrolTimer;
         // Phase 6 flies toward the stored player position, casting at frames 4 and 7. Phase 7
         // keeps casting on those frames until row 7's countdown ends and the cycle restarts.
         if(monster.frameIndex == 4 || monster.frameIndex == 7) {
            castSkill((byte)1, monster, true);
         }

         if(moveTowardsDelta(monster.attackTimers[patrolState][0], monster.attackTimers[patrolState][1], monster)) {
            patrolState = 7;
            return;
         }
         break;
      case 7:
         if(monster.frameIndex == 4 || monster.frameIndex == 7) {
            castSkill((byte)1, monster, true);
         }

         if(tickCooldown(patrolState, monster)) {
            monster.attackTimers[patrolState][3] = monster.attackTimers[patrolState][2];
            patrolState = 0;
            monster.setState((byte)1);
            return;
         }
         break;
      case 8:
         // Falls with a speed that grows by defaultWeapon>>7 a frame, capped at 23, until isPathClear
         // stops it with a shake. Nothing in this method enters state 8.
         if(patrolTimer < 23) {
            patrolTimer += GameUtil.defaultWeapon >> 7;
            if(patrolTimer > 23) {
               patrolTimer = 23;
            }
         }

         if(isPathClear(patrolTimer, monster, false)) {
            monster.posY += GameUtil.randomInt(patrolTimer);
            return;
         }

         GameUtil.queueQuake(8);
         patrolState = 9;
         return;
      case 9:
         if(tickCooldown(patrolState, monster)) {
            monster.attackTimers[patrolState][3] = monster.attackTimers[patrolState][2];
            patrolState = 0;
            monster.setState((byte)1);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Drives a body with two hand sprites through eight phases. Phase 0 idles then drifts, phase 1
    * moves to a random x at y 272, phase 2 chases the player inside the arena, and phase 3 sweeps
    * with one hand firing skill 33. Phase 4 runs a slam in sub-steps that ends in a 14-projectile
    * burst, phase 5 chases again, phase 6 moves to a random x, and phase 7 fires skill 35 from
    * both hands and returns to phase 0. Every frame the hands follow the body, and applyHandDamage
    * tests them against activeActor.
    */
   public static void updateEventSequence(Monster monster) {
      switch(eventState) {
      case 0:
         // Both ifs can run in one frame. When the countdown ends, the body switches to state 0,
         // so the second block runs at once too: it picks a drift x between 144 and 288 and
         // advances all three animations a second time.
         if(monster.state == 1) {
            monster.nextFrame();
            GameUtil.leftSprite.nextFrame();
            GameUtil.rightSprite.nextFrame();
            if(tickCooldown(eventState, monster)) {
               monster.attackTimers[eventState][3] = monster.attackTimers[eventState][2];
               monster.setState((byte)0);
               eventState = 1;
            }
         }

         if(monster.state == 0) {
            if(eventStarted) {
               moveTowardsDelta(eventProgress, 344, monster);
            } else {
               eventProgress = GameUtil.randomRange(144, 288);
               eventStarted = true;
            }

            monster.nextFrame();
            GameUtil.leftSprite.nextFrame();
            GameUtil.rightSprite.nextFrame();
            // During the drift, canSpend counts row 0's [1] down. At 0 it is reloaded from [0] and
            // the sequence moves to phase 1 with eventStarted false, so phase 1 picks a fresh x.
            if(canSpend(eventState, monster)) {
               monster.attackTimers[eventState][1] = monster.attackTimers[eventState][0];
               eventState = 1;
               eventStarted = false;
            }
         }
         break;
      case 1:
         if(eventStarted) {
            // Arrival sets eventProgress to 40, so phase 2 retargets on its first frame.
            if(moveTowardsDelta(eventProgress, 272, monster)) {
               eventState = 2;
               eventProgress = 40;
            }
         } else {
            eventProgress = GameUtil.randomRange(144, 288);
            eventStarted = true;
         }

         monster.nextFrame();
         GameUtil.leftSprite.nextFrame();
         GameUtil.rightSprite.nextFrame();
         break;
      case 2: {
         if(tickCooldown(eventState, monster)) {
            monster.attackTimers[eventState][3] = monster.attackTimers[eventState][2];
            monster.setState((byte)9);
            eventState = 3;
            break;
         }

         int pixelX = monster.posX >> 7;
         int pixelY = monster.posY >> 7;
         int gap = GameUtil.absValue(monster.posX - GameUtil.player.posX);
         int minGap = GameUtil.randomInt(27);
         // inside the arena: chase the player, backing off when too close; outside: mirror back in
         if(pixelX > 80 && pixelX < 356 && pixelY > 249 && pixelY < 298) {
            // Inside the arena box (pixel x 81 to 355, y 250 to 297), the target is refreshed to
            // the player's position every 40 frames. If the player is within minGap on raw x, the
            // target instead moves 120 pixels toward x 216, with a random y in the band. Example:
            // pixelX 250 gives 130, and pixelX 150 gives 270.
            if(eventProgress >= 40) {
               eventX = GameUtil.player.posX >> 7;
               eventY = GameUtil.player.posY >> 7;
               eventProgress = 0;
               if(gap < minGap) {
                  if(pixelX > 216) {
                     eventX = pixelX - 120;
                  } else {
                     eventX = pixelX + 120;
                  }

                  eventY = GameUtil.randomRange(249, 298);
               }
            } else {
               ++eventProgress;
            }
         } else if(pixelY > 249 && pixelY < 298) {
            // Outside the arena band, the target is mirrored across x 216 (or y 273) and the other
            // coordinate jitters by up to 48 a frame. For example, pixelX 79 gives a target x of
            // 353.
            eventX = 216 - pixelX + 216;
            eventY += GameUtil.randomRange(-48, 48);
         } else {
            eventY = 273 - pixelY + 273;
            eventX += GameUtil.randomRange(-48, 48);
         }

         moveTowardsDelta(eventX, eventY, monster);
         monster.nextFrame();
         GameUtil.leftSprite.nextFrame();
         GameUtil.rightSprite.nextFrame();
         break;
      }
      case 3: {
         // rangeFar is the pace moveTowardsDelta uses only for type 90. This phase sets it to 6
         // every frame.
         rangeFar = 6;
         if(eventStarted) {
            // On the first frame, eventStarted is still true from phase 1, and the side is chosen
            // from the body's x offset from the player. Right of the player, the body heads for
            // (356, 249) from frame 32 and the right hand swings mirrored. Otherwise it heads for
            // (80, 249) from frame 0 and the left hand swings.
            eventProgress = monster.posX - GameUtil.player.posX;
            eventStarted = false;
            if(eventProgress > 0) {
               moveTowardsDelta(356, 249, monster);
               monster.frameIndex = 32;
               GameUtil.rightSprite.setAction(1);
               GameUtil.rightSprite.setTransform((byte)2);
            } else {
               moveTowardsDelta(80, 249, monster);
               monster.frameIndex = 0;
               GameUtil.leftSprite.setAction(1);
            }
         }

         // The swinging hand fires skill 33 from its points 0 to 3 at its frames 15, 18, 21 and
         // 24, and returns to action 0 when its animation ends. The phase ends when the body's
         // animation reaches frame 65 on the right side or frame 33 on the left.
         if(eventProgress > 0) {
            moveTowardsDelta(356, 249, monster);
            if(monster.advanceFrameTo(65)) {
               monster.setState((byte)0);
               eventState = 4;
            }

            if(GameUtil.rightSprite.advanceFrame()) {
               GameUtil.rightSprite.setAction(0);
            }

            GameUtil.leftSprite.nextFrame();
            switch(GameUtil.rightSprite.frameIndex) {
            case 15:
               spawnAt((byte)33, monster, 0, GameUtil.rightSprite);
               break;
            case 18:
               spawnAt((byte)33, monster, 1, GameUtil.rightSprite);
               break;
            case 21:
               spawnAt((byte)33, monster, 2, GameUtil.rightSprite);
               break;
            case 24:
               spawnAt((byte)33, monster, 3, GameUtil.rightSprite);
               break;
            default:
               break;
            }
            break;
         }

         moveTowardsDelta(80, 249, monster);
         if(monster.advanceFrameTo(33)) {
            monster.setState((byte)0);
            eventState = 4;
         }

         if(GameUtil.leftSprite.advanceFrame()) {
            GameUtil.leftSprite.setAction(0);
         }

         GameUtil.rightSprite.nextFrame();
         switch(GameUtil.leftSprite.frameIndex) {
         case 15:
            spawnAt((byte)33, monster, 0, GameUtil.leftSprite);
            break;
         case 18:
            spawnAt((byte)33, monster, 1, GameUtil.leftSprite);
            break;
         case 21:
            spawnAt((byte)33, monster, 2, GameUtil.leftSprite);
            break;
         case 24:
            spawnAt((byte)33, monster, 3, GameUtil.leftSprite);
            break;
         default:
            break;
         }
         break;
      }
      case 4:
         // Phase 4 steps eventProgress from 0 to 4. The body glides to (216, 263), then to 264
         // with the slam pose (state 11, hands on action 3), then to 277, then to 253 (state 0),
         // then down to 301. There each hand fires skill 34 from its seven points and both hands
         // reset. rangeFar changes the type-90 pace to 1 and then to 2 along the way. Several
         // steps can run in one frame, because each if reads the value the previous one just set.
         if(!eventStarted) {
            eventProgress = 0;
            eventStarted = true;
         }

         if(eventProgress == 0 && moveTowardsDelta(216, 263, monster)) {
            rangeFar = 1;
            eventProgress = 1;
         }

         if(eventProgress == 1) {
            if(moveTowardsDelta(216, 264, monster)) {
               monster.setState((byte)11);
               GameUtil.leftSprite.setAction(3);
               GameUtil.rightSprite.setAction(3);
               GameUtil.rightSprite.setTransform((byte)2);
               eventProgress = 2;
            }

            GameUtil.leftSprite.nextFrame();
            GameUtil.rightSprite.nextFrame();
            monster.nextFrame();
         }

         if(eventProgress == 2) {
            if(moveTowardsDelta(216, 277, monster)) {
               eventProgress = 3;
            }

            GameUtil.leftSprite.nextFrame();
            GameUtil.rightSprite.nextFrame();
            monster.nextFrame();
         }

         if(eventProgress == 3) {
            if(moveTowardsDelta(216, 253, monster)) {
               eventProgress = 4;
               monster.setState((byte)0);
               rangeFar = 2;
            }

            GameUtil.leftSprite.nextFrame();
            GameUtil.rightSprite.nextFrame();
            monster.nextFrame();
         }

         if(eventProgress == 4) {
            monster.nextFrame();
            if(moveTowardsDelta(216, 301, monster)) {
               // eventProgress 20 lets phase 5 retarget on its first frame.
               eventProgress = 20;
               eventState = 5;
               spawnAt((byte)34, monster, 0, GameUtil.leftSprite);
               spawnAt((byte)34, monster, 1, GameUtil.leftSprite);
               spawnAt((byte)34, monster, 2, GameUtil.leftSprite);
               spawnAt((byte)34, monster, 3, GameUtil.leftSprite);
               spawnAt((byte)34, monster, 4, GameUtil.leftSprite);
               spawnAt((byte)34, monster, 5, GameUtil.leftSprite);
               spawnAt((byte)34, monster, 6, GameUtil.leftSprite);
               spawnAt((byte)34, monster, 0, GameUtil.rightSprite);
               spawnAt((byte)34, monster, 1, GameUtil.rightSprite);
               spawnAt((byte)34, monster, 2, GameUtil.rightSprite);
               spawnAt((byte)34, monster, 3, GameUtil.rightSprite);
               spawnAt((byte)34, monster, 4, GameUtil.rightSprite);
               spawnAt((byte)34, monster, 5, GameUtil.rightSprite);
               spawnAt((byte)34, monster, 6, GameUtil.rightSprite);
               GameUtil.leftSprite.setAction(0);
               GameUtil.rightSprite.setAction(0);
            }
         }
         break;
      case 5: {
         // Phase 5 is phase 2 with a 20-frame retarget interval and rangeFar 5. It ends when row
         // 5's countdown ends.
         rangeFar = 5;
         if(tickCooldown(eventState, monster)) {
            monster.attackTimers[eventState][3] = monster.attackTimers[eventState][2];
            eventState = 6;
            break;
         }

         int pixelX = monster.posX >> 7;
         int pixelY = monster.posY >> 7;
         int gap = GameUtil.absValue(monster.posX - GameUtil.player.posX);
         int minGap = GameUtil.randomInt(27);
         if(pixelX > 80 && pixelX < 356 && pixelY > 249 && pixelY < 298) {
            if(eventProgress >= 20) {
               eventX = GameUtil.player.posX >> 7;
               eventY = GameUtil.player.posY >> 7;
               eventProgress = 0;
               if(gap < minGap) {
                  if(pixelX > 216) {
                     eventX = pixelX - 120;
                  } else {
                     eventX = pixelX + 120;
                  }

                  eventY = GameUtil.randomRange(249, 298);
               }
            } else {
               ++eventProgress;
            }
         } else if(pixelY > 249 && pixelY < 298) {
            eventX = 216 - pixelX + 216;
            eventY += GameUtil.randomRange(-48, 48);
         } else {
            eventY = 273 - pixelY + 273;
            eventX += GameUtil.randomRange(-48, 48);
         }

         moveTowardsDelta(eventX, eventY, monster);
         monster.nextFrame();
         GameUtil.leftSprite.nextFrame();
         GameUtil.rightSprite.nextFrame();
         break;
      }
      case 6:
         // Phase 6 reads eventStarted the other way round: true means no x has been chosen yet.
         // Coming from phase 4 it is true, so the first frame picks x between 144 and 288 and
         // clears the flag. Arrival starts state 10 with both hands on action 2.
         if(!eventStarted) {
            if(moveTowardsDelta(eventProgress, 272, monster)) {
               monster.setState((byte)10);
               GameUtil.leftSprite.setAction(2);
               GameUtil.rightSprite.setAction(2);
               GameUtil.rightSprite.setTransform((byte)2);
               eventState = 7;
               eventProgress = 0;
            }
         } else {
            eventProgress = GameUtil.randomRange(144, 288);
            eventStarted = false;
         }

         monster.nextFrame();
         GameUtil.leftSprite.nextFrame();
         GameUtil.rightSprite.nextFrame();
         break;
      case 7:
         // Phase 7 ends with the body's animation. Each hand returns to action 0 when its own
         // animation ends, and each fires skill 35 from point 0 on every frame from 12 to 18.
         if(monster.advanceFrame()) {
            monster.setState((byte)0);
            eventState = 0;
         }

         if(GameUtil.leftSprite.advanceFrame()) {
            GameUtil.leftSprite.setAction(0);
         }

         if(GameUtil.rightSprite.advanceFrame()) {
            GameUtil.rightSprite.setAction(0);
            GameUtil.rightSprite.setTransform((byte)2);
         }

         switch(GameUtil.leftSprite.frameIndex) {
         case 12:
            spawnAt((byte)35, monster, 0, GameUtil.leftSprite);
            break;
         case 13:
            spawnAt((byte)35, monster, 0, GameUtil.leftSprite);
            break;
         case 14:
            spawnAt((byte)35, monster, 0, GameUtil.leftSprite);
            break;
         case 15:
            spawnAt((byte)35, monster, 0, GameUtil.leftSprite);
            break;
         case 16:
            spawnAt((byte)35, monster, 0, GameUtil.leftSprite);
            break;
         case 17:
            spawnAt((byte)35, monster, 0, GameUtil.leftSprite);
            break;
         case 18:
            spawnAt((byte)35, monster, 0, GameUtil.leftSprite);
            break;
         default:
            break;
         }

         switch(GameUtil.rightSprite.frameIndex) {
         case 12:
            spawnAt((byte)35, monster, 0, GameUtil.rightSprite);
            break;
         case 13:
            spawnAt((byte)35, monster, 0, GameUtil.rightSprite);
            break;
         case 14:
            spawnAt((byte)35, monster, 0, GameUtil.rightSprite);
            break;
         case 15:
            spawnAt((byte)35, monster, 0, GameUtil.rightSprite);
            break;
         case 16:
            spawnAt((byte)35, monster, 0, GameUtil.rightSprite);
            break;
         case 17:
            spawnAt((byte)35, monster, 0, GameUtil.rightSprite);
            break;
         case 18:
            spawnAt((byte)35, monster, 0, GameUtil.rightSprite);
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      // the two hand sprites follow the body
      GameUtil.leftSprite.posX = monster.posX + GameUtil.randomInt(35);
      GameUtil.leftSprite.posY = monster.posY - GameUtil.randomInt(40);
      GameUtil.rightSprite.posX = monster.posX - GameUtil.randomInt(35);
      GameUtil.rightSprite.posY = monster.posY - GameUtil.randomInt(40);
      applyHandDamage(monster);
   }

   /**
    * Each hand box that overlaps activeActor's box 0 is a hit, unless tryUseSkill returns true for
    * that hand (0 for left, 2 for right). A hit knocks the target back through hitTargets, shows
    * the damage, sets hitFlag and sets hurtTimer to 10. Damage is attackLow, raised to at least 1.
    * An activeActor of type 96 takes no hits.
    */
   private static void applyHandDamage(Monster monster) {
      if(GameUtil.activeActor != null && GameUtil.activeActor.state != -1) {
         if(GameUtil.activeActor.type == 96) {
            return;
         }

         int damage = monster.attackLow;
         if(damage <= 0) {
            damage = 1;
         }

         int[] targetBoxes = GameUtil.activeActor.getFrameBoxes(0, true, true);
         // Every overlapping box of the hand's current frame applies damage again, so one frame
         // can hit the same target several times.
         for(int i = 0; i < GameUtil.leftSprite.getFrameBoxCount(); ++i) {
            if(AnimSprite.boxesOverlap(GameUtil.leftSprite.getFrameBoxes(i, true, true), targetBoxes) && !GameUtil.tryUseSkill(GameUtil.activeActor, (byte)0)) {
               hitTargets(GameUtil.activeActor);
               GameUtil.spawnFloatingText((byte)1, GameUtil.activeActor.posX, GameUtil.activeActor.posY, damage, null);
               // In eventState 4, a hit lowers only shield, clamped at 0, and leaves hp alone.
               // With no shield left, such a hit changes neither.
               if(eventState == 4) {
                  if(GameUtil.activeActor.shield > 0) {
                     GameUtil.activeActor.shield -= damage;
                     if(GameUtil.activeActor.shield < 0) {
                        GameUtil.activeActor.shield = 0;
                     }
                  }
               } else {
                  GameUtil.activeActor.hp -= damage;
               }

               GameUtil.activeActor.hitFlag = true;
               GameUtil.activeActor.hurtTimer = 10;
               // Only left-hand hits raise combo and reset comboTimer.
               ++GameUtil.combo;
               GameUtil.comboTimer = 0;
            }
         }

         for(int i = 0; i < GameUtil.rightSprite.getFrameBoxCount(); ++i) {
            if(AnimSprite.boxesOverlap(GameUtil.rightSprite.getFrameBoxes(i, true, true), targetBoxes) && !GameUtil.tryUseSkill(GameUtil.activeActor, (byte)2)) {
               GameUtil.spawnFloatingText((byte)1, GameUtil.activeActor.posX, GameUtil.activeActor.posY, damage, null);
               hitTargets(GameUtil.activeActor);
               if(eventState == 4) {
                  if(GameUtil.activeActor.shield > 0) {
                     GameUtil.activeActor.shield -= damage;
                     if(GameUtil.activeActor.shield < 0) {
                        GameUtil.activeActor.shield = 0;
                     }
                  }
               } else {
                  GameUtil.activeActor.hp -= damage;
               }

               GameUtil.activeActor.hitFlag = true;
               GameUtil.activeActor.hurtTimer = 10;
            }
         }
      }
   }

   /**
    * Puts the target into updateBehavior's hit states. An airborne target stops vertically and
    * goes to state 8, which lands into state 3; a grounded one goes to state 5, the slide.
    * damageTaken is set to 12 either way.
    */
   private static void hitTargets(Monster monster) {
      if(monster.airborne) {
         monster.velocityY = 0;
         monster.setState((byte)8);
      } else {
         monster.setState((byte)5);
      }

      monster.damageTaken = 12;
   }

   /**
    * Writes the same pose into every row, so a trail built from it starts stacked on one spot.
    */
   public static void snapshotState(int[][] history, Monster monster) {
      for(int i = 0; i < history.length; ++i) {
         history[i][0] = monster.actionIndex;
         history[i][1] = monster.frameIndex;
         history[i][2] = monster.posX;
         history[i][3] = monster.posY;
         history[i][4] = monster.facing;
      }
   }

   /**
    * Shifts every row one place toward the end, dropping the oldest, and writes the current pose
    * into row 0. trail[i] then takes row last - i, so trail[0] shows the oldest pose: with 5 rows
    * and 3 sprites they use rows 4, 3 and 2. trail must be no longer than history. Only position
    * and flip are applied; action and frame are stored but not applied here.
    */
   public static void replayHistory(int[][] history, AnimSprite[] trail, Monster monster) {
      int last = history.length - 1;
      for(int i = last; i > 0; --i) {
         history[i][0] = history[i - 1][0];
         history[i][1] = history[i - 1][1];
         history[i][2] = history[i - 1][2];
         history[i][3] = history[i - 1][3];
         history[i][4] = history[i - 1][4];
      }

      history[0][0] = monster.actionIndex;
      history[0][1] = monster.frameIndex;
      history[0][2] = monster.posX;
      history[0][3] = monster.posY;
      history[0][4] = monster.facing;

      // oldest entries go to the first trail sprites
      for(int i = 0; i < trail.length; ++i) {
         trail[i].posX = history[last - i][2];
         trail[i].posY = history[last - i][3];
         trail[i].setTransform((byte)history[last - i][4]);
      }
   }

   /**
    * With useBoxes, an area effect covers hit box 1, or box 0 for skill 13 and types 34, 22 and
    * 39, or box 2 for skills 44 and 46. Skill 15 instead uses a fixed 240 by 320 area offset by
    * cameraX and cameraY. Without useBoxes, a projectile leaves frame point 2 (point 0 for types 24,
    * 27, 33, 93 and 1015).
    */
   private static void castSkill(byte skill, Monster monster, boolean useBoxes) {
      if(useBoxes) {
         int boxIndex = 1;
         if(skill == 13 || monster.type == 34 || monster.type == 22 || monster.type == 39) {
            boxIndex = 0;
         }

         int[] area;
         switch(skill) {
         case 15:
            area = new int[]{GameUtil.randomInt(GameUtil.cameraX), GameUtil.randomInt(GameUtil.cameraY), GameUtil.randomInt(240), GameUtil.randomInt(320)};
            break;
         case 44:
         case 46:
            area = monster.getFrameBoxes(2, true, true);
            break;
         default:
            area = monster.getFrameBoxes(boxIndex, true, true);
            break;
         }

         GameUtil.launchEffect(skill, area, monster, monster.facing);
         return;
      }

      int pointIndex = 2;
      switch(monster.type) {
      case 24:
      case 27:
      case 33:
      case 93:
      case 1015:
         pointIndex = 0;
         break;
      default:
         break;
      }

      // In the projectile branch, the default angle is 0, mirrored to 180 for facing 2, with speed
      // 0 unless skill 10 sets one. Type 93 fires skill 10 at angle 0 whichever way it faces.
      int[] point = monster.slotPosition(pointIndex, true, true);
      int speed = 0;
      int angle = directionFor(monster.facing, 0);
      int accel = 0;
      switch(skill) {
      case 10:
         switch(monster.type) {
         case 93:
            speed = GameUtil.randomInt(8);
            angle = 0;
            accel = 0;
            GameUtil.spawnProjectile(point[0], point[1], skill, speed, angle, monster.facing, accel, monster);
            return;
         case 1015:
            speed = GameUtil.randomInt(12);
            // Type 1015 lobs at -55 degrees, mirrored to 235 when facing 2, with defaultWeapon as
            // acceleration.
            angle = directionFor(monster.facing, -55);
            accel = GameUtil.defaultWeapon;
            GameUtil.spawnProjectile(point[0], point[1], skill, speed, angle, monster.facing, accel, monster);
            return;
         default:
            speed = GameUtil.randomInt(8);
            angle = directionFor(monster.facing, 0);
            accel = 0;
            GameUtil.spawnProjectile(point[0], point[1], skill, speed, angle, monster.facing, accel, monster);
            return;
         }
      default:
         break;
      }

      GameUtil.spawnProjectile(point[0], point[1], skill, speed, angle, monster.facing, accel, monster);
   }

   /**
    * Fires one projectile from frame point pointIndex. Skill 47 instead starts at a random x
    * across the map at y 0, with angle 90. Skills not listed leave speed and angle at 0.
    */
   private static void castSkillAt(byte skill, Monster monster, int pointIndex) {
      int[] point;
      if(skill == 47) {
         point = new int[]{GameUtil.randomRange(GameUtil.randomInt(24), GameUtil.randomInt(GameUtil.mapPixelWidth)), 0};
      } else {
         point = monster.slotPosition(pointIndex, true, true);
      }

      int speed = 0;
      int angle = 0;
      int accel = 0;
      switch(skill) {
      case 7:
         speed = GameUtil.randomInt(15);
         angle = directionFor(monster.facing, 0);
         // Skills 7 and 18 shift the start point toward the facing, by randomInt(15) and
         // randomInt(12): toward -x for facing 2. Skill 18 also offsets y by
         // randomInt(randomRange(-12, 2)).
         if(monster.facing == 2) {
            point[0] -= GameUtil.randomInt(15);
         } else {
            point[0] += GameUtil.randomInt(15);
         }

         accel = 0;
         break;
      case 16:
         speed = 0;
         angle = 0;
         accel = 0;
         break;
      case 18:
         speed = GameUtil.randomInt(10);
         angle = directionFor(monster.facing, 0);
         accel = 0;
         if(monster.facing == 2) {
            point[0] -= GameUtil.randomInt(12);
         } else {
            point[0] += GameUtil.randomInt(12);
         }

         point[1] += GameUtil.randomInt(GameUtil.randomRange(-12, 2));
         break;
      case 19:
         speed = GameUtil.randomInt(0);
         angle = directionFor(monster.facing, 0);
         accel = 0;
         break;
      case 21:
         speed = GameUtil.randomInt(10);
         angle = directionFor(monster.facing, 0);
         accel = 0;
         break;
      case 23:
         speed = GameUtil.randomInt(5);
         angle = directionFor(monster.facing, 0);
         accel = 0;
         break;
      case 24:
         speed = GameUtil.randomInt(20);
         angle = directionFor(monster.facing, -55);
         accel = GameUtil.randomInt(4);
         break;
      case 25:
         speed = GameUtil.randomInt(20);
         angle = directionFor(monster.facing, 0);
         accel = 0;
         break;
      case 27:
         speed = GameUtil.randomInt(10);
         angle = directionFor(monster.facing, 0);
         accel = 0;
         break;
      case 40:
         speed = GameUtil.randomInt(3);
         angle = directionFor(monster.facing, 0);
         accel = 0;
         break;
      // Skill 41 starts randomInt(22) higher and keeps angle 0 for both facings.
      case 41:
         speed = GameUtil.randomInt(5);
         point[1] -= GameUtil.randomInt(22);
         angle = 0;
         accel = 0;
         break;
      case 47:
         speed = GameUtil.randomInt(16);
         angle = 90;
         accel = 0;
         break;
      case 76:
         speed = GameUtil.randomInt(18);
         angle = directionFor(monster.facing, 0);
         accel = 0;
         break;
      default:
         break;
      }

      GameUtil.spawnProjectile(point[0], point[1], skill, speed, angle, monster.facing, accel, monster);
   }

   /**
    * With useBoxes, area goes to launchEffect on behalf of emitter.template. Otherwise area[0] and
    * area[1] are the launch point; only skill 17 gets a speed and a fixed angle of 90, and other
    * skills leave at speed 0.
    */
   public static void spawnSummon(byte skill, Unit emitter, boolean useBoxes, int[] area) {
      if(useBoxes) {
         GameUtil.launchEffect(skill, area, emitter.template, emitter.facing);
         return;
      }

      int[] point = area;
      int speed = 0;
      int angle = directionFor(emitter.facing, 0);
      switch(skill) {
      case 17:
         speed = GameUtil.randomInt(40);
         angle = 90;
         break;
      default:
         break;
      }

      GameUtil.spawnProjectile(point[0], point[1], skill, speed, angle, emitter.facing, 0, emitter.template);
   }

   // mirrors the angle when facing left
   private static int directionFor(byte facing, int angle) {
      // Examples: for facing 2, 0 becomes 180 and -55 becomes 235. Other facings return the angle
      // unchanged.
      if(facing == 2) {
         angle = 180 - angle;
      }

      return angle;
   }

   /**
    * amount goes through randomInt and is negated for facing 2, so facing 2 moves toward -x. In
    * state 10 the sign is kept. canMoveBy accepts or rejects the whole step.
    */
   public static void moveHorizontal(int amount, Monster monster) {
      int step = GameUtil.randomInt(amount);
      if(monster.facing == 2 && monster.state != 10) {
         step = -step;
      }

      if(monster.canMoveBy(step)) {
         monster.posX += step;
      }
   }

   /**
    * tryStepAxis may itself move the monster onto a wall or floor contact and return false. In
    * that case delta is not added.
    */
   public static void moveActor(int delta, Monster monster, boolean horizontal) {
      if(horizontal) {
         if(tryStepAxis(delta, monster, horizontal)) {
            monster.posX += delta;
            return;
         }
      } else if(tryStepAxis(delta, monster, horizontal)) {
         monster.posY += delta;
      }
   }

   // tiles 38, 40 and everything above 32 are solid; 33 and 34 are slopes
   private static boolean tryStepAxis(int delta, Monster monster, boolean horizontal) {
      // Positions are shifted by 7 to pixels and tiles are 24 pixels. Vertical extent uses
      // halfHeight and horizontal extent halfWidth throughout.
      if(horizontal) {
         int bottomRow = ((monster.posY >> 7) + monster.halfHeight) / 24;
         int currentCol = (monster.posX >> 7) / 24;
         // Moving +x, the probe column is the one the leading edge reaches after the step, delta
         // >> 7 being the step in pixels. A delta under 128 therefore probes the current edge.
         // Rows from the top (posY - halfHeight) to the feet are tested.
         if(delta > 0) {
            int col = ((monster.posX >> 7) + monster.halfWidth + (delta >> 7)) / 24;
            for(int row = ((monster.posY >> 7) - monster.halfHeight) / 24; row <= bottomRow; ++row) {
               if(GameUtil.tileMap[row][col] == 38 || GameUtil.tileMap[row][col] == 40 || GameUtil.tileMap[row][col] > 32) {
                  // A hit whose destination column has slope 33 at foot level still lets the move
                  // through. blocked is cleared only when the edge's offset inside the tile passes
                  // 24 - slopeOffset(0). Example: an edge at pixel 110 gives offset 14; with
                  // slopeOffset 10 the limit is 14, so blocked is left as it was.
                  if(GameUtil.tileMap[bottomRow][col] == 33) {
                     int slopeLimit = 24 - monster.slopeOffset(0);
                     if(((monster.posX >> 7) + monster.halfWidth + (delta >> 7)) % 24 > slopeLimit) {
                        monster.blocked = false;
                     }

                     return true;
                  }

                  // When the monster's own column has slope 33 at foot level, the move is refused
                  // without moving the monster, but blocked is cleared.
                  if(GameUtil.tileMap[bottomRow][currentCol] == 33) {
                     monster.blocked = false;
                  } else {
                     // The shift applies to the whole difference. Col 5 with halfWidth 8 gives
                     // (120 - 8 - 1) << 7, which leaves the leading edge on pixel 119, one left of
                     // the wall tile.
                     monster.posX = col * 24 - monster.halfWidth - 1 << 7;
                  }

                  return false;
               }
            }
         } else {
            int col = ((monster.posX >> 7) - monster.halfWidth + (delta >> 7)) / 24;
            for(int row = ((monster.posY >> 7) - monster.halfHeight) / 24; row <= bottomRow; ++row) {
               if(GameUtil.tileMap[row][col] == 38 || GameUtil.tileMap[row][col] == 40 || GameUtil.tileMap[row][col] > 32) {
                  if(GameUtil.tileMap[bottomRow][col] == 34) {
                     int slopeLimit = 24 - monster.slopeOffset(1);
                     if(((monster.posX >> 7) - monster.halfWidth + (delta >> 7)) % 24 < slopeLimit) {
                        monster.blocked = false;
                     }

                     return true;
                  }

                  if(GameUtil.tileMap[bottomRow][currentCol] == 34) {
                     monster.blocked = false;
                  } else {
                     // Against a -x wall, col 4 with halfWidth 8 gives (120 + 8) << 7, which puts
                     // the left edge on the wall tile's far side.
                     monster.posX = (col + 1) * 24 + monster.halfWidth << 7;
                  }

                  return false;
               }
            }
         }
      } else {
         int rightCol = ((monster.posX >> 7) + monster.halfWidth) / 24;
         if(delta > 0) {
            // Moving +y, the probe row is the one the feet reach, and offset is the feet's depth
            // into it. Slope 33 under rightCol, or 34 under leftCol, lets the fall continue,
            // clearing blocked once the offset passes slopeOffset. Otherwise the feet are placed
            // one pixel above the row: row 5 with halfHeight 12 gives (120 - 12 - 1) << 7, putting
            // the feet at pixel 119.
            int footY = (monster.posY >> 7) + monster.halfHeight + (delta >> 7);
            int row = footY / 24;
            int offset = footY % 24;
            int leftCol = ((monster.posX >> 7) - monster.halfWidth) / 24;
            for(int col = leftCol; col <= rightCol; ++col) {
               if(GameUtil.tileMap[row][col] == 38 || GameUtil.tileMap[row][col] == 40 || GameUtil.tileMap[row][col] > 32) {
                  if(GameUtil.tileMap[row][rightCol] == 33) {
                     if(offset > monster.slopeOffset(0)) {
                        monster.blocked = false;
                     }

                     return true;
                  }

                  if(GameUtil.tileMap[row][leftCol] == 34) {
                     if(offset > monster.slopeOffset(1)) {
                        monster.blocked = false;
                     }

                     return true;
                  }

                  monster.posY = row * 24 - monster.halfHeight - 1 << 7;
                  monster.blocked = false;
                  return false;
               }
            }
         } else {
            // Moving -y, only tiles above 34 at the left or right edge column of the row the head
            // reaches stop the move. Slopes 33 and 34 and tiles up to 32 are passed from below.
            // The head is then placed at the row's lower boundary: row 3 with halfHeight 12 gives
            // (96 + 12) << 7.
            int row = ((monster.posY >> 7) - monster.halfHeight + (delta >> 7)) / 24;
            int rightEdgeCol = ((monster.posX >> 7) + monster.halfWidth) / 24;
            int leftEdgeCol = ((monster.posX >> 7) - monster.halfWidth) / 24;
            for(int col = ((monster.posX >> 7) - monster.halfWidth) / 24; col <= rightCol; ++col) {
               if(GameUtil.tileMap[row][leftEdgeCol] > 34 || GameUtil.tileMap[row][rightEdgeCol] > 34) {
                  monster.posY = (row + 1) * 24 + monster.halfHeight << 7;
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Uses the same probes as tryStepAxis but without the slope rules. Any solid tile (38, 40 or
    * above 32) stops the move and snaps the monster to the contact edge, and only the -y case uses
    * the above-34 edge test. Callers add delta themselves when it returns true.
    */
   private static boolean isPathClear(int delta, Monster monster, boolean horizontal) {
      if(horizontal) {
         int bottomRow = ((monster.posY >> 7) + monster.halfHeight) / 24;
         if(delta > 0) {
            int col = ((monster.posX >> 7) + monster.halfWidth + (delta >> 7)) / 24;
            for(int row = ((monster.posY >> 7) - monster.halfHeight) / 24; row <= bottomRow; ++row) {
               if(GameUtil.tileMap[row][col] == 38 || GameUtil.tileMap[row][col] == 40 || GameUtil.tileMap[row][col] > 32) {
                  monster.posX = col * 24 - monster.halfWidth - 1 << 7;
                  return false;
               }
            }
         } else {
            int col = ((monster.posX >> 7) - monster.halfWidth + (delta >> 7)) / 24;
            for(int row = ((monster.posY >> 7) - monster.halfHeight) / 24; row <= bottomRow; ++row) {
               if(GameUtil.tileMap[row][col] == 38 || GameUtil.tileMap[row][col] == 40 || GameUtil.tileMap[row][col] > 32) {
                  monster.posX = (col + 1) * 24 + monster.halfWidth << 7;
                  return false;
               }
            }
         }
      } else {
         int rightCol = ((monster.posX >> 7) + monster.halfWidth) / 24;
         if(delta > 0) {
            int row = ((monster.posY >> 7) + monster.halfHeight + (delta >> 7)) / 24;
            for(int col = ((monster.posX >> 7) - monster.halfWidth) / 24; col <= rightCol; ++col) {
               if(GameUtil.tileMap[row][col] == 38 || GameUtil.tileMap[row][col] == 40 || GameUtil.tileMap[row][col] > 32) {
                  monster.posY = row * 24 - monster.halfHeight - 1 << 7;
                  return false;
               }
            }
         } else {
            int row = ((monster.posY >> 7) - monster.halfHeight + (delta >> 7)) / 24;
            int rightEdgeCol = ((monster.posX >> 7) + monster.halfWidth) / 24;
            int leftEdgeCol = ((monster.posX >> 7) - monster.halfWidth) / 24;
            for(int col = ((monster.posX >> 7) - monster.halfWidth) / 24; col <= rightCol; ++col) {
               if(GameUtil.tileMap[row][leftEdgeCol] > 34 || GameUtil.tileMap[row][rightEdgeCol] > 34) {
                  monster.posY = (row + 1) * 24 + monster.halfHeight << 7;
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Works like moveHorizontal but ignores facing: the sign of amount alone sets the direction.
    */
   public static void moveX(int amount, Monster monster) {
      int step = GameUtil.randomInt(amount);
      if(monster.canMoveBy(step)) {
         monster.posX += step;
      }
   }

   /**
    * While hoverTimer is 0, moves by moveBudget, which is clamped to 23 from above only. The
    * budget then decays one step toward 0 when the monster is grounded and not in fastMode, or is
    * blocked. A rejected move leaves the budget untouched. Example: budget 5 on the ground moves
    * by randomInt of 5, 4, 3, 2, 1 and 0 over six frames.
    */
   private static void applyFriction(Monster monster) {
      if(monster.hoverTimer == 0) {
         if(monster.moveBudget > 23) {
            monster.moveBudget = 23;
         }

         int step = GameUtil.randomInt(monster.moveBudget);
         if(monster.canMoveBy(step)) {
            monster.posX += step;
            if(!monster.airborne && !monster.fastMode || monster.blocked) {
               if(monster.moveBudget > 0) {
                  --monster.moveBudget;
                  return;
               }

               if(monster.moveBudget < 0) {
                  ++monster.moveBudget;
               }
            }
         }
      }
   }

   /**
    * Forwards to moveHorizontal unchanged.
    */
   public static void walk(int amount, Monster monster) { moveHorizontal(amount, monster); }
}
