/*
 * Runs one skill animation for a Hero and applies that skill's damage. The caller drives it with
 * update and draw on each tick, and with applyHit for Enemy objects or applyHitAll for Monster
 * objects. The first draw of an activation loads the images and anchor positions and draws nothing
 * for kinds 0, 1, 3 and 4. Later draws render the effect and, for those kinds, advance
 * Hero.actionTimer. Update reads that timer to step the static offsetX and offsetY, and kind 2
 * advances the timer itself. When hero.state reaches 0, update resets the shared offsets and
 * timer, drops the images, clears active and ends the hero's casting flag. The static fields are
 * shared by every instance, so each effect reads and writes the same offsets, flags and unlock
 * table.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillEffect {
	/**
	 * Update sets entries 0 and 1 for kind 0 facing direction 1, and entries 2 and 3 for kind 0
	 * facing the other way. No other entry is written in this class.
	 */
	public static boolean[] unlocked = new boolean[12];
	/**
	 * Used only by kind 4. Update lowers it by 20 each tick, draw adds it to the y of every tiled
	 * strip row, and it returns to 0 when the skill ends.
	 */
	private int scrollY;
	/**
	 * Stays null until the first draw of the current kind loads it, and is set back to null on
	 * cleanup so the next activation loads it again. For kind 2, update advances Hero.actionTimer
	 * only while this is non-null.
	 */
	private Image[] images = null;
	/**
	 * Anchor points built together with images. Kinds 0, 1 and 3 hold screen coordinates, kind 2
	 * holds offsets from x and y, and kind 4 holds 15 points that draw uses in three groups of
	 * five.
	 */
	private int[][] positions = null;
	/**
	 * Static position offset for the backdrop image, which is images[1] for kinds 0 to 3 and
	 * images[5] for kind 4. Update moves it, draw reads it and cleanup zeroes it.
	 */
	static int offsetX;
	static int offsetY;
	public int x;
	public int y;
	public int kind;
	/**
	 * Animation column index. Kinds 0, 1 and 3 wrap it through 0 to 5, and kinds 2 and 4 toggle it
	 * between 0 and 1.
	 */
	private int frame;
	private Hero hero;
	/**
	 * Draw treats 0 as one facing and anything else as the other. Update tests for 1 and gives
	 * every other value the mirrored motion.
	 */
	public int direction = 0;

	/**
	 * Consumed by the next kind 0 draw, which makes jitter if it is missing and then clears this
	 * flag.
	 */
	public static boolean basicCast;

	/**
	 * Eight column indices, one for each kind 0 anchor in positions, so each window can show a
	 * different frame.
	 */
	private int[] jitter = null;
	public boolean active = false;

	/**
	 * Starts at frame 0 and active. Images stay null, so the first draw call only loads them.
	 */
	public SkillEffect(Hero hero, int x, int y, int kind, int direction) {
		this.hero = hero;
		this.x = x;
		this.y = y;
		this.direction = direction;
		this.kind = kind;
		this.frame = 0;
		this.active = true;
	}

	/**
	 * Advance active skill animation and progress offsets for all skill styles.
	 */
	public final void update() {
		// Per-tick step for the current kind. Every kind moves the backdrop offsets the same way,
		// keyed on Hero.actionTimer. Kinds 2 and 4 also move the effect itself and jolt
		// GameScreen.offsetY. Each kind then checks hero.state and runs its cleanup when the state
		// is 0.
		if (this.active) {
			switch (this.kind) {
			case 0:
				// Worked example for direction 1: timer 1 sets the offsets to (130, -155), timer 2
				// adds (50, -30) for (180, -185), and later ticks wobble around that point. With a
				// timer of 0, before the first render, the wobble branch runs and adds 3 to
				// offsetX.
				if (direction == 1) {
					if (Hero.actionTimer == 1) {
						unlocked[0] = true;
						offsetX += 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						unlocked[1] = true;
						offsetX += 50;
						offsetY -= 30;
					} else {
						// The four residues add +3 x, -3 y, -3 x and +3 y in turn, so every four
						// ticks the offset comes back to where it started.
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				} else {
					// The mirrored jumps move offsetX left by 130 and then by 50, while offsetY
					// moves up exactly as for direction 1. The wobble is the same in both
					// directions.
					if (Hero.actionTimer == 1) {
						unlocked[2] = true;
						offsetX -= 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						unlocked[3] = true;
						offsetX -= 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				}

				// Six frames, 0 to 5. Kind 1 uses this to pick a 44-pixel column in draw.
				if (++this.frame > 5) {
					this.frame = 0;
				}

				// jitter is created only in draw for kind 0, and only while basicCast is
				// set, so these increments wait until draw has run that way. Each entry starts
				// at 0 to 4 and then counts up to 5 and wraps to 0, so it picks one of six
				// 44-pixel columns.
				if (this.jitter != null) {
					if (++this.jitter[0] > 5) {
						this.jitter[0] = 0;
					}

					if (++this.jitter[1] > 5) {
						this.jitter[1] = 0;
					}

					if (++this.jitter[2] > 5) {
						this.jitter[2] = 0;
					}

					if (++this.jitter[3] > 5) {
						this.jitter[3] = 0;
					}

					if (++this.jitter[4] > 5) {
						this.jitter[4] = 0;
					}

					if (++this.jitter[5] > 5) {
						this.jitter[5] = 0;
					}

					if (++this.jitter[6] > 5) {
						this.jitter[6] = 0;
					}

					if (++this.jitter[7] > 5) {
						this.jitter[7] = 0;
					}
				}

				// state 0 ends the skill. It resets the shared offsets and timer, drops
				// images and jitter so the next activation reloads them, and clears the hero's
				// casting flag.
				if (this.hero.state == 0) {
					offsetX = 0;
					offsetY = 0;
					Hero.actionTimer = 0;
					this.active = false;
					if (this.images != null) {
						this.images = null;
					}

					if (this.jitter != null) {
						this.jitter = null;
					}

					this.hero.casting = false;
				}
				break;

			// Same backdrop motion and frame cycle as kind 0, but it sets no unlocked entries and
			// uses no jitter.
			case 1:
				if (direction == 1) {
					if (Hero.actionTimer == 1) {
						offsetX += 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						offsetX += 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				} else {
					if (Hero.actionTimer == 1) {
						offsetX -= 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						offsetX -= 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				}

				if (++this.frame > 5) {
					this.frame = 0;
				}

				if (this.hero.state == 0) {
					offsetX = 0;
					offsetY = 0;
					Hero.actionTimer = 0;
					this.active = false;
					if (this.images != null) {
						this.images = null;
					}
					this.hero.casting = false;
				}
				break;
			// A moving effect that travels horizontally from x, with a two-frame animation.
			case 2:
				if (direction == 1) {
					if (Hero.actionTimer == 1) {
						offsetX += 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						offsetX += 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				} else {
					if (Hero.actionTimer == 1) {
						offsetX -= 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						offsetX -= 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				}

				// Toggles 0, 1, 0, 1, so the shift below adds 0 or 2.
				if (++this.frame > 1) {
					this.frame = 0;
				}

				// Adds 2 to GameScreen.offsetY on every other tick and nothing on the others. The
				// change is never undone in this class.
				GameScreen.offsetY += this.frame << 1;
				if (this.direction == 1) {
					this.x += 10;
					// The effect runs 10 pixels per tick until it is 180 pixels past either screen
					// edge. Setting state to 0 lets the cleanup block below run on this same
					// tick.
					if (this.x > GraphicsHelper.screenWidth + 180) {
						this.active = false;
						this.hero.state = 0;
						this.frame = 0;
					}
				} else {
					// Mirror of the rightward case: 10 pixels left per tick until x drops below
					// -180.
					this.x -= 10;
					if (this.x < -180) {
						this.active = false;
						this.hero.state = 0;
						this.frame = 0;
					}
				}

				// Can run on the same tick that the travel check above set hero.state to 0.
				if (this.hero.state == 0) {
					offsetX = 0;
					offsetY = 0;
					Hero.actionTimer = 0;
					this.active = false;
					if (this.images != null) {
						this.images = null;
					}
					Hero.actionTimer = 0;
					this.hero.casting = false;
				} else {
					// Kind 2's draw never advances the timer, so it advances here, but only after
					// draw has loaded the images. This keeps timers 1 and 2, which trigger the
					// offset jumps, from being counted before anything is shown.
					if (this.images != null) {
						++Hero.actionTimer;
					}

				}
				break;

			// Same motion and six-frame cycle as kind 1. Draw uses wider windows with 100-pixel
			// steps.
			case 3:
				if (direction == 1) {
					if (Hero.actionTimer == 1) {
						offsetX += 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						offsetX += 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				} else {
					if (Hero.actionTimer == 1) {
						offsetX -= 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						offsetX -= 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				}

				if (++this.frame > 5) {
					this.frame = 0;
				}

				if (this.hero.state == 0) {
					offsetX = 0;
					offsetY = 0;
					Hero.actionTimer = 0;
					this.active = false;
					if (this.images != null) {
						this.images = null;
					}
					this.hero.casting = false;
				}
				break;
			// Scrolling effect: the background strips rise 20 pixels per tick and the sprite
			// groups rise 10.
			case 4:
				System.out.println("pppppppppp");
				if (direction == 1) {
					if (Hero.actionTimer == 1) {
						offsetX += 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						offsetX += 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				} else {
					if (Hero.actionTimer == 1) {
						offsetX -= 130;
						offsetY -= 155;
					} else if (Hero.actionTimer == 2) {
						offsetX -= 50;
						offsetY -= 30;
					} else {
						if (Hero.actionTimer % 4 == 0) {
							offsetX += 3;
						} else if (Hero.actionTimer % 4 == 1) {
							offsetY -= 3;
						} else if (Hero.actionTimer % 4 == 2) {
							offsetX -= 3;
						} else if (Hero.actionTimer % 4 == 3) {
							offsetY += 3;
						}
					}
				}

				// scrollY is subtracted from the tile y in draw, so the strips rise twice as fast
				// as the sprite groups, which use y.
				scrollY -= 20;
				this.y -= 10;
				if (++this.frame > 1) {
					this.frame = 0;
				}

				// Same two-pixel jolt to GameScreen.offsetY as kind 2.
				GameScreen.offsetY += this.frame << 1;
				// Cleanup also zeroes scrollY. It does not restore y.
				if (this.hero.state == 0) {
					this.active = false;
					if (this.images != null) {
						this.images = null;
					}
					scrollY = 0;
					offsetX = 0;
					offsetY = 0;
					Hero.actionTimer = 0;
					this.hero.casting = false;
				}
				break;
			}
		}
	}

	/**
	 * Render skill background, clipped tile variants, and moving entities.
	 * @param graphics active graphics context
	 */
	public final void draw(Graphics graphics) {
		// Each kind has a loading branch and a rendering branch. Rendering draws the backdrop
		// anchored according to direction and then the animated tiles inside clip windows. Kinds
		// 0, 1 and 3 each leave the clip at full screen when they finish. Kind 2 resets it on both
		// of its paths.
		if (this.active) {
			switch (this.kind) {
			case 0:
				if (this.images == null) {
					// Slot 0 is a sheet of columns that the clip windows select from, and slot 1
					// is the backdrop.
					Image[] loaded = new Image[2];

					loaded[0] = this.hero.game.resources.loadImage("Skill/Skill_01");
					loaded[1] = this.hero.game.resources.loadImage("Skill/Skill_00");
					this.images = loaded;
					// Eight anchors for 44-pixel windows. The -22 centres a window on the given x:
					// with screenWidth 240, the third anchor is 98. The fourth and fifth are also
					// centred vertically using the sheet's height. They are computed once per
					// activation from the screen size at load time.
					this.positions = new int[][] { { 20, 10 }, { GraphicsHelper.screenWidth - 60, 15 },
							{ GraphicsHelper.screenWidth / 2 - 22, 40 },
							{ GraphicsHelper.screenWidth / 4 - 22,
									GraphicsHelper.screenHeight / 2 - this.images[0].getHeight() / 2 },
							{ GraphicsHelper.screenWidth / 4 * 3 - 22,
									GraphicsHelper.screenHeight / 2 - this.images[0].getHeight() / 2 },
							{ GraphicsHelper.screenWidth / 2 - 22, 180 }, { 15, 190 },
							{ GraphicsHelper.screenWidth - 80, 210 } };
				} else {
					// Advanced once per rendered frame. Update reads this count, so update sees
					// timer 1 after the first render.
					++Hero.actionTimer;
					// With zero offsets, the direction 0 anchor point sits one image width to the
					// right of and one image height below the bottom-right corner of the screen.
					// The direction 1 branch anchors the image's top-right corner at (offsetX,
					// offsetY + screenHeight), which places it left of and below the screen until
					// update's negative offsetY steps raise it.
					if (this.direction == 0) {
						GraphicsHelper.drawRegionBottomRight(graphics, this.images[1], GraphicsHelper.screenWidth + offsetX + this.images[1].getWidth(), offsetY + GraphicsHelper.screenHeight + this.images[1].getHeight(), 0,
								this.images[1].getWidth(), this.images[1].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						graphics.drawImage(this.images[1], offsetX, offsetY + GraphicsHelper.screenHeight, Graphics.TOP
								| Graphics.RIGHT);
					}
					// nextInt() % 5 lies in -4..4, so Math.abs gives a starting column from 0 to
					// 4.
					if (basicCast) {
						// Shared Random on the game object, created the first time any skill needs
						// it.
						if (this.hero.game.random == null) {
							this.hero.game.random = new Random();
						}

						// Made once per activation. Later basicCast signals only clear the flag
						// and keep the existing columns.
						if (this.jitter == null) {
							int[] offsets = new int[8];
							offsets[0] = Math.abs(this.hero.game.random.nextInt() % 5);
							offsets[1] = Math.abs(this.hero.game.random.nextInt() % 5);
							offsets[2] = Math.abs(this.hero.game.random.nextInt() % 5);
							offsets[3] = Math.abs(this.hero.game.random.nextInt() % 5);
							offsets[4] = Math.abs(this.hero.game.random.nextInt() % 5);
							offsets[5] = Math.abs(this.hero.game.random.nextInt() % 5);
							offsets[6] = Math.abs(this.hero.game.random.nextInt() % 5);
							offsets[7] = Math.abs(this.hero.game.random.nextInt() % 5);
							this.jitter = offsets;
						}

						basicCast = false;
					}

					// Each window is 44 pixels wide and as tall as the backdrop image. The sheet
					// is shifted left by jitter * 44, so jitter 3 shows sheet pixels 132 to 175.
					// These lines read jitter, which exists only after a basicCast has been seen
					// during this activation.
					graphics.setClip(this.positions[0][0], this.positions[0][1], 44, this.images[1].getHeight());
					graphics.drawImage(this.images[0], this.positions[0][0] - this.jitter[0] * 44, this.positions[0][1], Graphics.TOP | Graphics.LEFT);
					graphics.setClip(this.positions[1][0], this.positions[1][1], 44, this.images[1].getHeight());
					graphics.drawImage(this.images[0], this.positions[1][0] - this.jitter[1] * 44, this.positions[1][1], Graphics.TOP | Graphics.LEFT);
					graphics.setClip(this.positions[2][0], this.positions[2][1], 44, this.images[1].getHeight());
					graphics.drawImage(this.images[0], this.positions[2][0] - this.jitter[2] * 44, this.positions[2][1], Graphics.TOP | Graphics.LEFT);
					graphics.setClip(this.positions[3][0], this.positions[3][1], 44, this.images[1].getHeight());
					graphics.drawImage(this.images[0], this.positions[3][0] - this.jitter[3] * 44, this.positions[3][1], Graphics.TOP | Graphics.LEFT);
					graphics.setClip(this.positions[4][0], this.positions[4][1], 44, this.images[1].getHeight());
					graphics.drawImage(this.images[0], this.positions[4][0] - this.jitter[4] * 44, this.positions[4][1], Graphics.TOP | Graphics.LEFT);
					graphics.setClip(this.positions[5][0], this.positions[5][1], 44, this.images[1].getHeight());
					graphics.drawImage(this.images[0], this.positions[5][0] - this.jitter[5] * 44, this.positions[5][1], Graphics.TOP | Graphics.LEFT);
					graphics.setClip(this.positions[6][0], this.positions[6][1], 44, this.images[1].getHeight());
					graphics.drawImage(this.images[0], this.positions[6][0] - this.jitter[6] * 44, this.positions[6][1], Graphics.TOP | Graphics.LEFT);
					graphics.setClip(this.positions[7][0], this.positions[7][1], 44, this.images[1].getHeight());
					graphics.drawImage(this.images[0], this.positions[7][0] - this.jitter[7] * 44, this.positions[7][1], Graphics.TOP | Graphics.LEFT);
					// Restores the full-screen clip so later drawing is not confined to the last
					// window.
					graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
				}
				break;
			// Same anchors and 44-pixel windows as kind 0, with a different sheet. All eight
			// windows show the same column, picked by frame.
			case 1:
				if (this.images == null) {
					Image[] loaded = new Image[2];
					loaded[0] = this.hero.game.resources.loadImage("Skill/Skill_02");
					loaded[1] = this.hero.game.resources.loadImage("Skill/Skill_00");
					this.images = loaded;
					this.positions = new int[][] { { 20, 10 }, { GraphicsHelper.screenWidth - 60, 15 },
							{ GraphicsHelper.screenWidth / 2 - 22, 40 },
							{ GraphicsHelper.screenWidth / 4 - 22,
									GraphicsHelper.screenHeight / 2 - this.images[0].getHeight() / 2 },
							{ GraphicsHelper.screenWidth / 4 * 3 - 22,
									GraphicsHelper.screenHeight / 2 - this.images[0].getHeight() / 2 },
							{ GraphicsHelper.screenWidth / 2 - 22, 180 }, { 15, 190 },
							{ GraphicsHelper.screenWidth - 80, 210 } };
				} else {
					++Hero.actionTimer;
					if (this.direction == 0) {
						GraphicsHelper.drawRegionBottomRight(graphics, this.images[1], GraphicsHelper.screenWidth + offsetX + this.images[1].getWidth(), offsetY + GraphicsHelper.screenHeight + this.images[1].getHeight(), 0,
								this.images[1].getWidth(), this.images[1].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						graphics.drawImage(this.images[1], offsetX, offsetY + GraphicsHelper.screenHeight, Graphics.TOP
								| Graphics.RIGHT);
					}

					// The column offset is frame * 44, so frame 5 shows sheet pixels 220 to 263 in
					// every window.
					for (int i = 0; i < this.positions.length; ++i) {
						graphics.setClip(this.positions[i][0], this.positions[i][1], 44, this.images[1].getHeight());
						graphics.drawImage(this.images[0], this.positions[i][0] - this.frame * 44, this.positions[i][1], Graphics.TOP | Graphics.LEFT);
					}

					graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
				}
				break;
			// Only loads and draws. Kind 2 advances Hero.actionTimer in update.
			case 2:
				if (this.images != null) {
					if (this.direction == 0) {
						GraphicsHelper.drawRegionBottomRight(graphics, this.images[1], GraphicsHelper.screenWidth + offsetX + this.images[1].getWidth(), offsetY + GraphicsHelper.screenHeight + this.images[1].getHeight(), 0,
								this.images[1].getWidth(), this.images[1].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

						// Math.abs turns the negative offsets positive, so direction 0 places the
						// tiles to the right of x. Each takes the 85-pixel source region that
						// starts at frame * 85.
						for (int i = 0; i < this.positions.length; ++i) {
							GraphicsHelper.drawRegionBottomRight(graphics, this.images[0], this.x + Math.abs(this.positions[i][0]), this.y + this.positions[i][1] + this.images[0].getHeight(), this.frame * 85,
									85, this.images[1].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
						}
					} else {
						graphics.drawImage(this.images[1], offsetX, offsetY + GraphicsHelper.screenHeight, Graphics.TOP
								| Graphics.RIGHT);

						// Direction 1 keeps the offsets negative, so tiles trail left of x: offset
						// -200 puts one 200 pixels to the left. Each 85-wide clip shows column
						// frame of the sheet.
						for (int i = 0; i < this.positions.length; ++i) {
							graphics.setClip(this.x + this.positions[i][0], this.y + this.positions[i][1], 85, this.images[1].getHeight());
							graphics.drawImage(this.images[0], this.x + this.positions[i][0] - this.frame * 85, this.y + this.positions[i][1], Graphics.TOP | Graphics.LEFT);
						}
					}
				} else {
					Image[] loaded = new Image[2];
					loaded[0] = this.hero.game.resources.loadImage("Skill/Skill_03");
					loaded[1] = this.hero.game.resources.loadImage("Skill/Skill_00");
					this.images = loaded;
					// Ten offsets relative to the effect's x and y. All x offsets are zero or
					// negative.
					this.positions = new int[][] { { 0, -10 }, { -15, 90 }, { -5, 190 }, { -60, 10 }, { -75, 120 },
							{ -60, 240 }, { -145, 60 }, { -155, 160 }, { -200, 0 }, { -180, 250 } };
				}

				// Runs on both the loading and the drawing path.
				graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
				break;
			// Windows here are 124 wide but columns step by 100, so each window shows sheet pixels
			// from frame * 100 to frame * 100 + 123.
			case 3:
				if (this.images == null) {
					Image[] loaded = new Image[2];
					loaded[0] = this.hero.game.resources.loadImage("Skill/Skill_04");
					loaded[1] = this.hero.game.resources.loadImage("Skill/Skill_00");
					this.images = loaded;
					// The -52 offsets centre a wider window the way -22 does for kinds 0 and 1.
					// With screenWidth 240, the third anchor is 68.
					this.positions = new int[][] { { -10, 10 }, { GraphicsHelper.screenWidth - 100, 15 },
							{ GraphicsHelper.screenWidth / 2 - 52, 40 },
							{ GraphicsHelper.screenWidth / 4 - 52,
									GraphicsHelper.screenHeight / 2 - this.images[0].getHeight() / 2 },
							{ GraphicsHelper.screenWidth / 4 * 3 - 52,
									GraphicsHelper.screenHeight / 2 - this.images[0].getHeight() / 2 },
							{ GraphicsHelper.screenWidth / 2 - 52, 180 }, { 0, 190 },
							{ GraphicsHelper.screenWidth - 110, 210 } };
				} else {
					++Hero.actionTimer;
					if (this.direction == 0) {
						GraphicsHelper.drawRegionBottomRight(graphics, this.images[1], GraphicsHelper.screenWidth + offsetX + this.images[1].getWidth(), offsetY + GraphicsHelper.screenHeight + this.images[1].getHeight(), 0,
								this.images[1].getWidth(), this.images[1].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						graphics.drawImage(this.images[1], offsetX, offsetY + GraphicsHelper.screenHeight, Graphics.TOP
								| Graphics.RIGHT);
					}

					for (int i = 0; i < this.positions.length; ++i) {
						graphics.setClip(this.positions[i][0], this.positions[i][1], 124, this.images[1].getHeight());
						graphics.drawImage(this.images[0], this.positions[i][0] - this.frame * 100, this.positions[i][1], Graphics.TOP | Graphics.LEFT);
					}

					graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
				}
				break;
			case 4:
				if (this.images == null) {
					// Seven slots. The loop runs i from 0 to 5 and loads names ending 050 to 055.
					// The two lines after it then set slot 5 to the backdrop and slot 6 to the 055
					// image.
					Image[] loaded = new Image[7];

					for (int i = 0; i < loaded.length - 1; ++i) {
						loaded[i] = this.hero.game.resources.loadImage("Skill/Skill_05" + i);
					}

					loaded[5] = this.hero.game.resources.loadImage("Skill/Skill_00");
					loaded[6] = this.hero.game.resources.loadImage("Skill/Skill_055");
					this.images = loaded;
					// Fifteen points. Indices 0-4 draw images[1], 5-9 draw images[2] and 10-14
					// draw images[3].
					this.positions = new int[][] { { 44, 132 }, { 130, 60 }, { 195, 135 }, { 110, 240 }, { 210, 240 }, { 90, 90 }, { 1, 160 }, { 70, 270 },
							{ 155, 170 }, { 165, 270 }, { 110, 105 }, { 175, 180 }, { 25, 180 }, { 90, 280 },
							{ 185, 290 } };
				} else {
					// The timer advances once per rendered frame. Even values tile images[0] and
					// odd values tile images[6], so the two strips alternate. The row count is
					// screenHeight / tile height + 2: for example, 320 / 40 + 2 = 12 rows, each
					// drawn four times at 240-pixel steps.
					if (++Hero.actionTimer % 2 == 0) {
						for (int i = 0; i < GraphicsHelper.screenHeight / this.images[0].getHeight() + 2; ++i) {
							graphics.drawImage(this.images[0], GraphicsHelper.screenWidth / 2, i * this.images[0].getHeight() + scrollY, Graphics.TOP | Graphics.HCENTER);
							graphics.drawImage(this.images[0], GraphicsHelper.screenWidth / 2, i * this.images[0].getHeight() + 240 + scrollY, Graphics.TOP
									| Graphics.HCENTER);
							graphics.drawImage(this.images[0], GraphicsHelper.screenWidth / 2, i * this.images[0].getHeight() + 480 + scrollY, Graphics.TOP
									| Graphics.HCENTER);
							graphics.drawImage(this.images[0], GraphicsHelper.screenWidth / 2, i * this.images[0].getHeight() + 720 + scrollY, Graphics.TOP
									| Graphics.HCENTER);
						}
					}

					// Reads the already-advanced timer, so exactly one of the two strip loops runs
					// on each frame.
					if (Hero.actionTimer % 2 == 1) {
						for (int i = 0; i < GraphicsHelper.screenHeight / this.images[6].getHeight() + 2; ++i) {
							graphics.drawImage(this.images[6], GraphicsHelper.screenWidth / 2, i * this.images[6].getHeight() + scrollY, Graphics.TOP | Graphics.HCENTER);
							graphics.drawImage(this.images[6], GraphicsHelper.screenWidth / 2, i * this.images[6].getHeight() + 240 + scrollY, Graphics.TOP
									| Graphics.HCENTER);
							graphics.drawImage(this.images[6], GraphicsHelper.screenWidth / 2, i * this.images[6].getHeight() + 480 + scrollY, Graphics.TOP
									| Graphics.HCENTER);
							graphics.drawImage(this.images[6], GraphicsHelper.screenWidth / 2, i * this.images[6].getHeight() + 720 + scrollY, Graphics.TOP
									| Graphics.HCENTER);
						}
					}

					// Same direction-based backdrop placement as the other kinds, using images[5].
					if (this.direction == 0) {
						GraphicsHelper.drawRegionBottomRight(graphics, this.images[5], GraphicsHelper.screenWidth + offsetX + this.images[5].getWidth(), offsetY + GraphicsHelper.screenHeight + this.images[5].getHeight(), 0,
								this.images[5].getWidth(), this.images[5].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						graphics.drawImage(this.images[5], offsetX, offsetY + GraphicsHelper.screenHeight, Graphics.TOP
								| Graphics.RIGHT);
					}

					// Each group is drawn twice, at y and one screen height lower. As update
					// lowers y by 10 per tick, the lower copy rises into view.
					for (int i = 0; i < 5; ++i) {
						graphics.drawImage(this.images[1], this.positions[i][0], this.positions[i][1] + this.y, 0);
						graphics.drawImage(this.images[1], this.positions[i][0], this.positions[i][1] + this.y + GraphicsHelper.screenHeight, 0);
					}

					for (int i = 5; i < 10; ++i) {
						graphics.drawImage(this.images[2], this.positions[i][0], this.positions[i][1] + this.y, 0);
						graphics.drawImage(this.images[2], this.positions[i][0], this.positions[i][1] + this.y + GraphicsHelper.screenHeight, 0);
					}

					for (int i = 10; i < 15; ++i) {
						graphics.drawImage(this.images[3], this.positions[i][0], this.positions[i][1] + this.y, 0);
						graphics.drawImage(this.images[3], this.positions[i][0], this.positions[i][1] + this.y + GraphicsHelper.screenHeight, 0);
					}
				}
				break;
			}
		}
	}

	/**
	 * Apply skill damage and status flag changes to one enemy instance.
	 * @param x skill hitbox x
	 * @param y skill hitbox y
	 * @param enemy target enemy instance
	 */
	public final void applyHit(int x, int y, Enemy enemy) {
		// Creates the shared Random if no skill has needed it yet.
		if (this.hero.game.random == null) {
			this.hero.game.random = new Random();
		}

		// nextInt() % 2 is -1, 0 or 1, so the bonus is 1 or 2. It is drawn even when nothing is
		// hit.
		int bonus = Math.abs(this.hero.game.random.nextInt() % 2) + 1;
		// Skips inactive effects and dead enemies, and requires the camera-shifted point to lie
		// within (-50, screenWidth) horizontally and (-50, screenHeight) vertically.
		if (this.active && !enemy.dead && x + GameScreen.offsetX < GraphicsHelper.screenWidth && x + GameScreen.offsetX > -50 && y + GameScreen.offsetY < GraphicsHelper.screenHeight && y + GameScreen.offsetY > -50) {
			switch (this.kind) {
			case 0:
				// A second bound on the raw x and y against the camera offsets: with both offsets
				// 0, it is simply 0..screenWidth by 0..screenHeight. A hit sets state 3 and
				// hitPending.
				if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
					// Integer math truncates at each division. For example, attackBase 100 and
					// thrustLevel 2 give 150 + 150 * 60 / 100 = 240, then 240 / 30 = 8, plus the
					// bonus for 9 or 10.
					enemy.health -= (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (40 + Hero.thrustLevel * 10) / 100) / 30 + bonus;
					// hitDamage receives the same amount subtracted from health, since the bonus
					// is the same variable.
					enemy.hitDamage = (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (40 + Hero.thrustLevel * 10) / 100) / 30 + bonus;
					enemy.state = 3;
					enemy.hitPending = true;
				}
				break;
			case 1:
				if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
					// Example: attackBase 100 and whirlwindLevel 1 give 150 + 150 * 80 / 100 =
					// 270, then 270 / 30 = 9, plus the bonus for 10 or 11.
					enemy.health -= (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (60 + Hero.whirlwindLevel * 20) / 100) / 30 + bonus;
					enemy.hitDamage = (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (60 + Hero.whirlwindLevel * 20) / 100) / 30 + bonus;
					enemy.state = 3;
					enemy.hitPending = true;
				}
				break;
			case 2:
				if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
					// Example: attackBase 100 and flameLevel 1 give 150 + 150 * 160 / 100 = 390,
					// then 390 / 30 = 13, plus the bonus.
					enemy.health -= (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (120 + Hero.flameLevel * 40) / 100) / 30 + bonus;
					enemy.hitDamage = (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (120 + Hero.flameLevel * 40) / 100) / 30 + bonus;
					enemy.state = 3;
					enemy.hitPending = true;
				}
				break;
			case 3:
				if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
					// This kind is thunderLevel * 30 with no random bonus and no attackBase. For
					// example, thunderLevel 3 deals 90.
					enemy.health -= Hero.thunderLevel * 900 / 30;
					enemy.hitDamage = Hero.thunderLevel * 900 / 30;
					enemy.state = 3;
					enemy.hitPending = true;
				}
				break;
			case 4:
				if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
					// For example, attackBase 100 and wrathLevel 2 give 250 + 300 = 550, then 550 /
					// 30 = 18, plus the bonus.
					enemy.health -= (this.hero.attackBase * 2 + 50 + (this.hero.attackBase + 50) * Hero.wrathLevel) / 30
							+ bonus;
					enemy.hitDamage = (this.hero.attackBase * 2 + 50 + (this.hero.attackBase + 50) * Hero.wrathLevel) / 30
							+ bonus;
					enemy.state = 3;
					enemy.hitPending = true;
				}
				break;
			}
		}

	}

	/**
	 * Apply skill hit damage to a monster once for each set entry of the hero's bossTalked flags.
	 * @param x skill hitbox x
	 * @param y skill hitbox y
	 * @param monster target monster
	 */
	public final void applyHitAll(int x, int y, Monster monster) {
		if (this.active) {
			if (this.hero.game.random == null) {
				this.hero.game.random = new Random();
			}

			int bonus = Math.abs(this.hero.game.random.nextInt() % 2) + 1;
			// Every set entry in bossTalked applies the full hit again, so three set flags deal three
			// times the damage. The bonus is drawn once above and reused for every entry.
			for (int index = 0; index < this.hero.bossTalked.length; ++index) {
				// The same visibility and dead checks as applyHit, repeated for each flag.
				if (this.hero.bossTalked[index] && !monster.dead && x + GameScreen.offsetX < GraphicsHelper.screenWidth && x + GameScreen.offsetX > -50 && y + GameScreen.offsetY < GraphicsHelper.screenHeight && y + GameScreen.offsetY > -50) {
					switch (this.kind) {
					case 0:
						if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
							// As in applyHit, the percentage scales attackBase + 50. For example,
							// attackBase 100 and thrustLevel 2 give 150 + 90 = 240, then 8 plus the
							// bonus.
							monster.health -= (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (40 + Hero.thrustLevel * 10)
									/ 100) / 30 + bonus;
							monster.hitDamage = (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (40 + Hero.thrustLevel * 10)
									/ 100) / 30 + bonus;
							monster.state = 3;
							// Monsters get pendingRecovery where enemies get hitPending. hitDamage
							// is overwritten on each pass, so it holds one hit's amount, not the
							// total dealt across the flags.
							monster.pendingRecovery = true;
						}
						break;
					case 1:
						if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
							// Same formula as kind 1 in applyHit, repeated once per set flag.
							monster.health -= (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (60 + Hero.whirlwindLevel * 20) / 100) / 30
									+ bonus;
							monster.hitDamage = (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (60 + Hero.whirlwindLevel * 20) / 100) / 30
									+ bonus;
							monster.state = 3;
							monster.pendingRecovery = true;
						}
						break;
					case 2:
						if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
							if (this.hero.game.random == null) {
								this.hero.game.random = new Random();
							}

							// Same formula as kind 2 in applyHit. Example: attackBase 100 and
							// flameLevel 1 give 13 plus the bonus per set flag.
							monster.health -= (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (120 + Hero.flameLevel * 40) / 100) / 30
									+ bonus;
							monster.hitDamage = (this.hero.attackBase + 50 + (this.hero.attackBase + 50) * (120 + Hero.flameLevel * 40) / 100) / 30
									+ bonus;
							monster.state = 3;
							monster.pendingRecovery = true;
						}
						break;
					case 3:
						// no damage is applied to monsters by this kind
						if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
							;
						}
						break;
					case 4:
						if (x >= GameScreen.offsetX && x <= GraphicsHelper.screenWidth - GameScreen.offsetX && y >= GameScreen.offsetY && y <= GraphicsHelper.screenHeight - GameScreen.offsetY) {
							if (this.hero.game.random == null) {
								this.hero.game.random = new Random();
							}

							// Same formula as kind 4 in applyHit. With two set flags, the 550 / 30
							// = 18 example lowers health by twice 18 plus the bonus.
							monster.health -= (this.hero.attackBase * 2 + 50 + (this.hero.attackBase + 50) * Hero.wrathLevel) / 30
									+ bonus;
							monster.hitDamage = (this.hero.attackBase * 2 + 50 + (this.hero.attackBase + 50) * Hero.wrathLevel) / 30
									+ bonus;
							monster.state = 3;
							monster.pendingRecovery = true;
						}
					}
				}
			}
		}

	}
}
