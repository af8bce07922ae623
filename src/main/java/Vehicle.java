/*
 * Runs a vehicle actor on the tile map that is steered by direction commands and fires at nearby
 * actors. onKey and checkKey set a motion state, and update turns that state into velocity and
 * speed on ticks of 100 Game.frameTime units. update then moves the actor with corner sliding,
 * pays gold for newly covered map sectors, and runs the weapon through tryFire and updateSlots.
 * Projectiles live in eight slots: tryFire claims a free slot, updateSlots moves it and calls
 * attackSlot on arrival, and paintSlots draws it and frees it afterwards. Weapon figures come from
 * a LevelConfig profile that can lapse back to profile 0, and the static limits set by configure
 * are shared by every instance.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Vehicle actor steered in four directions. Its speed is its step length, it earns gold for
 * each newly covered map sector, and it fires bursts whose projectiles move through eight slots.
 */
public final class Vehicle extends MapActor implements Touchable {
   /**
    * Pixels moved per update. Each tick adds velocity to it, then clamps it to 0..maxSpeed; zero
    * means standing still.
    */
   int speed = 0;
   /**
    * Acceleration added to speed on each tick and kept within minVelocity..maxVelocity (-3..3).
    * Braking, recoil and wall hits drive it negative.
    */
   private int velocity = 0;
   /**
    * Uses the same codes 2..5 as the direction commands in onKey. turnTo and the constructor keep
    * dirIndex in step: 2 maps to 0, 3 to 3, 4 to 1 and 5 to 2.
    */
   public int facing = 2;
   /**
    * Row index into directionVectors, footprintOffsets and the paired offset tables, so it must
    * stay in 0..3.
    */
   private int dirIndex = 0;
   /**
    * Set by finish. From then on update only advances projectiles.
    */
   private boolean finished = false;
   public int gold = 0;
   /**
    * One more for each update in which the vehicle moved.
    */
   public int stepCount = 0;
   /**
    * Damage points. They decay one at a time after a delay, and getDamageLevel maps the total
    * against maxDamage to warning levels 0..3.
    */
   private int damage = 0;
   /**
    * Smoothed draw position. Each update eases it 40% of the way toward the actor's centre plus
    * sway.
    */
   public int drawX;
   public int drawY;
   private static int minVelocity = -3;
   private static int maxVelocity = 3;
   /**
    * Cap for speed. configure overwrites it for every instance and limits it to 28.
    */
   private static int maxSpeed = 18;
   /**
    * Motion state: 0 stopped, 1 holding with no positive acceleration, 2 accelerating, 3 braking
    * until speed reaches 0.
    */
   private int state = 0;
   /**
    * Facing applied on the next tick when it differs from the current one; 6 means none.
    */
   private int queuedFacing = 6;
   /**
    * Three (dx, dy) points per dirIndex, measured from x, y, at which update samples sector
    * coverage for gold.
    */
   private static final int[][] footprintOffsets = new int[][]{
      {-96, -91, -64, -91, -32, -91},
      {-24, -84, -24, -56, -24, -28},
      {-96, -21, -64, -21, -32, -21},
      {-104, -84, -104, -56, -104, -28}
   };
   /**
    * Unit steps indexed by dirIndex: 0 is (0,-1), 1 is (1,0), 2 is (0,1), 3 is (-1,0).
    */
   private static final int[][] directionVectors = new int[][]{{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
   /**
    * Turret sprite offsets as (dx, dy) pairs per dirIndex, read by drawMiddle.
    */
   private static final int[] drawOffsets = new int[]{-12, -7, -33, -24, -12, -35, 6, -24};
   /**
    * Time of the next motion tick. It is set to now plus 100 when a tick runs, so ticks missed
    * during a long frame are not replayed.
    */
   private int nextTickTime = Game.frameTime;
   /**
    * Time of the last accelerating tick. State 1 turns into braking 500 units after it.
    */
   private int lastSwitchTime = 0;
   private int swayX = 0;
   private int swayY = 0;
   private int lastSoundTime = 0;
   /**
    * Earliest time for the next moving-effect track call. Calls are spaced 2500 units apart.
    */
   private int nextEffectTime = 2500;
   /**
    * A nonzero value (1 or 2, from setAction) keeps the vehicle stopped and replaces its normal
    * sprites.
    */
   private int pendingAction = 0;
   /**
    * Rate limiter for turnTo, allowing at most one turn per 100 units. onKey also pushes it
    * forward while driving straight.
    */
   private int lastTurnTime = 0;
   private static int tileWidth = 32;
   private int weaponType = 0;
   private int spriteId = 102;
   private boolean fireRequested = false;
   private int nextShotTime = 0;
   /**
    * This field and the weapon fields around it hold defaults only until the constructor calls
    * loadProfile(0), which overwrites them.
    */
   private int burstSize = 6;
   /**
    * Shots remaining in the current burst. A value equal to burstSize means no burst is under way.
    */
   private int shotsLeft;
   private int fireInterval = 1000;
   private int reloadTime = 2000;
   /**
    * Flight-time factor per 256 pixels of distance. A value of 0 or less makes projectiles arrive
    * at once.
    */
   private int rangeScale = -1;
   private int searchRadius = 256;
   private int hitChance = 70;
   /**
    * Absolute time when the loaded profile lapses, or -1 for none.
    */
   private int expireTime = -1;
   private int flashOffset = -1;
   private int flashEndTime = 0;
   /**
    * Last aim point: either the hit target's centre or the random miss point.
    */
   private int targetX = -1;
   private int targetY = -1;
   /**
    * Projectile start point per dirIndex as (dx, dy) pairs. spawnOffsetsAlt is used instead when
    * weaponType is 3.
    */
   private static final int[] spawnOffsets = new int[]{-54, -46, -136, -114, -76, -142, -6, -106};
   private static final int[] spawnOffsetsAlt = new int[]{-50, -20, -120, -98, -52, -142, 12, -90};
   private int shotLevel = 1;
   private int splashPower = 0;
   private int lastShotTime = -1;
   // Per slot: [0,1] start, [2,3] current, [4,5] target, [6,7] target offset, [8] level, [9] type,
   // [10] phase, [11] start time, [12] duration, [13] frame, [14,15] arc control, [16,17] previous, [18] splash power
   private int[][] slots;
   /**
    * Target actor per slot, or null for a miss. updateSlots follows it while it is movable.
    */
   private MapActor[] slotUnits;
   /**
    * Map effect added by register.
    */
   private final Drawable shotLayer = new DirectionArrow(this);
   private static int maxDamage = 50;
   private int nextDamageTime = 0;
   public GroundActor activeBuilding = null;
   public static int rangeSquared = 4096;
   public static int maxLevel = 8;

   /**
    * Facing-icon offsets as (dx, dy) pairs per dirIndex, read by drawBottom.
    */
   private static final int[] iconOffsets = new int[]{8, 6, 4, 3, 8, 3, 4, 0};
   /**
    * Icon frame per dirIndex.
    */
   private static final int[] facingIcons = new int[]{0, 1, 2, 3};
   public Drawable statusIcon;

   public void onHitBy(int amount) {
   }

   public void onLevelChange(int level) {
   }

   /**
    * Places the actor at its current x, y and stores the tile index that moveActor returns. It
    * needs the position the constructor sets.
    */
   public void register() {
      this.tileIndex = Game.levelMap.moveActor(this, this.x, this.y);
      Game.levelMap.addEffect(this.shotLayer);
   }

   /**
    * A point counts as blocked when it is off the map (tileIndexAt gives -1) or its tile has the
    * 0x1000 bit set.
    */
   private static boolean isBlocked(int px, int py) {
      int tile;
      if((tile = Game.levelMap.tileIndexAt(px, py)) == -1) {
         return true;
      } else if((Game.levelMap.tiles[tile] & 0x1000) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public void update() {
      if(this.finished) {
         this.updateSlots();
         return;
      }

      // Speed and velocity change only on this 100-unit tick, while movement below applies the
      // current speed on every update.
      if(Game.frameTime - this.nextTickTime >= 100) {
         this.nextTickTime = Game.frameTime + 100;
         // A queued facing goes through turnTo, so the same 100-unit rate limit and grid snap
         // apply to it.
         if(this.queuedFacing != 6 && this.queuedFacing != this.facing) {
            this.turnTo(this.queuedFacing);
         }

         switch(this.state) {
         case 0:
            this.velocity = 0;
            break;
         // Holding: a positive velocity is held at zero but a negative one is kept, so speed
         // cannot grow. Braking starts 500 units after the last accelerating tick.
         case 1:
            if(Game.frameTime - this.lastSwitchTime > 500) {
               this.state = 3;
            }

            if(this.velocity >= 0) {
               this.velocity = 0;
            }
            break;
         // Accelerating: a zero or negative velocity restarts at 2, otherwise it climbs by 1 per
         // tick up to the cap of 3.
         case 2:
            if(this.velocity <= 0) {
               this.velocity = 2;
            } else {
               ++this.velocity;
            }

            this.lastSwitchTime = Game.frameTime;
            break;
         // Braking: velocity drops by 1 per tick down to -3. Once speed is 0 the state returns to
         // 0, which zeroes velocity on the next tick.
         case 3:
            --this.velocity;
            if(this.speed <= 0) {
               this.state = 0;
            }
            break;
         default:
            break;
         }

         // The clamp keeps the acceleration within -3..3 whatever the state machine or wall
         // handling set.
         if(this.velocity > maxVelocity) {
            this.velocity = maxVelocity;
         } else if(this.velocity < minVelocity) {
            this.velocity = minVelocity;
         }

         // Example: from rest with velocity held at 3, speed reaches the default cap of 18 after
         // six ticks.
         this.speed += this.velocity;
         if(this.speed < 0) {
            this.speed = 0;
         } else if(this.speed > maxSpeed) {
            this.speed = maxSpeed;
         }
      }

      // Decay removes one point per 100 units once the delay set by addDamage has passed. Example:
      // a hit at 5000 sets 6000, and points then go just after 6000, 6100, 6200 and so on.
      if(this.damage > 0 && Game.frameTime > this.nextDamageTime) {
         --this.damage;
         this.nextDamageTime += 100;
      }

      // The warning sound repeats faster as damage rises: every 1500, 1000 or 500 units for levels
      // 1, 2 and 3.
      switch(this.getDamageLevel()) {
      case 1:
         if(Game.frameTime - this.lastSoundTime > 1500) {
            Draw.playSound(400);
            this.lastSoundTime = Game.frameTime;
         }
         break;
      case 2:
         if(Game.frameTime - this.lastSoundTime > 1000) {
            Draw.playSound(400);
            this.lastSoundTime = Game.frameTime;
         }
         break;
      case 3:
         if(Game.frameTime - this.lastSoundTime > 500) {
            Draw.playSound(300);
            this.lastSoundTime = Game.frameTime;
         }
         break;
      default:
         break;
      }

      if(this.speed != 0) {
         int[] footprint = footprintOffsets[this.dirIndex];
         int newX = this.x + this.speed * directionVectors[this.dirIndex][0];
         int newY = this.y + this.speed * directionVectors[this.dirIndex][1];
         int[] dir = directionVectors[this.dirIndex];
         int blocked = 0;
         // The probe starts 32 pixels (x) or 28 pixels (y) along the direction from x, y, pulled
         // back by width or height when moving toward smaller coordinates. Bit 4 marks the probe
         // point, bit 2 the middle of the span and bit 1 its far end.
         int probeX = this.x + 32 * dir[0];
         int probeY = this.y + 28 * dir[1];
         if(dir[0] == -1) {
            probeX -= this.width;
         }

         if(dir[1] == -1) {
            probeY -= this.height;
         }

         if(isBlocked(probeX, probeY)) {
            blocked = 4;
         }

         // Vertical travel spreads the probes across the width, horizontal travel across the
         // height. Example: facing 2 with width 95 probes at probeX, probeX-47 and probeX-95.
         int spanX = this.width * Math.abs(dir[1]);
         int spanY = this.height * Math.abs(dir[0]);
         if(isBlocked(probeX - spanX / 2, probeY - spanY / 2)) {
            blocked |= 2;
         }

         if(isBlocked(probeX - spanX, probeY - spanY)) {
            blocked |= 1;
         }

         // Slide around a corner that blocks only one edge
         if(blocked == 1) {
            // Example for dirIndex 0: only bit 1 gives newX += 64/8 = 8, and only bit 4 gives newX
            // -= 8. Horizontal travel shifts y by 56/8 = 7 instead.
            newX += (Math.abs(directionVectors[this.dirIndex][1]) << 6) / 8;
            newY += Math.abs(directionVectors[this.dirIndex][0]) * 56 / 8;
         } else if(blocked == 4) {
            newX -= (Math.abs(directionVectors[this.dirIndex][1]) << 6) / 8;
            newY -= Math.abs(directionVectors[this.dirIndex][0]) * 56 / 8;
         }

         TileMap map = Game.levelMap;
         int tile;
         // When the move fails, velocity goes to -3 so the next tick shrinks speed. A one-corner
         // block retries from the current position with a sideways-only shift twice as large (16
         // or 14) and no forward step; any other block stops at once.
         if((tile = map.moveActor(this, newX, newY)) == -1) {
            this.velocity = minVelocity;
            if(blocked == 1) {
               newX = this.x + (Math.abs(directionVectors[this.dirIndex][1]) << 6) / 4;
               newY = this.y + Math.abs(directionVectors[this.dirIndex][0]) * 56 / 4;
            } else if(blocked == 4) {
               newX = this.x - (Math.abs(directionVectors[this.dirIndex][1]) << 6) / 4;
               newY = this.y - Math.abs(directionVectors[this.dirIndex][0]) * 56 / 4;
            }

            if(blocked != 1 && blocked != 4) {
               this.speed = 0;
            } else {
               tile = map.moveActor(this, newX, newY);
            }
         }

         // Position, tile index and stepCount change only if a moveActor call succeeded. A failed
         // retry leaves the vehicle where it was.
         if(tile != -1) {
            this.tileIndex = tile;
            this.x = newX;
            this.y = newY;
            ++this.stepCount;
         }

         int oldGold = this.gold;

         // Each newly covered sector of the map earns one gold
         for(int n = 0; n < footprint.length / 2; ++n) {
            TileMap tiles = Game.levelMap;
            // Each sample point is shifted by 16 in both axes before the lookup. sectorMask picks
            // bits inside the tile word, and those bits are set here so a sector pays only once.
            // Example: if two of the three sampled bits were already set, gold rises by 1.
            int cellX = this.x + footprint[n << 1];
            int cellY = this.y + footprint[(n << 1) + 1];
            cellX += 16;
            cellY += 16;
            short mask = TileMap.sectorMask(cellX, cellY);
            int index = tiles.tileIndexAt(cellX, cellY);
            int covered = tiles.tiles[index] & mask;
            tiles.tiles[index] |= mask;
            this.gold += covered == 0 ? 1 : 0;
         }

         // The HUD receives only the gold gained in this step.
         Game.hud.addGold(this.gold - oldGold);
         // The collision pass is centred on Game.player. It scans from lowerBoundIndex and stops
         // at the first actor whose y is more than player.height past the player's y, so it
         // assumes later actors do not have smaller y. Only movable actors and LevelConfig
         // instances are tested, and each overlapping one gets onCollide.
         TileMap actorMap = Game.levelMap;
         Vehicle player = Game.player;
         int startX = player.x - player.width;
         int startY = player.y - player.height;

         for(int n = actorMap.lowerBoundIndex(startX, startY, 0); n < actorMap.actors.size(); ++n) {
            MapActor other;
            if((other = (MapActor)actorMap.actors.elementAt(n)).isMovable() || other instanceof LevelConfig) {
               if(other.y - player.height > player.y) {
                  break;
               }

               if(other.overlaps(player)) {
                  other.onCollide(player);
               }
            }
         }
      }

      // Sway targets have the same signs as directionVectors for the facing, scaled by 24
      // horizontally and 21 vertically.
      int swayDirX = 0;
      int swayDirY = 0;
      switch(this.facing) {
      case 2:
         swayDirY = -21;
         break;
      case 3:
         swayDirX = -24;
         break;
      case 4:
         swayDirX = 24;
         break;
      case 5:
         swayDirY = 21;
         break;
      default:
         break;
      }

      // The sway leads in the direction of travel. Example: facing 4 at speed 18 gives
      // 24*18*20/100 = 86.
      int swayTargetX = swayDirX * this.speed * 20 / 100;
      int swayTargetY = swayDirY * this.speed * 20 / 100;
      // Both smoothings are exponential: sway covers 20% of the gap per update, the draw position
      // 40%. Example: swayX from 0 toward 86 goes 17, then 30.
      this.swayX = (this.swayX * 80 + swayTargetX * 20) / 100;
      this.swayY = (this.swayY * 80 + swayTargetY * 20) / 100;
      int drawTargetX = this.x - this.width / 2 + this.swayX;
      int drawTargetY = this.y - this.height / 2 + this.swayY;
      this.drawX = (this.drawX * 60 + drawTargetX * 40) / 100;
      this.drawY = (this.drawY * 60 + drawTargetY * 40) / 100;
      // tryFire runs before updateSlots, so a shot with duration -1 hits within the same update.
      this.tryFire();
      this.updateSlots();
      // A moving vehicle reports effect 11 at most once per 2500 units.
      if(Game.frameTime > this.nextEffectTime && this.speed > 0) {
         TargetTracker.track(this, 11);
         this.nextEffectTime = Game.frameTime + 2500;
      }
   }

   /**
    * Actions 1 and 2 stop the vehicle but leave state untouched. Any other value clears both the
    * action and the state, so setAction(0) returns the vehicle to normal driving.
    */
   public void setAction(int action) {
      this.pendingAction = action;
      switch(this.pendingAction) {
      case 1:
      case 2:
         this.velocity = 0;
         this.speed = 0;
         return;
      default:
         this.pendingAction = 0;
         this.state = 0;
      }
   }

   /**
    * While an action is pending, only action 1 draws anything (sprite 91). Otherwise it draws the
    * body sprite for the facing (92, 95, 94, 93 for 2, 3, 4, 5), cycling three frames per 100
    * units while moving, then the turret.
    */
   public void drawMiddle(Graphics g, int screenX, int screenY) {
      if(this.pendingAction != 0) {
         switch(this.pendingAction) {
         case 1:
            Draw.drawSprite(g, screenX - this.width / 2 * 3 / 8, screenY - this.height / 2 * 3 / 8, 91, 0, 3);
            return;
         default:
            return;
         }
      } else {
         int bodySprite = 94;
         int bodyX = screenX;
         int bodyY = screenY;
         switch(this.facing) {
         case 2:
            bodyX += 4;
            bodyY += 4;
            bodySprite = 92;
            break;
         case 3:
            bodyX += 4;
            bodyY += 4;
            bodySprite = 95;
            break;
         case 4:
            bodyX += 4;
            bodyY += 4;
            bodySprite = 94;
            break;
         case 5:
            bodyX += 4;
            bodyY += 4;
            bodySprite = 93;
            break;
         default:
            break;
         }

         short bodyFrame = 0;
         if(this.speed > 0) {
            bodyFrame = Draw.frameAt(Game.frameTime / 100 % 3, 0);
         }

         Draw.drawFrame(g, bodyX, bodyY, bodySprite, bodyFrame);
         if(this.pendingAction == 0) {
            // The turret sprite is spriteId plus 0, 3, 1 or 2 for facing 2, 3, 4 or 5, so a
            // profile's spriteId starts a run of four sprites.
            int sprite = this.spriteId;
            switch(this.facing) {
            case 3:
               sprite += 3;
               break;
            case 4:
               ++sprite;
               break;
            case 5:
               sprite += 2;
               break;
            default:
               break;
            }

            short frame = Draw.frameAt(0, 0);
            int elapsed;
            // The recoil frame counts down during the 500 units after lastShotTime. Elapsed 0
            // gives frame 2, 200 gives 1, and 400 gives 0.
            if(this.lastShotTime != -1 && (elapsed = Game.frameTime - this.lastShotTime) < 500) {
               frame = Draw.frameAt(2 - elapsed * 3 / 500, 0);
            }

            Draw.drawSprite(g, screenX + 4 + drawOffsets[this.dirIndex << 1], screenY + 4 + drawOffsets[(this.dirIndex << 1) + 1], sprite, frame, 40);
         }
      }
   }

   public void drawTop(Graphics g, int screenX, int screenY) {
      if(this.pendingAction == 0) {
         switch(this.facing) {
         case 2:
            screenX += 4;
            screenY += 4;
            break;
         case 3:
            screenX += 4;
            screenY += 4;
            break;
         case 4:
            screenX += 4;
            screenY += 4;
            break;
         case 5:
            screenX += 4;
            screenY += 4;
            break;
         default:
            break;
         }

         // addDamage puts nextDamageTime 1000 ahead, while decay keeps it under 100 ahead. The
         // smoke sprite 152 therefore shows only within 400 units of a hit that leaves damage
         // above half of maxDamage.
         if(this.damage > maxDamage / 2 && this.nextDamageTime - Game.frameTime > 600) {
            short frame = Draw.frameAt(Game.frameTime / 100 % 3, 0);
            Draw.drawSprite(g, screenX - Game.frameTime / 100 % 12, screenY - (Game.frameTime / 100 - 5) % 10, 152, frame, 40);
         }
      }
   }

   /**
    * Draws the facing icon (sprite 96) unless an action is pending.
    */
   public void drawBottom(Graphics g, int screenX, int screenY) {
      if(this.pendingAction == 0) {
         int icon = facingIcons[this.dirIndex];
         Draw.drawSprite(g, screenX + 4 + iconOffsets[this.dirIndex << 1], screenY + 4 + iconOffsets[(this.dirIndex << 1) + 1], 96, icon, 40);
      }
   }

   /**
    * Does nothing while Game.paused. Otherwise it sets the shared Game.stopped flag, halts the
    * vehicle and shows statusIcon.
    */
   public void finish() {
      if(!Game.paused) {
         Game.stopped = true;
         this.velocity = 0;
         this.speed = 0;
         this.finished = true;
         Game.addDrawable(this.statusIcon);
      }
   }

   /**
    * Works at most once per 100 units; calls arriving sooner are dropped, facing included.
    * Switching between the vertical and horizontal axes first snaps the position to the grid
    * across the new direction, then facing, dirIndex and speed are updated.
    */
   private void turnTo(int newFacing) {
      if(Game.frameTime - this.lastTurnTime >= 100) {
         this.lastTurnTime = Game.frameTime;
         int offsetX = 0;
         int offsetY = 0;
         int newX = this.x;
         int newY = this.y;
         // Snap to the grid across the new direction of travel
         switch(this.facing) {
         case 2:
         case 5:
            if(newFacing != 2 && newFacing != 5) {
               // Example: y = 100 gives offsetY 17, which rounds up to 111; y = 90 gives 7, which
               // rounds down to 83. Both results have y % 28 == 27, and x likewise lands where x %
               // 32 == 31.
               if((offsetY = this.y % 28 + 1) > 14) {
                  newY += 28 - offsetY;
                  break;
               }

               newY -= offsetY;
            }
            break;
         case 3:
         case 4:
            if(newFacing != 3 && newFacing != 4) {
               if((offsetX = this.x % 32 + 1) > 16) {
                  newX += 32 - offsetX;
                  break;
               }

               newX -= offsetX;
            }
            break;
         default:
            break;
         }

         // A snap is attempted only when the axis changes. Turning within one axis keeps the
         // position.
         if(offsetX != 0 || offsetY != 0) {
            int tile;
            // The other grid line reverses the rounding: a rounded-up attempt retries at x -
            // offsetX, a rounded-down one at x + 32 - offsetX, and y likewise with 28.
            if((tile = Game.levelMap.moveActor(this, newX, newY)) == -1) {
               // Try the grid line on the other side
               if(offsetX != 0) {
                  if(offsetX > 16) {
                     newX = this.x - offsetX;
                  } else {
                     newX = this.x + 32 - offsetX;
                  }
               }

               if(offsetY != 0) {
                  if(offsetY > 14) {
                     newY = this.y - offsetY;
                  } else {
                     newY = this.y + 28 - offsetY;
                  }
               }

               tile = Game.levelMap.moveActor(this, newX, newY);
            }

            // If both snaps fail the position stays, but the facing below still changes.
            if(tile != -1) {
               this.tileIndex = tile;
               this.x = newX;
               this.y = newY;
            }
         }

         this.facing = newFacing;
         switch(newFacing) {
         case 2:
            this.dirIndex = 0;
            break;
         case 3:
            this.dirIndex = 3;
            break;
         case 4:
            this.dirIndex = 1;
            break;
         case 5:
            this.dirIndex = 2;
            break;
         default:
            break;
         }

         // A turn costs 30% of speed, rounded down: 18 becomes 12.
         this.speed = this.speed * 70 / 100;
      }
   }

   /**
    * Runs once per projectile on arrival. A target unit gets onLevelChange with the shot level
    * (its onHitBy ran when the shot was fired), a GroundActor becomes activeBuilding, and a Light
    * target ends the handling without splash or tracking.
    */
   private void attackSlot(int slot) {
      if(this.slotUnits[slot] != null) {
         this.slotUnits[slot].onLevelChange(this.slots[slot][8]);
         if(this.slotUnits[slot] instanceof GroundActor) {
            this.activeBuilding = (GroundActor)this.slotUnits[slot];
         }

         if(this.slotUnits[slot] instanceof Light) {
            return;
         }
      }

      // The splash radius is half of tileWidth (16) for power 1 and tileWidth (32) for higher
      // power.
      if(this.slots[slot][18] > 0) {
         int radius = tileWidth / 2;
         if(this.slots[slot][18] > 1) {
            radius = tileWidth;
         }

         TileMap map = Game.levelMap;
         int centerX = this.slots[slot][2];
         int centerY = this.slots[slot][3];
         int power = this.slots[slot][18];
         int index = map.lowerBoundIndex(centerX - radius, centerY - radius, 0);
         int maxX = centerX + radius + Game.player.width / 2;
         int maxY = centerY + radius + Game.player.height / 2;
         int minX = centerX - radius;
         int radiusSquared = radius * radius;
         MapActor other;
         // Splash damage: full power near the center, half power further out
         for(; index < map.actors.size() && (other = (MapActor)map.actors.elementAt(index)).y <= maxY; ++index) {
            // Candidates are narrowed by the y window, then the x window, then isMovable, so this
            // vehicle never takes its own splash. Distance is measured from each actor's centre.
            // Example with power 3 and radius 32: under 16 pixels takes 3, and 16..31 takes 1;
            // with power 1 the outer ring takes nothing.
            if(other.x >= minX && other.x <= maxX && other.isMovable()) {
               int dx = centerX - (other.x - other.width / 2);
               int dy = centerY - (other.y - other.height / 2);
               int distanceSquared = dx * dx + dy * dy;
               if(distanceSquared < radiusSquared) {
                  if(distanceSquared < radiusSquared / 4) {
                     other.onHitBy(power);
                     other.onLevelChange(power);
                  } else if(power >= 2) {
                     other.onHitBy(power / 2);
                     other.onLevelChange(power / 2);
                  }
               }
            }
         }
      }

      // Weapon type 2 also reports effect 22 on arrival.
      if(this.slots[slot][9] == 2) {
         TargetTracker.track(this, 22);
      }
   }

   /**
    * Phase [10] moves from 0 (free) to 1 (flying) in tryFire, and from 1 to 2 (arrived) here.
    * paintSlots sets arrived slots back to 0.
    */
   private void updateSlots() {
      for(int n = 0; n < this.slots.length; ++n) {
         if(this.slots[n][10] != 0) {
            this.slots[n][16] = this.slots[n][2];
            this.slots[n][17] = this.slots[n][3];
            // Following a movable target's current centre bends the path toward targets that move.
            if(this.slotUnits[n] != null && this.slotUnits[n].isMovable()) {
               this.slots[n][4] = this.slotUnits[n].x - this.slotUnits[n].width / 2;
               this.slots[n][5] = this.slotUnits[n].y - this.slotUnits[n].height / 2;
            }

            // Linear flight: with start 0, target plus offset 100, duration 400 and elapsed 100,
            // the position is 100*100/400 = 25. A duration of -1 or 0 takes the arrival branch at
            // once, so no division by zero occurs.
            if(this.slots[n][9] != -1) {
               int elapsed;
               // Only phase 1 triggers attackSlot, so each projectile hits once even though this
               // branch runs again until painting frees the slot.
               if((elapsed = Game.frameTime - this.slots[n][11]) >= this.slots[n][12]) {
                  if(this.slots[n][10] == 1) {
                     this.attackSlot(n);
                     this.slots[n][10] = 2;
                  }
               } else {
                  int spanX = this.slots[n][4] + this.slots[n][6] - this.slots[n][0];
                  int spanY = this.slots[n][5] + this.slots[n][7] - this.slots[n][1];
                  this.slots[n][2] = spanX * elapsed / this.slots[n][12] + this.slots[n][0];
                  this.slots[n][3] = spanY * elapsed / this.slots[n][12] + this.slots[n][1];
               }
            } else {
               int elapsed;
               if((elapsed = Game.frameTime - this.slots[n][11]) >= this.slots[n][12]) {
                  if(this.slots[n][10] == 1) {
                     this.attackSlot(n);
                     this.slots[n][10] = 2;
                  }

                  return;
               }

               // Curved flight towards the target
               int spanX = this.slots[n][4] - this.slots[n][2];
               int spanY = this.slots[n][5] + this.slots[n][7] - this.slots[n][3];
               // With t = elapsed/duration, the position is start + (span*t + control*(1-t))*t, so
               // the control term [14,15] shapes the early path and the span the late one.
               int nextX = this.slots[n][0] + (spanX * elapsed / this.slots[n][12] + this.slots[n][14] * (this.slots[n][12] - elapsed) / this.slots[n][12]) * elapsed / this.slots[n][12];
               int nextY = this.slots[n][1] + (spanY * elapsed / this.slots[n][12] + this.slots[n][15] * (this.slots[n][12] - elapsed) / this.slots[n][12]) * elapsed / this.slots[n][12];
               int dx = nextX - this.slots[n][2];
               int dy = nextY - this.slots[n][3];
               this.slots[n][2] = nextX;
               this.slots[n][3] = nextY;
               // The frame [13] is one of eight directions from the last step: 0 or 4 for mostly
               // dy<0 or dy>0, 2 or 6 for mostly dx>0 or dx<0, and 1, 3, 5, 7 for diagonals.
               // Example: dx 10, dy -3 gives 3 < 5, so frame 2; dx 4, dy -4 gives frame 1.
               this.slots[n][13] = -1;
               if(Math.abs(dy) < Math.abs(dx) / 2) {
                  if(dx < 0) {
                     this.slots[n][13] = 6;
                  } else {
                     this.slots[n][13] = 2;
                  }
               } else if(Math.abs(dy) / 2 > Math.abs(dx)) {
                  if(dy < 0) {
                     this.slots[n][13] = 0;
                  } else {
                     this.slots[n][13] = 4;
                  }
               } else if(dy < 0) {
                  if(dx < 0) {
                     this.slots[n][13] = 7;
                  } else {
                     this.slots[n][13] = 1;
                  }
               } else if(dx < 0) {
                  this.slots[n][13] = 5;
               } else {
                  this.slots[n][13] = 3;
               }
            }
         }
      }
   }

   /**
    * Profile layout: 0 shotLevel, 1 splashPower, 2 searchRadius, 3 burstSize, 4 fireInterval, 5
    * reloadTime, 6 hitChance, 7 lifetime, 8 rangeScale, 9 spriteId. Loading restarts the burst,
    * drops any pending fire request and allows a shot at once.
    */
   private void loadProfile(int type) {
      int[] profile = LevelConfig.load(type);
      this.shotLevel = profile[0];
      this.splashPower = profile[1];
      this.searchRadius = profile[2];
      this.burstSize = profile[3];
      this.shotsLeft = this.burstSize;
      this.fireInterval = profile[4];
      this.reloadTime = profile[5];
      this.spriteId = profile[9];
      this.hitChance = profile[6];
      this.rangeScale = profile[8];
      // A lifetime of 0 or less never expires. Otherwise tryFire falls back to profile 0 once it
      // ends.
      if(profile[7] > 0) {
         this.expireTime = Game.frameTime + profile[7];
      } else {
         this.expireTime = -1;
      }

      this.weaponType = type;
      this.fireRequested = false;
      this.nextShotTime = Game.frameTime;
   }

   /**
    * Switches to the config's profile, lets the config apply itself, then reports effect 18.
    */
   public void applyProfile(LevelConfig config) {
      this.loadProfile(config.index);
      config.apply();
      TargetTracker.track(this, 18);
   }

   /**
    * Fires at most one shot per call. Once requested, a burst continues until shotsLeft reaches 0,
    * then reloads for reloadTime.
    */
   private void tryFire() {
      // A lapsed profile is replaced before the fire check, so it reverts even when no shot is
      // requested.
      if(this.expireTime > 0 && Game.frameTime > this.expireTime) {
         this.loadProfile(0);
      }

      if(!this.fireRequested) {
         return;
      }

      // While the vehicle waits with a full burst (reloading, or not yet started), a request is
      // dropped, but mid-burst it stays and the burst continues. Example with fireInterval 1000,
      // burstSize 6 and reloadTime 2000: shots go at t through t+5000, and the call at t+6000
      // starts a reload until t+8000.
      if(Game.frameTime < this.nextShotTime) {
         if(this.nextShotTime - Game.frameTime > 0 && this.shotsLeft == this.burstSize) {
            this.fireRequested = false;
         }

         return;
      }

      if(this.shotsLeft <= 0) {
         this.shotsLeft = this.burstSize;
         this.nextShotTime = Game.frameTime + this.reloadTime;
         this.fireRequested = false;
         return;
      }

      int sound = -1;
      // Only the first shot of a burst picks a sound; weapon type 2 stays silent.
      if(this.shotsLeft == this.burstSize) {
         switch(this.weaponType) {
         case 1:
            sound = 21;
            break;
         case 2:
            break;
         case 3:
            sound = 20;
            break;
         case 4:
            sound = 23;
            break;
         default:
            sound = 24;
            break;
         }
      }

      TileMap map = Game.levelMap;
      int originX = this.x - this.width / 2;
      int originY = this.y - this.height / 2;
      // preferSpecial is set before each search. Facings 2 and 5 search vertically and 3 and 4
      // horizontally, with the radius sign choosing the side.
      map.preferSpecial = true;
      MapActor target;
      switch(this.facing) {
      case 2:
         target = map.findActorNearVertical(originX, originY, this.searchRadius);
         break;
      case 3:
         target = map.findActorNear(originX, originY, this.searchRadius);
         break;
      case 4:
         target = map.findActorNear(originX, originY, -this.searchRadius);
         break;
      case 5:
         target = map.findActorNearVertical(originX, originY, -this.searchRadius);
         break;
      default:
         target = null;
         break;
      }

      // The sound is reported only when no target was found or the target is a Board or
      // FixedActor.
      if(sound != -1 && (target == null || target instanceof Board || target instanceof FixedActor)) {
         TargetTracker.track(this, sound);
      }

      // lastShotTime moves only after 500 units, so shots closer together do not restart the
      // recoil animation in drawMiddle.
      if(Game.frameTime - this.lastShotTime >= 500) {
         this.lastShotTime = Game.frameTime;
      }

      this.nextShotTime = Game.frameTime + this.fireInterval;
      --this.shotsLeft;
      this.flashOffset = Draw.random(this.width);
      this.flashEndTime = Game.frameTime + 500;
      // hitChance is in percent. Example: 70 means roughly 70 of 100 shots with a
      // target in range are hits.
      if(Draw.random(100) < this.hitChance && target != null) {
         // The hit takes the first free slot. If all eight are busy, no projectile appears, but
         // the target still gets onHitBy below.
         for(int n = 0; n < this.slots.length; ++n) {
            if(this.slots[n][10] == 0) {
               int[] slot = this.slots[n];
               slot[11] = Game.frameTime;
               this.slotUnits[n] = target;
               slot[2] = slot[0] = this.x + (this.weaponType == 3 ? spawnOffsetsAlt[this.dirIndex << 1] : spawnOffsets[this.dirIndex << 1]);
               slot[3] = slot[1] = this.y + (this.weaponType == 3 ? spawnOffsetsAlt[(this.dirIndex << 1) + 1] : spawnOffsets[(this.dirIndex << 1) + 1]);
               slot[4] = target.x - target.width / 2;
               slot[5] = target.y - target.height / 2;
               // [7] lifts the aim point by minus Draw.random(5), and by 42 more for a Light. [6]
               // adds horizontal spread of 3/8 of up to half the target width. Example: width 40
               // gives randomRange(-20, 20)*3/8, about -7..7.
               slot[7] = -Draw.random(5);
               if(target instanceof Light) {
                  slot[7] -= 42;
               }

               slot[6] = Draw.randomRange(-target.width / 2, target.width / 2) * 3 / 8;
               // Flight time scales with distance. Example: rangeScale 256 and a distance of 300
               // give 300 units, and rangeScale 128 gives 150.
               if(this.rangeScale > 0) {
                  int dx = slot[4] - slot[0];
                  int dy = slot[5] - slot[1];
                  int distance = Draw.sqrt(dx * dx + dy * dy);
                  slot[12] = this.rangeScale * distance / 256;
               } else {
                  slot[12] = -1;
               }

               slot[8] = this.shotLevel;
               slot[18] = this.splashPower;
               slot[9] = this.weaponType;
               slot[13] = 0;
               // Weapon type 2 stores arc controls and an initial direction frame, using the same
               // eight-way rule as updateSlots.
               if(this.weaponType == 2) {
                  slot[14] = -64 * directionVectors[this.dirIndex][0] * (slot[4] - slot[2]);
                  slot[15] = -64 * directionVectors[this.dirIndex][1] * (slot[5] - slot[3]);
                  int dx = slot[4] - slot[0];
                  int dy = slot[5] - slot[1];
                  slot[13] = -1;
                  if(Math.abs(dy) < Math.abs(dx) / 2) {
                     if(dx < 0) {
                        slot[13] = 6;
                     } else {
                        slot[13] = 2;
                     }
                  } else if(Math.abs(dy) / 2 > Math.abs(dx)) {
                     if(dy < 0) {
                        slot[13] = 0;
                     } else {
                        slot[13] = 4;
                     }
                  } else if(dy < 0) {
                     if(dx < 0) {
                        slot[13] = 7;
                     } else {
                        slot[13] = 1;
                     }
                  } else if(dx < 0) {
                     slot[13] = 5;
                  } else {
                     slot[13] = 3;
                  }
               }

               slot[10] = 1;
               break;
            }
         }

         this.targetX = target.x - target.width / 2;
         this.targetY = target.y - target.height / 2;
         // Damage is applied at fire time; arrival in attackSlot only adds onLevelChange and
         // splash.
         target.onHitBy(this.shotLevel);
         return;
      }

      // No target hit: aim at a random point ahead
      int offsetX;
      int offsetY;
      // Example: with searchRadius 256 and dirIndex 0, offsetY = randomRange(128, 256), say 200,
      // and offsetX = randomRange(-100, 100). The offset along the travel axis has the opposite
      // sign to the direction vector.
      if(directionVectors[this.dirIndex][0] != 0) {
         // Lateral scatter stays within half the forward distance, which is between searchRadius/2
         // and searchRadius.
         offsetX = -directionVectors[this.dirIndex][0] * Draw.randomRange(this.searchRadius / 2, this.searchRadius);
         offsetY = Draw.randomRange(-offsetX / 2, offsetX / 2);
      } else {
         offsetY = -directionVectors[this.dirIndex][1] * Draw.randomRange(this.searchRadius / 2, this.searchRadius);
         offsetX = Draw.randomRange(-offsetY / 2, offsetY / 2);
      }

      // The aim point is the centre shifted by half the size against the direction vector, plus
      // the random offset.
      this.targetX = this.x - this.width / 2 - this.width / 2 * directionVectors[this.dirIndex][0] + offsetX;
      this.targetY = this.y - this.height / 2 - this.height / 2 * directionVectors[this.dirIndex][1] + offsetY;
      int aimX = this.targetX;
      int aimY = this.targetY;

      // A miss uses the first free slot with no unit and no offset. If none is free, only the
      // timing and shot count change.
      for(int n = 0; n < this.slots.length; ++n) {
         if(this.slots[n][10] == 0) {
            int[] slot = this.slots[n];
            slot[11] = Game.frameTime;
            this.slotUnits[n] = null;
            slot[2] = slot[0] = this.x + (this.weaponType == 3 ? spawnOffsetsAlt[this.dirIndex << 1] : spawnOffsets[this.dirIndex << 1]);
            slot[3] = slot[1] = this.y + (this.weaponType == 3 ? spawnOffsetsAlt[(this.dirIndex << 1) + 1] : spawnOffsets[(this.dirIndex << 1) + 1]);
            slot[4] = aimX;
            slot[5] = aimY;
            slot[7] = 0;
            slot[6] = 0;
            if(this.rangeScale > 0) {
               int dx = slot[4] - slot[0];
               int dy = slot[5] - slot[1];
               int distance = Draw.sqrt(dx * dx + dy * dy);
               slot[12] = this.rangeScale * distance / 256;
            } else {
               slot[12] = -1;
            }

            slot[8] = this.shotLevel;
            slot[18] = this.splashPower;
            slot[9] = this.weaponType;
            slot[13] = 0;
            if(this.weaponType == 2) {
               slot[14] = -64 * directionVectors[this.dirIndex][0] * (slot[4] - slot[2]);
               slot[15] = -64 * directionVectors[this.dirIndex][1] * (slot[5] - slot[3]);
               int dx = slot[4] - slot[0];
               int dy = slot[5] - slot[1];
               slot[13] = -1;
               if(Math.abs(dy) < Math.abs(dx) / 2) {
                  if(dx < 0) {
                     slot[13] = 6;
                  } else {
                     slot[13] = 2;
                  }
               } else if(Math.abs(dy) / 2 > Math.abs(dx)) {
                  if(dy < 0) {
                     slot[13] = 0;
                  } else {
                     slot[13] = 4;
                  }
               } else if(dy < 0) {
                  if(dx < 0) {
                     slot[13] = 7;
                  } else {
                     slot[13] = 1;
                  }
               } else if(dx < 0) {
                  slot[13] = 5;
               } else {
                  slot[13] = 3;
               }
            }

            slot[10] = 1;
            return;
         }
      }
   }

   /**
    * Sets the position, size 95 by 83 and facing, allocates the projectile slots and loads profile
    * 0. register must still be called to place the vehicle on the map.
    */
   public Vehicle(int startX, int startY, int startFacing) {
      this.drawX = this.x;
      this.drawY = this.y;
      this.shotsLeft = this.burstSize;
      this.statusIcon = new StatusIcon(this);
      this.x = startX;
      this.y = startY;
      this.width = 95;
      this.height = 83;
      this.drawX = this.x - this.width / 2;
      this.drawY = this.y - this.height / 2;
      this.facing = startFacing;
      // An unknown facing code keeps facing as given but falls back to dirIndex 1.
      switch(startFacing) {
      case 2:
         this.dirIndex = 0;
         break;
      case 3:
         this.dirIndex = 3;
         break;
      case 4:
         this.dirIndex = 1;
         break;
      case 5:
         this.dirIndex = 2;
         break;
      default:
         this.dirIndex = 1;
         break;
      }

      // Eight slots of 19 ints each, following the layout comment on slots, with slotUnits kept
      // parallel.
      this.slots = new int[8][19];

      for(int row = 0; row < this.slots.length; ++row) {
         for(int column = 0; column < this.slots[row].length; ++column) {
            this.slots[row][column] = 0;
         }
      }

      this.slotUnits = new MapActor[8];
      this.loadProfile(0);
      this.finished = false;
   }

   public int getCode() {
      return 0;
   }

   /**
    * Handled commands return 3, others 0. Pressing the current facing accelerates and blocks
    * turnTo for 100 units. Pressing the opposite direction turns sideways instead (2 to 3, 3 to 5,
    * 4 to 2, 5 to 4); example: facing 4 and pressing 3 turns to 2, after which a second press of 3
    * is an ordinary turn.
    */
   public int onKey(int command) {
      switch(command) {
      case 2:
      case 3:
      case 4:
      case 5:
         if(this.facing == command) {
            this.state = 2;
            this.lastTurnTime = Math.max(this.lastTurnTime, Game.frameTime);
         } else {
            boolean opposite;
            switch(this.facing) {
            case 2:
               opposite = command == 5;
               break;
            case 3:
               opposite = command == 4;
               break;
            case 4:
               opposite = command == 3;
               break;
            case 5:
               opposite = command == 2;
               break;
            default:
               opposite = false;
               break;
            }

            if(opposite) {
               // Reversing turns sideways first
               int turn = 2;
               switch(command) {
               case 2:
                  turn = 3;
                  break;
               case 3:
                  turn = 5;
                  break;
               case 4:
                  turn = 2;
                  break;
               case 5:
                  turn = 4;
                  break;
               default:
                  break;
               }

               this.turnTo(turn);
            } else {
               this.turnTo(command);
               // Velocity is set to 2 even when turnTo's rate limit skipped the turn.
               this.velocity = 2;
            }
         }

         return 3;
      case 6:
         // Firing only sets a request, which tryFire acts on during the next update.
         this.fireRequested = true;
         return 3;
      default:
         return 0;
      }
   }

   /**
    * Any direction command switches to holding state 1, which starts braking once 500 units pass
    * without acceleration.
    */
   public int checkKey(int command) {
      switch(command) {
      case 2:
      case 3:
      case 4:
      case 5:
         this.state = 1;
         return 3;
      default:
         return 0;
      }
   }

   /**
    * With maxDamage 50: damage 0..5 is level 0, 6..24 level 1, 25..36 level 2 and 37 or more level
    * 3.
    */
   public int getDamageLevel() {
      if(this.damage < maxDamage / 8) {
         return 0;
      } else if(this.damage < maxDamage / 2) {
         return 1;
      } else {
         return this.damage < maxDamage * 3 / 4 ? 2 : 3;
      }
   }

   /**
    * Each hit restarts the 1000-unit decay delay. At half of maxDamage or more, a hit drops 1% of
    * gold (at least 1 while any remains) as a map entry at the centre. Example: gold 250 loses 2,
    * and gold 40 loses 1.
    */
   public void addDamage(int amount) {
      this.damage += amount;
      this.nextDamageTime = Game.frameTime + 1000;
      if(this.damage >= maxDamage / 2) {
         int lost;
         if((lost = this.gold / 100) == 0 && this.gold > 0) {
            lost = 1;
         }

         if(lost > 0) {
            this.gold -= lost;
            Game.levelMap.obtainEntry(lost, this.tileIndex, this.x - this.width / 2, this.y - this.height / 2);
         }
      }

      // Only damage strictly above maxDamage ends the run. notifyEvent fires even when finish
      // returned early because the game is paused.
      if(this.damage > maxDamage) {
         this.finish();
         Game.notifyEvent(5);
      }
   }

   public void onCollide(MapActor other) {
   }

   /**
    * Stops the vehicle where it stands.
    */
   public void resetPose() {
      this.state = 0;
      this.velocity = 0;
      this.speed = 0;
   }

   /**
    * Wraps the arguments in an EffectFactory.
    */
   public static final Factory createEffect(int type, int px, int py) {
      return new EffectFactory(type, px, py);
   }

   /**
    * Returning false keeps this vehicle out of the splash scan in attackSlot.
    */
   public boolean isMovable() {
      return false;
   }

   /**
    * maxSpeed is capped at 28 whatever the level asks for.
    */
   public static void configure(Level level) {
      // Static fields shared by all vehicles; rangeSquared stores the level range squared.
      Vehicle.rangeSquared = level.range * level.range;
      Vehicle.maxSpeed = Math.min(28, level.maxSpeed);
      Vehicle.maxDamage = level.maxDamage;
   }

   /**
    * Forces the reverse state and applies one reverse step at once. Speed may go below 0 until
    * the next tick clamps it, and meanwhile update steps backwards.
    */
   public void recoil() {
      this.checkKey(this.facing);
      this.state = 3;
      this.velocity = minVelocity;
      this.speed += this.velocity;
   }

   /**
    * Draws every slot in phase 1 and frees slots in phase 2. Types 0, 1 and 4 are a single black
    * pixel, type 2 uses sprite 125 with the direction frame, and type 3 cycles three frames of
    * sprite 126 per 100 units. Slots become free again only here, so tryFire depends on this being
    * called.
    */
   static void paintSlots(Vehicle actor, Graphics g, GameScreen screen) {
      for(int n = 0; n < actor.slots.length; ++n) {
         if(actor.slots[n][10] != 0) {
            int screenX = screen.toScreenX(actor.slots[n][2]);
            int screenY = screen.toScreenY(actor.slots[n][3]);
            switch(actor.slots[n][9]) {
            case 0:
            case 1:
            case 4:
               if(actor.slots[n][10] == 1) {
                  g.setColor(0);
                  g.fillRect(screenX, screenY, 1, 1);
               } else {
                  // Phase 2 becomes 3, which exceeds 1, so the slot ends at 0 like the other
                  // types.
                  ++actor.slots[n][10];
                  if(actor.slots[n][10] > 1) {
                     actor.slots[n][10] = 0;
                  }
               }
               break;
            case 2:
               if(actor.slots[n][10] == 1) {
                  Draw.drawFrame(g, screenX, screenY, 125, actor.slots[n][13]);
               } else {
                  actor.slots[n][10] = 0;
               }
               break;
            case 3:
               if(actor.slots[n][10] == 1) {
                  Draw.drawSprite(g, screenX, screenY, 126, (Game.frameTime - actor.slots[n][11]) / 100 % 3, 3);
               } else {
                  actor.slots[n][10] = 0;
               }
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Static accessors that expose private firing and direction state.
    */
   static int getFlashEndTime(Vehicle actor) {
      return actor.flashEndTime;
   }

   static int[][] getDirectionVectors() {
      return directionVectors;
   }

   static int getDirection(Vehicle actor) {
      return actor.dirIndex;
   }

   static int getFlashOffset(Vehicle actor) {
      return actor.flashOffset;
   }

   static int getWeaponType(Vehicle actor) {
      return actor.weaponType;
   }

   static void paintTimer(Vehicle actor, Graphics g, int sprite) {
      int baseY = Draw.screenHeight - Draw.heightOf(261);
      // The reload bar shows only while a full burst waits, and its fill grows as the wait
      // shrinks. Example: barWidth 42, reloadTime 2000 and 500 left give a fill of 40 -
      // 40*500/2000 = 30.
      if(actor.nextShotTime - Game.frameTime > 0 && actor.shotsLeft == actor.burstSize) {
         int barWidth = Draw.widthOf(sprite);
         int fill = barWidth - 2 - (barWidth - 2) * (actor.nextShotTime - Game.frameTime) / actor.reloadTime;
         int barHeight = Math.max(4, Draw.heightOf(sprite) / 4);
         int barY = baseY - barHeight - 1 - Draw.heightOf(sprite);
         g.setColor(Draw.color(60));
         g.fillRect(0, barY, barWidth, barHeight);
         g.setColor(Draw.color(61));
         g.fillRect(1, barY + 1, fill, barHeight - 2);
      }

      // Blink while the current profile is about to expire
      if(actor.expireTime <= 0 || actor.expireTime - Game.frameTime >= 2500 || Game.frameTime / 200 % 2 != 1) {
         // Example: with 2000 units left, the icon is hidden whenever frameTime/200 is odd, so it
         // blinks every 200 units.
         Draw.drawSprite(g, 0, baseY, sprite, 0, 36);
      }
   }
}
