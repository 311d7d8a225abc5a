/*
 * Loads one of twenty map stages and draws its tile grid, scrolling backdrop, scenery, NPCs with
 * quest markers, exit arrows, snow and drifting glow effects, and chooses what a nearby NPC says
 * from quest progress. loadLevel fills the tile map through readMapData and fills the stage's
 * image slots and coordinate tables. The draw methods later switch on GameScreen.stageId and index
 * those same slots, so loadLevel must have run for the matching id before any of them. Every draw
 * turns world coordinates into screen ones by adding GameScreen.offsetX and offsetY. Quest
 * progress lives in static arrays shared by all instances and gates the markers, exits and
 * dialogue. drawExits and checkNpcDialogue return nothing; they report through GameScreen.atExit,
 * GameScreen.destinationIndex, eventFlags and the dialog fields.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene {
	/**
	 * Indexed [row][column] as readMapData builds it, so tileMap.length is the row count and
	 * tileMap[0].length the column count. Each byte is a 1-based tile number in tileImage. drawMap
	 * turns a 0 into index -1, which places the sheet wholly outside the cell's clip and leaves
	 * that cell empty.
	 */
	public byte[][] tileMap = null;
	/**
	 * Sheet of 24 px tiles laid out in rows. loadLevel derives tilesPerRow from its width, and
	 * drawMap picks single tiles from it by clipping.
	 */
	public Image tileImage = null;
	/**
	 * Per-stage images whose slot meaning changes with the stage. drawBackground, drawSprites and
	 * drawNpcs each use fixed slot numbers for the current stageId, so a slot added or moved in
	 * loadLevel must be matched in those methods.
	 */
	Image[] sprites = null;
	/**
	 * spriteX and spriteY are parallel world coordinates of each object's bottom-centre point,
	 * matching the anchor 33 used when drawing. Some entries are NPC positions: indices 10 to 15
	 * in stage 1, 12 to 19 in stage 5 and 13 to 19 in stage 16 are read by both drawNpcs and
	 * checkNpcDialogue.
	 */
	int[] spriteX = null;
	int[] spriteY = null;
	/**
	 * One flag per talking NPC, sized 6, 8 and 7 by loadLevel for stages 1, 5 and 16. These sizes
	 * must equal the loop counts in checkNpcDialogue, which sets a flag true while the hero is in
	 * that NPC's range and false otherwise.
	 */
	public boolean[] eventFlags = null;
	/**
	 * Filled by checkNpcDialogue for the NPC in range. Both text arrays hold lines in pairs, and
	 * an empty string fills the second line of a pair that has only one line of text.
	 */
	public String[] dialogLines = null;
	public String[] dialogReplies = null;
	/**
	 * One speaker id per two-line pair, counting the pairs of dialogLines and of dialogReplies
	 * together. In the branches of checkNpcDialogue the number of 0 entries equals the number of
	 * reply pairs.
	 */
	public int[] dialogSpeakers = null;
	public int dialogStep = 0;
	public int npcLine = 0;
	public int heroLine = 0;
	/**
	 * Loaded only for stages 1, 5 and 16, one image for stage 1 and two for the others. Other
	 * stages leave the previous array in place.
	 */
	public Image[] npcSprites = null;
	/**
	 * These talk bytes choose the idle text in checkNpcDialogue. Only the values 0 and 1 have
	 * text.
	 */
	static byte elderTalk = 0;
	/**
	 * The talk bytes are static and shared between stages: smithTalk and merchantTalk pick text in
	 * stages 1, 5 and 16, elderTalk in stages 1 and 5, and villagerTalk, travellerTalk and
	 * childTalk in stages 5 and 16. motherTalk is read only in stage 1 and hermitTalk only in
	 * stage 5. Changing one byte changes the idle line in every stage that reads it.
	 */
	static byte motherTalk = 0;
	static byte smithTalk = 0;
	static byte villagerTalk = 0;
	static byte travellerTalk = 0;
	static byte childTalk = 0;
	static byte hermitTalk = 0;
	static byte merchantTalk = 0;
	/**
	 * Quest progress, static so that it outlives any one MapScene. The checks here treat a quest
	 * as open while it is started and not completed. questRewarded records a separate hand-over
	 * step whose index does not always equal the quest number: in stage 1, questRewarded[0]
	 * follows quest 1 and questRewarded[1] follows quest 2. Indices 0 to 10 of the first two
	 * arrays and 0 to 6 of questRewarded are read here.
	 */
	static boolean[] questStarted = new boolean[12];
	static boolean[] questCompleted = new boolean[12];
	static boolean[] questRewarded = new boolean[7];
	/**
	 * Slots 0 and 2 are the two frames used for left-hand exits, and 1 and 3 the two frames used
	 * for right-hand ones. Slot 4 is drawn in stage 13 where the right exit is still closed.
	 * drawExits picks the frame from arrowFrame.
	 */
	private Image[] exitArrows = null;
	/**
	 * Number of tile columns in tileImage, set by loadLevel as width / tileSize. For a 192 px wide
	 * sheet it is 8, so tile index 10 sits at column 2, row 1.
	 */
	private static int tilesPerRow = 0;
	/**
	 * Read only when computing tilesPerRow. drawMap uses a literal 24 for the cell size, so the
	 * two must change together.
	 */
	static byte tileSize = 24;
	static byte tileSizeY = 24;
	/**
	 * Set for stages 2, 3, 4, 6, 7 and 8 from nextInt() % 100. Java's remainder keeps the sign of
	 * nextInt(), so the value lies in -99 to 99 and fits the byte. Other stages keep the last
	 * value set.
	 */
	public static byte randomOffset = 0;
	private GameScreen game;
	/**
	 * 40 snow streaks, each holding x, y, the x step per call and a value set to 80 on respawn.
	 * All start at zero, so at first every streak falls straight down at x 0 until it leaves the
	 * screen and drawSnow respawns it.
	 */
	private int[][] snowStreaks = new int[40][4];
	/**
	 * Frame counter shared, being static, by drawBackground for stages 9 to 11 and drawSprites for
	 * stages 12 to 15. Each group wraps it its own way, and after a stage change it continues from
	 * whatever value was left.
	 */
	private static byte animTick = 0;
	/**
	 * Cycles 0 to 3, one step per drawExits call.
	 */
	private static byte arrowFrame = 0;
	/**
	 * Static and replaced by loadLevel for stages 1, 5 and 16. drawNpcs only ever draws
	 * markers[0].
	 */
	private static Image[] markers = null;
	/**
	 * Start positions of the three glow sprites in world coordinates. As instance fields they
	 * restart from these values for each new MapScene, while glowImage, being static, is shared.
	 */
	private int glowX1 = -20;
	private int glowX2 = 100;
	private int glowX3 = 60;
	private int glowY1 = 60;
	private int glowY2 = 100;
	private int glowY3 = 80;
	/**
	 * Frame of glowImage, 0 to 2, advanced once per drawGlow call. drawGlow treats the image as a
	 * strip of 20 px wide frames.
	 */
	private byte glowPhase = 0;
	/**
	 * True while the matching y is increasing. All three start false, so each glow first moves up
	 * the screen, with y decreasing.
	 */
	private boolean glowRisingY1 = false;
	private boolean glowRisingY2 = false;
	private boolean glowRisingY3 = false;
	/**
	 * Horizontal shift of the two moving backdrop sprites of stages 17 to 19, lowered by 2 per
	 * drawBackground call. loadLevel resets it to 0 for those stages.
	 */
	private static int scrollOffset = 0;
	private static Image glowImage = null;

	/**
	 * Loads the five exit arrow images into this scene and the glow image into the static
	 * glowImage, so building a second MapScene reloads the shared glow image.
	 */
	public MapScene(GameScreen gameScreen) {
		this.game = gameScreen;
		this.exitArrows = new Image[5];
		this.exitArrows[0] = this.game.resources.loadImage("Mixed/GoLeft");
		this.exitArrows[1] = this.game.resources.loadImage("Mixed/GoReght");
		this.exitArrows[2] = this.game.resources.loadImage("Mixed/GoLeft1");
		this.exitArrows[3] = this.game.resources.loadImage("Mixed/GoReght1");
		this.exitArrows[4] = this.game.resources.loadImage("Mixed/GoReghtNo");
		glowImage = this.game.resources.loadImage("Map/JingLing_415");
	}

	/**
	 * Builds the stage state for levelId 0 to 19: it reads the tile map, fills sprites and the
	 * coordinate tables, and for some stages the NPC arrays and randomOffset. There is no default
	 * case. Fields a case does not assign keep their previous values, and the final tilesPerRow
	 * line needs tileImage to be non-null. readMapData takes rows then columns, so stage 2's (14,
	 * 120) gives a map 120 × 24 = 2880 px wide and 14 × 24 = 336 px tall.
	 */
	public final void loadLevel(byte levelId) {
		switch (levelId) {
			case 0:
				this.readMapData("/Map/map1-1.dat", 25, 14);
				// Stage 0 has no coordinate tables of its own: drawBackground uses slot 0, and
				// drawNpcs draws slot 1 at a fixed world point.
				this.sprites = new Image[2];
				this.sprites[0] = this.game.resources.loadImage("Map/JingLing_30");
				this.sprites[1] = this.game.resources.loadImage("Map/JingLing_416");
				this.tileImage = this.game.resources.loadImage("Map/Map_005");
				break;
			case 1:
				this.readMapData("/Map/MapDat_004.dat", 14, 25);
				this.sprites = new Image[14];

				// Slots 0 to 12 come from names built by appending the index, so the names end in
				// 40 up to 412. Slot 13 is loaded separately after the loop.
				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_4" + index);
				}

				this.sprites[13] = this.game.resources.loadImage("Map/JingLing_413");
				// 16 x and 16 y values. Indices 0 to 9 are scenery for drawSprites, and 10 to 15
				// are the six NPCs used by drawNpcs and checkNpcDialogue.
				this.spriteX = new int[] { 31, 80, 544, 135, 244, 385, 463, 195, 340, 320, 150, 191, 290, 386, 480, 80 };
				this.spriteY = new int[] { 280, 280, 280, 280, 280, 280, 280, 310, 280, 280, 280, 280, 280, 280, 280, 280 };
				this.eventFlags = new boolean[6];
				this.npcSprites = new Image[1];
				this.npcSprites[0] = this.game.resources.loadImage("Mixed/NpcTx0");
				markers = new Image[1];
				markers[0] = this.game.resources.loadImage("Mixed/tanhao");
				this.tileImage = this.game.resources.loadImage("Map/Map_002");
				break;
			case 2:
				this.readMapData("/Map/MapDat_002.dat", 14, 120);
				this.sprites = new Image[11];

				// Slots 0 to 9 come from names ending in 00 to 09. Slot 10 is drawn by drawSprites
				// only while quest 1 is open.
				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_0" + index);
				}

				this.sprites[10] = this.game.resources.loadImage("Map/JingLing_42");
				// 77 positions that drawSprites walks as index ranges 0 to 76, one slot per range.
				// Moving a position into another range changes the image drawn there.
				this.spriteX = new int[] { 190, 278, 450, 1230, 1490, 1700, 2020, 2220, 2670, 2800, 2800, 2050, 710, 980, 300, 420, 50, 740, 1380, 1550, 1620, 1920, 2480, 2810, 1260, 70, 2530, 1650, 890, 110, 360, 880, 1280, 1295, 1310, 1370, 1630, 1650, 1970, 2740, 2080, 340, 134, 540, 910, 1540, 1460, 2420, 2750, 2210, 1810, 1300, 790, 1090, 670, 700, 1700, 2080, 2190, 2510, 2570, 1610, 1444, 1480, 760, 830, 1034, 2676, 2340, 1240, 1460, 1030, 370, 1080, 1760, 2660, 510 };
				this.spriteY = new int[] { 269, 269, 269, 269, 221, 221, 269, 269, 197, 197, 53, 77, 77, 77, 101, 101, 269, 269, 269, 269, 269, 269, 293, 317, 77, 197, 197, 77, 77, 197, 269, 221, 269, 269, 269, 221, 221, 221, 269, 197, 77, 101, 269, 269, 221, 221, 269, 245, 317, 77, 77, 77, 77, 77, 269, 269, 269, 269, 269, 293, 197, 77, 77, 77, 77, 77, 245, 53, 101, 77, 77, 77, 101, 245, 269, 317, 101 };
				this.tileImage = this.game.resources.loadImage("Map/Map_001");
				// The random generator lives on the game object and is created here on first need.
				// Stages 2, 3, 4, 6, 7 and 8 and drawSnow all share it.
				if (this.game.random == null) {
					this.game.random = new Random();
				}

				// Example: a nextInt() of -1234567 gives -67, and one of 1234599 gives 99.
				randomOffset = (byte) (this.game.random.nextInt() % 100);
				break;
			case 3:
				this.readMapData("/Map/MapDat_003.dat", 28, 20);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_0" + index);
				}

				this.spriteX = new int[] { 70, 420, 50, 445, 210, 174, 145, 150, 112, 432, 458, 442, 34, 454, 258, 0, 394, 36, 304, 444, 238 };
				this.spriteY = new int[] { 581, 509, 365, 293, 461, 461, 461, 341, 125, 101, 101, 581, 581, 509, 461, 365, 581, 437, 317, 221, 581 };
				this.tileImage = this.game.resources.loadImage("Map/Map_001");
				if (this.game.random == null) {
					this.game.random = new Random();
				}

				randomOffset = (byte) (this.game.random.nextInt() % 100);
				break;
			case 4:
				this.readMapData("/Map/MapDat_001.dat", 14, 40);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_0" + index);
				}

				this.spriteX = new int[] { 14, 8, 110, 348, 350, 540, 946, 104, 626, 904, 510, 750, 950, 470, 540, 695, 930, 850, 900, 80, 410, 278, 518, 700, 650 };
				this.spriteY = new int[] { 149, 269, 269, 245, 101, 101, 125, 149, 245, 197, 101, 101, 197, 245, 245, 101, 269, 269, 125, 269, 101, 245, 245, 245, 245 };
				this.tileImage = this.game.resources.loadImage("Map/Map_001");
				if (this.game.random == null) {
					this.game.random = new Random();
				}

				randomOffset = (byte) (this.game.random.nextInt() % 100);
				break;
			case 5:
				this.readMapData("/Map/MapDat_004.dat", 14, 25);
				this.sprites = new Image[16];

				// The loop runs 15 times, filling slots 0 to 14 from names ending 41 to 415. Slot
				// 14 is then loaded again from another name and slot 15 is filled; drawBackground
				// uses slot 14 as the stage 5 backdrop.
				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_4" + (index + 1));
				}

				this.sprites[14] = this.game.resources.loadImage("Map/JingLing_50");
				this.sprites[15] = this.game.resources.loadImage("Map/JingLing_416");
				// x positions 0 to 11 are scenery and 12 to 19 are the eight NPCs. spriteY has
				// entries only for 0 to 11, because the NPCs are drawn at a fixed y of 280 and
				// their range test uses x only.
				this.spriteX = new int[] { 270, 320, 210, 400, 10, 66, 550, 130, 163, 540, 570, 200, 95, 145, 220, 280, 355, 400, 480, 521 };
				this.spriteY = new int[] { 280, 280, 280, 280, 280, 280, 280, 280, 280, 290, 290, 280 };
				// Eight flags, one per NPC that checkNpcDialogue tests in stage 5.
				this.eventFlags = new boolean[8];
				this.npcSprites = new Image[2];
				this.npcSprites[0] = this.game.resources.loadImage("Mixed/NpcTx0");
				this.npcSprites[1] = this.game.resources.loadImage("Mixed/NpcTx1");
				markers = new Image[2];
				markers[0] = this.game.resources.loadImage("Mixed/wenhao");
				markers[1] = this.game.resources.loadImage("Mixed/tanhao");
				this.tileImage = this.game.resources.loadImage("Map/Map_002");
				break;
			case 6:
				this.readMapData("/Map/MapDat_006.dat", 14, 90);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_0" + index);
				}

				this.spriteX = new int[] { 330, 1108, 1132, 1216, 1944, 1985, 1968, 2073, 1652, 1532, 880, 312, 349, 45, 84, 113, 152, 185, 214, 614, 840, 976, 1470, 1843, 1818, 1405, 980, 590, 637, 70, 795, 1192, 617, 34, 130, 760, 928, 1168, 1311, 1494, 2028, 2112, 1682, 1433, 830, 554, 16, 184, 446, 650, 1792, 2004, 2100, 1762, 1290, 868, 1245, 2050, 800, 384 };
				this.spriteY = new int[] { 245, 269, 269, 269, 269, 269, 197, 125, 101, 77, 77, 53, 53, 77, 77, 77, 77, 269, 269, 245, 245, 245, 269, 101, 101, 77, 101, 77, 77, 269, 245, 77, 77, 269, 269, 245, 245, 269, 269, 269, 125, 125, 101, 77, 77, 77, 77, 77, 245, 245, 269, 197, 197, 101, 77, 245, 269, 197, 77, 53 };
				this.tileImage = this.game.resources.loadImage("Map/Map_001");
				if (this.game.random == null) {
					this.game.random = new Random();
				}

				randomOffset = (byte) (this.game.random.nextInt() % 100);
				break;
			case 7:
				this.readMapData("/Map/MapDat_007.dat", 28, 30);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_0" + index);
				}

				this.spriteX = new int[] { 472, 68, 170, 206, 634, 500, 188, 46, 82, 338, 553, 631, 670, 702, 48, 308, 668, 354, 32, 58, 676, 0, 288, 384, 578, 0, 342, 700, 394, 306, 0, 92, 108, 378, 620, 633 };
				this.spriteY = new int[] { 581, 533, 461, 461, 269, 221, 149, 605, 605, 605, 557, 557, 557, 557, 461, 437, 413, 197, 101, 101, 173, 605, 605, 605, 557, 461, 437, 413, 197, 197, 101, 101, 533, 437, 413, 173 };
				this.tileImage = this.game.resources.loadImage("Map/Map_001");
				if (this.game.random == null) {
					this.game.random = new Random();
				}

				randomOffset = (byte) (this.game.random.nextInt() % 100);
				break;
			case 8:
				this.readMapData("/Map/MapDat_008.dat", 14, 40);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_0" + index);
				}

				this.spriteX = new int[] { 34, 106, 166, 346, 418, 466, 524, 538, 650, 706, 770, 802, 874, 910, 190, 213, 298, 922, 394, 646 };
				this.spriteY = new int[] { 269, 269, 126, 148, 148, 52, 269, 52, 124, 269, 148, 269, 269, 100, 269, 126, 269, 269, 269, 269 };
				this.tileImage = this.game.resources.loadImage("Map/Map_001");
				if (this.game.random == null) {
					this.game.random = new Random();
				}

				randomOffset = (byte) (this.game.random.nextInt() % 100);
				break;
			case 9:
				this.readMapData("/Map/MapDat_009.dat", 14, 80);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_1" + index);
				}

				this.sprites[9] = this.game.resources.loadImage("Map/JingLing_43");
				this.spriteX = new int[] { 50, 808, 1080, 1532, 1655, 573, 248, 1397, 106, 396, 477, 568, 860, 1182, 1230, 1424, 1580, 1630, 1682, 1796, 1856, 1842, 1600, 858, 666, 698, 464, 332, 964, 1110, 1268, 1682, 1734, 1802, 1838, 288, 1748, 816, 66 };
				this.spriteY = new int[] { 269, 317, 317, 293, 221, 245, 101, 125, 269, 245, 317, 317, 317, 317, 317, 293, 293, 293, 293, 293, 293, 221, 221, 245, 245, 173, 101, 101, 125, 125, 125, 101, 101, 101, 101, 245, 221, 173, 149 };
				this.tileImage = this.game.resources.loadImage("Map/Map_003");
				break;
			case 10:
				// 42 rows by 20 columns give a tall map, 480 × 1008 px. This matches spriteY
				// values up to 917 and the lower right exit band in drawExits.
				this.readMapData("/Map/MapDat_010.dat", 42, 20);
				this.sprites = new Image[9];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_1" + index);
				}

				this.spriteX = new int[] { 94, 74, 194, 62, 230, 315, 46, 230, 290, 34, 95, 138, 215, 38, 86, 266, 182, 290, 26, 70, 122, 386, 242, 134, 2, 48, 0, 138, 62 };
				this.spriteY = new int[] { 293, 485, 605, 725, 845, 917, 125, 221, 221, 293, 413, 413, 485, 605, 605, 605, 725, 725, 845, 845, 845, 917, 917, 917, 917, 197, 413, 725, 917 };
				this.tileImage = this.game.resources.loadImage("Map/Map_003");
				break;
			case 11:
				this.readMapData("/Map/MapDat_011.dat", 14, 50);
				this.sprites = new Image[9];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_1" + index);
				}

				this.spriteX = new int[] { 142, 360, 638, 46, 82, 226, 70, 106, 264, 420, 720, 804, 1058, 945, 1034, 518, 559, 710, 890, 962, 1034 };
				this.spriteY = new int[] { 269, 101, 269, 269, 269, 269, 197, 125, 101, 101, 101, 101, 125, 197, 197, 269, 269, 269, 269, 269, 269 };
				this.tileImage = this.game.resources.loadImage("Map/Map_003");
				break;
			case 12:
				this.readMapData("/Map/MapDat_012.dat", 14, 140);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_2" + index);
				}

				this.sprites[9] = this.game.resources.loadImage("Map/JingLing_50");
				this.spriteX = new int[] { 58, 456, 802, 646, 756, 1436, 1860, 2918, 2954, 2802, 3138, 300, 1020, 1710, 2898, 624, 1414, 1644, 2382, 2976, 768, 1776, 3208, 552, 982, 1462, 1536, 2562, 3246, 3288, 574, 2990, 3166, 492, 742, 1326, 1416, 2182, 2294, 2564, 2874, 2995 };
				this.spriteY = new int[] { 269, 269, 269, 197, 125, 29, 269, 101, 101, 245, 245, 269, 149, 173, 245, 125, 149, 269, 245, 245, 197, 269, 77, 197, 269, 149, 269, 101, 245, 245, 269, 101, 245, 197, 269, 53, 269, 221, 149, 245, 245, 245 };
				this.tileImage = this.game.resources.loadImage("Map/Map_004");
				break;
			case 13:
				this.readMapData("/Map/MapDat_013.dat", 42, 30);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_2" + index);
				}

				this.sprites[9] = this.game.resources.loadImage("Map/JingLing_50");
				this.spriteX = new int[] { 433, 313, 663, 428, 284, 56, 600, 292, 337, 260, 506, 170, 36, 421, 392, 385, 0, 440, 78, 198, 493, 188 };
				this.spriteY = new int[] { 533, 701, 725, 845, 845, 965, 965, 269, 533, 965, 845, 221, 629, 701, 965, 533, 965, 965, 413, 653, 701, 893 };
				this.tileImage = this.game.resources.loadImage("Map/Map_004");
				break;
			case 14:
				this.readMapData("/Map/MapDat_014.dat", 14, 50);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_2" + index);
				}

				this.sprites[9] = this.game.resources.loadImage("Map/JingLing_50");
				this.spriteX = new int[] { 39, 130, 274, 336, 600, 730, 948, 524, 890, 939, 374, 1071, 1070, 322, 1032, 42, 252, 468, 840, 1130, 178, 524, 900, 690, 94, 300, 1140, 664, 998 };
				this.spriteY = new int[] { 103, 269, 269, 197, 269, 269, 269, 173, 125, 125, 269, 269, 125, 269, 269, 269, 197, 269, 269, 125, 269, 269, 269, 125, 269, 197, 269, 125, 125 };
				this.tileImage = this.game.resources.loadImage("Map/Map_004");
				break;
			case 15:
				this.readMapData("/Map/MapDat_015.dat", 28, 30);
				this.sprites = new Image[10];

				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_2" + index);
				}

				this.sprites[9] = this.game.resources.loadImage("Map/JingLing_50");
				this.spriteX = new int[] { 178, 112, 662, 378, 358, 140, 430, 658, 196, 256, 352, 18, 120, 315, 448, 661, 0, 490, 282, 430, 658, 196, 256, 352, 18 };
				this.spriteY = new int[] { 581, 365, 293, 125, 581, 365, 581, 581, 365, 365, 365, 101, 581, 581, 365, 485, 365, 581, 125, 581, 581, 365, 365, 365, 101 };
				this.tileImage = this.game.resources.loadImage("Map/Map_004");
				break;
			case 16:
				this.readMapData("/Map/MapDat_004.dat", 14, 25);
				this.sprites = new Image[16];

				for (int index = 0; index < this.sprites.length - 1; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_4" + (index + 1));
				}

				this.sprites[14] = this.game.resources.loadImage("Map/JingLing_30");
				this.sprites[15] = this.game.resources.loadImage("Map/JingLing_416");
				this.spriteX = new int[] { 240, 330, 620, 480, 420, 42, 350, 200, 570, 120, 350, 650, 250, 85, 147, 235, 315, 368, 410, 482 };
				// Stage 16 reads no spriteY entry: drawSprites uses a fixed y of 285 and drawNpcs
				// a fixed y of 280.
				this.spriteY = new int[] { 285 };
				this.eventFlags = new boolean[7];
				this.npcSprites = new Image[2];
				this.npcSprites[0] = this.game.resources.loadImage("Mixed/NpcTx0");
				this.npcSprites[1] = this.game.resources.loadImage("Mixed/NpcTx1");
				markers = new Image[2];
				markers[0] = this.game.resources.loadImage("Mixed/wenhao");
				markers[1] = this.game.resources.loadImage("Mixed/tanhao");
				this.tileImage = this.game.resources.loadImage("Map/Map_002");
				break;
			case 17:
				this.readMapData("/Map/MapDat_017.dat", 14, 60);
				this.sprites = new Image[7];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_3" + index);
				}

				this.spriteX = new int[] { 508, 1350, 370, 604, 226, 622, 1260, 0, 544, 748, 1254 };
				this.spriteY = new int[] { 101, 101, 269, 101, 269, 269, 317, 269, 101, 101, 101 };
				// Restarts the moving backdrop sprites of drawBackground from their base x.
				scrollOffset = 0;
				this.tileImage = this.game.resources.loadImage("Map/Map_005");
				break;
			case 18:
				// 56 rows by 15 columns make a map 360 × 1344 px. This matches spriteY values up
				// to 1277 and the left exit band at y 1263 to 1291 in drawExits.
				this.readMapData("/Map/MapDat_018.dat", 56, 15);
				this.sprites = new Image[7];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_3" + index);
				}

				this.spriteX = new int[] { 326, 0, 194, 70, 195, 0, 94, 42, 44, 40, 84, 26, 134, 130, 342, 92, 5, 152, 0, 157, 300 };
				this.spriteY = new int[] { 1109, 893, 893, 605, 245, 77, 1277, 1037, 893, 677, 605, 77, 77, 1277, 461, 77, 1277, 893, 317, 245, 101 };
				scrollOffset = 0;
				this.tileImage = this.game.resources.loadImage("Map/Map_005");
				break;
			case 19:
				this.readMapData("/Map/MapDat_019.dat", 28, 40);
				this.sprites = new Image[7];

				for (int index = 0; index < this.sprites.length; index++) {
					this.sprites[index] = this.game.resources.loadImage("Map/JingLing_3" + index);
				}

				this.spriteX = new int[] { 288, 674, 264, 485, 180, 325, 856, 340, 348, 564, 210, 295, 172, 380, 517, 909, 796, 730, 493, 278, 144, 680, 876 };
				this.spriteY = new int[] { 557, 293, 101, 101, 557, 557, 581, 293, 101, 101, 557, 293, 101, 101, 101, 101, 581, 293, 293, 293, 101, 101, 101 };
				scrollOffset = 0;
				this.tileImage = this.game.resources.loadImage("Map/Map_005");
		}

		// Integer division drops any partial column, so a 200 px wide sheet gives 8 columns.
		tilesPerRow = this.tileImage.getWidth() / tileSize;
		this.tileImage.getHeight();
	}

	/**
	 * Draws only the tiles near the view. It converts the camera offset into a start row and
	 * column, extends the column range 3 tiles past each side of the screen, and trims both ranges
	 * to the map. Each cell is drawn by clipping to it and placing the whole tile sheet so that
	 * the wanted tile falls inside the clip.
	 */
	public final void drawMap(Graphics graphics) {
		// offsetY is the world-to-screen shift, so -offsetY / 24 is the row at the top of the
		// screen; for example, an offsetY of -100 gives row 4. This value has no lower clamp, so
		// offsetY must be 0 or less.
		int startRow = -GameScreen.offsetY / 24;
		// Starts three columns left of the first visible one. For example, an offsetX of -480
		// gives 480 / 24 - 3 = 17.
		int startColumn = -GameScreen.offsetX / 24 - 3;
		if (startColumn <= 0) {
			startColumn = 0;
		}

		// Example: a 240 × 320 screen gives 15 rows and 16 columns, before the checks below trim
		// them at the map's right and bottom edges.
		int visibleRows = GraphicsHelper.screenHeight / 24 + 2;
		int visibleColumns = GraphicsHelper.screenWidth / 24 + 6;
		// Example: stage 2 has 120 columns, so with startColumn 110 the 16 wanted columns shrink
		// to 10.
		if (startColumn + visibleColumns >= this.tileMap[0].length) {
			visibleColumns = this.tileMap[0].length - startColumn;
		}

		if (startRow + visibleRows >= this.tileMap.length) {
			visibleRows = this.tileMap.length - startRow;
		}

		for (int row = startRow; row < startRow + visibleRows; row++) {
			for (int column = startColumn; column < startColumn + visibleColumns; column++) {
				// Tile ids in the map data are 1-based indices into the tile sheet
				int tileIndex = this.tileMap[row][column] - 1;
				int worldX = column * 24;
				int worldY = row * 24;
				// Clips to this one 24 × 24 cell on screen, so only the chosen tile of the sheet
				// drawn next shows through.
				graphics.setClip(worldX + GameScreen.offsetX, worldY + GameScreen.offsetY, 24, 24);
				// The sheet is shifted left by the tile's column × 24 and up by its row × 24.
				// Example: with tilesPerRow 8, tile byte 11 gives index 10, which is column 2 and
				// row 1, so the sheet is drawn at worldX - 48 and worldY - 24, plus the offsets.
				graphics.drawImage(
					this.tileImage,
					worldX - tileIndex % tilesPerRow * 24 + GameScreen.offsetX,
					worldY - tileIndex / tilesPerRow * 24 + GameScreen.offsetY,
					Graphics.LEFT | Graphics.TOP
				);
			}
		}

		// Restores a full-screen clip so that later drawing is not limited to the last cell.
		graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
	}

	/**
	 * Draws the stage's backdrop image four times side by side, scrolled at half the camera speed.
	 * For offsetX of 0 or less, (offsetX / 4 % width) << 1 keeps the first copy between -2 × width
	 * and 0. Stages 9 to 11 add animated pieces on each copy, and stages 17 to 19 add two sprites
	 * that drift left on their own.
	 */
	public final void drawBackground(Graphics graphics) {
		int layer;
		switch (GameScreen.stageId) {
			case 0:
				for (layer = 0; layer < 4; layer++) {
					// Example: for a 240 px image and an offsetX of -1000, -1000 / 4 = -250, -250
					// % 240 = -10, and doubling gives -20. The copies therefore start at -20, 220,
					// 460 and 700.
					graphics.drawImage(
						this.sprites[0],
						(GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth(),
						0,
						Graphics.LEFT | Graphics.TOP
					);
				}
				break;
			case 1:
				for (layer = 0; layer < 4; layer++) {
					graphics.drawImage(
						this.sprites[0],
						0 + (GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth(),
						0,
						Graphics.LEFT | Graphics.TOP
					);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
				for (layer = 0; layer < 4; layer++) {
					graphics.drawImage(
						this.sprites[0],
						0 + (GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth(),
						0,
						Graphics.LEFT | Graphics.TOP
					);
				}
				break;
			case 5:
				// Stage 5 takes its backdrop from slot 14, which loadLevel fills after its loop.
				for (layer = 0; layer < 4; layer++) {
					graphics.drawImage(
						this.sprites[14],
						0 + (GameScreen.offsetX / 4 % this.sprites[14].getWidth() << 1) + layer * this.sprites[14].getWidth(),
						0,
						Graphics.LEFT | Graphics.TOP
					);
				}
				break;
			case 9:
			case 10:
			case 11:
				for (layer = 0; layer < 4; layer++) {
					graphics.drawImage(
						this.sprites[0],
						0 + (GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth(),
						0,
						Graphics.LEFT | Graphics.TOP
					);
					// The %3 tests run first, so the %4 frames appear only on ticks that are
					// multiples of 3. Tracing animTick: 1 and 4 draw slot 4, 2 and 5 draw slot 5,
					// 3 draws nothing, 6 draws slot 6, 9 slot 7, 12 slot 8, and 15 nothing. The
					// pieces are placed relative to each backdrop copy, so every copy shows them.
					if (animTick % 3 == 1) {
						graphics.drawImage(
							this.sprites[4],
							0 + (GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth() + 90,
							142,
							0
						);
					} else if (animTick % 3 == 2) {
						graphics.drawImage(
							this.sprites[5],
							0 + (GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth() + 90,
							142,
							0
						);
					} else if (animTick % 4 == 2) {
						graphics.drawImage(
							this.sprites[6],
							0 + (GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth() + 30,
							57,
							0
						);
					} else if (animTick % 4 == 1) {
						graphics.drawImage(
							this.sprites[7],
							0 + (GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth() + 30,
							57,
							0
						);
					} else if (animTick % 4 == 0) {
						graphics.drawImage(
							this.sprites[8],
							0 + (GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth() + 30,
							57,
							0
						);
					}
				}

				// Resets once past 120 and then adds 1, so after the first call the counter runs 1
				// to 121 and stays inside a byte.
				if (animTick > 120) {
					animTick = 0;
				}

				animTick++;
				break;
			case 12:
			case 13:
			case 14:
			case 15:
				for (layer = 0; layer < 4; layer++) {
					graphics.drawImage(
						this.sprites[9],
						(GameScreen.offsetX / 4 % this.sprites[9].getWidth() << 1) + layer * this.sprites[9].getWidth(),
						0,
						Graphics.LEFT | Graphics.TOP
					);
				}
				break;
			case 16:
				for (layer = 0; layer < 4; layer++) {
					graphics.drawImage(
						this.sprites[14],
						(GameScreen.offsetX / 4 % this.sprites[14].getWidth() << 1) + layer * this.sprites[14].getWidth(),
						0,
						Graphics.LEFT | Graphics.TOP
					);
				}
				break;
			case 17:
			case 18:
			case 19:
				for (layer = 0; layer < 4; layer++) {
					graphics.drawImage(
						this.sprites[0],
						(GameScreen.offsetX / 4 % this.sprites[0].getWidth() << 1) + layer * this.sprites[0].getWidth(),
						0,
						Graphics.LEFT | Graphics.TOP
					);
				}

				// BOTTOM | RIGHT anchors put each sprite's bottom-right corner at the given point.
				// Slot 5 is always 120 px left of and 70 px above slot 6.
				graphics.drawImage(this.sprites[6], 240 + scrollOffset + GameScreen.offsetX, 150, Graphics.BOTTOM | Graphics.RIGHT);
				graphics.drawImage(this.sprites[5], 120 + scrollOffset + GameScreen.offsetX, 80, Graphics.BOTTOM | Graphics.RIGHT);
				scrollOffset -= 2;
				// The screen x of slot 6's corner is 240 + scrollOffset + offsetX. This test fires
				// when that value reaches 0 or less and moves it to 480. Example with offsetX 0:
				// scrollOffset falls by 2 from 0 to -240, then jumps to 240, and the corner
				// restarts at screen x 480.
				if (scrollOffset <= -GameScreen.offsetX - 240) {
					scrollOffset = -GameScreen.offsetX + 240;
				}
		}
	}

	/**
	 * Draws the stage's scenery from spriteX and spriteY. Anchor 33 is Graphics.BOTTOM |
	 * Graphics.HCENTER, so each pair is the bottom-centre of the image. Each stage walks fixed
	 * index ranges and draws one slot per range, so the ranges must stay inside the tables
	 * loadLevel set for that stage.
	 */
	public final void drawSprites(Graphics graphics) {
		switch (GameScreen.stageId) {
			case 1:
				// Stage 1 uses indices 0 to 9 here; indices 10 to 15 are the NPCs that drawNpcs
				// draws.
				for (int index = 7; index < 9; index++) {
					graphics.drawImage(this.sprites[11], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 0; index < 3; index++) {
					graphics.drawImage(this.sprites[9], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[6], this.spriteX[3] + GameScreen.offsetX, this.spriteY[3] + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[7], this.spriteX[4] + GameScreen.offsetX, this.spriteY[4] + GameScreen.offsetY, 33);

				for (int index = 5; index < 7; index++) {
					graphics.drawImage(this.sprites[10], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[8], this.spriteX[9] + GameScreen.offsetX, this.spriteY[9] + GameScreen.offsetY, 33);
				break;
			case 2:
				// Each index range uses one slot; for example, 16 to 24 use slot 4.
				for (int index = 0; index < 16; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 16; index < 25; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 25; index < 29; index++) {
					graphics.drawImage(this.sprites[9], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 29; index < 42; index++) {
					graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 42; index < 54; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 54; index < 66; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 66; index < 73; index++) {
					graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 73; index < 77; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				// The quest-1 target is drawn at NpcGlowLayer's anchor only while quest 1 is
				// started and not completed.
				if ((questStarted[1]) && (!questCompleted[1])) {
					graphics.drawImage(this.sprites[10], NpcGlowLayer.anchorX + GameScreen.offsetX, NpcGlowLayer.anchorY + GameScreen.offsetY, 33);
				}
				break;
			case 3:
				for (int index = 0; index < 4; index++) {
					graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 4; index < 11; index++) {
					graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[8], this.spriteX[11] + GameScreen.offsetX, this.spriteY[11] + GameScreen.offsetY, 33);

				for (int index = 12; index < 16; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 16; index < 20; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[9], this.spriteX[20] + GameScreen.offsetX, this.spriteY[20] + GameScreen.offsetY, 33);
				break;
			case 4:
				for (int index = 0; index < 7; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 7; index < 10; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 10; index < 13; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 13; index < 17; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[5], this.spriteX[17] + GameScreen.offsetX, this.spriteY[17] + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[6], this.spriteX[18] + GameScreen.offsetX, this.spriteY[18] + GameScreen.offsetY, 33);

				for (int index = 19; index < 21; index++) {
					graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 21; index < 24; index++) {
					graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[9], this.spriteX[24] + GameScreen.offsetX, this.spriteY[24] + GameScreen.offsetY, 33);
				break;
			case 5:
				for (int index = 0; index < 2; index++) {
					graphics.drawImage(this.sprites[9], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 2; index < 4; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 4; index < 7; index++) {
					graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 7; index < 9; index++) {
					graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 9; index < 11; index++) {
					graphics.drawImage(this.sprites[10], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[7], this.spriteX[11] + GameScreen.offsetX, this.spriteY[11] + GameScreen.offsetY, 33);
				break;
			case 6:
				for (int index = 0; index < 13; index++) {
					graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 13; index < 25; index++) {
					graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 25; index < 29; index++) {
					graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 29; index < 44; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 44; index < 51; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 51; index < 56; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 56; index < 58; index++) {
					graphics.drawImage(this.sprites[9], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 58; index < 60; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}
				break;
			case 7:
				for (int index = 0; index < 7; index++) {
					graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 7; index < 21; index++) {
					graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 21; index < 32; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 32; index < 35; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[9], this.spriteX[35] + GameScreen.offsetX, this.spriteY[35] + GameScreen.offsetY, 33);
				break;
			case 8:
				for (int index = 0; index < 12; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 12; index < 14; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 14; index < 16; index++) {
					graphics.drawImage(this.sprites[9], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 16; index < 18; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}
				break;
			case 9:
				for (int index = 0; index < 8; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 8; index < 35; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 35; index < 39; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				if ((questStarted[4]) && (!questCompleted[4])) {
					graphics.drawImage(this.sprites[9], NpcGlowLayer.anchorX + GameScreen.offsetX, NpcGlowLayer.anchorY + GameScreen.offsetY, 33);
				}
				break;
			case 10:
				for (int index = 0; index < 6; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 6; index < 25; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 25; index < 29; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}
				break;
			case 11:
				for (int index = 0; index < 3; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 3; index < 21; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}
				break;
			case 12:
				for (int index = 0; index < 11; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 11; index < 15; index++) {
					graphics.drawImage(this.sprites[0], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 15; index < 20; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 20; index < 23; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 23; index < 30; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 30; index < 33; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 33; index < 42; index++) {
					// Tracing animTick for stages 12 to 15: values 0 to 7 draw slot 6, 8 draws
					// slot 7 and 9 draws slot 8. After 9 the counter resets to 0 and becomes 1, so
					// one cycle is 7 calls of slot 6, one of slot 7 and one of slot 8.
					if (animTick <= 7) {
						graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					} else if (animTick <= 8) {
						graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					} else {
						graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					}
				}

				// This wrap is at 9, while drawBackground for stages 9 to 11 lets the same counter
				// reach 121. Both switch on stageId with separate cases, so the two never advance
				// it in the same stage.
				if (animTick >= 9) {
					animTick = 0;
				}

				animTick++;
				break;
			case 13:
				for (int index = 0; index < 7; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 7; index < 10; index++) {
					graphics.drawImage(this.sprites[0], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[1], this.spriteX[10] + GameScreen.offsetX, this.spriteY[10] + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[2], this.spriteX[11] + GameScreen.offsetX, this.spriteY[11] + GameScreen.offsetY, 33);

				for (int index = 12; index < 15; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 15; index < 18; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 18; index < 22; index++) {
					if (animTick <= 7) {
						graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					} else if (animTick <= 8) {
						graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					} else {
						graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					}
				}

				if (animTick >= 9) {
					animTick = 0;
				}

				animTick++;
				break;
			case 14:
				for (int index = 0; index < 10; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 10; index < 13; index++) {
					graphics.drawImage(this.sprites[0], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 13; index < 15; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 15; index < 17; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 17; index < 20; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 20; index < 24; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 24; index < 29; index++) {
					if (animTick <= 7) {
						graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					} else if (animTick <= 8) {
						graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					} else {
						graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					}
				}

				if (animTick >= 9) {
					animTick = 0;
				}

				animTick++;
				break;
			case 15:
				for (int index = 0; index < 4; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 4; index < 6; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 6; index < 12; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 12; index < 16; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 16; index < 19; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 19; index < 25; index++) {
					if (animTick <= 7) {
						graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					} else if (animTick <= 8) {
						graphics.drawImage(this.sprites[7], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					} else {
						graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
					}
				}

				if (animTick >= 9) {
					animTick = 0;
				}

				animTick++;
				break;
			case 16:
				for (int index = 0; index < 3; index++) {
					// Stage 16 draws its scenery at the fixed y 285 and uses spriteX 0 to 12 only.
					graphics.drawImage(this.sprites[10], this.spriteX[index] + GameScreen.offsetX, 285 + GameScreen.offsetY, 33);
				}

				for (int index = 3; index < 5; index++) {
					graphics.drawImage(this.sprites[9], this.spriteX[index] + GameScreen.offsetX, 285 + GameScreen.offsetY, 33);
				}

				for (int index = 5; index < 7; index++) {
					graphics.drawImage(this.sprites[5], this.spriteX[index] + GameScreen.offsetX, 285 + GameScreen.offsetY, 33);
				}

				for (int index = 7; index < 9; index++) {
					graphics.drawImage(this.sprites[6], this.spriteX[index] + GameScreen.offsetX, 285 + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[9], this.spriteX[9] + GameScreen.offsetX, 285 + GameScreen.offsetY, 33);

				for (int index = 10; index < 12; index++) {
					graphics.drawImage(this.sprites[8], this.spriteX[index] + GameScreen.offsetX, 285 + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[7], this.spriteX[12] + GameScreen.offsetX, 285 + GameScreen.offsetY, 33);
				break;
			case 17:
				for (int index = 0; index < 2; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 2; index < 4; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 4; index < 7; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 7; index < 11; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}
				break;
			case 18:
				for (int index = 0; index < 6; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 6; index < 13; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 13; index < 16; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 16; index < 21; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}
				break;
			case 19:
				for (int index = 0; index < 4; index++) {
					graphics.drawImage(this.sprites[3], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 4; index < 10; index++) {
					graphics.drawImage(this.sprites[4], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 10; index < 16; index++) {
					graphics.drawImage(this.sprites[2], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}

				for (int index = 16; index < 23; index++) {
					graphics.drawImage(this.sprites[1], this.spriteX[index] + GameScreen.offsetX, this.spriteY[index] + GameScreen.offsetY, 33);
				}
		}
	}

	public final void drawSnow(Graphics graphics) {
		graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);

		for (int index = 0; index < this.snowStreaks.length; index++) {
			// 16777215 is 0xFFFFFF, white.
			graphics.setColor(16777215);
			graphics.drawLine(this.snowStreaks[index][0], this.snowStreaks[index][1], this.snowStreaks[index][0] + 2, this.snowStreaks[index][1] + 15);
			// Respawn a streak above the screen once it has left the visible area
			if (this.snowStreaks[index][0] > GraphicsHelper.screenWidth || this.snowStreaks[index][1] > GraphicsHelper.screenHeight) {
				if (this.game.random == null) {
					this.game.random = new Random();
				}

				// Math.abs turns the signed remainders into 0 to 299 for x and 0 to 99 for y, and
				// subtracting 100 starts the streak 1 to 100 px above the screen.
				this.snowStreaks[index][0] = Math.abs(this.game.random.nextInt() % 300);
				this.snowStreaks[index][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
				this.snowStreaks[index][2] = 2;
				this.snowStreaks[index][3] = 80;
			}

			// A respawned streak is moved on the same call, so it next draws at x 2 to 301 and y
			// -50 to 49. Example: a streak that draws at y 360 on a 320 px screen is respawned on
			// that call.
			this.snowStreaks[index][0] += this.snowStreaks[index][2];
			this.snowStreaks[index][1] += 50;
		}
	}

	/**
	 * Draws the NPCs of stages 0, 1, 5 and 16. For stages 1, 5 and 16 it also draws the glow
	 * effect and a marker over one NPC chosen by quest state. The markers form an if-else chain,
	 * so only the first matching condition draws, and at most one marker appears per call.
	 */
	public final void drawNpcs(Graphics graphics) {
		switch (GameScreen.stageId) {
			case 0:
				// Stage 0 has no NPC table; its single figure stands at the fixed world point
				// (250, 533).
				graphics.drawImage(this.sprites[1], 250 + GameScreen.offsetX, 533 + GameScreen.offsetY, 33);
				break;
			case 1:
				// Indices 10 to 15 are NPCs 0 to 5 of checkNpcDialogue, which finds NPC n at
				// spriteX[n + 10].
				graphics.drawImage(this.sprites[1], this.spriteX[10] + GameScreen.offsetX, this.spriteY[10] + GameScreen.offsetY, 33);
				// Slot 2 at index 11 is drawn only once quest 1 is completed. checkNpcDialogue
				// still tests that position as NPC 1 before then.
				if (questCompleted[1]) {
					graphics.drawImage(this.sprites[2], this.spriteX[11] + GameScreen.offsetX, this.spriteY[11] + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[3], this.spriteX[12] + GameScreen.offsetX, this.spriteY[12] + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[4], this.spriteX[13] + GameScreen.offsetX, this.spriteY[13] + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[5], this.spriteX[14] + GameScreen.offsetX, this.spriteY[14] + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[13], this.spriteX[15] + GameScreen.offsetX, this.spriteY[15] + GameScreen.offsetY, 33);
				// Quest marker above the NPC who has the next step of the story
				if (!questStarted[0]) {
					// The marker's bottom sits at the NPC's spriteY minus that NPC image's height,
					// on top of the figure, since both use bottom-centre anchoring. Index 13 is
					// NPC 3 of checkNpcDialogue, whose quest branch tests the same condition,
					// quest 0 not started.
					graphics.drawImage(
						markers[0],
						this.spriteX[13] + GameScreen.offsetX,
						this.spriteY[13] - this.sprites[4].getHeight() + GameScreen.offsetY,
						33
					);
				} else if ((questStarted[0]) && (!questCompleted[0])) {
					// Index 10 is dialogue NPC 0 and index 12 is NPC 2. Their dialogue branches
					// test the same quest flags as the marker conditions that point at them.
					graphics.drawImage(
						markers[0],
						this.spriteX[10] + GameScreen.offsetX,
						this.spriteY[10] - this.sprites[1].getHeight() + GameScreen.offsetY,
						33
					);
				} else if ((questStarted[1]) && (!questRewarded[0])) {
					graphics.drawImage(
						markers[0],
						this.spriteX[10] + GameScreen.offsetX,
						this.spriteY[10] - this.sprites[1].getHeight() + GameScreen.offsetY,
						33
					);
				} else if ((questCompleted[1]) && (questRewarded[0]) && (!questStarted[2])) {
					graphics.drawImage(
						markers[0],
						this.spriteX[12] + GameScreen.offsetX,
						this.spriteY[12] - this.sprites[3].getHeight() + GameScreen.offsetY,
						33
					);
				} else if ((questStarted[2]) && (!questRewarded[1])) {
					graphics.drawImage(
						markers[0],
						this.spriteX[12] + GameScreen.offsetX,
						this.spriteY[12] - this.sprites[3].getHeight() + GameScreen.offsetY,
						33
					);
				}

				// Drawn after the NPCs and the marker, so the glow appears over them.
				this.drawGlow(graphics);
				break;
			// In stage 5, NPC n stands at spriteX[n + 12], and all are drawn at world y 280. Slot
			// 2 at index 12 appears only once quest 4 is completed.
			case 5:
				if (questCompleted[4]) {
					graphics.drawImage(this.sprites[2], this.spriteX[12] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				}

				graphics.drawImage(this.sprites[11], this.spriteX[13] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[12], this.spriteX[14] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[15], this.spriteX[15] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[4], this.spriteX[16] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[13], this.spriteX[17] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[1], this.spriteX[18] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[3], this.spriteX[19] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				// Each marker subtracts the height of the slot drawn at that same index. For
				// example, index 19 is drawn with slot 3, and its marker uses slot 3's height.
				if (!questStarted[3]) {
					graphics.drawImage(markers[0], this.spriteX[15] + GameScreen.offsetX, 280 - this.sprites[15].getHeight() + GameScreen.offsetY, 33);
				} else if ((questStarted[3]) && (!questCompleted[3])) {
					graphics.drawImage(markers[0], this.spriteX[19] + GameScreen.offsetX, 280 - this.sprites[3].getHeight() + GameScreen.offsetY, 33);
				} else if ((questCompleted[3]) && (!questRewarded[3])) {
					graphics.drawImage(markers[0], this.spriteX[19] + GameScreen.offsetX, 280 - this.sprites[3].getHeight() + GameScreen.offsetY, 33);
				} else if ((questCompleted[4]) && (!questRewarded[5])) {
					graphics.drawImage(markers[0], this.spriteX[12] + GameScreen.offsetX, 280 - this.sprites[2].getHeight() + GameScreen.offsetY, 33);
				} else if ((questCompleted[4]) && (!questStarted[5]) && (questRewarded[5])) {
					graphics.drawImage(markers[0], this.spriteX[16] + GameScreen.offsetX, 280 - this.sprites[4].getHeight() + GameScreen.offsetY, 33);
				} else if ((questStarted[5]) && (questCompleted[5]) && (!questRewarded[4])) {
					graphics.drawImage(markers[0], this.spriteX[14] + GameScreen.offsetX, 280 - this.sprites[12].getHeight() + GameScreen.offsetY, 33);
				} else if ((questRewarded[4]) && (!questStarted[6])) {
					graphics.drawImage(markers[0], this.spriteX[15] + GameScreen.offsetX, 280 - this.sprites[15].getHeight() + GameScreen.offsetY, 33);
				} else if ((questCompleted[6]) && (!questStarted[7])) {
					graphics.drawImage(markers[0], this.spriteX[15] + GameScreen.offsetX, 280 - this.sprites[15].getHeight() + GameScreen.offsetY, 33);
				} else if ((questStarted[7]) && (!questCompleted[7])) {
					graphics.drawImage(markers[0], this.spriteX[15] + GameScreen.offsetX, 280 - this.sprites[15].getHeight() + GameScreen.offsetY, 33);
				}

				this.drawGlow(graphics);
				break;
			case 16:
				// Stage 16's NPC n stands at spriteX[n + 13], all at world y 280.
				graphics.drawImage(this.sprites[15], this.spriteX[13] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[11], this.spriteX[14] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[2], this.spriteX[15] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[4], this.spriteX[16] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[13], this.spriteX[17] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[1], this.spriteX[18] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				graphics.drawImage(this.sprites[12], this.spriteX[19] + GameScreen.offsetX, 280 + GameScreen.offsetY, 33);
				// A marker shows over index 13 until quest 9 starts, then over index 19 once quest
				// 9 is completed and quest 10 has not started. Index 13 is dialogue NPC 0 and
				// index 19 is NPC 6.
				if (!questStarted[9]) {
					graphics.drawImage(markers[0], this.spriteX[13] + GameScreen.offsetX, 280 - this.sprites[15].getHeight() + GameScreen.offsetY, 33);
				} else if ((questStarted[9]) && (questCompleted[9]) && (!questStarted[10])) {
					graphics.drawImage(markers[0], this.spriteX[19] + GameScreen.offsetX, 280 - this.sprites[12].getHeight() + GameScreen.offsetY, 33);
				}

				this.drawGlow(graphics);
		}
	}

	// Draws the exit arrows of the current stage and requests a map change when the player reaches one
	public final void drawExits(Graphics graphics) {
		// Each exit draws its current arrow frame and, while the hero stands in its zone, sets
		// GameScreen.atExit and the destination. Nothing in this method sets atExit back to false.
		// Right-hand zones compare screen x, playerX + offsetX + 2, with screenWidth - 50.
		// Left-hand zones compare world x with 50. Both kinds also need playerY strictly between
		// two bounds 30 apart.
		switch (GameScreen.stageId) {
			case 1:
				if (questStarted[1]) {
					// arrowFrame runs 0 to 3. Frames 0 to 2 show the first arrow image, and frame 3
					// shows the second, placed 1 px up and left on most exits. An anchor of 0 is
					// treated as TOP | LEFT in MIDP.
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 530 + GameScreen.offsetX, 250 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 529 + GameScreen.offsetX, 249 + GameScreen.offsetY, 0);
					}

					// Stage 1 compares world x directly and has no y test, so any playerX from 530
					// up counts wherever the hero stands vertically.
					if (Hero.playerX >= 530) {
						GameScreen.atExit = true;
						// atExit and destinationIndex are set on every call while the hero stands
						// in an exit. When two exits match in one call, the later assignment wins.
						GameScreen.destinationIndex = 0;
					}
				}
				break;
			case 2:
				if (questStarted[2]) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 2800 + GameScreen.offsetX, 280 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 2799 + GameScreen.offsetX, 279 + GameScreen.offsetY, 0);
					}

					// Example: on a 240 px screen with an offsetX of -2640, a hero at x 2828 gives
					// 2828 - 2640 + 2 = 190, which meets 240 - 50. With playerY between 303 and
					// 331, the exit fires.
					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 332) && (Hero.playerY > 302)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 2;
					}
				}

				// Second right exit of stage 2, higher up, which opens after quest 2 is completed
				// and rewarded. Both right exits set destination 2; only their y bands differ.
				if ((questCompleted[2]) && (questRewarded[1])) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 2800 + GameScreen.offsetX, 167 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 2799 + GameScreen.offsetX, 166 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 212) && (Hero.playerY > 182)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 2;
					}
				}

				// Left arrows use BOTTOM | LEFT, so the given y is the arrow's bottom edge, while
				// right arrows use anchor 0 and their y is the top.
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				// Left zones accept world x from 1 to 50; a playerX of 0 does not count, because
				// the test is strictly greater than 0.
				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 1;
				}
				break;
			case 3:
				// Stage 3 has up to four exits: two right ones gated by questRewarded[6] and
				// questCompleted[10], an ungated lower left one, and an upper left one gated by
				// questCompleted[9].
				if (questRewarded[6]) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 420 + GameScreen.offsetX, 550 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 420 + GameScreen.offsetX, 549 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 596) && (Hero.playerY > 566)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 4;
					}
				}

				if (questCompleted[10]) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 421 + GameScreen.offsetX, 71 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 420 + GameScreen.offsetX, 70 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 116) && (Hero.playerY > 86)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 6;
					}
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 0 + GameScreen.offsetX, 560 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 0 + GameScreen.offsetX, 560 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if (questCompleted[9]) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 81 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 80 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					}

					if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 116) && (Hero.playerY > 86)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 5;
					}
				}

				// The lower left trigger has no quest test, matching its arrow, which is drawn on
				// every call.
				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 596) && (Hero.playerY > 566)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 2;
				}
				break;
			case 4:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 2;
				}
				break;
			case 5:
				// Stage 5's right exit, to destination 8, opens when quest 4 starts, and its left
				// exit, to destination 7, opens once quest 6 is completed.
				if (questStarted[4]) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 540 + GameScreen.offsetX, 245 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 539 + GameScreen.offsetX, 244 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 300) && (Hero.playerY > 270)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 8;
					}
				}

				if (questCompleted[6]) {
					if (arrowFrame <= 2) {
						// This left arrow uses anchor 0, so y 245 is its top rather than its
						// bottom as with the other left arrows.
						graphics.drawImage(this.exitArrows[0], 2 + GameScreen.offsetX, 245 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[2], 2 + GameScreen.offsetX, 245 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 300) && (Hero.playerY > 270)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 7;
					}
				}
				break;
			case 6:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 3;
				}
				break;
			case 7:
				// Stage 7's two exits are always open: the right one at y 159 to 187 leads to
				// destination 9, and the left one at y 591 to 619 leads to destination 3.
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[1], 651 + GameScreen.offsetX, 143 + GameScreen.offsetY, 0);
				} else {
					graphics.drawImage(this.exitArrows[3], 650 + GameScreen.offsetX, 142 + GameScreen.offsetY, 0);
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 585 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 585 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 620) && (Hero.playerY > 590)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 3;
				}

				if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 188) && (Hero.playerY > 158)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 9;
				}
				break;
			case 8:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 6;
				}
				break;
			case 9:
				// Stage 9's right exit, to destination 10, needs quest 4 completed and
				// questRewarded[5] set. The left exit, to destination 4, is always open.
				if ((questCompleted[4]) && (questRewarded[5])) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 1860 + GameScreen.offsetX, 180 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 1860 + GameScreen.offsetX, 179 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 236) && (Hero.playerY > 206)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 10;
					}
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 4;
				}
				break;
			case 10:
				// The right exit of stage 10, with y 903 to 931, opens after quest 5 is completed
				// and questRewarded[4] is set.
				if ((questCompleted[5]) && (questRewarded[4])) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 420 + GameScreen.offsetX, 880 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 419 + GameScreen.offsetX, 879 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 932) && (Hero.playerY > 902)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 11;
					}
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 105 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 105 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 140) && (Hero.playerY > 110)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 8;
				}
				break;
			case 11:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 10;
				}
				break;
			case 12:
				// Stages 12, 14, 17 and 18 each have an always-open left and right exit. Their
				// right zones test screen x, so the arrow's world x here only places the image.
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[1], 3300 + GameScreen.offsetX, 50 + GameScreen.offsetY, 0);
				} else {
					graphics.drawImage(this.exitArrows[3], 3299 + GameScreen.offsetX, 49 + GameScreen.offsetY, 0);
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 4;
				}

				if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 116) && (Hero.playerY > 86)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 12;
				}
				break;
			case 13:
				// The right exit to destination 14 opens only once quest 8 is completed.
				if (questCompleted[8]) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 660 + GameScreen.offsetX, 675 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 659 + GameScreen.offsetX, 674 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 740) && (Hero.playerY > 710)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 14;
					}
				} else {
					// Until quest 8 is completed, this exit shows exitArrows[4] and has no
					// trigger.
					graphics.drawImage(this.exitArrows[4], 660 + GameScreen.offsetX, 675 + GameScreen.offsetY, 0);
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 150 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 150 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 188) && (Hero.playerY > 158)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 12;
				}

				// The lower left exit, to destination 13, needs quest 7 completed.
				if (questCompleted[7]) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 945 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 945 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					}

					if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 980) && (Hero.playerY > 950)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 13;
					}
				}
				break;
			case 14:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[1], 1130 + GameScreen.offsetX, 75 + GameScreen.offsetY, 0);
				} else {
					graphics.drawImage(this.exitArrows[3], 1129 + GameScreen.offsetX, 74 + GameScreen.offsetY, 0);
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 12;
				}

				if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 140) && (Hero.playerY > 110)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 15;
				}
				break;
			case 15:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 560 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 560 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 596) && (Hero.playerY > 566)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 12;
				}
				break;
			case 16:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 2 + GameScreen.offsetX, 260 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 2 + GameScreen.offsetX, 260 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 300) && (Hero.playerY > 270)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 14;
				}

				// The right exit to destination 16 appears once quest 9 starts, the same moment
				// the stage 16 marker leaves index 13 in drawNpcs.
				if (questStarted[9]) {
					if (arrowFrame <= 2) {
						graphics.drawImage(this.exitArrows[1], 545 + GameScreen.offsetX, 245 + GameScreen.offsetY, 0);
					} else {
						graphics.drawImage(this.exitArrows[3], 544 + GameScreen.offsetX, 244 + GameScreen.offsetY, 0);
					}

					if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 300) && (Hero.playerY > 270)) {
						GameScreen.atExit = true;
						GameScreen.destinationIndex = 16;
					}
				}
				break;
			case 17:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[1], 1380 + GameScreen.offsetX, 71 + GameScreen.offsetY, 0);
				} else {
					graphics.drawImage(this.exitArrows[3], 1379 + GameScreen.offsetX, 70 + GameScreen.offsetY, 0);
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 250 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 284) && (Hero.playerY > 254)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 15;
				}

				if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 116) && (Hero.playerY > 86)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 17;
				}
				break;
			case 18:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[1], 300 + GameScreen.offsetX, 61 + GameScreen.offsetY, 0);
				} else {
					graphics.drawImage(this.exitArrows[3], 299 + GameScreen.offsetX, 60 + GameScreen.offsetY, 0);
				}

				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 1260 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 1260 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 1292) && (Hero.playerY > 1262)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 16;
				}

				if ((Hero.playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth - 50) && (Hero.playerY < 116) && (Hero.playerY > 86)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 18;
				}
				break;
			case 19:
				if (arrowFrame <= 2) {
					graphics.drawImage(this.exitArrows[0], 10 + GameScreen.offsetX, 610 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawImage(this.exitArrows[2], 10 + GameScreen.offsetX, 610 + GameScreen.offsetY, Graphics.BOTTOM | Graphics.LEFT);
				}

				if ((Hero.playerX <= 50) && (Hero.playerX > 0) && (Hero.playerY < 644) && (Hero.playerY > 614)) {
					GameScreen.atExit = true;
					GameScreen.destinationIndex = 17;
				}
		}

		// arrowFrame advances once per drawExits call whatever the stage, giving a 4-call cycle. It
		// is static, so every MapScene shares it.
		arrowFrame++;
		// The reset keeps the byte in 0 to 3 and makes the cycle exactly four calls long.
		if (arrowFrame >= 4) {
			arrowFrame = 0;
		}
	}

	// Three animated glow sprites drifting across the village maps
	private void drawGlow(Graphics graphics) {
		// Each glow is drawn through a 20 × 20 clip at its position, with the strip shifted left
		// 20 px per phase so that only one frame shows. The third glow is drawn 10 px lower than
		// glowY3.
		graphics.setClip(this.glowX1 + GameScreen.offsetX, this.glowY1 + GameScreen.offsetY, 20, 20);
		graphics.drawImage(glowImage, this.glowX1 + GameScreen.offsetX - this.glowPhase * 20, this.glowY1 + GameScreen.offsetY, 0);
		graphics.setClip(this.glowX2 + GameScreen.offsetX, this.glowY2 + GameScreen.offsetY, 20, 20);
		graphics.drawImage(glowImage, this.glowX2 + GameScreen.offsetX - this.glowPhase * 20, this.glowY2 + GameScreen.offsetY, 0);
		graphics.setClip(this.glowX3 + GameScreen.offsetX, this.glowY3 + GameScreen.offsetY + 10, 20, 20);
		graphics.drawImage(glowImage, this.glowX3 + GameScreen.offsetX - this.glowPhase * 20, this.glowY3 + GameScreen.offsetY + 10, 0);
		// Horizontal wrap: on a 240 px screen, a glow past x 620 goes back to -20. The positions
		// are world coordinates, so the path spans about three screens of map.
		if (this.glowX1 > GraphicsHelper.screenWidth * 3 - 100) {
			this.glowX1 = -20;
		}

		if (this.glowX2 > GraphicsHelper.screenWidth * 3 - 100) {
			this.glowX2 = -20;
		}

		if (this.glowX3 > GraphicsHelper.screenWidth * 3 - 100) {
			this.glowX3 = -20;
		}

		this.glowX1 += 5;
		this.glowX2 += 5;
		this.glowX3 += 5;
		// Vertical bounce: glowY1 starts at 60 and falls, reaches 30 after 30 calls, then rises to
		// 150 and turns again, so it stays within 30 to 150. glowY2 bounces within 10 to 180, and
		// glowY3 within 50 to 150.
		if (this.glowY1 >= 150) {
			this.glowRisingY1 = false;
		} else if (this.glowY1 <= 30) {
			this.glowRisingY1 = true;
		}

		if (!this.glowRisingY1) {
			this.glowY1--;
		} else {
			this.glowY1++;
		}

		if (this.glowY2 >= 180) {
			this.glowRisingY2 = false;
		} else if (this.glowY2 <= 10) {
			this.glowRisingY2 = true;
		}

		if (!this.glowRisingY2) {
			this.glowY2--;
		} else {
			this.glowY2++;
		}

		if (this.glowY3 >= 150) {
			this.glowRisingY3 = false;
		} else if (this.glowY3 <= 50) {
			this.glowRisingY3 = true;
		}

		if (!this.glowRisingY3) {
			this.glowY3--;
		} else {
			this.glowY3++;
		}

		// The phase runs 0, 1, 2, 0, so each glow shows its three frames in turn, one per call.
		this.glowPhase++;
		if (this.glowPhase > 2) {
			this.glowPhase = 0;
		}

		// Restores the full-screen clip after the three 20 px clips.
		graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
	}

	// Reads a row-major tile map of rows x columns bytes from a resource
	private void readMapData(String path, int rows, int columns) {
		// Clearing the field first means this object no longer holds the old map while the new
		// arrays are allocated.
		if (this.tileMap != null) {
			this.tileMap = null;
		}

		byte[][] loadedMap = new byte[rows][columns];
		// Example: stage 0, with 25 rows and 14 columns, reads 350 bytes.
		byte[] rawMap = new byte[columns * rows];
		// The path starts with "/", so getResourceAsStream resolves it from the root of the class
		// path, not from this class's package.
		DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));

		// readFully expects exactly rows × columns bytes. On a short or failed read the error is
		// only printed, and the bytes not read stay 0, which drawMap shows as empty cells.
		try {
			stream.readFully(rawMap);
		} catch (IOException exception) {
			System.out.println("GameMap.readByte()" + exception);
		}

		// The close has its own try, so an error while closing cannot stop the map from being
		// built.
		try {
			stream.close();
		} catch (IOException exception) {
		}

		// Row-major copy: raw byte row × columns + column goes to [row][column]. With 14 columns,
		// raw byte 30 becomes [2][2].
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				loadedMap[row][column] = rawMap[row * columns + column];
			}
		}

		// Assigned only after the full copy, so tileMap is either null during the load or
		// complete.
		this.tileMap = loadedMap;
	}

	// Picks the dialogue of the NPC the player is standing next to
	public final void checkNpcDialogue() {
		// Handles stages 1, 5 and 16 only; in any other stage it changes nothing, eventFlags
		// included. Each NPC in range has its three dialog arrays cleared and refilled, with text
		// picked from the quest flags through an if-else chain that falls back to idle text chosen
		// by a talk byte.
		if (GameScreen.stageId == 1) {
			for (int npcIndex = 0; npcIndex < 6; npcIndex++) {
				// An NPC counts as near when the hero's x is strictly within 20 px of its spriteX,
				// with no y test, and only while hero.state is 0. NPC n of this stage stands
				// at spriteX[n + 10]. Every NPC is checked on each call, so if two are in range
				// both flags are set and the later NPC's text is the one kept.
				if (Hero.playerX > this.spriteX[npcIndex + 10] - 20 && Hero.playerX < this.spriteX[npcIndex + 10] + 20 && this.game.hero.state == 0) {
					// The old text is dropped before the branch below runs. As a result,
					// dialogReplies stays null for a branch that sets no replies, and all three
					// stay null when a talk byte holds a value with no case (anything other than
					// 0 or 1).
					if (this.dialogLines != null) {
						this.dialogLines = null;
					}

					if (this.dialogReplies != null) {
						this.dialogReplies = null;
					}

					if (this.dialogSpeakers != null) {
						this.dialogSpeakers = null;
					}

					// Inside each case, the branches are tried in order and the first quest state
					// that matches supplies the text.
					switch (npcIndex) {
						case 0:
							// NPC 0's chain covers quest 0 open, quest 1 open, and quest 1
							// completed with questRewarded[0] unset. Any other state falls to the
							// motherTalk idle text.
							if ((questStarted[0]) && (!questCompleted[0])) {
								this.dialogLines = new String[] { "图克你来得正好，我的！", "孩子迷失在树林里了。", "那太危险了。请你快去", "把他找回来。", "那里的怪物很厉害，记", "得穿好村长给你的物品" };
								this.dialogReplies = new String[] { "这太危险了,外面全是", "怪物。我马上就去。" };
								// Example of the speaker layout: 6 lines make 3 pairs and 2
								// replies make 1 more, giving 4 ids, with one 0 for the reply
								// pair.
								this.dialogSpeakers = new int[] { 1, 1, 0, 1 };
							} else if ((questStarted[1]) && (!questCompleted[1])) {
								this.dialogLines = new String[] { "快去莫布奇托森林中部", "救出我的孩子。" };
								this.dialogSpeakers = new int[] { 1 };
							} else if ((questStarted[1]) && (questCompleted[1]) && (!questRewarded[0])) {
								this.dialogLines = new String[] { "谢谢你，我的英雄。我", "能用什么感激你？", "奥，这个我是听祖辈说", "过的。好像是说武器与", "火有关。这你还要问问", "波特，他是武器方面的", "专家。", "", "拿上这个吧，我的一点", "心意。", "（获得100G）", "" };
								this.dialogReplies = new String[] { "我想知道一些有关战神", "武器的事。", "谢谢您的指点。", "" };
								this.dialogSpeakers = new int[] { 1, 0, 1, 1, 1, 0, 1, 1 };
							} else {
								switch (motherTalk) {
									case 0:
										this.dialogLines = new String[] { "我和孩子生活的很开心", "，真希望现实是个梦。" };
										this.dialogSpeakers = new int[] { 1 };
										break;
									case 1:
										this.dialogLines = new String[] { "为了看到曙光的降临我", "们也要争取活下去。" };
										this.dialogSpeakers = new int[] { 1 };
										break;
								}
							}
							break;
						case 1:
							// Both branches give the same text; only the speaker id differs, 1
							// while quest 1 is open and 5 otherwise.
							if ((questStarted[1]) && (!questCompleted[1])) {
								this.dialogLines = new String[] { "谢谢哥哥的救命之恩。", "" };
								this.dialogSpeakers = new int[] { 1 };
							} else {
								this.dialogLines = new String[] { "谢谢哥哥的救命之恩。", "" };
								this.dialogSpeakers = new int[] { 5 };
							}
							break;
						case 2:
							// Example: 14 lines (7 pairs) and 10 replies (5 pairs) give 12 speaker
							// ids, five of them 0.
							if ((questCompleted[1]) && (questRewarded[0]) && (!questStarted[2])) {
								this.dialogLines = new String[] { "老样子，听说你做了个", "奇怪的梦？", "我现在手里还有些活要", "赶紧做完，等我做完咱", "们在细聊。", "", "你真是个好人。我正要", "去林子里采点石料，可", "是最近那里很危险。是", "你的话应该可以帮这个", "忙。", "", "好的。", "" };
								this.dialogReplies = new String[] { "波特最近怎么样？", "", "恩，我是想来问问你关", "于战神手中那把利器的", "一些相关信息。", "", "有什么可以帮助你的吗", "？", "你真会使唤人。好吧，", "等我回来要请我喝酒呀" };
								this.dialogSpeakers = new int[] { 0, 2, 0, 0, 2, 2, 0, 2, 2, 2, 0, 2 };
							} else if ((questStarted[2]) && (!questCompleted[2])) {
								this.dialogLines = new String[] { "喂，你不是答应我要去", "林子林采矿石的吗？再", "不去天都黑了。", "" };
								this.dialogSpeakers = new int[] { 2, 2 };
							} else if ((questStarted[2]) && (questCompleted[2]) && (!questRewarded[1])) {
								this.dialogLines = new String[] { "嚯你可真够快的，我还", "没准备好呢。你就完事", "了。", "", "好的，我也只是听说。", "据说战神的武器是一把", "威力无比的枪，名叫阿", "波罗的赤焰。舞动起来", "山崩地裂。听说是用各", "种灵石冶炼而成。这是", "我们铁匠中流传的故事", "。" };
								this.dialogReplies = new String[] { "是呀，不快点小命也许", "就没了。我们来说说战", "神的武器吧。", "", "原来阿波罗的赤焰就是", "战神的武器。看来我要", "到外面的世界去寻找这", "把神奇的武器。", "谢谢你，波特。", "" };
								this.dialogSpeakers = new int[] { 2, 2, 0, 0, 2, 2, 2, 2, 0, 0, 0 };
							} else {
								switch (smithTalk) {
									case 0:
										this.dialogLines = new String[] { "有什么可以为您效劳的", "吗？" };
										this.dialogSpeakers = new int[] { 2 };
										break;
									case 1:
										this.dialogLines = new String[] { "来吧，来吧，来买点东", "西吧。这里什么都有。" };
										this.dialogSpeakers = new int[] { 2 };
										break;
								}
							}
							break;
						case 3:
							// NPC 3 has one quest branch, used until quest 0 starts; after that,
							// only elderTalk decides its text.
							if (!questStarted[0]) {
								this.dialogLines = new String[] { "图克你到哪去了？我还", "以为你被恶魔给吃了。", "这是真的吗？据说每次", "灾难时神都会派来一位", "战神挽救世界。没想到", "这次轮到我们村出现奇", "迹了。", "", "你去问问塔纳女士没准", "她能给你什么提示。", "孩子把这个拿上，以后", "你会用得着。", "（获得鞋、帽、铠甲）", "" };
								this.dialogReplies = new String[] { "村长，我刚才做了个梦", "，梦里说我是战神的后", "裔，神要我拯救这个世", "界。", "可是神说我要找到真正", "属于我的武器，现在我", "正发愁呢。", "", "好的，谢谢您的信任。", "" };
								this.dialogSpeakers = new int[] { 3, 0, 0, 3, 3, 3, 0, 0, 3, 0, 3, 3 };
							} else {
								switch (elderTalk) {
									case 0:
										this.dialogLines = new String[] { "我岁数大了，活不了多", "久了。但我不想看着这", "个世界毁灭。", "" };
										this.dialogSpeakers = new int[] { 3, 3 };
										break;
									case 1:
										this.dialogLines = new String[] { "图克你要加油呀，我们", "的希望都寄托在你身上", "了。", "" };
										this.dialogSpeakers = new int[] { 3, 3 };
										break;
								}
							}
							break;
						case 4:
							// NPC 4 always gives idle text chosen by merchantTalk, with no quest
							// check.
							switch (merchantTalk) {
								case 0:
									this.dialogLines = new String[] { "欢迎光临。本店商品齐", "全，只有买不起的，没", "有买不到的。", "" };
									this.dialogSpeakers = new int[] { 4, 4 };
									break;
								case 1:
									this.dialogLines = new String[] { "欢迎光临。我这里一定", "有您喜欢的商品。" };
									this.dialogSpeakers = new int[] { 4 };
									break;
							}
							break;
						case 5:
							// NPC 5 has one fixed text in stage 1. The same text is used by NPC 2
							// of stage 5 and in the last branch of NPC 6 of stage 16.
							this.dialogLines = new String[] { "年轻人出门之前要来我", "这记录一下，不然遇到", "不测就没人救得了你了", "" };
							this.dialogSpeakers = new int[] { 9, 9 };
					}

					// The flag index equals npcIndex, so eventFlags must hold at least 6 entries
					// here, as loadLevel sets for stage 1.
					this.eventFlags[npcIndex] = true;
				} else {
					this.eventFlags[npcIndex] = false;
				}
			}
		} else if (GameScreen.stageId == 5) {
			for (int npcIndex = 0; npcIndex < 8; npcIndex++) {
				// NPC n of stage 5 stands at spriteX[n + 12]. The same 20 px x window and
				// state 0 rule apply.
				if (Hero.playerX > this.spriteX[npcIndex + 12] - 20 && Hero.playerX < this.spriteX[npcIndex + 12] + 20 && this.game.hero.state == 0) {
					if (this.dialogLines != null) {
						this.dialogLines = null;
					}

					if (this.dialogReplies != null) {
						this.dialogReplies = null;
					}

					if (this.dialogSpeakers != null) {
						this.dialogSpeakers = null;
					}

					switch (npcIndex) {
						case 0:
							// NPC 0 of stage 5 stands at index 12, the figure drawn only after
							// quest 4 is completed. It has one quest branch, for quest 4 completed
							// and started with questRewarded[5] unset.
							if ((questStarted[4]) && (questCompleted[4]) && (!questRewarded[5])) {
								this.dialogLines = new String[] { "谢谢你救了我，这是一", "份小心意你收下吧", "（获得300元奖励）", "", "我听说过，但贤者", "比我清楚的，他是个见", "多识广的人去问问他。", "" };
								this.dialogReplies = new String[] { "谢谢，我想问一下，你", "知道战神的武器阿波罗", "的赤焰吗？", "" };
								this.dialogSpeakers = new int[] { 2, 2, 0, 0, 2, 2 };
							} else {
								switch (smithTalk) {
									case 0:
										this.dialogLines = new String[] { "有什么可以为您效劳的", "吗？" };
										this.dialogSpeakers = new int[] { 2 };
										break;
									case 1:
										this.dialogLines = new String[] { "谢谢您的光顾。", "" };
										this.dialogSpeakers = new int[] { 2 };
										break;
								}
							}
							break;
						case 1:
							switch (villagerTalk) {
								case 0:
									this.dialogLines = new String[] { "现在村子里最安全", "" };
									this.dialogSpeakers = new int[] { 6 };
									break;
								case 1:
									this.dialogLines = new String[] { "我想像战神一样，帮助村", "里的人们" };
									this.dialogSpeakers = new int[] { 6 };
							}
							break;
						case 2:
							this.dialogLines = new String[] { "年轻人出门之前要来我", "这记录一下，不然遇到", "不测就没人救得了你了", "" };
							this.dialogSpeakers = new int[] { 9, 9 };
							break;
						case 3:
							// NPC 3's chain tests states of quests 3 to 8 in order. Any state that
							// matches none of them falls to the hermitTalk idle text.
							if (!questStarted[3]) {
								this.dialogLines = new String[] { "还记得我呢？看来我们", "还是很有缘。你先去村", "长那看看吧也许他有事", "找你。" };
								this.dialogReplies = new String[] { "你不是我梦里的那个人", "嘛？" };
								this.dialogSpeakers = new int[] { 0, 8, 8 };
							} else if ((questStarted[3]) && (!questCompleted[3])) {
								this.dialogLines = new String[] { "（村长还等着呢）", "" };
								this.dialogSpeakers = new int[] { 8 };
							} else if ((questCompleted[4]) && (!questStarted[5]) && (questRewarded[5])) {
								this.dialogLines = new String[] { "去看看村子中间的贤者", "他也许正有事求你" };
								this.dialogSpeakers = new int[] { 8 };
							} else if ((questStarted[5]) && (!questCompleted[5])) {
								this.dialogLines = new String[] { "你的钻石采的怎么样了", "？" };
								this.dialogSpeakers = new int[] { 8 };
							} else if ((questCompleted[5]) && (!questCompleted[6])) {
								this.dialogLines = new String[] { "找到线索了吗？火山东", "部也许有些可以获得的", "情报。", "" };
								this.dialogSpeakers = new int[] { 8, 8 };
							} else if ((questCompleted[6]) && (!questStarted[7])) {
								this.dialogLines = new String[] { "听说阿波罗的赤焰已经", "被魔物们带到多里", "菲索雪原去了？你", "要赶快去多里菲索", "雪原，一定不要叫", "它们毁掉那把枪。" };
								this.dialogSpeakers = new int[] { 8, 8, 8 };
							} else if ((questStarted[7]) && (!questCompleted[7])) {
								this.dialogLines = new String[] { "看样子是雪怪搞的鬼，", "他们一般住在多里菲", "索雪原的西部。你要", "消灭那里的BOSS，方", "可进入多里菲索雪原", "东部。它们很残暴你", "要小心。", "" };
								this.dialogSpeakers = new int[] { 8, 8, 8, 8 };
							} else if ((questStarted[8]) && (!questCompleted[8])) {
								this.dialogLines = new String[] { "消灭阻碍道路的雪怪，", "他们应该在多里菲索雪", "原西一带活动你快去吧", "" };
								this.dialogSpeakers = new int[] { 8, 8 };
							} else {
								switch (hermitTalk) {
									case 0:
										this.dialogLines = new String[] { "出去冒险要多带些回复", "药，外面的危险很多。" };
										this.dialogSpeakers = new int[] { 8 };
										break;
									case 1:
										this.dialogLines = new String[] { "你的实力在逐步增长，", "希望你能快速成长去来" };
										this.dialogSpeakers = new int[] { 8 };
										break;
								}
							}
							break;
						case 4:
							// NPC 4's chain has a branch for quest 4 completed, questRewarded[5]
							// set and quest 5 not started, one for quest 5 open, and one for quest
							// 5 done with questRewarded[4] unset. Otherwise merchantTalk picks the
							// text.
							if ((questCompleted[4]) && (!questStarted[5]) && (questRewarded[5])) {
								this.dialogLines = new String[] { "哎，我的宝石最近断货", "了，怪物又封山了。急", "死我了。", "", "大英雄你真是及时雨呀", "，我正愁没人帮我呢。", "你能帮我到火山南部采", "一些钻石回来吗？" };
								this.dialogReplies = new String[] { "有什么可以帮你的吗？", "", "这个我比较在行~", "" };
								this.dialogSpeakers = new int[] { 9, 9, 0, 9, 9, 0 };
							} else if ((questStarted[5]) && (!questCompleted[5])) {
								this.dialogLines = new String[] { "快去吧，我这急等着用", "呢。" };
								this.dialogSpeakers = new int[] { 9 };
							} else if ((questStarted[5]) && (questCompleted[5]) && (!questRewarded[4])) {
								this.dialogLines = new String[] { "谢谢你我的大英雄，这", "是你的酬劳。", "（获得300奖励）", "", "恩，这时候就以前的事", "了。那时我还小，听老", "人讲那件武器在战神取", "得胜利后被封印起来。", "好像就在这座火山的东", "部。虽然只是个传说，", "但我相信这个世界应该", "会再次出现战神来保护", "我们。", "" };
								this.dialogReplies = new String[] { "听说你知道阿波罗的赤", "炎？" };
								this.dialogSpeakers = new int[] { 2, 2, 0, 2, 2, 2, 2, 2 };
							} else {
								switch (merchantTalk) {
									case 0:
										this.dialogLines = new String[] { "欢迎光临。本店商品齐", "全，只有买不起的，没", "有买不到的。", "" };
										this.dialogSpeakers = new int[] { 4, 4 };
										break;
									case 1:
										this.dialogLines = new String[] { "欢迎光临。我这里一定", "有您喜欢的商品。" };
										this.dialogSpeakers = new int[] { 4 };
										break;
								}
							}
							break;
						case 5:
							switch (travellerTalk) {
								case 0:
									this.dialogLines = new String[] { "天天都要为吃什么发愁", "" };
									this.dialogSpeakers = new int[] { 7 };
									break;
								case 1:
									this.dialogLines = new String[] { "森林里怪物这么多不知", "道打到什么猎物" };
									this.dialogSpeakers = new int[] { 7 };
							}
							break;
						case 6:
							switch (childTalk) {
								case 0:
									this.dialogLines = new String[] { "传说有神回来拯救我们", "这是真的吗？" };
									this.dialogSpeakers = new int[] { 5 };
									break;
								case 1:
									this.dialogLines = new String[] { "我真的怕就这样死掉。", "" };
									this.dialogSpeakers = new int[] { 5 };
							}
							break;
						case 7:
							// NPC 7's chain checks quest 3 open, quest 4 open, then quest 4
							// completed with questRewarded[3] unset, before falling to the
							// elderTalk idle text.
							if ((questStarted[3]) && (!questCompleted[3])) {
								this.dialogLines = new String[] { "年轻人我听说你是来寻", "找战神武器的？", "我听说村里的铁匠知道", "这个事，你可以问问他", "，不过他最近去了赫莱", "美基火山之后就没回来", "你可不可以去山里找找", "他。" };
								this.dialogReplies = new String[] { "是的，您知道关于这把", "武器的消息吗？", "没问题。", "" };
								this.dialogSpeakers = new int[] { 3, 0, 3, 3, 3, 0 };
							} else if ((questStarted[4]) && (!questCompleted[4])) {
								this.dialogLines = new String[] { "快去山里看看，说不定", "铁匠遇到了危险。？" };
								this.dialogSpeakers = new int[] { 3 };
							} else if ((questStarted[4]) && (questCompleted[4]) && (!questRewarded[3])) {
								this.dialogLines = new String[] { "干得不错，你很有潜质", "。去村里其他地看看吧", "（获得100元奖励）", "" };
								this.dialogSpeakers = new int[] { 2, 2 };
							} else {
								switch (elderTalk) {
									case 0:
										this.dialogLines = new String[] { "这个村子非常欢迎你，", "你是个英雄。" };
										this.dialogSpeakers = new int[] { 3 };
										break;
									case 1:
										this.dialogLines = new String[] { "我的孩子路上很艰险，", "你要做好充足的准备。" };
										this.dialogSpeakers = new int[] { 3 };
								}
							}
							break;
					}

					// Stage 5's eventFlags has 8 entries, one per NPC tested in this loop.
					this.eventFlags[npcIndex] = true;
				} else {
					this.eventFlags[npcIndex] = false;
				}
			}
		} else if (GameScreen.stageId == 16) {
			// Stage 16 has seven NPCs, standing at spriteX[13] to spriteX[19].
			for (int npcIndex = 0; npcIndex < 7; npcIndex++) {
				// NPC n of stage 16 stands at spriteX[n + 13], with the same 20 px x window and
				// state 0 rule.
				if (Hero.playerX > this.spriteX[npcIndex + 13] - 20 && Hero.playerX < this.spriteX[npcIndex + 13] + 20 && this.game.hero.state == 0) {
					if (this.dialogLines != null) {
						this.dialogLines = null;
					}

					if (this.dialogReplies != null) {
						this.dialogReplies = null;
					}

					if (this.dialogSpeakers != null) {
						this.dialogSpeakers = null;
					}

					switch (npcIndex) {
						case 0:
							// NPC 0's chain tests quest 9 not started, open, and then completed,
							// in that order.
							if (!questStarted[9]) {
								this.dialogLines = new String[] { "我看到很多魔物飞向了", "奥林匹斯之巅。那里是", "神的故乡，只有真正神", "才能前往。凡人上去的", "话是会被化为灰烬的。", "" };
								this.dialogReplies = new String[] { "你也赶到了？", "", "我已经做好准备了，我", "要拿回属于我的武器。", "（前往奥林匹斯之巅）", "" };
								this.dialogSpeakers = new int[] { 0, 8, 8, 8, 0, 0 };
							} else if ((questStarted[9]) && (!questCompleted[9])) {
								this.dialogLines = new String[] { "愿诸神保佑你。", "" };
								this.dialogSpeakers = new int[] { 8 };
							} else if ((questStarted[9]) && (questCompleted[9])) {
								this.dialogLines = new String[] { "这不会是真的吧，没有。", "阿波罗的赤焰你是去不", "了魔物的老家魔幻森林", "的。这可怎么办。 去问", "问其他人。", "" };
								this.dialogSpeakers = new int[] { 8, 8, 8 };
							} else {
								this.dialogLines = new String[] { "我只有祈祷的份了", "" };
								this.dialogSpeakers = new int[] { 8 };
							}
							break;
						case 1:
							switch (villagerTalk) {
								case 0:
									this.dialogLines = new String[] { "这里是最接近神的地方", "" };
									this.dialogSpeakers = new int[] { 6 };
									break;
								case 1:
									this.dialogLines = new String[] { "我感到有些恐慌", "" };
									this.dialogSpeakers = new int[] { 6 };
							}
							break;
						case 2:
							switch (smithTalk) {
								case 0:
									this.dialogLines = new String[] { "有什么可以为您效劳的", "吗？" };
									this.dialogSpeakers = new int[] { 2 };
									break;
								case 1:
									this.dialogLines = new String[] { "来吧，来吧，来买点东", "西吧。这里什么都有。" };
									this.dialogSpeakers = new int[] { 2 };
							}
							break;
						case 3:
							switch (merchantTalk) {
								case 0:
									this.dialogLines = new String[] { "欢迎光临。本店商品齐", "全，只有买不起的，没", "有买不到的。", "" };
									this.dialogSpeakers = new int[] { 4, 4 };
									break;
								case 1:
									this.dialogLines = new String[] { "欢迎光临。我这里一定", "有您喜欢的商品。" };
									this.dialogSpeakers = new int[] { 4 };
							}
							break;
						case 4:
							switch (travellerTalk) {
								case 0:
									this.dialogLines = new String[] { "为了正义，为了正义。", "我感觉到正义就在我身", "边。", "" };
									this.dialogSpeakers = new int[] { 7, 7 };
									break;
								case 1:
									this.dialogLines = new String[] { "你的理想是什么？", "" };
									this.dialogSpeakers = new int[] { 7 };
							}
							break;
						case 5:
							switch (childTalk) {
								case 0:
									this.dialogLines = new String[] { "虽然住的离神这么近，", "但我还是头一次站的与", "神一样近", "" };
									this.dialogSpeakers = new int[] { 5, 5 };
									break;
								case 1:
									this.dialogLines = new String[] { "加油，你是我偶像。", "" };
									this.dialogSpeakers = new int[] { 5 };
							}
							break;
						case 6:
							// NPC 6's quest branch needs quest 9 completed and quest 10 not
							// started, the same state that drawNpcs marks over index 19. Here 16
							// lines (8 pairs) and 8 replies (4 pairs) give 12 speaker ids, four of
							// them 0.
							if ((questStarted[9]) && (questCompleted[9]) && (!questStarted[10])) {
								this.dialogLines = new String[] { "你手里拿的是那件神器", "？", "真可惜，不过你留着它", "的原型就好，你可以再", "次获得真正的阿波罗的", "赤焰。", "是的，只要武器的框架", "在它就能回复其原来的", "面貌，这把剑不能糟蹋", "了。你去莫布奇托大森", "林的北部那里有颗绝世", "的石料你可以用它回复", "你的武器。", "", "我们行商之人是讲诚信", "的。" };
								this.dialogReplies = new String[] { "是又怎么样？它已经被", "毁了。", "真的？", "", "是真的吗？", "", "谢谢了！", "" };
								this.dialogSpeakers = new int[] { 9, 0, 9, 9, 0, 9, 9, 9, 9, 0, 9, 0 };
							} else if ((questStarted[10]) && (!questCompleted[10])) {
								this.dialogLines = new String[] { "你去莫布奇托大森林的", "北部看看吧" };
								this.dialogSpeakers = new int[] { 9 };
							} else {
								this.dialogLines = new String[] { "年轻人出门之前要来我", "这记录一下，不然遇到", "不测就没人救得了你了", "" };
								this.dialogSpeakers = new int[] { 9, 9 };
							}
					}

					// Stage 16's eventFlags has 7 entries, one per NPC tested in this loop.
					this.eventFlags[npcIndex] = true;
				} else {
					this.eventFlags[npcIndex] = false;
				}
			}
		}
	}
}
