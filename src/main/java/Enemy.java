/*
 * Runs one enemy from spawn to death. reset() fills kind, position and rolled stats from the
 * GameScreen spawn tables. update() picks a behaviour state from the hero's position and the tile
 * under the enemy, and act() moves or turns the enemy by that state. fight() steps the animation
 * frame, lands hits on the hero and plays the death, and draw() renders the sprite and a damage
 * number. The methods share state (0 walk, 1 close in, 2 attack, 3 damage display, 4 dying),
 * frame, facingLeft and walkDistance; act() raises attackPending and fight() consumes it, so an
 * attack begins only after act() has run in state 2.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Enemy {
   /**
    * Counts dying calls in fight(). draw() hides the sprite on odd values, which makes it blink.
    * Reaching 10 finishes the death and sets the count back to 0. Only fight() changes it, so it
    * stays 0 for a living enemy.
    */
   private byte blinkTick;

   /**
    * World pixel position. Every screen test and draw call adds GameScreen.offsetX and offsetY to
    * reach screen coordinates. posX plus half the frame width, divided by 24, gives the tile
    * column; posY divided by 24 gives the tile row.
    */
   public int posX = 0;

   public int posY = 0;

   /**
    * Behaviour state read by all methods: 0 walks in the facing direction, 1 turns toward the hero
    * and walks, 2 turns toward the hero and attacks, 3 shows hitDamage until act() resolves it,
    * and 4 plays the death. Nothing in this class sets 3, so it comes from outside. update() never
    * overwrites 3 or 4.
    */
   public int state = 0;

   /**
    * True means moving toward smaller posX. reset() sets it from kind parity, and update(), act()
    * and the map-edge and tile checks flip it.
    */
   private boolean facingLeft = true;

   /**
    * kind % 3 picks the sprite sheet and frame table. The exact value picks the animation group in
    * fight(), where kind 3 has its own short cycle. Kinds 5 and 8 get a longer attack reach when
    * facing left. A value outside 0..16 matches no group in fight(), so such an enemy never
    * animates, attacks or dies there.
    */
   public int kind;

   /**
    * Row index into the sheetFrames table chosen by kind % 3; each row is read as four values,
    * with column 2 as the width. Most kinds walk on rows 0..3, attack on 4..7 and die on 8..11,
    * while kind 3 uses 0..1, 2..3 and 4..7, so each table needs rows up to its group's highest
    * frame.
    */
   public int frame;

   /**
    * Attack stat rolled in reset(). fight() compares it with hero.defense to size each hit.
    */
   private int strength;

   /**
    * Hit points rolled in reset(). Nothing here lowers it; act() sends the enemy from state 3 to
    * dying once it is 0 or less.
    */
   public int health;

   /**
    * Experience added to hero.exp when the death countdown finishes.
    */
   private int bounty;

   /**
    * Frame clock for fight(). It is incremented once per visible call and wraps from 50 to 0, so
    * animations advance on even values, every second call. Example: 48 advances and 49 does not;
    * the next call wraps to 0 and advances again.
    */
   private int tick = 0;

   /**
    * Request from act() in state 2 to begin an attack. fight() turns it into attacking = true,
    * sets the attack's first frame and clears it.
    */
   private boolean attackPending;

   /**
    * Set by fight() when an attack starts and cleared only by reset(). While it is true, act()
    * raises no new attackPending. A later return to state 2 therefore keeps counting frames from
    * wherever the walk cycle left frame, rather than jumping back to the first attack frame.
    */
   private boolean attacking;

   /**
    * Set by fight() when the death countdown ends. From then on, update(), act() and fight() do
    * nothing and draw() draws no sprite; only reset() clears it.
    */
   public boolean dead;

   private boolean deathStarted;

   /**
    * Public flag read only in act() state 3. There it pins frame to 8 for that call and is
    * cleared.
    */
   public boolean hitPending = false;

   /**
    * Lift of the damage number drawn in state 3, at 5 px per unit. reset() zeroes it, and nothing
    * in this class increases it.
    */
   public byte sparkStep = 0;

   /**
    * Signed pixel count walked since the last turn. act() adds or subtracts 4 per step, and
    * update() turns the enemy and zeroes the count once it passes 80 either way. Every forced turn
    * at a map edge or turn tile also zeroes it, so the 80 px leg restarts after each one.
    */
   private byte walkDistance = 0;

   /**
    * Number drawn above the enemy in state 3; reset() zeroes it.
    */
   public int hitDamage = 0;

   /**
    * Owning screen. It supplies the spawn tables, sprite sheets and frame tables, the hero, the
    * tile map, the Random and extraHp.
    */
   private GameScreen game;

   /**
    * Only stores the screen. reset() must run before the other methods to give kind, position and
    * stats.
    */
   public Enemy(GameScreen game) {
      this.game = game;
   }

   /**
    * Re-arms this object for spawn slot game.spawnIndex, taking kind and position from that slot.
    * Even kinds start facing left, odd kinds facing right. blinkTick, tick and hitPending are
    * left as they were.
    */
   public final void reset() {
      // spawnIndex is read but not advanced here, so the caller points it at the slot first. The
      // same index must be valid for both spawnKinds and spawnPositions.
      this.kind = this.game.spawnKinds[this.game.spawnIndex];
      this.posX = this.game.spawnPositions[this.game.spawnIndex][0];
      this.posY = this.game.spawnPositions[this.game.spawnIndex][1];
      this.state = 0;
      if (this.kind % 2 == 0) {
         this.facingLeft = true;
      } else {
         this.facingLeft = false;
      }

      // These clears give each spawn a fresh cycle. Frame 0 is the first walking frame, attacking
      // false lets act() request a new attack, and deathStarted false lets the next death jump to
      // its start frame.
      this.frame = 0;
      this.attackPending = false;
      this.attacking = false;
      this.dead = false;
      this.deathStarted = false;
      this.hitDamage = 0;
      this.walkDistance = 0;
      this.sparkStep = 0;
      // The Random lives on the screen and is created here or in fight(), whichever needs it
      // first.
      if (this.game.random == null) {
         this.game.random = new Random();
      }

      // Stats scale with GameScreen.stageLevel (c), and Math.abs(nextInt() % n) lies in 0..n-1.
      // Strength is 13c + 10..19 (fixed at 1 on stage 0), bounty is 26c + 12..29, and health is
      // 90c + 10..19. Example c = 2: strength 36..45, bounty 64..81, health 190..199.
      if (GameScreen.stageId == 0) {
         this.strength = 1;
      } else {
         this.strength = 28 * GameScreen.stageLevel - GameScreen.stageLevel * 15 + (Math.abs(this.game.random.nextInt() % 10) + 10);
      }

      this.bounty = 48 * GameScreen.stageLevel - GameScreen.stageLevel * 22 + (Math.abs(this.game.random.nextInt() % 18) + 12);
      this.health = 90 * GameScreen.stageLevel + (Math.abs(this.game.random.nextInt() % 10) + 10);
   }

   public final void draw(Graphics graphics) {
      // Visibility window, also used by act(), fight() and the non-stage-8 path of update().
      // Screen x must lie in -99..screenWidth and screen y in 0..screenHeight + 100. Example: with
      // screenWidth 240 and offsetX -300, posX must lie in 201..540.
      if (this.posX + GameScreen.offsetX <= GraphicsHelper.screenWidth && this.posX + GameScreen.offsetX > -100 && this.posY + GameScreen.offsetY <= GraphicsHelper.screenHeight + 100
            && this.posY + GameScreen.offsetY >= 0) {
         // Blinks while dying: only every other tick is drawn
         if (this.blinkTick % 2 == 0) {
            // Only the sprite depends on dead; the state-3 block below tests state alone.
            if (!this.dead) {
               // kind%3 picks the sheet: 0 uses enemySheets[0] with sheetFrames0, 1 uses
               // enemySheets[1] with sheetFrames1, and 2 uses enemySheets[2] with sheetFrames2.
               // Column 2 of a box row is read as the frame width throughout.
               if (this.kind % 3 == 0) {
                  // The x passed is posX minus half the frame width when facing left and posX plus
                  // half when facing right, each shifted by offsetX. Different helpers and anchors
                  // serve the two directions, and the right-facing call is not given column 1 of
                  // the row. Example: posX 100, width 40 and offsetX -20 give 60 facing left and
                  // 100 facing right.
                  if (this.facingLeft) {
                     GraphicsHelper.drawImageBottomClipped(graphics, this.game.enemySheets[0], this.posX + GameScreen.offsetX - this.game.sheetFrames0[this.frame][2] / 2,
                           this.posY + GameScreen.offsetY, this.game.sheetFrames0[this.frame][0], this.game.sheetFrames0[this.frame][1], this.game.sheetFrames0[this.frame][2],
                           this.game.sheetFrames0[this.frame][3], 36);
                  } else {
                     GraphicsHelper.drawRegionBottomRight(graphics, this.game.enemySheets[0], this.posX + this.game.sheetFrames0[this.frame][2] / 2 + GameScreen.offsetX,
                           this.posY + GameScreen.offsetY, this.game.sheetFrames0[this.frame][0], this.game.sheetFrames0[this.frame][2], this.game.sheetFrames0[this.frame][3], 40);
                  }
               } else if (this.kind % 3 == 1) {
                  if (this.facingLeft) {
                     GraphicsHelper.drawImageBottomClipped(graphics, this.game.enemySheets[1], this.posX + GameScreen.offsetX - this.game.sheetFrames1[this.frame][2] / 2,
                           this.posY + GameScreen.offsetY, this.game.sheetFrames1[this.frame][0], this.game.sheetFrames1[this.frame][1], this.game.sheetFrames1[this.frame][2],
                           this.game.sheetFrames1[this.frame][3], 36);
                  } else {
                     GraphicsHelper.drawRegionBottomRight(graphics, this.game.enemySheets[1], this.posX + this.game.sheetFrames1[this.frame][2] / 2 + GameScreen.offsetX,
                           this.posY + GameScreen.offsetY, this.game.sheetFrames1[this.frame][0], this.game.sheetFrames1[this.frame][2], this.game.sheetFrames1[this.frame][3], 40);
                  }
               } else if (this.facingLeft) {
                  GraphicsHelper.drawImageBottomClipped(graphics, this.game.enemySheets[2], this.posX - this.game.sheetFrames2[this.frame][2] / 2 + GameScreen.offsetX,
                        this.posY + GameScreen.offsetY, this.game.sheetFrames2[this.frame][0], this.game.sheetFrames2[this.frame][1], this.game.sheetFrames2[this.frame][2],
                        this.game.sheetFrames2[this.frame][3], 36);
               } else {
                  GraphicsHelper.drawRegionBottomRight(graphics, this.game.enemySheets[2], this.posX + this.game.sheetFrames2[this.frame][2] / 2 + GameScreen.offsetX,
                        this.posY + GameScreen.offsetY, this.game.sheetFrames2[this.frame][0], this.game.sheetFrames2[this.frame][2], this.game.sheetFrames2[this.frame][3], 40);
               }
            }

            // State 3 adds two things on top of the sprite: an animation from
            // game.drawAnimatedFrames placed near the top of the frame, and hitDamage as a number.
            if (this.state == 3) {
               // These coordinates are world values, without the offsetX and offsetY that the
               // sprite calls add. The height subtracted comes from row 0 of the table, not the
               // current frame. Facing right adds 10 to y and passes false as the last argument.
               if (this.facingLeft) {
                  if (this.kind % 3 == 0) {
                     this.game.drawAnimatedFrames(graphics, this.posX - this.game.sheetFrames0[this.frame][2] / 2, this.posY - this.game.sheetFrames0[0][3], this, null, true);
                  } else if (this.kind % 3 == 1) {
                     this.game.drawAnimatedFrames(graphics, this.posX - this.game.sheetFrames1[this.frame][2] / 2, this.posY - this.game.sheetFrames1[0][3], this, null, true);
                  } else {
                     this.game.drawAnimatedFrames(graphics, this.posX - this.game.sheetFrames2[this.frame][2] / 2, this.posY - this.game.sheetFrames2[0][3], this, null, true);
                  }
               } else if (this.kind % 3 == 0) {
                  this.game.drawAnimatedFrames(graphics, this.posX + this.game.sheetFrames0[this.frame][2] / 2, this.posY - this.game.sheetFrames0[0][3] + 10, this, null, false);
               } else if (this.kind % 3 == 1) {
                  this.game.drawAnimatedFrames(graphics, this.posX + this.game.sheetFrames1[this.frame][2] / 2, this.posY - this.game.sheetFrames1[0][3] + 10, this, null, false);
               } else {
                  this.game.drawAnimatedFrames(graphics, this.posX + this.game.sheetFrames2[this.frame][2] / 2, this.posY - this.game.sheetFrames2[0][3] + 10, this, null, false);
               }

               // hitDamage is drawn as a number 80 px above posY, and it rises 5 px more per unit
               // of sparkStep.
               GameScreen.drawNumber(
                  graphics,
                  this.game.numberImages[0],
                  this.posX + GameScreen.offsetX - 10,
                  this.posY + GameScreen.offsetY - 80 - this.sparkStep * 5,
                  this.hitDamage
               );
            }
         }
      }
   }

   /**
    * Chooses the state that act() carries out. On stage 8 a separate path walks the enemy toward
    * Hero.playerX itself and ignores the visibility window and the tile map. Every other stage
    * runs the windowed path with map-edge clamps, turn tiles and the 80 px patrol. Both paths end
    * with the same reach test and the same facing checks, and those checks can overwrite the reach
    * test's result.
    */
   public final void update() {
      if (GameScreen.stageId == 8) {
         // States 3 and 4 belong to act() and fight(), so this path leaves them, and dead enemies,
         // untouched.
         if (this.state == 3 || this.state == 4 || this.dead) {
            return;
         }

         // Left map edge: pin posX to 0, face right and restart the patrol count.
         if (this.posX <= 0) {
            this.posX = 0;
            this.facingLeft = false;
            this.walkDistance = 0;
         }

         // On stage 8 the enemy steps toward the hero here, on top of the 4 px act() walks: 2 px
         // for kind % 3 == 0 and 1 px for the others. When posX equals Hero.playerX, neither
         // branch runs and facing stays as it was.
         if (this.posX < Hero.playerX) {
            if (this.kind % 3 == 0) {
               this.posX += 2;
            } else {
               this.posX++;
            }

            this.state = 0;
            this.facingLeft = false;
         }

         if (this.posX > Hero.playerX) {
            if (this.kind % 3 == 0) {
               this.posX -= 2;
            } else {
               this.posX--;
            }

            this.facingLeft = true;
            this.state = 0;
         }

         if (this.state == 4) {
            return;
         }

         // Reach test. The state is 2 when the enemy's span overlaps a band from 10 px before
         // playerX to 15 px short of the hero's right edge, and posY is within 3 of playerY. The
         // hero's width is column 2 of hero.frameTable at walkSequence[0]. Example: playerX 100,
         // hero width 30, posX 110 and enemy width 40 give 110 < 115 and 150 > 90, so state 2.
         if (this.kind != 5 && this.kind != 8) {
            if (this.kind % 3 == 0) {
               if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] - 15
                  && this.posX + this.game.sheetFrames0[this.frame][2] > Hero.playerX - 10
                  && Math.abs(Hero.playerY - this.posY) < 4) {
                  this.state = 2;
               } else {
                  this.state = 0;
               }
            } else if (this.kind % 3 == 1) {
               if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] - 15
                  && this.posX + this.game.sheetFrames1[this.frame][2] > Hero.playerX - 10
                  && Math.abs(Hero.playerY - this.posY) < 4) {
                  this.state = 2;
               } else {
                  this.state = 0;
               }
            } else if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] - 15
               && this.posX + this.game.sheetFrames2[this.frame][2] > Hero.playerX - 10
               && Math.abs(Hero.playerY - this.posY) < 4) {
               this.state = 2;
            } else {
               this.state = 0;
            }
         } else if (this.facingLeft) {
            // Facing left, kinds 5 and 8 reach 100 px past the hero's right edge instead of
            // stopping 15 px short. Both have kind % 3 == 2, so sheetFrames2 gives their width.
            // Example: playerX 100 and hero width 30 accept posX up to 229.
            if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] + 100
               && this.posX + this.game.sheetFrames2[this.frame][2] > Hero.playerX - 10
               && Math.abs(Hero.playerY - this.posY) < 4) {
               this.state = 2;
            } else {
               this.state = 0;
            }
         } else if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] - 15
            && this.posX + this.game.sheetFrames2[this.frame][2] > Hero.playerX - 10
            && Math.abs(Hero.playerY - this.posY) < 4) {
            this.state = 2;
         } else {
            this.state = 0;
         }

         // These facing checks run after the reach test, replace its result whenever a branch
         // matches, and then return. Facing left with the enemy's right edge left of playerX, the
         // hero is behind and the state is 0. With posX beyond the hero's right edge, a gap under
         // 50 px on the same row gives state 1 and a larger gap gives 0. When neither matches, the
         // reach test's state stands.
         if (this.facingLeft) {
            if (this.kind % 3 == 0) {
               if (this.posX + this.game.sheetFrames0[this.frame][2] < Hero.playerX) {
                  this.state = 0;
                  return;
               }

               if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                  // Example: playerX 100 and hero width 30 put the right edge at 130. posX 170
                  // leaves a gap of 40, so state 1; posX 190 leaves 60, so state 0.
                  if (Math.abs(this.posX - (Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2])) < 50
                     && Math.abs(Hero.playerY - this.posY) < 4) {
                     this.state = 1;
                     return;
                  }

                  this.state = 0;
                  return;
               }
            } else if (this.kind % 3 == 1) {
               if (this.posX + this.game.sheetFrames1[this.frame][2] < Hero.playerX) {
                  this.state = 0;
                  return;
               }

               if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                  if (Math.abs(this.posX - (Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2])) < 50
                     && Math.abs(Hero.playerY - this.posY) < 4) {
                     this.state = 1;
                     return;
                  }

                  this.state = 0;
                  return;
               }
            } else {
               if (this.posX + this.game.sheetFrames2[this.frame][2] < Hero.playerX) {
                  this.state = 0;
                  return;
               }

               if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                  if (Math.abs(this.posX - (Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2])) < 50
                     && Math.abs(Hero.playerY - this.posY) < 4) {
                     this.state = 1;
                     return;
                  }

                  this.state = 0;
                  return;
               }
            }
         } else if (this.kind % 3 == 0) {
            // Facing right with the enemy's right edge left of playerX, the gap is measured from
            // posX, not the right edge. Example: posX 50, width 30 and playerX 90 give 80 < 90 and
            // a gap of 40 < 50, so state 1 on the same row. When posX minus the frame width still
            // lies past the hero's right edge, the hero is well behind and the state is 0.
            if (this.posX + this.game.sheetFrames0[this.frame][2] < Hero.playerX) {
               if (Math.abs(this.posX - Hero.playerX) < 50 && Math.abs(Hero.playerY - this.posY) < 4) {
                  this.state = 1;
                  return;
               }

               this.state = 0;
               return;
            }

            if (this.posX - this.game.sheetFrames0[this.frame][2]
               > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
               this.state = 0;
               return;
            }
         } else if (this.kind % 3 == 1) {
            if (this.posX + this.game.sheetFrames1[this.frame][2] < Hero.playerX) {
               if (Math.abs(this.posX - Hero.playerX) < 50 && Math.abs(Hero.playerY - this.posY) < 4) {
                  this.state = 1;
                  return;
               }

               this.state = 0;
               return;
            }

            if (this.posX - this.game.sheetFrames1[this.frame][2]
               > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
               this.state = 0;
               return;
            }
         } else {
            if (this.posX + this.game.sheetFrames2[this.frame][2] < Hero.playerX) {
               if (Math.abs(this.posX - Hero.playerX) < 50 && Math.abs(Hero.playerY - this.posY) < 4) {
                  this.state = 1;
                  return;
               }

               this.state = 0;
               return;
            }

            if (this.posX - this.game.sheetFrames2[this.frame][2]
               > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
               this.state = 0;
               return;
            }
         }
      } else {
         // Off stage 8, only a living enemy inside the visibility window and not in state 3 or 4
         // is updated. Any other enemy keeps its state until it comes into view.
         if (this.posX + GameScreen.offsetX <= GraphicsHelper.screenWidth
            && this.posX + GameScreen.offsetX > -100
            && this.posY + GameScreen.offsetY <= GraphicsHelper.screenHeight + 100
            && this.posY + GameScreen.offsetY >= 0
            && this.state != 3
            && this.state != 4
            && !this.dead) {
            // Same left-edge pin as on stage 8.
            if (this.posX <= 0) {
               this.posX = 0;
               this.facingLeft = false;
               this.walkDistance = 0;
            }

            // Right map edge: tileMap[0].length columns of 24 px give the map width, and posX is
            // held 50 px inside it. Example: 40 columns give 960 px, so posX is clamped to 910 and
            // the enemy turns left.
            if (this.posX + 50 >= this.game.scene.tileMap[0].length * 24) {
               this.posX = this.game.scene.tileMap[0].length * 24 - 50;
               this.facingLeft = true;
               this.state = 0;
               this.walkDistance = 0;
            }

            // Turn around on the stage's boundary tiles (24px tiles)
            if (this.kind % 3 == 0) {
               // The probed tile lies under the centre of the frame, at row posY / 24. Example:
               // posX 100 with width 40 gives column (100 + 20) / 24 = 5, and posY 130 gives row
               // 5. In each stage group, a value from the first set turns the enemy left and one
               // from the second set turns it right; either turn also sets state 0 and zeroes
               // walkDistance.
               int tileColumn = (this.posX + this.game.sheetFrames0[this.frame][2] / 2) / 24;
               int tileRow = this.posY / 24;
               // Stages 2, 3, 4, 6 and 7 take the else branch below. 8 is listed too, but the
               // stage-8 path handles it and it never reaches here. Stages 9–11, 12–15 and 17–19
               // each have their own sets, and any other stage has no turn tiles, so only the edge
               // clamps and the patrol turn it.
               if (GameScreen.stageId != 4
                  && GameScreen.stageId != 3
                  && GameScreen.stageId != 2
                  && GameScreen.stageId != 6
                  && GameScreen.stageId != 7
                  && GameScreen.stageId != 8) {
                  if (GameScreen.stageId == 9 || GameScreen.stageId == 10 || GameScreen.stageId == 11) {
                     if (this.game.scene.tileMap[tileRow][tileColumn] == 4
                        || this.game.scene.tileMap[tileRow][tileColumn] == 8
                        || this.game.scene.tileMap[tileRow][tileColumn] == 12
                        || this.game.scene.tileMap[tileRow][tileColumn] == 31) {
                        this.facingLeft = true;
                        this.state = 0;
                        this.walkDistance = 0;
                     }

                     if (this.game.scene.tileMap[tileRow][tileColumn] == 1
                        || this.game.scene.tileMap[tileRow][tileColumn] == 5
                        || this.game.scene.tileMap[tileRow][tileColumn] == 9) {
                        this.facingLeft = false;
                        this.state = 0;
                        this.walkDistance = 0;
                     }
                  } else if (GameScreen.stageId == 12 || GameScreen.stageId == 13 || GameScreen.stageId == 14 || GameScreen.stageId == 15) {
                     // The same tile value means different things per stage group: 5 turns left
                     // here but right on stages 9–11, and 4 turns right on stages 17–19.
                     if (this.game.scene.tileMap[tileRow][tileColumn] == 4 || this.game.scene.tileMap[tileRow][tileColumn] == 5) {
                        this.facingLeft = true;
                        this.state = 0;
                        this.walkDistance = 0;
                     }

                     if (this.game.scene.tileMap[tileRow][tileColumn] == 1 || this.game.scene.tileMap[tileRow][tileColumn] == 6) {
                        this.facingLeft = false;
                        this.state = 0;
                        this.walkDistance = 0;
                     }
                  } else if (GameScreen.stageId == 17 || GameScreen.stageId == 18 || GameScreen.stageId == 19) {
                     if (this.game.scene.tileMap[tileRow][tileColumn] == 3 || this.game.scene.tileMap[tileRow][tileColumn] == 6) {
                        this.facingLeft = true;
                        this.state = 0;
                        this.walkDistance = 0;
                     }

                     if (this.game.scene.tileMap[tileRow][tileColumn] == 1 || this.game.scene.tileMap[tileRow][tileColumn] == 4) {
                        this.facingLeft = false;
                        this.state = 0;
                        this.walkDistance = 0;
                     }
                  }
               } else {
                  // The two turn sets for stages 2, 3, 4, 6 and 7 share no value, so at most one
                  // of the two turns fires. The same holds for each of the other groups.
                  if (this.game.scene.tileMap[tileRow][tileColumn] == 10
                     || this.game.scene.tileMap[tileRow][tileColumn] == 18
                     || this.game.scene.tileMap[tileRow][tileColumn] == 26
                     || this.game.scene.tileMap[tileRow][tileColumn] == 30
                     || this.game.scene.tileMap[tileRow][tileColumn] == 34) {
                     this.facingLeft = true;
                     this.state = 0;
                     this.walkDistance = 0;
                  }

                  if (this.game.scene.tileMap[tileRow][tileColumn] == 1
                     || this.game.scene.tileMap[tileRow][tileColumn] == 21
                     || this.game.scene.tileMap[tileRow][tileColumn] == 27
                     || this.game.scene.tileMap[tileRow][tileColumn] == 25
                     || this.game.scene.tileMap[tileRow][tileColumn] == 33) {
                     this.facingLeft = false;
                     this.state = 0;
                     this.walkDistance = 0;
                  }
               }
            } else if (this.kind % 3 == 1) {
               // kind % 3 == 1 applies the same stage groups and tile sets, written as nested
               // negative tests and probed with the sheetFrames1 frame width.
               int tileColumn = (this.posX +

                  this.game.sheetFrames1[this.frame][2] / 2 ) / 24;
               int tileRow = this.posY / 24;
               if (GameScreen.stageId != 4 && GameScreen.stageId != 3 && GameScreen.stageId != 2 && GameScreen.stageId != 6 && GameScreen.stageId != 7 && GameScreen.stageId != 8) {
                  if (GameScreen.stageId != 9 && GameScreen.stageId != 10 && GameScreen.stageId != 11) {
                     // Of the stages left at this point, only 17–19 have turn tiles. Stages 12–15
                     // fall to the else branch just below, and 9–11 to the one after it.
                     if (GameScreen.stageId != 12 && GameScreen.stageId != 13 && GameScreen.stageId != 14 && GameScreen.stageId != 15) {
                        if (GameScreen.stageId == 17 || GameScreen.stageId == 18 || GameScreen.stageId == 19) {
                           if (this.game.scene.tileMap[tileRow][tileColumn] == 3 || this.game.scene.tileMap[tileRow][tileColumn] == 6) {
                              this.facingLeft = true;
                              this.state = 0;
                              this.walkDistance = 0;
                           }

                           if (this.game.scene.tileMap[tileRow][tileColumn] == 1 || this.game.scene.tileMap[tileRow][tileColumn] == 4) {
                              this.facingLeft = false;
                              this.state = 0;
                              this.walkDistance = 0;
                           }
                        }
                     } else {
                        if (this.game.scene.tileMap[tileRow][tileColumn] == 4 || this.game.scene.tileMap[tileRow][tileColumn] == 5) {
                           this.facingLeft = true;
                           this.state = 0;
                           this.walkDistance = 0;
                        }

                        if (this.game.scene.tileMap[tileRow][tileColumn] == 1 || this.game.scene.tileMap[tileRow][tileColumn] == 6) {
                           this.facingLeft = false;
                           this.state = 0;
                           this.walkDistance = 0;
                        }
                     }
                  } else {
                     if (this.game.scene.tileMap[tileRow][tileColumn] == 4
                        || this.game.scene.tileMap[tileRow][tileColumn] == 8
                        || this.game.scene.tileMap[tileRow][tileColumn] == 12
                        || this.game.scene.tileMap[tileRow][tileColumn] == 31) {
                        this.facingLeft = true;
                        this.state = 0;
                        this.walkDistance = 0;
                     }

                     if (this.game.scene.tileMap[tileRow][tileColumn] == 1
                        || this.game.scene.tileMap[tileRow][tileColumn] == 5
                        || this.game.scene.tileMap[tileRow][tileColumn] == 9) {
                        this.facingLeft = false;
                        this.state = 0;
                        this.walkDistance = 0;
                     }
                  }
               } else {
                  if (this.game.scene.tileMap[tileRow][tileColumn] == 10
                     || this.game.scene.tileMap[tileRow][tileColumn] == 18
                     || this.game.scene.tileMap[tileRow][tileColumn] == 26
                     || this.game.scene.tileMap[tileRow][tileColumn] == 30
                     || this.game.scene.tileMap[tileRow][tileColumn] == 34) {
                     this.facingLeft = true;
                     this.state = 0;
                     this.walkDistance = 0;
                  }

                  if (this.game.scene.tileMap[tileRow][tileColumn] == 1
                     || this.game.scene.tileMap[tileRow][tileColumn] == 21
                     || this.game.scene.tileMap[tileRow][tileColumn] == 27
                     || this.game.scene.tileMap[tileRow][tileColumn] == 25
                     || this.game.scene.tileMap[tileRow][tileColumn] == 33) {
                     this.facingLeft = false;
                     this.state = 0;
                     this.walkDistance = 0;
                  }
               }
            } else {
               // Same tile rules again, probed with the sheetFrames2 frame width.
               int tileColumn = (this.posX + this.game.sheetFrames2[this.frame][2] / 2) / 24;
               int tileRow = this.posY / 24;
               if (GameScreen.stageId != 4
                  && GameScreen.stageId != 3
                  && GameScreen.stageId != 2
                  && GameScreen.stageId != 6
                  && GameScreen.stageId != 7
                  && GameScreen.stageId != 8) {
                  if (GameScreen.stageId == 9 || GameScreen.stageId == 10 || GameScreen.stageId == 11) {
                     if (this.game.scene.tileMap[tileRow][tileColumn] == 4
                        || this.game.scene.tileMap[tileRow][tileColumn] == 8
                        || this.game.scene.tileMap[tileRow][tileColumn] == 12
                        || this.game.scene.tileMap[tileRow][tileColumn] == 31) {
                        this.facingLeft = true;
                        this.state = 0;
                        this.walkDistance = 0;
                     }

                     if (this.game.scene.tileMap[tileRow][tileColumn] == 1
                        || this.game.scene.tileMap[tileRow][tileColumn] == 5
                        || this.game.scene.tileMap[tileRow][tileColumn] == 9) {
                        this.facingLeft = false;
                        this.state = 0;
                        this.walkDistance = 0;
                     }
                  } else if (GameScreen.stageId == 12 || GameScreen.stageId == 13 || GameScreen.stageId == 14 || GameScreen.stageId == 15) {
                     if (this.game.scene.tileMap[tileRow][tileColumn] == 4 || this.game.scene.tileMap[tileRow][tileColumn] == 5) {
                        this.facingLeft = true;
                        this.state = 0;
                        this.walkDistance = 0;
                     }

                     if (this.game.scene.tileMap[tileRow][tileColumn] == 1 || this.game.scene.tileMap[tileRow][tileColumn] == 6) {
                        this.facingLeft = false;
                        this.state = 0;
                        this.walkDistance = 0;
                     }
                  } else if (GameScreen.stageId == 17 || GameScreen.stageId == 18 || GameScreen.stageId == 19) {
                     if (this.game.scene.tileMap[tileRow][tileColumn] == 3 || this.game.scene.tileMap[tileRow][tileColumn] == 6) {
                        this.facingLeft = true;
                        this.state = 0;
                        this.walkDistance = 0;
                     }

                     if (this.game.scene.tileMap[tileRow][tileColumn] == 1 || this.game.scene.tileMap[tileRow][tileColumn] == 4) {
                        this.facingLeft = false;
                        this.state = 0;
                        this.walkDistance = 0;
                     }
                  }
               } else {
                  if (this.game.scene.tileMap[tileRow][tileColumn] == 10
                     || this.game.scene.tileMap[tileRow][tileColumn] == 18
                     || this.game.scene.tileMap[tileRow][tileColumn] == 26
                     || this.game.scene.tileMap[tileRow][tileColumn] == 30
                     || this.game.scene.tileMap[tileRow][tileColumn] == 34) {
                     this.facingLeft = true;
                     this.state = 0;
                     this.walkDistance = 0;
                  }

                  if (this.game.scene.tileMap[tileRow][tileColumn] == 1
                     || this.game.scene.tileMap[tileRow][tileColumn] == 21
                     || this.game.scene.tileMap[tileRow][tileColumn] == 27
                     || this.game.scene.tileMap[tileRow][tileColumn] == 25
                     || this.game.scene.tileMap[tileRow][tileColumn] == 33) {
                     this.facingLeft = false;
                     this.state = 0;
                     this.walkDistance = 0;
                  }
               }
            }

            if (GameScreen.stageId != 8) {
               // Patrol: turn around after walking 80px in one direction
               if (this.facingLeft) {
                  // act() subtracts 4 per step when facing left. From 0, the count passes -80 at
                  // -84, after 21 steps, and the enemy turns right; facing right mirrors this at
                  // 84. These values stay inside the byte range -128..127.
                  if (this.walkDistance < -80) {
                     this.walkDistance = 0;
                     this.facingLeft = false;
                  }
               } else if (this.walkDistance > 80) {
                  this.walkDistance = 0;
                  this.facingLeft = true;
               }
            } else {
               if (this.posX < Hero.playerX) {
                  this.state = 0;
                  this.facingLeft = false;
               }

               if (this.posX > Hero.playerX) {
                  this.facingLeft = true;
                  this.state = 0;
               }
            }

            // Same reach test as on stage 8; see the example there. It sets state 2 or 0 in every
            // branch, so the tile and edge turns above affect the outcome only through facingLeft
            // and walkDistance.
            if (this.state != 4) {
               if (this.kind != 5 && this.kind != 8) {
                  if (this.kind % 3 == 0) {
                     if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] - 15
                        && this.posX + this.game.sheetFrames0[this.frame][2] > Hero.playerX - 10
                        && Math.abs(Hero.playerY - this.posY) < 4) {
                        this.state = 2;
                     } else {
                        this.state = 0;
                     }
                  } else if (this.kind % 3 == 1) {
                     if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] - 15
                        && this.posX + this.game.sheetFrames1[this.frame][2] > Hero.playerX - 10
                        && Math.abs(Hero.playerY - this.posY) < 4) {
                        this.state = 2;
                     } else {
                        this.state = 0;
                     }
                  } else if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] - 15
                     && this.posX + this.game.sheetFrames2[this.frame][2] > Hero.playerX - 10
                     && Math.abs(Hero.playerY - this.posY) < 4) {
                     this.state = 2;
                  } else {
                     this.state = 0;
                  }
               } else if (this.facingLeft) {
                  if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] + 100
                     && this.posX + this.game.sheetFrames2[this.frame][2] > Hero.playerX - 10
                     && Math.abs(Hero.playerY - this.posY) < 4) {
                     this.state = 2;
                  } else {
                     this.state = 0;
                  }
               } else if (this.posX < Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2] - 15
                  && this.posX + this.game.sheetFrames2[this.frame][2] > Hero.playerX - 10
                  && Math.abs(Hero.playerY - this.posY) < 4) {
                  this.state = 2;
               } else {
                  this.state = 0;
               }
            }

            // Same facing checks as on stage 8. They again override the reach test when one
            // matches, and then return.
            if (this.facingLeft) {
               if (this.kind % 3 == 0) {
                  if (this.posX + this.game.sheetFrames0[this.frame][2] < Hero.playerX) {
                     this.state = 0;
                     return;
                  }

                  if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                     if (Math.abs(this.posX - (Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2])) < 50
                        && Math.abs(Hero.playerY - this.posY) < 4) {
                        this.state = 1;
                        return;
                     }

                     this.state = 0;
                     return;
                  }
               } else if (this.kind % 3 == 1) {
                  if (this.posX + this.game.sheetFrames1[this.frame][2] < Hero.playerX) {
                     this.state = 0;
                     return;
                  }

                  if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                     if (Math.abs(this.posX - (Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2])) < 50
                        && Math.abs(Hero.playerY - this.posY) < 4) {
                        this.state = 1;
                        return;
                     }

                     this.state = 0;
                     return;
                  }
               } else {
                  if (this.posX + this.game.sheetFrames2[this.frame][2] < Hero.playerX) {
                     this.state = 0;
                     return;
                  }

                  if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                     if (Math.abs(this.posX - (Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2])) < 50
                        && Math.abs(Hero.playerY - this.posY) < 4) {
                        this.state = 1;
                        return;
                     }

                     this.state = 0;
                     return;
                  }
               }
            } else if (this.kind % 3 == 0) {
               if (this.posX + this.game.sheetFrames0[this.frame][2] < Hero.playerX) {
                  if (Math.abs(this.posX - Hero.playerX) < 50 && Math.abs(Hero.playerY - this.posY) < 4) {
                     this.state = 1;
                     return;
                  }

                  this.state = 0;
                  return;
               }

               if (this.posX - this.game.sheetFrames0[this.frame][2]
                  > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                  this.state = 0;
                  return;
               }
            } else if (this.kind % 3 == 1) {
               if (this.posX + this.game.sheetFrames1[this.frame][2] < Hero.playerX) {
                  if (Math.abs(this.posX - Hero.playerX) < 50 && Math.abs(Hero.playerY - this.posY) < 4) {
                     this.state = 1;
                     return;
                  }

                  this.state = 0;
                  return;
               }

               if (this.posX - this.game.sheetFrames1[this.frame][2]
                  > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                  this.state = 0;
                  return;
               }
            } else {
               if (this.posX + this.game.sheetFrames2[this.frame][2] < Hero.playerX) {
                  if (Math.abs(this.posX - Hero.playerX) < 50 && Math.abs(Hero.playerY - this.posY) < 4) {
                     this.state = 1;
                     return;
                  }

                  this.state = 0;
                  return;
               }

               if (this.posX - this.game.sheetFrames2[this.frame][2]
                  > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                  this.state = 0;
                  return;
               }
            }
         }
      }
   }

   /**
    * Carries out the state chosen by update(). Walking and closing in move 4 px a call, attacking
    * only turns the enemy, and state 3 resolves to 2, 0 or 4. It does nothing outside the
    * visibility window or once dead, and state 4 matches no case here.
    */
   public final void act() {
      if (this.posX + GameScreen.offsetX <= GraphicsHelper.screenWidth
         && this.posX + GameScreen.offsetX > -100
         && this.posY + GameScreen.offsetY <= GraphicsHelper.screenHeight + 100
         && this.posY + GameScreen.offsetY >= 0) {
         if (!this.dead) {
            switch (this.state) {
               // Plain walk: move 4 px in the facing direction and add the same amount to
               // walkDistance, so update() can end the patrol leg.
               case 0:
                  if (this.facingLeft) {
                     this.posX -= 4;
                     this.walkDistance -= 4;
                     return;
                  }

                  this.posX += 4;
                  this.walkDistance += 4;
                  return;
               // Closing in first re-aims. Facing left, the enemy keeps left while posX is beyond
               // the hero's right edge, turns right once posX is left of playerX, and keeps its
               // facing in between. Then it walks 4 px like state 0.
               case 1:
                  if (this.facingLeft) {
                     if (this.kind % 3 == 0) {
                        if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                           this.facingLeft = true;
                        } else if (this.posX < Hero.playerX) {
                           this.facingLeft = false;
                        }
                     } else if (this.kind % 3 == 1) {
                        if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                           this.facingLeft = true;
                        } else if (this.posX < Hero.playerX) {
                           this.facingLeft = false;
                        }
                     } else if (this.posX > Hero.playerX + this.game.hero.frameTable[this.game.hero.walkSequence[0]][2]) {
                        this.facingLeft = true;
                     } else if (this.posX < Hero.playerX) {
                        this.facingLeft = false;
                     }
                  } else if (this.kind % 3 == 0) {
                     // Facing right, kind % 3 == 0 stays right while its right edge less 20 px is
                     // left of playerX, and turns left only once posX has passed playerX. The
                     // other kinds use the full edge. Example: posX 100, width 40 and playerX 125
                     // give 120 < 125, so it stays right.
                     if (this.posX + this.game.sheetFrames0[this.frame][2] - 20 < Hero.playerX) {
                        this.facingLeft = false;
                     } else if (this.posX > Hero.playerX) {
                        this.facingLeft = true;
                     }
                  } else if (this.kind % 3 == 1) {
                     if (this.posX + this.game.sheetFrames1[this.frame][2] < Hero.playerX) {
                        this.facingLeft = false;
                     } else if (this.posX > Hero.playerX) {
                        this.facingLeft = true;
                     }
                  } else if (this.posX + this.game.sheetFrames2[this.frame][2] < Hero.playerX) {
                     this.facingLeft = false;
                  } else if (this.posX > Hero.playerX) {
                     this.facingLeft = true;
                  }

                  if (this.facingLeft) {
                     this.posX -= 4;
                     this.walkDistance -= 4;
                     return;
                  }

                  this.posX += 4;
                  this.walkDistance += 4;
                  return;
               // Attacking does not move the enemy; it only turns it toward the hero. attackPending
               // asks fight() to start the attack loop and is raised only while no attack is
               // running.
               case 2:
                  // Facing left, the enemy simply turns to whichever side of playerX it is on.
                  // Facing right, it stays right while its right edge is left of playerX and turns
                  // left only once posX passes playerX, keeping its facing in between.
                  if (this.facingLeft) {
                     if (this.kind % 3 == 0) {
                        if (this.posX > Hero.playerX) {
                           this.facingLeft = true;
                        } else {
                           this.facingLeft = false;
                        }
                     } else if (this.kind % 3 == 1) {
                        if (this.posX > Hero.playerX) {
                           this.facingLeft = true;
                        } else {
                           this.facingLeft = false;
                        }
                     } else if (this.posX > Hero.playerX) {
                        this.facingLeft = true;
                     } else {
                        this.facingLeft = false;
                     }
                  } else if (this.kind % 3 == 0) {
                     if (this.posX + this.game.sheetFrames0[this.frame][2] < Hero.playerX) {
                        this.facingLeft = false;
                     } else if (this.posX > Hero.playerX) {
                        this.facingLeft = true;
                     }
                  } else if (this.kind % 3 == 1) {
                     if (this.posX + this.game.sheetFrames1[this.frame][2] < Hero.playerX) {
                        this.facingLeft = false;
                     } else if (this.posX > Hero.playerX) {
                        this.facingLeft = true;
                     }
                  } else if (this.posX + this.game.sheetFrames2[this.frame][2] < Hero.playerX) {
                     this.facingLeft = false;
                  } else if (this.posX > Hero.playerX) {
                     this.facingLeft = true;
                  }

                  // attacking stays true after the first attack starts, so this request is raised
                  // only until then after each reset(). Raising it on several calls before fight()
                  // consumes it has the same effect as raising it once.
                  if (!this.attacking) {
                     this.attackPending = true;
                     return;
                  }
                  break;
               // State 3 turns into state 4 once health is 0 or less. Otherwise it lasts one call:
               // back to attacking (2) while the hero is not casting, else to walking (0). Every
               // branch under the not-casting test sets 2, so the position checks there do not change
               // the result.
               case 3:
                  // This test comes before hitPending, so a lethal hit moves to state 4 at once
                  // and any hitPending stays set.
                  if (this.health <= 0) {
                     this.state = 4;
                     return;
                  }

                  // hitPending is consumed here. It forces frame 8 and keeps the enemy in state
                  // 3 for this call.
                  if (this.hitPending) {
                     if (this.frame != 8) {
                        this.frame = 8;
                     }

                     this.hitPending = false;
                     return;
                  }

                  if (!this.game.hero.casting) {
                     if (this.facingLeft) {
                        if (this.posX > Hero.playerX + this.game.hero.frameTable[0][2] && Math.abs(Hero.playerY - this.posY) < 4) {
                           this.state = 2;
                           return;
                        }

                        this.state = 2;
                        return;
                     }

                     if (this.posX + this.game.sheetFrames0[this.frame][2] < Hero.playerX && Math.abs(Hero.playerY - this.posY) < 4) {
                        this.state = 2;
                        return;
                     }

                     this.state = 2;
                     return;
                  } else {
                     // The state becomes 0, but nothing moves on this call; walking resumes on the
                     // next act().
                     this.state = 0;
                  }
            }
         }
      }
   }

   /**
    * Advances animation and combat by one step for a visible, living enemy. tick moves first; then
    * kind picks one of three groups, and state picks the walking frames, the attack loop with its
    * single damage frame, nothing for state 3, or the death countdown. The groups differ in frame
    * numbers, the death frame cap, the drop type and pendingTransition.
    */
   public final void fight() {
      if (this.posX + GameScreen.offsetX <= GraphicsHelper.screenWidth
         && this.posX + GameScreen.offsetX > -100
         && this.posY + GameScreen.offsetY <= GraphicsHelper.screenHeight + 100
         && this.posY + GameScreen.offsetY >= 0) {
         if (!this.dead) {
            this.tick++;
            if (this.tick >= 50) {
               this.tick = 0;
            }

            // Kinds 0, 2, 13 and 15: walk on 0..3, attack on 4..7 with the hit on 5, die on frames
            // up to 10, and drop type 1.
            switch (this.kind) {
               case 0:
               case 2:
               case 13:
               case 15:
                  switch (this.state) {
                     case 0:
                        // States 0 and 1 share the walk cycle. frame rises on even ticks and wraps
                        // from 4 to 0, so each of frames 0..3 lasts two calls. A frame left above
                        // 3 by an attack is set back to 0 within two calls.
                        if (this.tick % 2 == 0) {
                           this.frame++;
                        }

                        if (this.frame > 3) {
                           this.frame = 0;
                           return;
                        }
                        break;
                     case 1:
                        if (this.tick % 2 == 0) {
                           this.frame++;
                        }

                        if (this.frame > 3) {
                           this.frame = 0;
                           return;
                        }
                        break;
                     case 2:
                        // attackPending is raised by act() in state 2. Consuming it here restarts the
                        // attack loop at frame 4 and returns without checking for a hit.
                        if (this.attackPending) {
                           this.attacking = true;
                           this.frame = 4;
                           this.attackPending = false;
                           return;
                        }

                        // The try covers the whole attack step, including the Random it may create
                        // and the hero and screen fields it writes.
                        try {
                           if (this.attacking) {
                              if (this.tick % 2 == 0) {
                                 this.frame++;
                              }

                              // The hit lands once per attack, on the strike frame
                              if (this.frame == 5 && !this.game.hero.flashing) {
                                 // hero.flashing is set before any damage. frame can stay at 5 for
                                 // two calls, but while flashing remains set the second call finds
                                 // it set and deals nothing.
                                 this.game.hero.flashing = true;
                                 if (this.game.random == null) {
                                    this.game.random = new Random();
                                 }

                                 // The roll is 1 to 4, because the remainder of nextInt() % 4 lies
                                 // in -3..3 and its absolute value in 0..3. When strength does not
                                 // exceed the hero's defense, the hit costs exactly 1. Otherwise
                                 // it costs strength - defense + roll, halved by integer
                                 // division while Hero.guardBuff is set. Example: strength 40,
                                 // defense 25, roll 3 gives 18, or 9 with the buff. The halved
                                 // cost is never below 1, since both terms are at least 1.
                                 int damageRoll = Math.abs(this.game.random.nextInt() % 4) + 1;
                                 if (this.strength - this.game.hero.defense <= 0) {
                                    // The cost comes off extraHp whenever extraHp is
                                    // positive, and off hp only when it is not. The full amount is
                                    // subtracted even if it is larger than extraHp, so
                                    // extraHp can end below zero while hp is untouched on that
                                    // hit. damageTaken receives the same amount as was subtracted.
                                    if (this.game.extraHp > 0) {
                                       this.game.extraHp--;
                                       this.game.hero.damageTaken = 1;
                                    } else {
                                       this.game.hero.hp--;
                                       this.game.hero.damageTaken = 1;
                                    }
                                 } else if (Hero.guardBuff) {
                                    if (this.game.extraHp > 0) {
                                       this.game.extraHp = this.game.extraHp - (this.strength - this.game.hero.defense + damageRoll) / 2;
                                       this.game.hero.damageTaken = (this.strength - this.game.hero.defense + damageRoll) / 2;
                                    } else {
                                       this.game.hero.hp -= (this.strength - this.game.hero.defense + damageRoll) / 2;
                                       this.game.hero.damageTaken = (this.strength - this.game.hero.defense + damageRoll) / 2;
                                    }
                                 } else if (this.game.extraHp > 0) {
                                    this.game.extraHp = this.game.extraHp - (this.strength - this.game.hero.defense + damageRoll);
                                    this.game.hero.damageTaken = this.strength - this.game.hero.defense + damageRoll;
                                 } else {
                                    this.game.hero.hp -= this.strength - this.game.hero.defense + damageRoll;
                                    this.game.hero.damageTaken = this.strength - this.game.hero.defense + damageRoll;
                                 }
                              }

                              // After frame 7 the loop wraps to 4 and returns. The next strike
                              // comes when frame reaches 5 again, four increments or about eight
                              // calls later.
                              if (this.frame > 7) {
                                 this.frame = 4;
                                 return;
                              }
                              break;
                           }
                           break;
                        } catch (Exception ex) {
                           // Any exception in the attack step is printed to standard output with a
                           // fixed prefix and the exception. It ends this call, leaving frame and
                           // the hero values as far as they got.
                           System.out.println(new StringBuffer("\u654c\u4eba\u5bf9\u4e3b\u89d2\u653b\u51fb").append(ex).toString());
                           return;
                        }
                     // State 3 freezes the frame; act() decides when it ends and may set frame 8
                     // for hitPending.
                     case 3:
                        return;
                     case 4:
                        // The first dying call jumps to the death start frame 8 and increments it
                        // at once, so 9 is the first death frame drawn. deathStarted makes this jump
                        // happen only once per life; reset() clears it.
                        if (!this.deathStarted && this.frame != 8) {
                           this.frame = 8;
                           this.deathStarted = true;
                        }

                        // Death frames are 9 on the first call and 10 afterwards, held at 10.
                        // draw() keeps drawing this frame until dead is set, so the table needs
                        // row 10.
                        this.frame++;
                        if (this.frame > 10) {
                           this.frame = 10;
                        }

                        // blinkTick rises once per dying call. After 10 calls the reward and drop
                        // are given, dead is set and the sprite stops being drawn. Example: during
                        // calls 1..9 the sprite shows only after even counts, and call 10 ends the
                        // death.
                        this.blinkTick++;
                        if (this.blinkTick >= 10) {
                           // Reward and drop happen once, because dead stops fight() on every
                           // later call. addDrop gets a point 10 px left of posX and type 1.
                           this.game.hero.exp += this.bounty;
                           this.game.addDrop(this.posX - 10, this.posY, 1);
                           this.dead = true;
                           this.blinkTick = 0;
                        }
                  }
                  break;
               // Largest group: walk on 0..3, attack on 4..7 with the hit on 5, and die on frames
               // up to 11. Only this group can raise pendingTransition, and only it varies the
               // drop type by stage.
               case 1:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 14:
               case 16:
                  switch (this.state) {
                     case 0:
                        if (this.tick % 2 == 0) {
                           this.frame++;
                        }

                        if (this.frame > 3) {
                           this.frame = 0;
                           return;
                        }
                        break;
                     case 1:
                        if (this.tick % 2 == 0) {
                           this.frame++;
                        }

                        if (this.frame > 3) {
                           this.frame = 0;
                           return;
                        }
                        break;
                     // Same attack start, hit test, damage rules and error handling as the first
                     // group.
                     case 2:
                        if (this.attackPending) {
                           this.attacking = true;
                           this.frame = 4;
                           this.attackPending = false;
                           return;
                        }

                        try {
                           if (this.attacking) {
                              if (this.tick % 2 == 0) {
                                 this.frame++;
                              }

                              if (this.frame == 5 && !this.game.hero.flashing) {
                                 this.game.hero.flashing = true;
                                 if (this.game.random == null) {
                                    this.game.random = new Random();
                                 }

                                 int damageRoll = Math.abs(this.game.random.nextInt() % 4) + 1;
                                 if (this.strength - this.game.hero.defense <= 0) {
                                    if (this.game.extraHp > 0) {
                                       this.game.extraHp--;
                                       this.game.hero.damageTaken = 1;
                                    } else {
                                       this.game.hero.hp--;
                                       this.game.hero.damageTaken = 1;
                                    }
                                 } else if (Hero.guardBuff) {
                                    if (this.game.extraHp > 0) {
                                       this.game.extraHp = this.game.extraHp - (this.strength - this.game.hero.defense + damageRoll) / 2;
                                       this.game.hero.damageTaken = (this.strength - this.game.hero.defense + damageRoll) / 2;
                                    } else {
                                       this.game.hero.hp -= (this.strength - this.game.hero.defense + damageRoll) / 2;
                                       this.game.hero.damageTaken = (this.strength - this.game.hero.defense + damageRoll) / 2;
                                    }
                                 } else if (this.game.extraHp > 0) {
                                    this.game.extraHp = this.game.extraHp - (this.strength - this.game.hero.defense + damageRoll);
                                    this.game.hero.damageTaken = this.strength - this.game.hero.defense + damageRoll;
                                 } else {
                                    this.game.hero.hp -= this.strength - this.game.hero.defense + damageRoll;
                                    this.game.hero.damageTaken = this.strength - this.game.hero.defense + damageRoll;
                                 }
                              }

                              if (this.frame > 7) {
                                 this.frame = 4;
                                 return;
                              }
                              break;
                           }
                           break;
                        } catch (Exception ex) {
                           System.out.println(new StringBuffer("\u654c\u4eba\u5bf9\u4e3b\u89d2\u653b\u51fb").append(ex).toString());
                           return;
                        }
                     case 3:
                        return;
                     // Death frames run 9, 10, 11 and hold at 11, one more than in the first
                     // group.
                     case 4:
                        if (!this.deathStarted && this.frame != 8) {
                           this.frame = 8;
                           this.deathStarted = true;
                        }

                        this.frame++;
                        if (this.frame > 11) {
                           this.frame = 11;
                        }

                        this.blinkTick++;
                        if (this.blinkTick >= 10) {
                           this.game.hero.exp += this.bounty;
                           this.dead = true;
                           // Only this group can raise hero.pendingTransition. It does so only
                           // when the hero's tipShown is set and its tutorialStep is 2.
                           if (this.game.hero.tipShown && this.game.hero.tutorialStep == 2) {
                              this.game.hero.pendingTransition = true;
                           }

                           // Stage 0 drops type 0; other stages drop type 1, as in the other
                           // groups.
                           if (GameScreen.stageId == 0) {
                              this.game.addDrop(this.posX - 10, this.posY, 0);
                           } else {
                              this.game.addDrop(this.posX - 10, this.posY, 1);
                           }

                           this.blinkTick = 0;
                        }
                  }
                  break;
               // Kind 3 has short cycles: walk on 0..1, attack on 2..3 with the hit on frame 2,
               // and die on frames up to 7.
               case 3:
                  switch (this.state) {
                     case 0:
                        if (this.tick % 2 == 0) {
                           this.frame++;
                        }

                        // frame wraps from 2 to 0, so frames 0 and 1 alternate, each lasting two
                        // calls.
                        if (this.frame > 1) {
                           this.frame = 0;
                           return;
                        }
                        break;
                     case 1:
                        if (this.tick % 2 == 0) {
                           this.frame++;
                        }

                        if (this.frame > 1) {
                           this.frame = 0;
                           return;
                        }
                        break;
                     case 2:
                        // The attack starts on frame 2, which is also the strike frame, but this
                        // call returns before the hit test.
                        if (this.attackPending) {
                           this.attacking = true;
                           this.frame = 2;
                           this.attackPending = false;
                           return;
                        }

                        try {
                           if (this.attacking) {
                              if (this.tick % 2 == 0) {
                                 this.frame++;
                              }

                              // The hit test sees frame 2 only on a call with an odd tick, because
                              // an even tick moves frame to 3 first. Example: after the start, an
                              // even tick gives 3 and an odd one keeps 3. The next even tick gives
                              // 4, which wraps to 2 and returns, and the following odd tick lands
                              // the hit on 2.
                              if (this.frame == 2 && !this.game.hero.flashing) {
                                 this.game.hero.flashing = true;
                                 if (this.game.random == null) {
                                    this.game.random = new Random();
                                 }

                                 int damageRoll = Math.abs(this.game.random.nextInt() % 4) + 1;
                                 if (this.strength - this.game.hero.defense <= 0) {
                                    if (this.game.extraHp > 0) {
                                       this.game.extraHp--;
                                       this.game.hero.damageTaken = 1;
                                    } else {
                                       this.game.hero.hp--;
                                       this.game.hero.damageTaken = 1;
                                    }
                                 } else if (Hero.guardBuff) {
                                    if (this.game.extraHp > 0) {
                                       this.game.extraHp = this.game.extraHp - (this.strength - this.game.hero.defense + damageRoll) / 2;
                                       this.game.hero.damageTaken = (this.strength - this.game.hero.defense + damageRoll) / 2;
                                    } else {
                                       this.game.hero.hp -= (this.strength - this.game.hero.defense + damageRoll) / 2;
                                       this.game.hero.damageTaken = (this.strength - this.game.hero.defense + damageRoll) / 2;
                                    }
                                 } else if (this.game.extraHp > 0) {
                                    this.game.extraHp = this.game.extraHp - (this.strength - this.game.hero.defense + damageRoll);
                                    this.game.hero.damageTaken = this.strength - this.game.hero.defense + damageRoll;
                                 } else {
                                    this.game.hero.hp -= this.strength - this.game.hero.defense + damageRoll;
                                    this.game.hero.damageTaken = this.strength - this.game.hero.defense + damageRoll;
                                 }
                              }

                              // frame 4 wraps to 2, so frames 2 and 3 make up the whole attack
                              // loop.
                              if (this.frame > 3) {
                                 this.frame = 2;
                                 return;
                              }
                              break;
                           }
                           break;
                        } catch (Exception ex) {
                           System.out.println(new StringBuffer("\u654c\u4eba\u5bf9\u4e3b\u89d2\u653b\u51fb").append(ex).toString());
                           return;
                        }
                     case 3:
                        return;
                     case 4:
                        // The death starts at 4 and the first call already shows 5; frames run 5,
                        // 6, 7 and hold at 7.
                        if (!this.deathStarted && this.frame != 4) {
                           this.frame = 4;
                           this.deathStarted = true;
                        }

                        this.frame++;
                        if (this.frame > 7) {
                           this.frame = 7;
                        }

                        this.blinkTick++;
                        // Same ending as the first group: after ten dying calls the bounty goes to
                        // the hero, a type 1 drop is added and dead is set.
                        if (this.blinkTick >= 10) {
                           this.game.hero.exp += this.bounty;
                           this.game.addDrop(this.posX - 10, this.posY, 1);
                           this.dead = true;
                           this.blinkTick = 0;
                        }
                  }
            }
         }
      }
   }
}
