/*
 * Runs the player character of a side-scrolling MIDP game. It loads the hero's sprite sheets,
 * turns key presses into walking, jumping, attacks, skill casts, menu navigation, shop, bag and
 * quest actions, and paints the hero, the status bars and the pickup notices. Input is split from
 * effect: onKey and onKeyReleased mostly set state, menuMode and a few flags, and update then acts
 * on them each tick. update runs the state machine that moves and animates the hero, and it calls
 * checkExits to switch stages. Much of the shared state sits in static fields of GameScreen,
 * MapScene, NpcGlowLayer and SkillEffect, so the order in which these methods run decides what
 * each one sees.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Position, facing, skill levels, buffs, gem counts, the shop list and several menu flags are
 * static, so every Hero instance shares them and they outlive any one instance. The bag, the
 * equipment slots, the stats and the animation indices belong to each instance.
 */
public final class Hero {
    /**
     * Guards the loading and spawn placement in init. The stage changes in onKey set it back to
     * true so that the next init places the hero at the new stage's spawn again.
     */
    boolean needsLoad = true;
    /**
     * Set when slot 5 of menu 1 opens menuMode 9. While it is true in that mode, the left and
     * right keys move GameScreen.mapCursor between 0 and 18, and -7 closes the map back to menu 1.
     */
    static boolean mapSelectOpen = false;
    /**
     * Seven sheets loaded by init. sheetIndex picks one: 0 for idle, walk and cast, 1 for the
     * slash, 2 to 4 for the three combos, 5 for jumps and falls, and 6 for death.
     */
    private Image[] playerImages = null;
    private byte sheetIndex;
    /**
     * Two sheets. Index 0 holds the status panel and its bar strips drawn by paintStatus. Index 1
     * holds the skill frame and the icon strip drawn in the bottom-left corner by paint.
     */
    Image[] skillImages = null;
    /**
     * Ranges over 0 to 4. It picks both the icon that paint shows and the cast state that key 57
     * enters, which is 13 plus this value.
     */
    private byte selectedSkill;
    /**
     * Set to true when key 57 starts a cast. While it is true, onKey refuses menus, walking,
     * jumps, attacks and further casts.
     */
    public boolean casting = false;
    /**
     * A pool with a single slot. The cast states in update either create a SkillEffect in the slot
     * or reuse the existing one once it is no longer active.
     */
    private SkillEffect[] effects = null;
    /**
     * update sets this to 0 at the start of every tick, and the attack animations then set it, so
     * it only holds the value for the current frame. paint moves the sprite by this many pixels
     * toward the way the hero faces.
     */
    private int drawOffset = 0;
    /**
     * World coordinates of the hero's feet. The screen position is playerX + GameScreen.offsetX
     * and playerY + GameScreen.offsetY, and paint anchors the sprite at its bottom.
     */
    static int playerX;
    static int playerY;
    /**
     * update recomputes these from the position on every tick. The fall and landing checks then
     * use them to index game.scene.tileMap.
     */
    private int tileCol = 0;
    private int tileRow = 0;
    /**
     * Direction 0 means the hero moves toward smaller x, and walking subtracts 12 per tick.
     * Direction 1 means the hero moves toward larger x.
     */
    static byte direction;
    /**
     * Used together with tapCount to detect a double tap of the fire key. The time of the first
     * tap is stored here.
     */
    private long lastTapTime = 0L;
    private int tapCount;
    /**
     * Built in init with 41 rows, indexed by frame. Each row holds source x, source y, width and
     * height within the current sheet. paint and the level-up burst read it, so init must run
     * before either of them.
     */
    int[][] frameTable = null;
    private int walkIndex = 0;
    /**
     * update's walk state steps walkIndex from 0 to 5 and then wraps, so frames 0, 1, 2, 3, 35 and
     * 36 repeat while the hero walks.
     */
    public byte[] walkSequence;
    private int slashIndex;
    /**
     * Each attack animation has its own index and frame list. update advances the index once per
     * tick, shows the listed frame, and returns to state 0 when the list is used up. A frame
     * listed twice is held for two ticks.
     */
    private byte[] slashFrames;
    private int comboOneIndex;
    private byte[] comboOneFrames;
    private int comboTwoIndex;
    private byte[] comboTwoFrames;
    private int comboThreeIndex;
    private byte[] comboThreeFrames;
    private int chainIndex;
    private byte[] chainFrames;
    /**
     * Chosen at random on a quick second tap and read by state 7. 0 plays comboOneFrames on sheet
     * 2, 1 plays comboTwoFrames on sheet 3, and 2 plays comboThreeFrames on sheet 4.
     */
    private static byte nextAttack;
    /**
     * attackHeld is set by a fire press and cleared on release. holdTicks counts the ticks while
     * the key is held; at 5 ticks, update switches to the chain attack in state 9.
     */
    private byte holdTicks;
    private boolean attackHeld;
    /**
     * An index into jumpFrames. jumpFrames values 29 to 33 are rows of frameTable, and frame 29
     * also closes the landing sequence.
     */
    private int jumpFrame;
    private byte[] jumpFrames;
    private byte deathFrame;
    private byte[] deathFrames;
    /**
     * Counts up while the hero rises in state 3, then counts down while falling in state 4 and
     * during the landing in state 5. Its value picks how far each tick moves the hero.
     */
    private int jumpStep;
    /**
     * True from the start of a jump or fall until the landing finishes. While it is true, onKey
     * ignores walking, attacks, casts and opening menus, and the side keys only steer.
     */
    private boolean airborne;
    /**
     * When true and no menu is open, the end of update moves the hero 12 pixels per tick toward
     * the facing direction. This gives diagonal jumps and steering in the air.
     */
    private boolean running;
    /**
     * The row of frameTable that paint draws for the current tick.
     */
    public int frame;
    public boolean pressed;
    /**
     * When inMenu is true, menuMode says which menu or dialog owns the keys, and -1 means none.
     * Most branches of onKey test these two fields together.
     */
    public boolean inMenu;
    public byte menuMode;
    /**
     * Four equipment slots, where -1 means empty. Slot n accepts item ids from 60*n to 60*n+59, as
     * the row check in the equip branch of onKey shows.
     */
    public int[] slots;
    /**
     * Twenty bag cells, each holding an item id and a count, where an id of -1 means empty. Menu 4
     * shows them as a grid of five columns and four rows.
     */
    public int[][] inventory;
    /**
     * Stats changed by equipment. The maximum hp is 100 + hpBonus + hpGrowth and the maximum mp is
     * 100 + mpBonus + mpGrowth; both are used for clamping and for the bar widths.
     */
    public int luck;
    public int mpBonus;
    public int agility;
    public int hpBonus;
    public int attackBase;
    public int defense;
    public int hp;
    public int hpGrowth;
    public int mp;
    public int mpGrowth;
    /**
     * pickupGold is the amount added when a gold drop, item 246, is picked up with the down key.
     */
    public int gold;
    public int pickupGold;
    /**
     * buffTime is a single timer shared by all three buffs, so only one buff can run at a time.
     * update clears the flags and the cached images once it has reached 0 or less.
     */
    public static int buffTime = 0;
    /**
     * freeCastBuff lets key 57 cast any skill without paying, as long as mp or the extra reserve
     * is above zero.
     */
    public static boolean powerBuff = false;
    public static boolean guardBuff = false;
    public static boolean freeCastBuff = false;
    public static Image powerBuffImage = null;
    public static Image guardBuffImage = null;
    /**
     * When exp reaches level * 100 + 20 % (level * 100), update raises the level and resets exp to
     * 0. For level 1 the threshold is 100 + 20 = 120, and for level 2 it is 200 + 20 = 220.
     */
    public int exp;
    public byte level;
    /**
     * flashing starts the hurt flicker. update counts hurtTicks from 1 to 7 and then stops it.
     * damageTaken is the number that paint shows above the hero during the first two of those
     * ticks.
     */
    public boolean flashing;
    public int damageTaken;
    /**
     * True while the level-up burst plays. The level check in update is skipped until paint clears
     * this flag, so two level-ups cannot overlap.
     */
    public boolean levelingUp;
    /**
     * Index 0 is for stage 4 and index 1 for stage 10. Each flag is set when a gem is picked up
     * there and shows the banner in paint until 20 paints have passed.
     */
    boolean[] gemNotice;
    /**
     * Gems collected on stages 4 and 10. At 5, the down-key branch marks the matching quest as
     * completed.
     */
    static byte forestGemCount;
    static byte caveGemCount;
    /**
     * Chooses the message for menuMode 15 when a blocked passage pushes the hero back: 0 comes
     * from the map choice, 1 from stage 3 and 2 from stage 13.
     */
    static byte blockedMessage;
    static byte spareFlag;
    /**
     * Loaded by paint the first time a level-up is shown. upFrame steps through the burst
     * patterns.
     */
    private Image[] upImages;
    private int upFrame;
    /**
     * Also gates drawing: paint only draws the hero when this is even, which makes the sprite
     * flicker while hurt.
     */
    private int hurtTicks;
    private byte damageRise;
    /**
     * The hero's action state. 0 is idle, 1 walk, 2 jump start, 3 rising, 4 falling, 5 landing, 6
     * slash, 7 combo, 8 dying, 9 held chain attack, and 13 to 17 are the five skill casts.
     */
    public int state;
    /**
     * The cast states 13, 14, 16 and 17 wait for this to reach 30 and then return to idle. Within
     * this class it is only reset, in state 0 and on those returns.
     */
    static int actionTimer;
    /**
     * pendingTransition marks the current tutorial step as done. update waits 5 ticks, then
     * advances tutorialStep and sets game.tipTimer to 150.
     */
    public boolean transitioning;
    private int transitionTicks;
    public boolean pendingTransition;
    /**
     * The stage 0 tutorial progresses through steps 0 to 7: left and right, three jump keys, the
     * pickup key, a full skill cycle, a cast, closing menu 0, and closing menu 1.
     */
    public int tutorialStep;
    public String tipText;
    boolean tipShown;
    /**
     * Starts all true. Tutorial step 0 clears entries 0 and 1 for the left and right keys. Step 1
     * clears entries 2 to 4 for keys 49, up and 51. A step ends once all of its entries are false.
     */
    public boolean[] buttonPressed;
    /**
     * Nine boss or event talks, each done once. Entries 0 to 3 belong to stages 11, 15, 19 and 6.
     * Entries 4 and 5 belong to stage 0 with dialog choice A 0 or 1, entries 6 and 7 to stage 8
     * with choice B 0 or 1, and entry 8 to stage 3.
     */
    boolean[] bossTalked;
    /**
     * Item ids sold in menuMode 12, at twice their listed price. The twenty entries match update's
     * scroll clamp of 0 to 19.
     */
    static int[] shopItems = {9, 19, 29, 39, 49, 69, 79, 89, 99, 109, 129, 139, 149, 159, 169, 189, 199, 209, 219, 229};
    /**
     * True when menu 4 was opened from the equipment screen to pick an item for the current slot.
     * The confirm branch then accepts only ids whose range fits the selected row.
     */
    private static boolean choosingEquip = false;
    /**
     * Queued quest items that update moves into the bag one per tick. Entries 0 to 2 form a chain
     * giving ids 60, 120 and 180. Entry 3 gives id 50. Entry 4 takes id 50 away and gives 59.
     */
    boolean[] pendingItems;
    GameScreen game;
    /**
     * Skill levels. Thrust starts at 1 and the others at 0. A level of 0 keeps a skill out of the
     * selection cycle, and the mana costs grow with each level.
     */
    static byte thrustLevel = 1;
    static byte whirlwindLevel;
    static byte flameLevel;
    static byte thunderLevel;
    static byte wrathLevel;
    /**
     * Entry 0 is set on leaving stage 3 for stage 5, and entry 1 on leaving stage 14 for stage 16.
     * They unlock the second and third destinations in menuMode 35.
     */
    static boolean[] bossDefeated = new boolean[2];
    /**
     * Held-direction flags for the shop lists 12 and 17. Index 0 scrolls up and index 1 scrolls
     * down. The down and up keys set them, update moves the cursor every tick, and releasing the
     * key clears both.
     */
    private static boolean[] pressedDirs = new boolean[2];
    /**
     * Set when update finds the hero outside the tile map and starts the death state.
     */
    public boolean outOfBounds;
    private Image[] mixedImages;

    /**
     * Builds the animation tables and an empty character. Nothing is loaded here, so init must run
     * before paint or update touch the images or frameTable. Attack and defense start at 10, hp,
     * mp and level start at 0, and all equipment slots and bag ids hold -1.
     */
    public Hero(GameScreen game) {
        walkSequence = new byte[]{0, 1, 2, 3, 35, 36};
        slashIndex = 0;
        slashFrames = new byte[]{5, 6, 7, 8, 9, 10, 10};
        comboOneIndex = 0;
        comboOneFrames = new byte[]{11, 11, 12, 13, 14, 15, 16, 16};
        comboTwoIndex = 0;
        comboTwoFrames = new byte[]{17, 17, 18, 18, 19, 20, 21};
        comboThreeIndex = 0;
        comboThreeFrames = new byte[]{22, 22, 23, 24, 25, 26, 27, 28, 28};
        chainIndex = 0;
        // The chain attack strings together frames 5 to 10 of the slash, 11 to 16 of combo one, 22
        // to 28 of combo three and 17 to 21 of combo two. update switches sheets 1, 2, 4 and 3 at
        // the matching index boundaries.
        chainFrames = new byte[]{5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 22, 23, 24, 25, 26, 27, 28, 17, 18, 19, 20, 21, 21};
        holdTicks = 0;
        attackHeld = false;
        jumpFrame = 0;
        // Frame 29 opens the jump, 30 to 32 cover rising and falling, 33 is the first landing
        // frame, and 29 again ends the landing.
        jumpFrames = new byte[]{29, 30, 31, 32, 33, 29};
        deathFrame = 0;
        deathFrames = new byte[]{37, 38, 39};
        jumpStep = 0;
        airborne = false;
        running = false;
        frame = 0;
        pressed = false;
        inMenu = false;
        menuMode = -1;
        slots = new int[]{-1, -1, -1, -1};
        // The first twelve cells start with count 0 and the last eight with count 1. All twenty
        // start empty because their id is -1.
        int[][] bag = new int[20][];
        bag[0] = new int[]{-1, 0};
        bag[1] = new int[]{-1, 0};
        bag[2] = new int[]{-1, 0};
        bag[3] = new int[]{-1, 0};
        bag[4] = new int[]{-1, 0};
        bag[5] = new int[]{-1, 0};
        bag[6] = new int[]{-1, 0};
        bag[7] = new int[]{-1, 0};
        bag[8] = new int[]{-1, 0};
        bag[9] = new int[]{-1, 0};
        bag[10] = new int[]{-1, 0};
        bag[11] = new int[]{-1, 0};
        bag[12] = new int[]{-1, 1};
        bag[13] = new int[]{-1, 1};
        bag[14] = new int[]{-1, 1};
        bag[15] = new int[]{-1, 1};
        bag[16] = new int[]{-1, 1};
        bag[17] = new int[]{-1, 1};
        bag[18] = new int[]{-1, 1};
        bag[19] = new int[]{-1, 1};
        inventory = bag;
        luck = 0;
        mpBonus = 0;
        agility = 0;
        hpBonus = 0;
        // The starting attack and defense of 10 are the base that equipping and unequipping add to
        // and subtract from.
        attackBase = 10;
        defense = 10;
        hp = 0;
        hpGrowth = 0;
        mp = 0;
        mpGrowth = 0;
        gold = 0;
        pickupGold = 0;
        level = 0;
        flashing = false;
        damageTaken = 0;
        levelingUp = false;
        gemNotice = new boolean[2];
        upImages = null;
        upFrame = 0;
        hurtTicks = 0;
        damageRise = 0;
        state = 0;
        transitioning = false;
        transitionTicks = 0;
        pendingTransition = false;
        tutorialStep = 0;
        tipText = null;
        tipShown = false;
        // All five entries start true, because each tutorial step waits for its own entries to
        // become false.
        buttonPressed = new boolean[]{true, true, true, true, true};
        bossTalked = new boolean[9];
        pendingItems = new boolean[5];
        outOfBounds = false;
        mixedImages = null;
        this.game = game;
        effects = new SkillEffect[1];
    }

    /**
     * Prepares the hero for stage stage. Loading and spawn placement run only while needsLoad is
     * true. After that, every call only resets the level-up, airborne, state and running flags, so
     * calling init again keeps the current position.
     */
    public final void init(byte stage) {
        if (needsLoad) {
            Image[] images = new Image[7];
            for (int i = 0; i < images.length; i++) {
                // Loads Player/player00 to Player/player06, giving the seven sheets that
                // sheetIndex 0 to 6 select.
                images[i] = game.resources.loadImage(new StringBuffer().append("Player/player0").append(i).toString());
            }
            playerImages = images;
            Image[] skillSheets = new Image[2];
            for (int i = 0; i < skillSheets.length; i++) {
                // Loads the status panel sheet at index 0 and the skill frame and icon strip at
                // index 1.
                skillSheets[i] = game.resources.loadImage(new StringBuffer().append("Skill/playerSkill0").append(i).toString());
            }
            skillImages = skillSheets;
            Image[] mixed = new Image[4];
            for (int i = 0; i < mixed.length; i++) {
                // In paintStatus, index 0 is drawn behind both reserve counters, 1 next to the hp
                // reserve, 2 next to the mp reserve, and 3 is handed to GameScreen.drawNumber for
                // the digits.
                mixed[i] = game.resources.loadImage(new StringBuffer().append("Mixed/Da").append(i).toString());
            }
            mixedImages = mixed;
            // each entry: source x, source y, width, height
            frameTable = new int[][]{
                    new int[]{0, 0, 44, 56}, new int[]{44, 0, 44, 56}, new int[]{88, 0, 44, 56},
                    new int[]{132, 0, 48, 56}, new int[]{180, 0, 51, 56}, new int[]{0, 0, 35, 56},
                    new int[]{41, 0, 64, 56}, new int[]{105, 0, 97, 56}, new int[]{202, 0, 99, 56},
                    new int[]{301, 0, 99, 56}, new int[]{400, 0, 89, 56}, new int[]{0, 0, 51, 88},
                    new int[]{51, 0, 70, 88}, new int[]{121, 0, 82, 88}, new int[]{203, 0, 86, 88},
                    new int[]{289, 0, 90, 88}, new int[]{289, 30, 54, 58}, new int[]{0, 0, 38, 57},
                    new int[]{38, 0, 39, 57}, new int[]{76, 0, 77, 57}, new int[]{153, 0, 78, 57},
                    new int[]{231, 0, 62, 57}, new int[]{0, 0, 55, 62}, new int[]{55, 0, 54, 62},
                    new int[]{109, 0, 55, 62}, new int[]{164, 0, 50, 62}, new int[]{214, 0, 96, 62},
                    new int[]{310, 0, 105, 62}, new int[]{415, 0, 107, 62}, new int[]{0, 0, 40, 61},
                    new int[]{40, 0, 52, 61}, new int[]{92, 0, 72, 61}, new int[]{164, 0, 66, 61},
                    new int[]{230, 0, 71, 61}, new int[]{231, 0, 65, 56}, new int[]{295, 0, 56, 56},
                    new int[]{351, 0, 49, 56}, new int[]{0, 0, 45, 48}, new int[]{45, 0, 54, 48},
                    new int[]{99, 0, 51, 48}, new int[]{150, 0, 44, 48}};
            // Spawn point and camera for each stage. The screen x is playerX + offsetX: stage 0
            // gives 160 - 90 = 70 and stage 3 gives 70 - 12 = 58. A stage number not listed keeps
            // the previous position and camera.
            switch (stage) {
                case 0:
                    playerX = 160;
                    playerY = 533;
                    GameScreen.offsetX = -90;
                    GameScreen.offsetY = -291;
                    break;
                case 1:
                    playerX = 70;
                    playerY = 285;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 2:
                    playerX = 70;
                    playerY = 225;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 3:
                    playerX = 70;
                    playerY = 490;
                    GameScreen.offsetX = -12;
                    GameScreen.offsetY = -461;
                    break;
                case 4:
                    playerX = 70;
                    playerY = 200;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 5:
                    playerX = 70;
                    playerY = 285;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 6:
                    playerX = 70;
                    playerY = 200;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 7:
                    playerX = 70;
                    playerY = 605;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -363;
                    break;
                case 8:
                    playerX = 70;
                    playerY = 230;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 9:
                    playerX = 70;
                    playerY = 200;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 10:
                    playerX = 70;
                    playerY = 80;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -3;
                    break;
                case 11:
                    playerX = 70;
                    playerY = 240;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 12:
                    playerX = 70;
                    playerY = 200;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 13:
                    playerX = 60;
                    playerY = 100;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = 0;
                    break;
                case 14:
                    playerX = 70;
                    playerY = 200;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 15:
                    playerX = 70;
                    playerY = 530;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -363;
                    break;
                case 16:
                    playerX = 70;
                    playerY = 285;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 17:
                    playerX = 70;
                    playerY = 200;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    break;
                case 18:
                    playerX = 70;
                    playerY = 1200;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -1305;
                    break;
                case 19:
                    playerX = 70;
                    playerY = 620;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -263;
                    break;
                default:
                    break;
            }
            // After a load, the hero faces larger x on sheet 0, frame 0, and needsLoad is cleared
            // so that later calls skip this block.
            sheetIndex = 0;
            direction = 1;
            frame = 0;
            needsLoad = false;
        }
        // These resets run on every call, so entering a stage never starts in the middle of a
        // jump, a run or a level-up burst.
        levelingUp = false;
        airborne = false;
        state = 0;
        running = false;
    }

    /**
     * Draws one frame of the hero, then the damage number, the skill effects, the level-up burst
     * and the skill icon, and finally the gem banner on stages 4 and 10. The order sets what ends
     * up on top.
     */
    public final void paint(Graphics graphics) {
        // During the hurt flicker, hurtTicks runs from 1 to 7, so the sprite is drawn only on
        // ticks 2, 4 and 6. When not hurt, hurtTicks is 0 and the sprite is always drawn.
        if (hurtTicks % 2 == 0) {
            // Both branches center the frame on playerX and then push it forward by drawOffset.
            // Facing 0 passes 40 (BOTTOM|RIGHT in MIDP) with the right edge at x + w/2 -
            // drawOffset. Facing 1 passes 36 (BOTTOM|LEFT) with the left edge at x - w/2 +
            // drawOffset. For example, frame 8 (width 99) with drawOffset 32 at screen x 100
            // facing 1 puts the left edge at 100 - 49 + 32 = 83.
            switch (direction) {
                case 0:
                    GraphicsHelper.drawRegionBottomRight(graphics, playerImages[sheetIndex], playerX + GameScreen.offsetX + frameTable[frame][2] / 2 - drawOffset,
                            playerY + GameScreen.offsetY, frameTable[frame][0], frameTable[frame][2], frameTable[frame][3], 40);
                    break;
                case 1:
                    GraphicsHelper.drawImageBottomClipped(graphics, playerImages[sheetIndex], playerX + GameScreen.offsetX - frameTable[frame][2] / 2 + drawOffset,
                            playerY + GameScreen.offsetY, frameTable[frame][0], frameTable[frame][1], frameTable[frame][2],
                            frameTable[frame][3], 36);
                    break;
                default:
                    break;
            }
        }
        // Stages 1, 5 and 16 skip the damage number, the effects, the level-up burst and the skill
        // icon. onKey also refuses attacks and casts on these three stages.
        if (GameScreen.stageId != 1 && GameScreen.stageId != 5 && GameScreen.stageId != 16) {
            // The damage number shows only while hurtTicks is 1 or 2 and the hero is not dying. It
            // starts 80 pixels above the feet and rises 5 pixels per paint, and damageRise wraps
            // to 0 after 4.
            if (hurtTicks < 3 && hurtTicks != 0 && state != 8) {
                GameScreen.drawNumber(graphics, game.numberImages[0], playerX + GameScreen.offsetX - 10,
                        playerY + GameScreen.offsetY - 80 - damageRise * 5, damageTaken);
                damageRise++;
                if (damageRise > 4) {
                    damageRise = 0;
                }
            }
            // The effects are drawn after the hero, so they cover the sprite.
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != null) {
                    effects[i].draw(graphics);
                }
            }
            // The first paint with levelingUp only loads Mixed/Up0 to Mixed/Up3 and draws nothing.
            // Later paints draw one pattern per upFrame.
            if (levelingUp) {
                if (upImages == null) {
                    Image[] images = new Image[4];
                    for (int i = 0; i < images.length; i++) {
                        images[i] = game.resources.loadImage(new StringBuffer().append("Mixed/Up").append(i).toString());
                    }
                    upImages = images;
                } else {
                    // The burst is placed relative to the hero's feet on screen. The top image
                    // uses frameTable[5][3], which is 56, so it sits 56 + 40 = 96 pixels above the
                    // feet.
                    int baseX = playerX + GameScreen.offsetX;
                    int baseY = playerY + GameScreen.offsetY;
                    switch (upFrame) {
                        case 0:
                            graphics.drawImage(upImages[0], baseX - 20, baseY - frameTable[5][3] - 40, 0);
                            break;
                        case 1:
                            graphics.drawImage(upImages[1], baseX - 10, baseY - 20, 0);
                            graphics.drawImage(upImages[1], baseX, baseY - 30, 0);
                            graphics.drawImage(upImages[2], baseX - 10, baseY - 40, 0);
                            graphics.drawImage(upImages[0], baseX - 20, baseY - frameTable[5][3] - 40, 0);
                            break;
                        case 2:
                            graphics.drawImage(upImages[1], baseX - 20, baseY - 20, 0);
                            graphics.drawImage(upImages[1], baseX - 5, baseY - 20, 0);
                            graphics.drawImage(upImages[1], baseX + 5, baseY - 15, 0);
                            graphics.drawImage(upImages[2], baseX - 10, baseY - 50, 0);
                            graphics.drawImage(upImages[3], baseX - 5, baseY - 75, 0);
                            graphics.drawImage(upImages[2], baseX + 5, baseY - 50, 0);
                            graphics.drawImage(upImages[0], baseX - 20, baseY - frameTable[5][3] - 40, 0);
                            break;
                        case 3:
                            graphics.drawImage(upImages[1], baseX - 5, baseY - 22, 0);
                            graphics.drawImage(upImages[1], baseX - 10, baseY - 13, 0);
                            graphics.drawImage(upImages[2], baseX - 10, baseY - 35, 0);
                            graphics.drawImage(upImages[2], baseX, baseY - 45, 0);
                            graphics.drawImage(upImages[2], baseX + 5, baseY - 40, 0);
                            graphics.drawImage(upImages[3], baseX - 5, baseY - 80, 0);
                            graphics.drawImage(upImages[3], baseX - 20, baseY - 85, 0);
                            graphics.drawImage(upImages[0], baseX - 20, baseY - frameTable[5][3] - 40, 0);
                            break;
                        case 4:
                            graphics.drawImage(upImages[1], baseX + 5, baseY - 10, 0);
                            graphics.drawImage(upImages[2], baseX - 10, baseY - 45, 0);
                            graphics.drawImage(upImages[2], baseX - 15, baseY - 35, 0);
                            graphics.drawImage(upImages[3], baseX - 25, baseY - 80, 0);
                            graphics.drawImage(upImages[3], baseX - 15, baseY - 110, 0);
                            graphics.drawImage(upImages[3], baseX, baseY - 85, 0);
                            graphics.drawImage(upImages[0], baseX - 20, baseY - frameTable[5][3] - 40, 0);
                            break;
                        case 5:
                            graphics.drawImage(upImages[1], baseX - 15, baseY - 5, 0);
                            graphics.drawImage(upImages[1], baseX - 5, baseY - 15, 0);
                            graphics.drawImage(upImages[2], baseX - 25, baseY - 25, 0);
                            graphics.drawImage(upImages[2], baseX - 15, baseY - 35, 0);
                            graphics.drawImage(upImages[2], baseX - 5, baseY - 45, 0);
                            graphics.drawImage(upImages[3], baseX - 25, baseY - 90, 0);
                            graphics.drawImage(upImages[3], baseX - 15, baseY - 100, 0);
                            graphics.drawImage(upImages[0], baseX - 20, baseY - frameTable[5][3] - 40, 0);
                            break;
                        default:
                            break;
                    }
                    // upFrame runs from 0 to 6. Value 6 matches no pattern and draws nothing. At 7
                    // it resets and clears levelingUp, so the burst lasts seven paints after
                    // loading.
                    upFrame++;
                    if (upFrame > 6) {
                        upFrame = 0;
                        levelingUp = false;
                    }
                }
            }
            // The first 30 by 30 clip shows the skill frame. The second 15 by 15 clip shows one
            // icon of a strip of 15-pixel icons: drawing the strip at 13 - selectedSkill * 15
            // brings icon n under the clip. For example, skill 2 draws the strip at x -17.
            graphics.setClip(5, GraphicsHelper.screenHeight - 35, 30, 30);
            graphics.drawImage(skillImages[1], 5, GraphicsHelper.screenHeight - 5, 36);
            graphics.setClip(13, GraphicsHelper.screenHeight - 29, 15, 15);
            graphics.drawImage(skillImages[1], 13 - selectedSkill * 15, GraphicsHelper.screenHeight - 13 + 30, 36);
            // Restores the full-screen clip, so anything drawn later is not cut to the icon box.
            graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
        }
        // The banner is a black band of 30 pixels at y 50 with a white border, shown on stages 4
        // and 10 while either notice flag is set.
        if ((GameScreen.stageId == 4 || GameScreen.stageId == 10) && (gemNotice[0] || gemNotice[1])) {
            graphics.setColor(0);
            graphics.fillRect(0, 50, GraphicsHelper.screenWidth, 30);
            graphics.setColor(16777215);
            graphics.drawRect(-2, 50, GraphicsHelper.screenWidth + 5, 30);
            // Up to 4 gems the banner shows the count, and from 5 on it shows a fixed message.
            // Five gems is also the count at which the down-key branch completes the quest.
            if (GameScreen.stageId == 4) {
                if (forestGemCount <= 4) {
                    graphics.drawString(new StringBuffer("\u5f97\u5230").append(forestGemCount).append("\u4e2a\u7ea2\u5b9d\u77f3")
                            .toString(), GraphicsHelper.screenWidth / 2, 55, 17);
                } else {
                    graphics.drawString("\u4efb\u52a1\u5b8c\u6210", GraphicsHelper.screenWidth / 2, 55, 17);
                }
            } else if (GameScreen.stageId == 10) {
                if (caveGemCount <= 4) {
                    graphics.drawString(new StringBuffer("\u5f97\u5230").append(caveGemCount).append("\u4e2a\u7ea2\u5b9d\u77f3")
                            .toString(), GraphicsHelper.screenWidth / 2, 55, 17);
                } else {
                    graphics.drawString("\u4efb\u52a1\u5b8c\u6210", GraphicsHelper.screenWidth / 2, 55, 17);
                }
            }
            // The banner shares GameScreen.fadeTimer with the exit prompts in checkExits. After 20
            // paints it clears this stage's notice flag and resets the timer to 0.
            if (++GameScreen.fadeTimer >= 20) {
                if (GameScreen.stageId == 4) {
                    gemNotice[0] = false;
                } else if (GameScreen.stageId == 10) {
                    gemNotice[1] = false;
                }
                GameScreen.fadeTimer = 0;
            }
        }
    }

    /**
     * Draws the status panel from skillImages[0], the reserve counters, and the hp, mp and exp
     * bars. Each bar is a strip of the same sheet shown through a clip whose width is scaled to
     * the current value.
     */
    public final void paintStatus(Graphics graphics) {
        // Clipping to 125 by 34 and drawing the sheet top-left at 0,0 shows only the panel frame,
        // not the bar strips lower in the image.
        graphics.setClip(0, 0, 125, 34);
        graphics.drawImage(skillImages[0], 0, 0, 20);
        graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
        graphics.setColor(16777215);
        // The reserve counters show only when the reserve is above zero.
        if (game.extraHp > 0) {
            graphics.drawImage(mixedImages[0], 4, 35, 0);
            graphics.drawImage(mixedImages[1], 12, 37, 0);
            GameScreen.drawNumber(graphics, mixedImages[3], 30, 37, game.extraHp);
        }
        // hp bar
        graphics.setClip(74, 5, 50 * hp / (100 + hpBonus + hpGrowth), 5);
        // The clip width 50 * hp / max scales a 50-pixel strip with integer division: hp 60 of a
        // max of 120 gives 25 pixels. Drawing the sheet at y -30 puts image row 35 on screen row
        // 5, inside the clip.
        graphics.drawImage(skillImages[0], 74, -30, 20);
        graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
        // The extra mp reserve shown here is the one that the casts in onKey spend before mp.
        if (game.extraMp > 0) {
            graphics.drawImage(mixedImages[0], 62, 35, 0);
            graphics.drawImage(mixedImages[2], 68, 37, 0);
            GameScreen.drawNumber(graphics, mixedImages[3], 87, 37, game.extraMp);
        }
        // mp bar
        graphics.setClip(74, 12, 50 * mp / (100 + mpBonus + mpGrowth), 5);
        // Drawn the same way as the hp bar, but with mp and its own maximum; image row 41 lands on
        // screen row 12.
        graphics.drawImage(skillImages[0], 74, -29, 20);
        // exp bar
        graphics.setClip(74, 19, 50 * exp / (level * 100 + 20 % (level * 100)), 5);
        // Scaled to the level-up threshold. At level 1 the threshold is 120, so 60 exp gives 50 *
        // 60 / 120 = 25 pixels, and image row 46 lands on row 19.
        graphics.drawImage(skillImages[0], 74, -27, 20);
        // Restores the full clip for the drawing that follows.
        graphics.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
    }

    /**
     * Shows a hint band at the bottom of the screen while the hero stands at an uncollected forest
     * gem during quest 2. It uses the same window as the down-key pickup in onKey, so the band
     * means that key will take the gem there.
     */
    public final void paintForestGemHint(Graphics graphics) {
        if (GameScreen.stageId == 4 && MapScene.questStarted[2] && !MapScene.questCompleted[2] && !inMenu) {
            for (int i = 0; i < NpcGlowLayer.forestGems.length; i++) {
                // The window is x strictly between gemX - 20 and gemX + 50, and y strictly within
                // 10 pixels of gemY. For example, a gem at 300,200 is reached for x from 281 to
                // 349 and y from 191 to 209.
                if (NpcGlowLayer.forestGems[i] && playerX > NpcGlowLayer.gemXs[i] - 20 && playerX < NpcGlowLayer.gemXs[i] + 50
                        && playerY < NpcGlowLayer.gemYs[i] + 10 && playerY > NpcGlowLayer.gemYs[i] - 10) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, GraphicsHelper.screenHeight - 30, GraphicsHelper.screenWidth, 30);
                    graphics.setColor(16777215);
                    graphics.drawString("\u4efb\u52a1\u5b9d\u77f3", GraphicsHelper.screenWidth / 2, GraphicsHelper.screenHeight - 1, 33);
                }
            }
            return;
        }
    }

    /**
     * The same hint as the forest one, for stage 10 during quest 5. It uses caveGems but the same
     * gemXs and gemYs position arrays.
     */
    public final void paintCaveGemHint(Graphics graphics) {
        if (GameScreen.stageId == 10 && MapScene.questStarted[5] && !MapScene.questCompleted[5] && !inMenu) {
            for (int i = 0; i < NpcGlowLayer.caveGems.length; i++) {
                if (NpcGlowLayer.caveGems[i] && playerX > NpcGlowLayer.gemXs[i] - 20 && playerX < NpcGlowLayer.gemXs[i] + 50
                        && playerY < NpcGlowLayer.gemYs[i] + 10 && playerY > NpcGlowLayer.gemYs[i] - 10) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, GraphicsHelper.screenHeight - 30, GraphicsHelper.screenWidth, 30);
                    graphics.setColor(16777215);
                    graphics.drawString("\u4efb\u52a1\u5b9d\u77f3", GraphicsHelper.screenWidth / 2, GraphicsHelper.screenHeight - 1, 33);
                }
            }
            return;
        }
    }

    /**
     * Dispatches one key code. The switch is labelled keys so that nested branches can leave
     * everything with break keys. Within each key, a chain of tests on inMenu, menuMode and
     * game.busy runs in order, and most branches return on a match, so the order of the tests sets
     * which one wins.
     */
    public final void onKey(int key) {
        // The negative codes and the number codes 48 to 57 (MIDP's KEY_NUM0 to KEY_NUM9) are
        // handled in pairs: -5/53, -4/54, -3/52, -2/56 and -1/50.
        keys: switch (key) {
            // Key -7 opens menu 1 when the hero is free. Otherwise it steps back one menu level,
            // and the tests below decide where back leads for each menuMode.
            case -7:
                if (!inMenu && !airborne && !casting) {
                    GameScreen.hintVisible = false;
                    inMenu = true;
                    menuMode = 1;
                    GameScreen.currentSlot = 0;
                    return;
                }
                // Closing menu 0 during tutorial step 6 marks that step as done.
                if (inMenu && menuMode == 0) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    if (tutorialStep == 6 && !transitioning) {
                        pendingTransition = true;
                    }
                    game.clearMenuLabels();
                    return;
                }
                // Closing menu 1 during tutorial step 7 does not really close. It reopens at
                // menuMode 22 with the first skill selected and the tip hidden.
                if (inMenu && menuMode == 1) {
                    inMenu = false;
                    menuMode = -1;
                    game.clearMenuLabels();
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    if (tutorialStep == 7 && !transitioning) {
                        inMenu = true;
                        selectedSkill = 0;
                        tipShown = false;
                        menuMode = 22;
                        return;
                    }
                    break;
                }
                // Sub-screens 2 and 5 go back to menu 1 and keep the cursor where it was.
                if (inMenu && menuMode == 2) {
                    inMenu = true;
                    menuMode = 1;
                    return;
                }
                // With no pop-up open, the equipment screen goes back to menu 1 with the cursor on
                // its slot 1. With a pop-up open, the branch below cancels the pop-up instead and
                // stays on the equipment screen.
                if (inMenu && menuMode == 3 && !game.busy) {
                    inMenu = true;
                    menuMode = 1;
                    choosingEquip = false;
                    GameScreen.currentSlot = 1;
                    GameScreen.selectedRow = 0;
                    return;
                }
                if (inMenu && menuMode == 3 && game.busy) {
                    game.busy = false;
                    game.mode = -1;
                    menuMode = 3;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    GameScreen.selectedRow = 0;
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                        return;
                    }
                    break;
                }
                // Menu 4 has three uses, and each goes back to a different place. Picking an item
                // for a slot goes back to the equipment screen. Plain bag browsing goes back to
                // menu 1 slot 3. Selling, when showPrice is set, closes all menus. Cancelling an
                // open pop-up keeps the bag open.
                if (inMenu && menuMode == 4 && !game.busy && choosingEquip) {
                    menuMode = 3;
                    choosingEquip = false;
                    GameScreen.currentSlot = 0;
                    GameScreen.selectedRow = 0;
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 4 && !game.busy && !game.showPrice && !choosingEquip) {
                    inMenu = true;
                    menuMode = 1;
                    GameScreen.currentSlot = 3;
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 4 && !game.busy && game.showPrice) {
                    game.showPrice = false;
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    game.clearMenuLabels();
                    return;
                }
                if (inMenu && menuMode == 4 && game.busy) {
                    game.busy = false;
                    game.mode = -1;
                    game.menuIndex = 0;
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 4 && !game.busy) {
                    inMenu = true;
                    menuMode = 12;
                    GameScreen.currentSlot = 0;
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                        return;
                    }
                    break;
                }
                // Sub-screens 6, 7 and 8 were opened from menu 0, so back returns there.
                if (inMenu && menuMode == 5) {
                    inMenu = true;
                    menuMode = 1;
                    return;
                }
                if (inMenu && menuMode == 6) {
                    inMenu = true;
                    menuMode = 0;
                    return;
                }
                if (inMenu && menuMode == 7) {
                    inMenu = true;
                    menuMode = 0;
                    return;
                }
                if (inMenu && menuMode == 8) {
                    inMenu = true;
                    menuMode = 0;
                    return;
                }
                // The save and load screens 20 and 21 close completely, but only when no request
                // is being handled.
                if (inMenu && menuMode == 20 && !game.busy) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    game.clearMenuLabels();
                    return;
                }
                if (inMenu && menuMode == 21 && !game.busy) {
                    inMenu = false;
                    menuMode = -1;
                    game.menuIndex = 0;
                    game.clearMenuLabels();
                    return;
                }
                // Clears an error flag before the remaining tests and then carries on, so the same
                // key press can still close a menu below.
                if (game.error) {
                    game.error = false;
                    game.busy = false;
                    game.mode = -1;
                }
                // Closing the map screen restores mapCursor from mapTarget, so browsing the map
                // does not change the chosen target.
                if (inMenu && menuMode == 9 && mapSelectOpen) {
                    inMenu = true;
                    menuMode = 1;
                    GameScreen.currentSlot = 5;
                    GameScreen.mapCursor = GameScreen.mapTarget;
                    mapSelectOpen = false;
                    return;
                }
                // Closing the shop list 12 also resets GameScreen.textScrollX.
                if (inMenu && menuMode == 12 && !game.busy) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    GameScreen.textScrollX = 0;
                    game.clearMenuLabels();
                    return;
                }
                if (inMenu && menuMode == 16) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    game.clearMenuLabels();
                    return;
                }
                if (inMenu && menuMode == 17 && !game.busy) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    game.clearMenuLabels();
                    return;
                }
                if (inMenu && menuMode == 25) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    game.clearMenuLabels();
                    return;
                }
                if (inMenu && menuMode == 26) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    game.clearMenuLabels();
                    return;
                }
                // The skill menus form a stack. 28 goes back to 20. 29 goes back to menu 1 slot 2.
                // 30 goes back to 29. 31, 32 and 33 go back to 30. 34 goes back to 29. 35 goes
                // back to the bag, and 36 goes back to menu 1 slot 6.
                if (inMenu && menuMode == 28) {
                    menuMode = 20;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    return;
                }
                if (inMenu && menuMode == 29) {
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                    }
                    menuMode = 1;
                    GameScreen.currentSlot = 2;
                    game.menuIndex = 0;
                    return;
                }
                if (inMenu && menuMode == 30) {
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                    }
                    menuMode = 29;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    return;
                }
                if (inMenu && menuMode == 31) {
                    menuMode = 30;
                    return;
                }
                if (inMenu && menuMode == 32) {
                    menuMode = 30;
                    return;
                }
                if (inMenu && menuMode == 33) {
                    menuMode = 30;
                    return;
                }
                if (inMenu && menuMode == 34) {
                    menuMode = 29;
                    GameScreen.currentSlot = 0;
                    return;
                }
                if (inMenu && menuMode == 35) {
                    menuMode = 4;
                    GameScreen.currentSlot = 0;
                    return;
                }
                if (inMenu && menuMode == 36) {
                    menuMode = 1;
                    GameScreen.currentSlot = 6;
                    return;
                }
                break;
            // Key -6 opens menu 0 when the hero is free. On the save and load screens it starts
            // the request with game.mode 4 or 5, just as the fire key does.
            case -6:
                if (!inMenu && !airborne && !casting) {
                    inMenu = true;
                    menuMode = 0;
                    GameScreen.currentSlot = 0;
                    return;
                }
                if (inMenu && menuMode == 20 && !game.busy) {
                    game.busy = true;
                    game.saveLoadRequested = true;
                    game.mode = 4;
                    return;
                }
                if (inMenu && menuMode == 21 && !game.busy) {
                    game.busy = true;
                    game.saveLoadRequested = true;
                    game.mode = 5;
                    return;
                }
                break;
            // The fire key, as -5 or 53, attacks on combat stages, moves talk forward on stages 1,
            // 5 and 16, and confirms in every menu. The blocks below are not mutually exclusive,
            // so one press can pass through several of them.
            case -5:
            case 53:
                // Attacks need a combat stage, a grounded hero with no menu open, no cast running,
                // and state 0, so a new slash never interrupts an attack already playing.
                if (GameScreen.stageId != 1 && GameScreen.stageId != 5 && GameScreen.stageId != 16 && !airborne && !inMenu && !casting && state == 0) {
                    attackHeld = true;
                    // Because of the state 0 guard above, this always starts the slash. A quick
                    // second tap may replace it with state 7 just below.
                    if (state != 7) {
                        state = 6;
                    }
                    // a second tap within 500 ms starts a random combo
                    tapCount++;
                    // The first tap stores the time. The second tap compares against it and then
                    // resets tapCount. For example, taps at 1000 and 1300 ms are 300 ms apart,
                    // which is under 500, so a combo starts. Taps at 1000 and 1600 ms are not, and
                    // the next tap starts a new pair.
                    if (tapCount == 1) {
                        lastTapTime = System.currentTimeMillis();
                    } else if (tapCount == 2) {
                        if (System.currentTimeMillis() - lastTapTime < 500L) {
                            if (game.random == null) {
                                game.random = new Random();
                            }
                            // nextInt() % 3 can be -2 to 2, so Math.abs yields 0, 1 or 2, which
                            // picks one of the three combos.
                            nextAttack = (byte) Math.abs(game.random.nextInt() % 3);
                            state = 7;
                        }
                        tapCount = 0;
                    }
                    pressed = true;
                }
                // On stage 1, a press with no menu open starts a talk if any event flag of the
                // scene is set. Flag 1 counts only after quest 1 is completed. The method returns
                // here, so no other fire action runs on that press.
                if (GameScreen.stageId == 1) {
                    if (!inMenu) {
                        for (int i = 0; i < game.scene.eventFlags.length; i++) {
                            if (game.scene.eventFlags[i] && (i != 1 || MapScene.questCompleted[1])) {
                                inMenu = true;
                                menuMode = 11;
                            }
                        }
                        return;
                    }
                    // Inside a talk, each press advances one step. When step + 1 reaches the
                    // number of speakers, the talk closes, its counters reset, and the quest
                    // effects below run for every event flag that is set.
                    if (inMenu && menuMode == 11) {
                        if (game.scene.dialogStep + 1 >= game.scene.dialogSpeakers.length) {
                            inMenu = false;
                            menuMode = -1;
                            GameScreen.currentSlot = 0;
                            game.menuIndex = 0;
                            game.scene.dialogStep = 0;
                            game.scene.npcLine = 0;
                            game.scene.heroLine = 0;
                            game.clearMenuLabels();
                            for (int i = 0; i < game.scene.eventFlags.length; i++) {
                                if (game.scene.eventFlags[i]) {
                                    switch (i) {
                                        // Flag 0: talking while quest 0 is active completes it and
                                        // starts quest 1. Once quest 1 is completed, it pays 100
                                        // gold once, guarded by questRewarded[0]. The talk counter
                                        // alternates between 0 and 1.
                                        case 0:
                                            if (MapScene.questStarted[0] && !MapScene.questCompleted[0]) {
                                                MapScene.questCompleted[0] = true;
                                                MapScene.questStarted[1] = true;
                                            }
                                            if (MapScene.questStarted[1] && MapScene.questCompleted[1] && !MapScene.questRewarded[0]) {
                                                MapScene.questRewarded[0] = true;
                                                gold += 100;
                                            }
                                            if (++MapScene.motherTalk > 1) {
                                                MapScene.motherTalk = 0;
                                            }
                                            break;
                                        // Flag 2 does one of three things in order: it starts
                                        // quest 2 once quest 1 has been rewarded, does nothing
                                        // while quest 2 is active, or marks quest 2 as rewarded.
                                        // Only when none of these apply does it open menuMode 18,
                                        // which the fire key turns into the choice screen 25.
                                        case 2:
                                            if (MapScene.questCompleted[1] && MapScene.questRewarded[0] && !MapScene.questStarted[2]) {
                                                MapScene.questStarted[2] = true;
                                                break;
                                            }
                                            if (MapScene.questStarted[2] && !MapScene.questCompleted[2]) {
                                                break;
                                            }
                                            if (MapScene.questStarted[2] && MapScene.questCompleted[2] && !MapScene.questRewarded[1]) {
                                                MapScene.questRewarded[1] = true;
                                                break;
                                            }
                                            inMenu = true;
                                            menuMode = 18;
                                            GameScreen.currentSlot = 0;
                                            if (++MapScene.smithTalk > 1) {
                                                MapScene.smithTalk = 0;
                                            }
                                            break;
                                        // Flag 3 starts quest 0 and queues pendingItems[0]. update
                                        // then adds items 60, 120 and 180 to the bag, one per
                                        // tick.
                                        case 3:
                                            if (!MapScene.questStarted[0]) {
                                                MapScene.questStarted[0] = true;
                                                pendingItems[0] = true;
                                            }
                                            if (++MapScene.elderTalk > 1) {
                                                MapScene.elderTalk = 0;
                                            }
                                            break;
                                        // Flag 4 opens menuMode 22, which the next fire press
                                        // turns into the buy or sell choice 16. Flag 5 opens
                                        // menuMode 27, which leads to the save and load choice 26.
                                        case 4:
                                            inMenu = true;
                                            menuMode = 22;
                                            if (++MapScene.merchantTalk > 1) {
                                                MapScene.merchantTalk = 0;
                                            }
                                            break;
                                        case 5:
                                            inMenu = true;
                                            menuMode = 27;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            // Lines come in pairs. When the current speaker is one of the NPC
                            // codes, npcLine moves by 2. When the speaker is the hero (0),
                            // heroLine moves by 2. Each moves only while another pair remains. For
                            // example, with 6 NPC lines, npcLine goes 0, 2, 4 and then stays at 4.
                            if ((game.scene.dialogSpeakers[game.scene.dialogStep] == 1 || game.scene.dialogSpeakers[game.scene.dialogStep] == 2
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 3
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 4 || game.scene.dialogSpeakers[game.scene.dialogStep] == 5
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 6 || game.scene.dialogSpeakers[game.scene.dialogStep] == 9)
                                    && game.scene.npcLine + 2 < game.scene.dialogLines.length) {
                                game.scene.npcLine += 2;
                            }
                            if (game.scene.dialogSpeakers[game.scene.dialogStep] == 0 && game.scene.heroLine + 2 < game.scene.dialogReplies.length) {
                                game.scene.heroLine += 2;
                            }
                            game.scene.dialogStep++;
                        }
                    }
                } else if (GameScreen.stageId == 5) {
                    // Stage 5 follows the same pattern as stage 1, with its own NPC list. Flag 0
                    // counts only after quest 4 is completed.
                    if (!inMenu) {
                        for (int i = 0; i < game.scene.eventFlags.length; i++) {
                            if (game.scene.eventFlags[i] && (i != 0 || MapScene.questCompleted[4])) {
                                inMenu = true;
                                menuMode = 11;
                            }
                        }
                        return;
                    }
                    if (inMenu && menuMode == 11) {
                        if (game.scene.dialogStep + 1 >= game.scene.dialogSpeakers.length) {
                            inMenu = false;
                            menuMode = -1;
                            GameScreen.currentSlot = 0;
                            game.menuIndex = 0;
                            game.scene.dialogStep = 0;
                            game.scene.npcLine = 0;
                            game.scene.heroLine = 0;
                            game.clearMenuLabels();
                            for (int i = 0; i < game.scene.eventFlags.length; i++) {
                                if (game.scene.eventFlags[i]) {
                                    switch (i) {
                                        // Flag 0 pays 300 gold once for quest 4. After that it
                                        // opens menuMode 18.
                                        case 0:
                                            if (MapScene.questStarted[4] && MapScene.questCompleted[4] && !MapScene.questRewarded[5]) {
                                                MapScene.questRewarded[5] = true;
                                                gold += 300;
                                                break;
                                            }
                                            inMenu = true;
                                            menuMode = 18;
                                            if (++MapScene.smithTalk > 1) {
                                                MapScene.smithTalk = 0;
                                            }
                                            break;
                                        case 1:
                                            if (++MapScene.villagerTalk > 1) {
                                                MapScene.villagerTalk = 0;
                                            }
                                            break;
                                        case 2:
                                            inMenu = true;
                                            menuMode = 27;
                                            break;
                                        // Flag 3 starts quest 3 on the first talk. If quest 7 is
                                        // active, it completes it and starts quest 8. Otherwise it
                                        // only cycles the talk counter.
                                        case 3:
                                            if (!MapScene.questStarted[3]) {
                                                MapScene.questStarted[3] = true;
                                                break;
                                            }
                                            if (MapScene.questStarted[7] && !MapScene.questCompleted[7]) {
                                                MapScene.questCompleted[7] = true;
                                                MapScene.questStarted[8] = true;
                                                break;
                                            }
                                            if (++MapScene.hermitTalk > 1) {
                                                MapScene.hermitTalk = 0;
                                            }
                                            break;
                                        // Flag 4 starts quest 5 once quest 4 is done and rewarded.
                                        // When quest 5 is done, it pays 300 gold once and starts
                                        // quest 6. While quest 5 is active it does nothing, and
                                        // otherwise it opens menuMode 22.
                                        case 4:
                                            if (MapScene.questCompleted[4] && !MapScene.questStarted[5] && MapScene.questRewarded[5]) {
                                                MapScene.questStarted[5] = true;
                                                break;
                                            }
                                            if (MapScene.questStarted[5] && MapScene.questCompleted[5] && !MapScene.questRewarded[4]) {
                                                MapScene.questRewarded[4] = true;
                                                MapScene.questStarted[6] = true;
                                                gold += 300;
                                                break;
                                            }
                                            if (MapScene.questStarted[5] && !MapScene.questCompleted[5]) {
                                                break;
                                            }
                                            inMenu = true;
                                            menuMode = 22;
                                            if (++MapScene.merchantTalk > 1) {
                                                MapScene.merchantTalk = 0;
                                            }
                                            break;
                                        case 5:
                                            if (++MapScene.travellerTalk > 1) {
                                                MapScene.travellerTalk = 0;
                                            }
                                            break;
                                        case 6:
                                            if (++MapScene.childTalk > 1) {
                                                MapScene.childTalk = 0;
                                            }
                                            break;
                                        // Flag 7 completes quest 3 and starts quest 4. When quest
                                        // 4 is done, it pays 100 gold once.
                                        case 7:
                                            if (MapScene.questStarted[3] && !MapScene.questCompleted[3]) {
                                                MapScene.questCompleted[3] = true;
                                                MapScene.questStarted[4] = true;
                                                break;
                                            }
                                            if (MapScene.questStarted[4] && MapScene.questCompleted[4] && !MapScene.questRewarded[3]) {
                                                MapScene.questRewarded[3] = true;
                                                gold += 100;
                                                break;
                                            }
                                            if (++MapScene.elderTalk > 1) {
                                                MapScene.elderTalk = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            if ((game.scene.dialogSpeakers[game.scene.dialogStep] == 1 || game.scene.dialogSpeakers[game.scene.dialogStep] == 2
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 3
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 4 || game.scene.dialogSpeakers[game.scene.dialogStep] == 5
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 6 || game.scene.dialogSpeakers[game.scene.dialogStep] == 7
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 8 || game.scene.dialogSpeakers[game.scene.dialogStep] == 9)
                                    && game.scene.npcLine + 2 < game.scene.dialogLines.length) {
                                game.scene.npcLine += 2;
                            }
                            if (game.scene.dialogSpeakers[game.scene.dialogStep] == 0 && game.scene.heroLine + 2 < game.scene.dialogReplies.length) {
                                game.scene.heroLine += 2;
                            }
                            game.scene.dialogStep++;
                        }
                    }
                } else if (GameScreen.stageId == 16) {
                    // Stage 16 opens a talk for any set flag, with no quest gate.
                    if (!inMenu) {
                        for (int i = 0; i < game.scene.eventFlags.length; i++) {
                            if (game.scene.eventFlags[i]) {
                                inMenu = true;
                                menuMode = 11;
                            }
                        }
                        return;
                    }
                    if (inMenu && menuMode == 11) {
                        if (game.scene.dialogStep + 1 >= game.scene.dialogSpeakers.length) {
                            inMenu = false;
                            menuMode = -1;
                            GameScreen.currentSlot = 0;
                            game.menuIndex = 0;
                            game.scene.dialogStep = 0;
                            game.scene.npcLine = 0;
                            game.scene.heroLine = 0;
                            game.clearMenuLabels();
                            for (int i = 0; i < game.scene.eventFlags.length; i++) {
                                if (game.scene.eventFlags[i]) {
                                    switch (i) {
                                        case 0:
                                            if (!MapScene.questStarted[9]) {
                                                MapScene.questStarted[9] = true;
                                            }
                                            break;
                                        case 1:
                                            if (++MapScene.villagerTalk > 1) {
                                                MapScene.villagerTalk = 0;
                                            }
                                            break;
                                        case 2:
                                            if (++MapScene.smithTalk > 1) {
                                                MapScene.smithTalk = 0;
                                            }
                                            inMenu = true;
                                            menuMode = 18;
                                            break;
                                        case 3:
                                            inMenu = true;
                                            menuMode = 22;
                                            if (++MapScene.merchantTalk > 1) {
                                                MapScene.merchantTalk = 0;
                                            }
                                            break;
                                        case 4:
                                            if (++MapScene.travellerTalk > 1) {
                                                MapScene.travellerTalk = 0;
                                            }
                                            break;
                                        case 5:
                                            if (++MapScene.childTalk > 1) {
                                                MapScene.childTalk = 0;
                                            }
                                            break;
                                        // Flag 6 starts quest 10 once quest 9 is done. Otherwise
                                        // it opens menuMode 27.
                                        case 6:
                                            if (MapScene.questStarted[9] && MapScene.questCompleted[9] && !MapScene.questStarted[10]) {
                                                MapScene.questStarted[10] = true;
                                                break;
                                            }
                                            inMenu = true;
                                            menuMode = 27;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            if ((game.scene.dialogSpeakers[game.scene.dialogStep] == 1 || game.scene.dialogSpeakers[game.scene.dialogStep] == 2
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 3
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 4 || game.scene.dialogSpeakers[game.scene.dialogStep] == 5
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 6 || game.scene.dialogSpeakers[game.scene.dialogStep] == 7
                                    || game.scene.dialogSpeakers[game.scene.dialogStep] == 8 || game.scene.dialogSpeakers[game.scene.dialogStep] == 9)
                                    && game.scene.npcLine + 2 < game.scene.dialogLines.length) {
                                game.scene.npcLine += 2;
                            }
                            if (game.scene.dialogSpeakers[game.scene.dialogStep] == 0 && game.scene.heroLine + 2 < game.scene.dialogReplies.length) {
                                game.scene.heroLine += 2;
                            }
                            game.scene.dialogStep++;
                        }
                    }
                }
                // The boss talk (menuMode 13) is opened by update when the hero reaches the anchor
                // point. It advances and closes like the NPC talks, but uses game.bossTalk and
                // dialogStyles.
                if (inMenu && menuMode == 13) {
                    if (game.bossTalk.dialogStep + 1 >= game.bossTalk.dialogStyles.length) {
                        inMenu = false;
                        menuMode = -1;
                        GameScreen.currentSlot = 0;
                        game.menuIndex = 0;
                        game.bossTalk.dialogStep = 0;
                        game.bossTalk.npcLine = 0;
                        game.bossTalk.heroLine = 0;
                        // Closing the talk marks the bossTalked entry for this stage. Stages 0 and
                        // 8 pick one of two entries based on the dialog choices stored in
                        // NpcGlowLayer.
                        if (GameScreen.stageId == 11) {
                            bossTalked[0] = true;
                        } else if (GameScreen.stageId == 15) {
                            bossTalked[1] = true;
                        } else if (GameScreen.stageId == 19) {
                            bossTalked[2] = true;
                        } else if (GameScreen.stageId == 6) {
                            bossTalked[3] = true;
                        } else if (GameScreen.stageId == 0 && NpcGlowLayer.dialogChoiceA == 0) {
                            bossTalked[4] = true;
                        } else if (GameScreen.stageId == 0 && NpcGlowLayer.dialogChoiceA == 1) {
                            // On stage 0 with choice 1, the hero moves to stage 1. needsLoad makes
                            // the next init place the hero at stage 1's spawn, and screenState 2
                            // starts the fade.
                            bossTalked[5] = true;
                            transitioning = true;
                            GameScreen.stageId = 1;
                            needsLoad = true;
                            GameScreen.fadeStep = 0;
                            GameScreen.fadeTimer = 0;
                            game.screenState = 2;
                        } else if (GameScreen.stageId == 8 && NpcGlowLayer.dialogChoiceB == 0) {
                            bossTalked[6] = true;
                        } else if (GameScreen.stageId == 8 && NpcGlowLayer.dialogChoiceB == 1) {
                            bossTalked[7] = true;
                            game.screenState = 9;
                            game.clearMenuLabels();
                        } else if (GameScreen.stageId == 3) {
                            bossTalked[8] = true;
                        }
                        game.clearMenuLabels();
                        // Finishing the talk on stage 2 completes quest 1, and on stage 9 it
                        // completes quest 4. Several stages then set menuMode 14, although inMenu
                        // was already cleared above.
                        if (GameScreen.stageId == 2) {
                            MapScene.questCompleted[1] = true;
                            menuMode = 14;
                            return;
                        }
                        if (GameScreen.stageId == 9) {
                            MapScene.questCompleted[4] = true;
                            menuMode = 14;
                        } else if (GameScreen.stageId == 11) {
                            menuMode = 14;
                        } else if (GameScreen.stageId == 15) {
                            menuMode = 14;
                        } else if (GameScreen.stageId == 19 || GameScreen.stageId == 0 || GameScreen.stageId == 8) {
                            menuMode = 14;
                        }
                    } else {
                        // Talk lines advance in pairs: styles 1 and 2 move the NPC line and style
                        // 0 moves the hero line.
                        if ((game.bossTalk.dialogStyles[game.bossTalk.dialogStep] == 1 || game.bossTalk.dialogStyles[game.bossTalk.dialogStep] == 2)
                                && game.bossTalk.npcLine + 2 < game.bossTalk.dialogLines.length) {
                            game.bossTalk.npcLine += 2;
                        }
                        if (game.bossTalk.dialogStyles[game.bossTalk.dialogStep] == 0 && game.bossTalk.heroLine + 2 < game.bossTalk.dialogOptions.length) {
                            game.bossTalk.heroLine += 2;
                        }
                        game.bossTalk.dialogStep++;
                    }
                }
                // Confirm in menu 0: slots 0 to 2 open sub-screens 6 to 8, and slot 3 switches
                // game.screenState to 3.
                if (inMenu && menuMode == 0) {
                    switch (GameScreen.currentSlot) {
                        case 0:
                            menuMode = 6;
                            break keys;
                        case 1:
                            menuMode = 7;
                            break keys;
                        case 2:
                            menuMode = 8;
                            break keys;
                        case 3:
                            game.screenState = 3;
                            GameScreen.currentSlot = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Confirm in menu 1 opens a sub-screen per slot: 2, the equipment screen 3, the
                // skill list 29, the bag 4, 5, the map 9, or the help list 36. Each resets the
                // cursor where the target screen needs it.
                if (inMenu && menuMode == 1) {
                    switch (GameScreen.currentSlot) {
                        case 0:
                            menuMode = 2;
                            break keys;
                        case 1:
                            menuMode = 3;
                            GameScreen.currentSlot = 0;
                            GameScreen.selectedRow = 0;
                            break keys;
                        case 2:
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                            }
                            menuMode = 29;
                            GameScreen.currentSlot = 0;
                            game.menuIndex = 0;
                            break keys;
                        case 3:
                            menuMode = 4;
                            GameScreen.currentSlot = 0;
                            break keys;
                        case 4:
                            menuMode = 5;
                            break keys;
                        case 5:
                            menuMode = 9;
                            mapSelectOpen = true;
                            break keys;
                        case 6:
                            menuMode = 36;
                            GameScreen.currentSlot = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // On the equipment screen, the first confirm opens the pop-up for the slot under
                // the cursor (mode 0). The second confirm acts on the pop-up choice in
                // game.menuIndex.
                if (inMenu && menuMode == 3 && !game.busy) {
                    game.busy = true;
                    game.mode = 0;
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 3 && game.busy) {
                    // Pop-up choice 0 opens the bag filtered for this slot, choice 1 takes the
                    // item off, and choice 2 sets game.mode to 1.
                    confirm: switch (game.menuIndex) {
                        case 0:
                            choosingEquip = true;
                            menuMode = 4;
                            game.busy = false;
                            game.mode = -1;
                            game.menuIndex = 0;
                            GameScreen.currentSlot = 0;
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                                break keys;
                            }
                            break;
                        case 1:
                            // unequip the selected slot into the first free bag cell
                            for (int i = 0; i < inventory.length; i++) {
                                if (inventory[i][0] == -1) {
                                    inventory[i][0] = slots[GameScreen.currentSlot];
                                    inventory[i][1]++;
                                    // The item's six stat columns are taken back: 0 attack, 1
                                    // defense, 2 agility, 3 luck, 4 hp bonus and 5 mp bonus.
                                    // Elsewhere, column 7 is read as the price and columns 8 and 9
                                    // as potion or buff amounts.
                                    if (slots[GameScreen.currentSlot] != -1) {
                                        attackBase -= game.itemData.stats[slots[GameScreen.currentSlot]][0];
                                        defense -= game.itemData.stats[slots[GameScreen.currentSlot]][1];
                                        agility -= game.itemData.stats[slots[GameScreen.currentSlot]][2];
                                        luck -= game.itemData.stats[slots[GameScreen.currentSlot]][3];
                                        hpBonus -= game.itemData.stats[slots[GameScreen.currentSlot]][4];
                                        mpBonus -= game.itemData.stats[slots[GameScreen.currentSlot]][5];
                                    }
                                    // A lower maximum can leave hp above it, so hp is clamped. For
                                    // example, with hpBonus 20 and hpGrowth 30 the maximum is 150.
                                    // Removing the 20 bonus drops it to 130, so hp 145 becomes
                                    // 130.
                                    if (hp > hpBonus + 100 + hpGrowth) {
                                        hp = hpBonus + 100 + hpGrowth;
                                    }
                                    if (mp > mpBonus + 100 + mpGrowth) {
                                        mp = mpBonus + 100 + mpGrowth;
                                    }
                                    // The slot is emptied only after a free bag cell took the
                                    // item. If the bag is full, nothing changes.
                                    slots[GameScreen.currentSlot] = -1;
                                    game.busy = false;
                                    game.mode = -1;
                                    game.menuIndex = 0;
                                    if (game.menuLabels != null) {
                                        game.menuLabels = null;
                                        break;
                                    }
                                    break confirm;
                                }
                            }
                            break keys;
                        case 2:
                            game.mode = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // menuMode 10 is the two-way map choice opened at stage 5's left edge. Up and down
                // toggle mapCursor between 3 and 12.
                if (inMenu && menuMode == 10) {
                    // Cursor 3 goes to stage 3 at x 420. With offsetX -240, that puts the hero at
                    // screen x 180, facing smaller x.
                    if (GameScreen.mapCursor == 3) {
                        inMenu = false;
                        menuMode = -1;
                        GameScreen.currentSlot = 0;
                        game.menuIndex = 0;
                        GameScreen.fadeTimer = 0;
                        GameScreen.fadeStep = 0;
                        game.screenState = 2;
                        GameScreen.stageId = 3;
                        direction = 0;
                        playerX = 420;
                        playerY = 581;
                        GameScreen.offsetX = -240;
                        GameScreen.offsetY = -363;
                        return;
                    }
                    // Cursor 12 goes to stage 12 only after quest 6 is completed. Otherwise
                    // blocked message 0 shows, and playerX 2 keeps the hero just past checkExits'
                    // test of playerX <= 1, so the choice does not reopen at once.
                    if (GameScreen.mapCursor == 12) {
                        if (MapScene.questCompleted[6]) {
                            inMenu = false;
                            menuMode = -1;
                            GameScreen.currentSlot = 0;
                            game.menuIndex = 0;
                            GameScreen.fadeTimer = 0;
                            GameScreen.fadeStep = 0;
                            game.screenState = 2;
                            GameScreen.stageId = 12;
                            direction = 1;
                            playerX = 70;
                            playerY = 269;
                            GameScreen.offsetX = 0;
                            GameScreen.offsetY = -27;
                            return;
                        }
                        playerX = 2;
                        inMenu = true;
                        menuMode = 15;
                        blockedMessage = 0;
                        return;
                    }
                    break;
                }
                // Confirming a bag cell opens the item pop-up (mode 2), but only on a cell that
                // holds an item. An empty cell does nothing.
                if (inMenu && menuMode == 4 && !game.busy && !game.showPrice) {
                    if (inventory[GameScreen.currentSlot][0] != -1) {
                        if (game.menuLabels != null) {
                            game.menuLabels = null;
                        }
                        game.busy = true;
                        game.mode = 2;
                        return;
                    }
                    break;
                }
                // When picking gear for a slot, the item must fit the selected row: row 0 takes
                // ids 0 to 59, row 1 60 to 119, row 2 120 to 179 and row 3 180 to 239. A wrong
                // item pauses with message 5. A fitting item is handed to game.equipItem and the
                // equipment screen returns.
                if (inMenu && menuMode == 4 && game.busy && !game.showPrice && choosingEquip) {
                    switch (game.menuIndex) {
                        case 0:
                            if (GameScreen.selectedRow == 0) {
                                if (inventory[GameScreen.currentSlot][0] >= 0 && inventory[GameScreen.currentSlot][0] <= 59) {
                                    game.equipItem(inventory[GameScreen.currentSlot][0]);
                                    game.busy = false;
                                    game.mode = -1;
                                    GameScreen.currentSlot = 0;
                                    GameScreen.selectedRow = 0;
                                    menuMode = 3;
                                    if (game.menuLabels != null) {
                                        game.menuLabels = null;
                                        break keys;
                                    }
                                    break;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 5;
                                break keys;
                            }
                            if (GameScreen.selectedRow == 1) {
                                if (inventory[GameScreen.currentSlot][0] >= 60 && inventory[GameScreen.currentSlot][0] <= 119) {
                                    game.equipItem(inventory[GameScreen.currentSlot][0]);
                                    game.busy = false;
                                    game.mode = -1;
                                    GameScreen.currentSlot = 0;
                                    GameScreen.selectedRow = 0;
                                    menuMode = 3;
                                    if (game.menuLabels != null) {
                                        game.menuLabels = null;
                                        break keys;
                                    }
                                    break;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 5;
                                break keys;
                            }
                            if (GameScreen.selectedRow == 2) {
                                if (inventory[GameScreen.currentSlot][0] >= 120 && inventory[GameScreen.currentSlot][0] <= 179) {
                                    game.equipItem(inventory[GameScreen.currentSlot][0]);
                                    game.busy = false;
                                    game.mode = -1;
                                    GameScreen.currentSlot = 0;
                                    GameScreen.selectedRow = 0;
                                    menuMode = 3;
                                    if (game.menuLabels != null) {
                                        game.menuLabels = null;
                                        break keys;
                                    }
                                    break;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 5;
                                break keys;
                            }
                            if (GameScreen.selectedRow == 3) {
                                if (inventory[GameScreen.currentSlot][0] >= 180 && inventory[GameScreen.currentSlot][0] <= 239) {
                                    game.equipItem(inventory[GameScreen.currentSlot][0]);
                                    game.busy = false;
                                    game.mode = -1;
                                    GameScreen.currentSlot = 0;
                                    GameScreen.selectedRow = 0;
                                    menuMode = 3;
                                    if (game.menuLabels != null) {
                                        game.menuLabels = null;
                                        break keys;
                                    }
                                    break;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 5;
                                break keys;
                            }
                            break;
                        case 1:
                            game.mode = 1;
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                                break keys;
                            }
                            break;
                        // Choice 2 discards the item by clearing both the id and the count of the
                        // cell.
                        case 2:
                            inventory[GameScreen.currentSlot][0] = -1;
                            inventory[GameScreen.currentSlot][1] = 0;
                            game.busy = false;
                            game.mode = -1;
                            game.menuIndex = 0;
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Using an item straight from the bag: ids 0 to 239 go to game.equipItem, and the
                // ranges below are consumed.
                if (inMenu && menuMode == 4 && game.busy && !game.showPrice && !choosingEquip) {
                    switch (game.menuIndex) {
                        case 0:
                            if (inventory[GameScreen.currentSlot][0] >= 0 && inventory[GameScreen.currentSlot][0] <= 239) {
                                game.equipItem(inventory[GameScreen.currentSlot][0]);
                            } else if (inventory[GameScreen.currentSlot][0] >= 240 && inventory[GameScreen.currentSlot][0] <= 242) {
                                // Potions 240 to 242 restore hp by stats column 8, and only when
                                // hp is below the maximum; otherwise message 3 shows. For example,
                                // hp 90 of 130 with a 50 potion gives 140, clamped to 130. Potions
                                // 243 to 245 do the same for mp with column 9.
                                if (hp < hpBonus + 100 + hpGrowth) {
                                    hp += game.itemData.stats[inventory[GameScreen.currentSlot][0]][8];
                                    inventory[GameScreen.currentSlot][0] = -1;
                                    if (hp > hpBonus + 100 + hpGrowth) {
                                        hp = hpBonus + 100 + hpGrowth;
                                    }
                                } else {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 3;
                                }
                            } else if (inventory[GameScreen.currentSlot][0] >= 243 && inventory[GameScreen.currentSlot][0] <= 245) {
                                if (mp < mpBonus + 100 + mpGrowth) {
                                    mp += game.itemData.stats[inventory[GameScreen.currentSlot][0]][9];
                                    inventory[GameScreen.currentSlot][0] = -1;
                                    if (mp > mpBonus + 100 + mpGrowth) {
                                        mp = mpBonus + 100 + mpGrowth;
                                    }
                                } else {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 3;
                                }
                            } else if (inventory[GameScreen.currentSlot][0] >= 246 && inventory[GameScreen.currentSlot][0] <= 248) {
                                // Buff items 246 to 252 add to the shared buffTime and set their
                                // flag. They are refused with message 6 while any buff time
                                // remains, so buffs never stack.
                                if (buffTime <= 0) {
                                    buffTime += game.itemData.stats[inventory[GameScreen.currentSlot][0]][8];
                                    inventory[GameScreen.currentSlot][0] = -1;
                                    powerBuff = true;
                                } else {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 6;
                                }
                            } else if (inventory[GameScreen.currentSlot][0] >= 249 && inventory[GameScreen.currentSlot][0] <= 251) {
                                if (buffTime <= 0) {
                                    buffTime += game.itemData.stats[inventory[GameScreen.currentSlot][0]][9];
                                    inventory[GameScreen.currentSlot][0] = -1;
                                    guardBuff = true;
                                } else {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 6;
                                }
                            } else if (inventory[GameScreen.currentSlot][0] == 252) {
                                if (buffTime <= 0) {
                                    buffTime += game.itemData.stats[inventory[GameScreen.currentSlot][0]][9];
                                    inventory[GameScreen.currentSlot][0] = -1;
                                    freeCastBuff = true;
                                } else {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 6;
                                }
                            } else if (inventory[GameScreen.currentSlot][0] == 253) {
                                // Item 253 opens the destination menu 35. The bag cell is kept in
                                // selectedRow so that the destination branch can consume it later.
                                menuMode = 35;
                                GameScreen.selectedRow = GameScreen.currentSlot;
                                GameScreen.currentSlot = 0;
                            }
                            game.busy = false;
                            game.mode = -1;
                            game.menuIndex = 0;
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                                break keys;
                            }
                            break;
                        case 1:
                            game.mode = 1;
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                                break keys;
                            }
                            break;
                        case 2:
                            inventory[GameScreen.currentSlot][0] = -1;
                            inventory[GameScreen.currentSlot][1] = 0;
                            game.busy = false;
                            game.mode = -1;
                            game.menuIndex = 0;
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // In sell mode, confirming a filled cell opens the price pop-up (mode 3).
                if (inMenu && menuMode == 4 && !game.busy && game.showPrice) {
                    if (inventory[GameScreen.currentSlot][0] != -1) {
                        game.busy = true;
                        game.mode = 3;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 4 && game.busy && game.showPrice) {
                    switch (game.menuIndex) {
                        case 0:
                            // Selling pays a tenth of stats column 7 with integer division: a
                            // price of 155 pays 15 gold. Item 50 cannot be sold and shows message
                            // 8.
                            if (inventory[GameScreen.currentSlot][0] != 50) {
                                gold += game.itemData.stats[inventory[GameScreen.currentSlot][0]][7] / 10;
                                inventory[GameScreen.currentSlot][0] = -1;
                                inventory[GameScreen.currentSlot][1] = 0;
                                game.busy = false;
                                game.mode = -1;
                                game.menuIndex = 0;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 8;
                            break keys;
                        case 1:
                            game.busy = false;
                            game.mode = -1;
                            game.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Menu 16 is the buy or sell choice: slot 0 opens the buy list 17, and slot 1
                // opens the bag in sell mode.
                if (inMenu && menuMode == 16) {
                    switch (GameScreen.currentSlot) {
                        case 0:
                            menuMode = 17;
                            break keys;
                        case 1:
                            menuMode = 4;
                            game.showPrice = true;
                            GameScreen.currentSlot = 0;
                            game.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Menu 25 is the same choice for the other shop: slot 0 opens the list 12.
                if (inMenu && menuMode == 25) {
                    switch (GameScreen.currentSlot) {
                        case 0:
                            game.clearMenuLabels();
                            menuMode = 12;
                            break keys;
                        case 1:
                            menuMode = 4;
                            game.showPrice = true;
                            GameScreen.currentSlot = 0;
                            game.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (inMenu && menuMode == 17 && !game.busy) {
                    game.busy = true;
                    game.mode = 3;
                    return;
                }
                if (inMenu && menuMode == 12 && !game.busy) {
                    game.busy = true;
                    game.mode = 3;
                    return;
                }
                // In the list 17, the row under the cursor is item currentSlot + 240, so the 14
                // rows allowed by update's clamp cover ids 240 to 253. The price is stats column
                // 7.
                if (inMenu && menuMode == 17 && game.busy) {
                    switch (game.menuIndex) {
                        case 0:
                            // The gold check comes first. Then the loop looks for the first empty
                            // cell, and only a found cell takes the gold. A full bag shows message
                            // 0 and costs nothing.
                            if (gold >= game.itemData.stats[GameScreen.currentSlot + 240][7]) {
                                int i = 0;
                                while (i < inventory.length + 1) {
                                    if (i >= inventory.length) {
                                        GameScreen.paused = true;
                                        GameScreen.messageId = 0;
                                        break;
                                    }
                                    if (inventory[i][0] != -1) {
                                        i++;
                                        continue;
                                    }
                                    inventory[i][0] = GameScreen.currentSlot + 240;
                                    inventory[i][1]++;
                                    gold -= game.itemData.stats[GameScreen.currentSlot + 240][7];
                                    game.busy = false;
                                    game.mode = -1;
                                    break;
                                }
                                game.menuIndex = 0;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 1;
                            break keys;
                        case 1:
                            game.busy = false;
                            game.mode = -1;
                            game.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // The list 12 sells the ids in shopItems.
                if (inMenu && menuMode == 12 && game.busy) {
                    switch (game.menuIndex) {
                        case 0:
                            // This shop charges twice column 7 (a shift left by 1): a listed price
                            // of 150 costs 300 here, while selling the item back pays 15.
                            if (gold >= game.itemData.stats[shopItems[GameScreen.currentSlot]][7] << 1) {
                                int i = 0;
                                while (i < inventory.length + 1) {
                                    if (i >= inventory.length) {
                                        GameScreen.paused = true;
                                        GameScreen.messageId = 0;
                                        break;
                                    }
                                    if (inventory[i][0] != -1) {
                                        i++;
                                        continue;
                                    }
                                    inventory[i][0] = shopItems[GameScreen.currentSlot];
                                    inventory[i][1]++;
                                    gold -= game.itemData.stats[shopItems[GameScreen.currentSlot]][7] << 1;
                                    game.busy = false;
                                    game.mode = -1;
                                    break;
                                }
                                game.menuIndex = 0;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 1;
                            break keys;
                        case 1:
                            game.busy = false;
                            game.mode = -1;
                            game.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Screens 18 and 22 are talk endings that open the buy or sell choice (25 or 16)
                // on the next press.
                if (inMenu && menuMode == 18) {
                    menuMode = 25;
                    return;
                }
                if (inMenu && menuMode == 22) {
                    menuMode = 16;
                    return;
                }
                if (inMenu && menuMode == 20 && !game.busy) {
                    game.busy = true;
                    game.saveLoadRequested = true;
                    game.mode = 4;
                    return;
                }
                if (inMenu && menuMode == 21 && !game.busy) {
                    game.busy = true;
                    game.saveLoadRequested = true;
                    game.mode = 5;
                    return;
                }
                // Screen 27 opens the save and load choice 26. In screen 26, slot 0 leads to save
                // screen 20 and slot 1 to load screen 21.
                if (inMenu && menuMode == 27) {
                    menuMode = 26;
                    return;
                }
                if (inMenu && menuMode == 26) {
                    switch (GameScreen.currentSlot) {
                        case 0:
                            game.clearMenuLabels();
                            menuMode = 20;
                            GameScreen.currentSlot = 0;
                            break keys;
                        case 1:
                            game.clearMenuLabels();
                            menuMode = 21;
                            GameScreen.currentSlot = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (inMenu && menuMode == 28) {
                    menuMode = 20;
                    GameScreen.currentSlot = 0;
                    game.menuIndex = 0;
                    return;
                }
                // The skill list lets a skill's detail menu 30 open once its prerequisite is met;
                // otherwise screen 34 shows. Thrust needs nothing. Whirlwind needs thrust 2. Flame
                // needs thrust 3 and whirlwind 2. Thunder needs flame 2. Wrath needs quest 11 to
                // be started.
                if (inMenu && menuMode == 29) {
                    switch (GameScreen.currentSlot) {
                        case 0:
                            menuMode = 30;
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                            }
                            game.menuIndex = 0;
                            break keys;
                        case 1:
                            if (thrustLevel >= 2) {
                                menuMode = 30;
                                if (game.menuLabels != null) {
                                    game.menuLabels = null;
                                }
                                game.menuIndex = 0;
                                break keys;
                            }
                            menuMode = 34;
                            break keys;
                        case 2:
                            if (thrustLevel >= 3 && whirlwindLevel >= 2) {
                                menuMode = 30;
                                if (game.menuLabels != null) {
                                    game.menuLabels = null;
                                }
                                game.menuIndex = 0;
                                break keys;
                            }
                            menuMode = 34;
                            break keys;
                        case 3:
                            if (flameLevel >= 2) {
                                menuMode = 30;
                                if (game.menuLabels != null) {
                                    game.menuLabels = null;
                                }
                                game.menuIndex = 0;
                                break keys;
                            }
                            menuMode = 34;
                            break keys;
                        case 4:
                            if (MapScene.questStarted[11]) {
                                menuMode = 30;
                                if (game.menuLabels != null) {
                                    game.menuLabels = null;
                                }
                                game.menuIndex = 0;
                                break keys;
                            }
                            menuMode = 34;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Detail menu choices: 0, 1 and 2 open 31, 32 and 33, and 3 goes back to the skill
                // list.
                if (inMenu && menuMode == 30) {
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                    }
                    switch (game.menuIndex) {
                        case 0:
                            menuMode = 31;
                            break keys;
                        case 1:
                            menuMode = 32;
                            break keys;
                        case 2:
                            menuMode = 33;
                            break keys;
                        case 3:
                            if (game.menuLabels != null) {
                                game.menuLabels = null;
                            }
                            menuMode = 29;
                            GameScreen.currentSlot = 0;
                            game.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (inMenu && menuMode == 32) {
                    if (game.menuLabels != null) {
                        game.menuLabels = null;
                    }
                    // spend skill points to raise the selected skill
                    upgrade: switch (GameScreen.confirmCursor) {
                        // Confirm raises the skill under currentSlot. Thrust costs 1 point per
                        // level up to 5. Whirlwind costs 2 and needs thrust at least its level +
                        // 2. Flame costs 3, thunder 4 and wrath 4, each with the gates written
                        // below. A raise that fails a gate shows message 7. For example, whirlwind
                        // 1 with thrust 3 and 2 points rises to 2 and leaves 0 points.
                        case 0:
                            switch (GameScreen.currentSlot) {
                                case 0:
                                    if (GameScreen.skillPoints >= 1 && thrustLevel == 1) {
                                        thrustLevel++;
                                        GameScreen.skillPoints--;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 1 && thrustLevel == 2) {
                                        thrustLevel++;
                                        GameScreen.skillPoints--;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 1 && thrustLevel == 3) {
                                        thrustLevel++;
                                        GameScreen.skillPoints--;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 1 && thrustLevel == 4) {
                                        thrustLevel++;
                                        GameScreen.skillPoints--;
                                        break upgrade;
                                    }
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 7;
                                    break upgrade;
                                case 1:
                                    // Whirlwind can reach 4. Each level needs thrust at the level
                                    // + 2, so whirlwind 4 needs thrust 5.
                                    if (GameScreen.skillPoints >= 2 && whirlwindLevel == 0 && thrustLevel >= 2) {
                                        whirlwindLevel++;
                                        GameScreen.skillPoints -= 2;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 2 && whirlwindLevel == 1 && thrustLevel >= 3) {
                                        whirlwindLevel++;
                                        GameScreen.skillPoints -= 2;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 2 && whirlwindLevel == 2 && thrustLevel >= 4) {
                                        whirlwindLevel++;
                                        GameScreen.skillPoints -= 2;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 2 && whirlwindLevel == 3 && thrustLevel >= 5) {
                                        whirlwindLevel++;
                                        GameScreen.skillPoints -= 2;
                                        break upgrade;
                                    }
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 7;
                                    break upgrade;
                                case 2:
                                    // Flame can reach 3. Level 1 needs thrust 3 and whirlwind 2,
                                    // level 2 needs thrust 4, and level 3 needs thrust 5 and
                                    // whirlwind 4.
                                    if (GameScreen.skillPoints >= 3 && flameLevel == 0 && thrustLevel >= 3 && whirlwindLevel >= 2) {
                                        flameLevel++;
                                        GameScreen.skillPoints -= 3;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 3 && flameLevel == 1 && thrustLevel >= 4) {
                                        flameLevel++;
                                        GameScreen.skillPoints -= 3;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 3 && flameLevel == 2 && thrustLevel >= 5 && whirlwindLevel >= 4) {
                                        flameLevel++;
                                        GameScreen.skillPoints -= 3;
                                        break upgrade;
                                    }
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 7;
                                    break upgrade;
                                case 3:
                                    // Thunder can reach 2. Level 1 needs whirlwind 2 and level 2
                                    // needs whirlwind 3.
                                    if (GameScreen.skillPoints >= 4 && thunderLevel == 0 && whirlwindLevel >= 2) {
                                        thunderLevel++;
                                        GameScreen.skillPoints -= 4;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 4 && thunderLevel == 1 && whirlwindLevel >= 3) {
                                        thunderLevel++;
                                        GameScreen.skillPoints -= 4;
                                        break upgrade;
                                    }
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 7;
                                    break upgrade;
                                case 4:
                                    // Wrath can reach 3. Only the first level needs quest 11 to be
                                    // started.
                                    if (GameScreen.skillPoints >= 4 && wrathLevel == 0 && MapScene.questStarted[11]) {
                                        wrathLevel++;
                                        GameScreen.skillPoints -= 4;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 4 && wrathLevel == 1) {
                                        wrathLevel++;
                                        GameScreen.skillPoints -= 4;
                                        break upgrade;
                                    }
                                    if (GameScreen.skillPoints >= 4 && wrathLevel == 2) {
                                        wrathLevel++;
                                        GameScreen.skillPoints -= 4;
                                        break upgrade;
                                    }
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 7;
                                    break keys;
                                default:
                                    break keys;
                            }
                        // Confirm choice 1 leaves without a raise and returns to the detail menu
                        // with the confirm cursor reset.
                        case 1:
                            menuMode = 30;
                            GameScreen.confirmCursor = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (inMenu && menuMode == 34) {
                    menuMode = 29;
                    GameScreen.currentSlot = 0;
                    return;
                }
                // Destinations for item 253. Slot 0 goes to stage 1 at any time. Slot 1 goes to
                // stage 5 once bossDefeated[0] is set, and slot 2 goes to stage 16 once
                // bossDefeated[1] is set. A locked destination shows message 9 and keeps the item.
                if (inMenu && menuMode == 35) {
                    switch (GameScreen.currentSlot) {
                        case 0:
                            inMenu = false;
                            menuMode = -1;
                            playerX = 70;
                            playerY = 285;
                            GameScreen.offsetX = 0;
                            GameScreen.offsetY = -27;
                            GameScreen.fadeTimer = 0;
                            GameScreen.fadeStep = 0;
                            GameScreen.stageId = 1;
                            game.screenState = 2;
                            // The cell remembered in selectedRow loses its item only when the trip
                            // actually happens.
                            inventory[GameScreen.selectedRow][0] = -1;
                            break keys;
                        case 1:
                            if (bossDefeated[0]) {
                                inMenu = false;
                                menuMode = -1;
                                playerX = 70;
                                playerY = 285;
                                GameScreen.offsetX = 0;
                                GameScreen.offsetY = -27;
                                GameScreen.fadeTimer = 0;
                                GameScreen.fadeStep = 0;
                                GameScreen.stageId = 5;
                                game.screenState = 2;
                                inventory[GameScreen.selectedRow][0] = -1;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 9;
                            break keys;
                        case 2:
                            if (bossDefeated[1]) {
                                playerX = 70;
                                playerY = 285;
                                GameScreen.offsetX = 0;
                                GameScreen.offsetY = -27;
                                inMenu = false;
                                menuMode = -1;
                                GameScreen.fadeTimer = 0;
                                GameScreen.fadeStep = 0;
                                GameScreen.stageId = 16;
                                game.screenState = 2;
                                inventory[GameScreen.selectedRow][0] = -1;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 9;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Help topics 0 to 8 each open screenState 11 with their own page count: two pages
                // for topics 0 to 3, three for topic 7 and one for the rest.
                if (inMenu && menuMode == 36) {
                    switch (GameScreen.currentSlot) {
                        case 0:
                            game.helpTopic = 0;
                            game.helpPages = 2;
                            game.screenState = 11;
                            return;
                        case 1:
                            game.helpTopic = 1;
                            game.helpPages = 2;
                            game.screenState = 11;
                            return;
                        case 2:
                            game.helpTopic = 2;
                            game.helpPages = 2;
                            game.screenState = 11;
                            return;
                        case 3:
                            game.helpTopic = 3;
                            game.helpPages = 2;
                            game.screenState = 11;
                            return;
                        case 4:
                            game.helpTopic = 4;
                            game.helpPages = 1;
                            game.screenState = 11;
                            return;
                        case 5:
                            game.helpTopic = 5;
                            game.helpPages = 1;
                            game.screenState = 11;
                            return;
                        case 6:
                            game.helpTopic = 6;
                            game.helpPages = 1;
                            game.screenState = 11;
                            return;
                        case 7:
                            game.helpTopic = 7;
                            game.helpPages = 3;
                            game.screenState = 11;
                            return;
                        case 8:
                            game.helpTopic = 8;
                            game.helpPages = 1;
                            game.screenState = 11;
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Keys -4 and 54 move the hero toward larger x. On the ground this starts walking; in
            // the air it turns on running to steer. In menus it moves cursors to the right.
            case -4:
            case 54:
                if (!airborne && !inMenu && !casting) {
                    state = 1;
                    direction = 1;
                    // Tutorial step 0 ends once both the left and the right key have been pressed.
                    if (tutorialStep == 0) {
                        buttonPressed[1] = false;
                        if (!buttonPressed[0] && !buttonPressed[1]) {
                            pendingTransition = true;
                        }
                    }
                } else if (airborne && !casting && !inMenu) {
                    running = true;
                    direction = 1;
                }
                // The bag grid has five columns, and the cursor wraps within its row: slot 9 (last
                // column) moves to 5, and slot 7 moves to 8.
                if (inMenu && menuMode == 4 && !game.busy) {
                    if (GameScreen.currentSlot % 5 == 4) {
                        GameScreen.currentSlot -= 4;
                        return;
                    }
                    GameScreen.currentSlot++;
                    return;
                }
                if (inMenu && menuMode == 6) {
                    try {
                        // The volume rises by 10 while it is 99 or less, and is then passed to
                        // game.setVolume for the music player. A failure is printed and ignored.
                        if (game.volume <= 99) {
                            game.volume += 10;
                        }
                        game.setVolume(GameScreen.bgmPlayer, game.volume);
                        return;
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer("\u97f3\u91cf\u63a7\u5236\u9519\u8bef").append(ex)
                                .toString());
                        return;
                    }
                }
                // The map cursor stops at 18.
                if (inMenu && menuMode == 9 && mapSelectOpen) {
                    if (GameScreen.mapCursor < 18) {
                        GameScreen.mapCursor++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 32 && GameScreen.confirmCursor < 1) {
                    GameScreen.confirmCursor++;
                    return;
                }
                break;
            // Keys -3 and 52 mirror the -4 and 54 pair toward smaller x. The bag cursor wraps
            // within its row the other way, and the volume goes down by 10 while it is above 1.
            case -3:
            case 52:
                if (!airborne && !inMenu && !casting) {
                    state = 1;
                    direction = 0;
                    if (tutorialStep == 0) {
                        buttonPressed[0] = false;
                        if (!buttonPressed[0] && !buttonPressed[1]) {
                            pendingTransition = true;
                            return;
                        }
                    }
                    break;
                }
                if (airborne && !casting && !inMenu) {
                    running = true;
                    direction = 0;
                    return;
                }
                if (inMenu && menuMode == 4 && !game.busy) {
                    // The first column wraps to the last: slot 5 moves to 9.
                    if (GameScreen.currentSlot % 5 == 0) {
                        GameScreen.currentSlot += 4;
                        return;
                    }
                    GameScreen.currentSlot--;
                    return;
                }
                if (inMenu && menuMode == 6) {
                    try {
                        if (game.volume > 1) {
                            game.volume -= 10;
                        }
                        game.setVolume(GameScreen.bgmPlayer, game.volume);
                        return;
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer("\u97f3\u91cf\u63a7\u5236\u9519\u8bef").append(ex)
                                .toString());
                        return;
                    }
                }
                if (inMenu && menuMode == 9 && mapSelectOpen) {
                    if (GameScreen.mapCursor > 0) {
                        GameScreen.mapCursor--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 32 && GameScreen.confirmCursor > 0) {
                    GameScreen.confirmCursor--;
                    return;
                }
                break;
            // Keys -2 and 56 pick up gems and drops first. Then, in menus, they move the cursor
            // down.
            case -2:
            case 56:
                if (GameScreen.stageId == 4 && MapScene.questStarted[2] && !MapScene.questCompleted[2] && !inMenu) {
                    // Takes every uncollected forest gem whose window contains the hero. The
                    // window is the same one paintForestGemHint uses.
                    for (int i = 0; i < NpcGlowLayer.forestGems.length; i++) {
                        if (NpcGlowLayer.forestGems[i] && playerX > NpcGlowLayer.gemXs[i] - 20 && playerX < NpcGlowLayer.gemXs[i] + 50
                                && playerY < NpcGlowLayer.gemYs[i] + 10 && playerY > NpcGlowLayer.gemYs[i] - 10) {
                            NpcGlowLayer.forestGems[i] = false;
                            gemNotice[0] = true;
                            // The fifth forest gem both completes and rewards quest 2. The fifth
                            // cave gem only completes quest 5, and its reward is handed out by a
                            // stage 5 talk.
                            if (++forestGemCount >= 5) {
                                MapScene.questCompleted[2] = true;
                                MapScene.questRewarded[2] = true;
                            }
                        }
                    }
                }
                if (GameScreen.stageId == 10 && MapScene.questStarted[5] && !MapScene.questCompleted[5] && !inMenu) {
                    for (int i = 0; i < NpcGlowLayer.caveGems.length; i++) {
                        if (NpcGlowLayer.caveGems[i] && playerX > NpcGlowLayer.gemXs[i] - 20 && playerX < NpcGlowLayer.gemXs[i] + 50
                                && playerY < NpcGlowLayer.gemYs[i] + 10 && playerY > NpcGlowLayer.gemYs[i] - 10) {
                            NpcGlowLayer.caveGems[i] = false;
                            gemNotice[1] = true;
                            if (++caveGemCount >= 5) {
                                MapScene.questCompleted[5] = true;
                            }
                        }
                    }
                }
                // A ready drop is taken only on combat stages by a free, grounded hero. During
                // tutorial step 3 this also ends the step.
                if (game.dropReady && !inMenu && !airborne && !casting && GameScreen.stageId != 1 && GameScreen.stageId != 5
                        && GameScreen.stageId != 16 && !inMenu) {
                    if (tutorialStep == 3 && !transitioning) {
                        pendingTransition = true;
                    }
                    // Item 246 adds pickupGold and item 253 adds a skill point. Any other id goes
                    // into the first empty bag cell, and a full bag shows message 0 and leaves the
                    // drop. game.dropTaken reports a successful pickup.
                    if (game.dropItem != 246 && game.dropItem != 253) {
                        for (int i = 0; i < inventory.length + 1; i++) {
                            if (i >= inventory.length) {
                                GameScreen.paused = true;
                                GameScreen.messageId = 0;
                                return;
                            }
                            if (inventory[i][0] == -1) {
                                inventory[i][0] = game.dropItem;
                                game.dropTaken = true;
                                return;
                            }
                        }
                        return;
                    }
                    if (game.dropItem == 253) {
                        GameScreen.skillPoints++;
                        game.dropTaken = true;
                        return;
                    }
                    gold += pickupGold;
                    game.dropTaken = true;
                    return;
                }
                // Menus 0 and 1 wrap their cursors, at 3 and 6 respectively.
                if (inMenu && menuMode == 0) {
                    if (GameScreen.currentSlot < 3) {
                        GameScreen.currentSlot++;
                        return;
                    }
                    GameScreen.currentSlot = 0;
                    return;
                }
                if (inMenu && menuMode == 1) {
                    if (GameScreen.currentSlot < 6) {
                        GameScreen.currentSlot++;
                        return;
                    }
                    GameScreen.currentSlot = 0;
                    return;
                }
                // On the equipment screen, currentSlot and selectedRow move together and wrap from
                // 3 to 0, so the slot and its item-range row stay matched.
                if (inMenu && menuMode == 3 && !game.busy) {
                    if (GameScreen.currentSlot < 3) {
                        GameScreen.currentSlot++;
                    } else {
                        GameScreen.currentSlot = 0;
                    }
                    if (GameScreen.selectedRow < 3) {
                        GameScreen.selectedRow++;
                        return;
                    }
                    GameScreen.selectedRow = 0;
                    return;
                }
                if (inMenu && menuMode == 3 && game.busy) {
                    if (game.menuIndex < 2) {
                        game.menuIndex++;
                        return;
                    }
                    game.menuIndex = 0;
                    return;
                }
                // Moving down one bag row adds 5 and wraps over the 20 cells: slot 17 becomes 22,
                // then 2.
                if (inMenu && menuMode == 4 && !game.busy) {
                    if ((GameScreen.currentSlot += 5) > 19) {
                        GameScreen.currentSlot -= 20;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 4 && game.busy && !game.showPrice) {
                    if (game.menuIndex < 2) {
                        game.menuIndex++;
                        return;
                    }
                    game.menuIndex = 0;
                    return;
                }
                if (inMenu && menuMode == 4 && game.busy && game.showPrice) {
                    if (game.menuIndex < 1) {
                        game.menuIndex++;
                        return;
                    }
                    game.menuIndex = 0;
                    return;
                }
                if (inMenu && menuMode == 4 && game.busy) {
                    if (game.menuIndex < 1) {
                        game.menuIndex++;
                        return;
                    }
                    game.menuIndex = 0;
                    return;
                }
                if (inMenu && menuMode == 4 && game.busy) {
                    if (game.menuIndex < 1) {
                        game.menuIndex++;
                        return;
                    }
                    game.menuIndex = 0;
                    return;
                }
                // Up and down both toggle the stage 5 map choice between cursor 3 and 12, keeping
                // mapTarget equal to it.
                if (inMenu && menuMode == 10) {
                    if (GameScreen.mapCursor == 3) {
                        GameScreen.mapCursor = 12;
                        GameScreen.mapTarget = 12;
                        return;
                    }
                    if (GameScreen.mapCursor == 12) {
                        GameScreen.mapCursor = 3;
                        GameScreen.mapTarget = 3;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 20 && !game.busy) {
                    if (game.menuIndex < 2) {
                        game.menuIndex++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 21 && !game.busy) {
                    if (game.menuIndex < 2) {
                        game.menuIndex++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 16) {
                    if (GameScreen.currentSlot < 1) {
                        GameScreen.currentSlot++;
                        return;
                    }
                    break;
                }
                // In the shop lists, holding down sets the scroll flag instead of moving the
                // cursor once. update then moves the cursor every tick until the key is released.
                if (inMenu && menuMode == 17 && !game.busy) {
                    pressedDirs[1] = true;
                    return;
                }
                if (inMenu && menuMode == 12 && !game.busy) {
                    pressedDirs[1] = true;
                    return;
                }
                if (inMenu && menuMode == 17 && game.busy) {
                    if (game.menuIndex < 1) {
                        game.menuIndex++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 12 && game.busy) {
                    if (game.menuIndex < 1) {
                        game.menuIndex++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 25) {
                    if (GameScreen.currentSlot < 1) {
                        GameScreen.currentSlot++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 26) {
                    if (GameScreen.currentSlot < 1) {
                        GameScreen.currentSlot++;
                        return;
                    }
                    break;
                }
                // The skill list has five rows, 0 to 4; the detail menu has four choices; the
                // destination menu has three; and the help list has nine.
                if (inMenu && menuMode == 29) {
                    if (GameScreen.currentSlot < 4) {
                        GameScreen.currentSlot++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 30) {
                    if (game.menuIndex < 3) {
                        game.menuIndex++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 35) {
                    if (GameScreen.currentSlot < 2) {
                        GameScreen.currentSlot++;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 36 && GameScreen.currentSlot < 8) {
                    GameScreen.currentSlot++;
                    return;
                }
                break;
            // Keys -1 and 50 start a jump straight up on combat stages by a free hero. In menus
            // they move the cursor up.
            case -1:
            case 50:
                if (!airborne && !inMenu && !casting && GameScreen.stageId != 1 && GameScreen.stageId != 5 && GameScreen.stageId != 16) {
                    sheetIndex = 5;
                    state = 2;
                    // Tutorial step 1 ends once keys 49, up and 51 have all been used.
                    if (tutorialStep == 1) {
                        buttonPressed[3] = false;
                        if (!buttonPressed[2] && !buttonPressed[3] && !buttonPressed[4]) {
                            pendingTransition = true;
                        }
                    }
                }
                // Menus 0 and 1 wrap upward, to 3 and 6 respectively.
                if (inMenu && menuMode == 0) {
                    if (GameScreen.currentSlot > 0) {
                        GameScreen.currentSlot--;
                        return;
                    }
                    GameScreen.currentSlot = 3;
                    return;
                }
                if (inMenu && menuMode == 1) {
                    if (GameScreen.currentSlot > 0) {
                        GameScreen.currentSlot--;
                        return;
                    }
                    GameScreen.currentSlot = 6;
                    return;
                }
                if (inMenu && menuMode == 3 && !game.busy) {
                    if (GameScreen.currentSlot > 0) {
                        GameScreen.currentSlot--;
                    } else {
                        GameScreen.currentSlot = 3;
                    }
                    if (GameScreen.selectedRow > 0) {
                        GameScreen.selectedRow--;
                        return;
                    }
                    GameScreen.selectedRow = 3;
                    return;
                }
                if (inMenu && menuMode == 3 && game.busy) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    game.menuIndex = 2;
                    return;
                }
                if (inMenu && menuMode == 4 && !game.busy) {
                    // Moving up one bag row subtracts 5 and wraps: slot 2 becomes -3, then 17.
                    if ((GameScreen.currentSlot -= 5) < 0) {
                        GameScreen.currentSlot += 20;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 4 && game.busy && !game.showPrice) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    game.menuIndex = 2;
                    return;
                }
                if (inMenu && menuMode == 4 && game.busy && game.showPrice) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    game.menuIndex = 1;
                    return;
                }
                if (inMenu && menuMode == 4 && game.busy) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    game.menuIndex = 2;
                    return;
                }
                if (inMenu && menuMode == 4 && game.busy) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    game.menuIndex = 1;
                    return;
                }
                if (inMenu && menuMode == 10) {
                    if (GameScreen.mapCursor == 3) {
                        GameScreen.mapCursor = 12;
                        GameScreen.mapTarget = 12;
                        return;
                    }
                    if (GameScreen.mapCursor == 12) {
                        GameScreen.mapCursor = 3;
                        GameScreen.mapTarget = 3;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 20 && !game.busy) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 21 && !game.busy) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 16) {
                    if (GameScreen.currentSlot > 0) {
                        GameScreen.currentSlot--;
                        return;
                    }
                    break;
                }
                // In the shop lists, holding up sets the upward scroll flag that update acts on.
                if (inMenu && menuMode == 17 && !game.busy) {
                    pressedDirs[0] = true;
                    return;
                }
                if (inMenu && menuMode == 12 && !game.busy) {
                    pressedDirs[0] = true;
                    return;
                }
                if (inMenu && menuMode == 17 && game.busy) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 12 && game.busy) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 25) {
                    if (GameScreen.currentSlot > 0) {
                        GameScreen.currentSlot--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 26) {
                    if (GameScreen.currentSlot > 0) {
                        GameScreen.currentSlot--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 29) {
                    if (GameScreen.currentSlot > 0) {
                        GameScreen.currentSlot--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 30) {
                    if (game.menuIndex > 0) {
                        game.menuIndex--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 35) {
                    if (GameScreen.currentSlot > 0) {
                        GameScreen.currentSlot--;
                        return;
                    }
                    break;
                }
                if (inMenu && menuMode == 36 && GameScreen.currentSlot > 0) {
                    GameScreen.currentSlot--;
                    return;
                }
                break;
            // Key 48 (MIDP KEY_NUM0) acts on stage 0 only. It resets the skill choice and leads to
            // stage 1 after the talk that sets bossTalked[4].
            case 48:
                if (GameScreen.stageId == 0) {
                    selectedSkill = 0;
                    // Before tutorial step 3, each press puts item 0 into the first empty cell and
                    // adds 1 to that cell's count.
                    if (tutorialStep < 3 && !transitioning && GameScreen.stageId == 0 && !inMenu) {
                        for (int i = 0; i < inventory.length; i++) {
                            if (inventory[i][0] == -1) {
                                inventory[i][0] = 0;
                                inventory[i][1]++;
                                break;
                            }
                        }
                    }
                    // After the stage 0 talk with choice 0, this key leaves for stage 1. needsLoad
                    // makes the next init place the hero at the stage 1 spawn.
                    if (bossTalked[4] && !inMenu && !transitioning) {
                        GameScreen.fadeTimer = 0;
                        GameScreen.fadeStep = 0;
                        tipShown = false;
                        transitioning = true;
                        GameScreen.stageId = 1;
                        needsLoad = true;
                        GameScreen.fadeTimer = 0;
                        GameScreen.fadeStep = 0;
                        game.screenState = 2;
                        return;
                    }
                }
                break;
            // Keys 49 and 51 jump diagonally, 49 toward smaller x and 51 toward larger x, by
            // combining the jump start with running. The jumpFrame set here is reset to 0 when
            // state 2 runs in update.
            case 49:
                if (!airborne && !inMenu && !casting && GameScreen.stageId != 1 && GameScreen.stageId != 5 && GameScreen.stageId != 16 && !airborne && !casting) {
                    sheetIndex = 5;
                    jumpFrame = 1;
                    state = 2;
                    direction = 0;
                    running = true;
                    if (tutorialStep == 1) {
                        buttonPressed[2] = false;
                        if (!buttonPressed[2] && !buttonPressed[3] && !buttonPressed[4]) {
                            pendingTransition = true;
                            return;
                        }
                    }
                }
                break;
            case 51:
                if (!airborne && !inMenu && !casting && GameScreen.stageId != 1 && GameScreen.stageId != 5 && GameScreen.stageId != 16 && !airborne && !casting) {
                    sheetIndex = 5;
                    state = 2;
                    direction = 1;
                    running = true;
                    if (tutorialStep == 1) {
                        buttonPressed[4] = false;
                        if (!buttonPressed[2] && !buttonPressed[3] && !buttonPressed[4]) {
                            pendingTransition = true;
                            return;
                        }
                    }
                }
                break;
            // Key 55 moves to the next skill.
            case 55:
                // cycle through the unlocked skills
                if (!airborne && !casting && !inMenu && state != 8 && GameScreen.stageId != 1 && GameScreen.stageId != 5 && GameScreen.stageId != 16) {
                    // On stage 0 all five skills can be chosen. Wrapping back to 0 during tutorial
                    // step 4 ends that step.
                    if (GameScreen.stageId == 0) {
                        selectedSkill++;
                        if (selectedSkill > 4) {
                            selectedSkill = 0;
                            if (tutorialStep == 4 && !transitioning) {
                                pendingTransition = true;
                                return;
                            }
                        }
                        break;
                    }
                    // Elsewhere, the highest unlocked skill sets where the cycle wraps, tested
                    // from wrath down to whirlwind. For example, with flame unlocked but not
                    // thunder or wrath, the choice runs 0, 1, 2, 0. With only thrust, it stays 0.
                    selectedSkill++;
                    if (wrathLevel != 0) {
                        if (selectedSkill > 4) {
                            selectedSkill = 0;
                            return;
                        }
                        break;
                    }
                    if (thunderLevel != 0) {
                        if (selectedSkill > 3) {
                            selectedSkill = 0;
                            return;
                        }
                        break;
                    }
                    if (flameLevel != 0) {
                        if (selectedSkill > 2) {
                            selectedSkill = 0;
                            return;
                        }
                        break;
                    }
                    if (whirlwindLevel != 0) {
                        if (selectedSkill > 1) {
                            selectedSkill = 0;
                            return;
                        }
                        break;
                    }
                    selectedSkill = 0;
                    return;
                }
                break;
            case 57:
                // cast the selected skill, paying mana from the reserve first
                if (!airborne && !casting && !inMenu && state == 0 && GameScreen.stageId != 1 && GameScreen.stageId != 5 && GameScreen.stageId != 16) {
                    // Any cast attempt during tutorial step 5 ends that step, even one refused for
                    // lack of mana.
                    if (tutorialStep == 5 && !transitioning) {
                        pendingTransition = true;
                    }
                    // Every cast shows frame 34 on sheet 0. The state is then 13 plus the skill
                    // index, and update spawns the matching effect.
                    sheetIndex = 0;
                    frame = 34;
                    switch (selectedSkill) {
                        case 0:
                            // With the free-cast buff, a skill only needs mp or the extra reserve
                            // to be above zero, and nothing is paid.
                            if (freeCastBuff) {
                                if (mp <= 0 && game.extraMp <= 0) {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 4;
                                    break keys;
                                }
                                SkillEffect.basicCast = true;
                                casting = true;
                                state = 13;
                                break keys;
                            }
                            // Thrust costs 10 + thrustLevel * 5, for example 15 at level 1. The
                            // extra reserve pays first. If it is short, it is emptied and mp pays
                            // the rest: a reserve of 5 and mp 40 against a cost of 15 leaves mp 30
                            // and a reserve of 0.
                            if (game.extraMp > 0) {
                                if (game.extraMp >= 10 + thrustLevel * 5) {
                                    SkillEffect.basicCast = true;
                                    // On stage 0 the cost is checked but never paid, so the
                                    // tutorial never drains mana.
                                    if (GameScreen.stageId != 0) {
                                        game.extraMp -= 10 + thrustLevel * 5;
                                    }
                                    casting = true;
                                    state = 13;
                                    break keys;
                                }
                                if (game.extraMp + mp >= 10 + thrustLevel * 5) {
                                    SkillEffect.basicCast = true;
                                    if (GameScreen.stageId != 0) {
                                        mp -= 10 + thrustLevel * 5 - game.extraMp;
                                        game.extraMp = 0;
                                    }
                                    casting = true;
                                    state = 13;
                                    break keys;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 4;
                                break keys;
                            }
                            // With no extra reserve, mp must cover the whole cost; otherwise
                            // message 4 shows and no cast starts.
                            if (mp >= 10 + thrustLevel * 5) {
                                SkillEffect.basicCast = true;
                                if (GameScreen.stageId != 0) {
                                    mp -= 10 + thrustLevel * 5;
                                }
                                casting = true;
                                state = 13;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 4;
                            break keys;
                        // Whirlwind follows the same payment order, at 20 + whirlwindLevel * 10:
                        // 30 at level 1 and 60 at level 4.
                        case 1:
                            if (freeCastBuff) {
                                if (mp <= 0 && game.extraMp <= 0) {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 4;
                                    break keys;
                                }
                                casting = true;
                                state = 14;
                                break keys;
                            }
                            if (game.extraMp > 0) {
                                if (game.extraMp >= 20 + whirlwindLevel * 10) {
                                    if (GameScreen.stageId != 0) {
                                        game.extraMp -= 20 + whirlwindLevel * 10;
                                    }
                                    casting = true;
                                    state = 14;
                                    break keys;
                                }
                                if (game.extraMp + mp >= 20 + whirlwindLevel * 10) {
                                    if (GameScreen.stageId != 0) {
                                        mp -= 20 + whirlwindLevel * 10 - game.extraMp;
                                        game.extraMp = 0;
                                    }
                                    casting = true;
                                    state = 14;
                                    break keys;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 4;
                                break keys;
                            }
                            if (mp >= 20 + whirlwindLevel * 10) {
                                if (GameScreen.stageId != 0) {
                                    mp -= 20 + whirlwindLevel * 10;
                                }
                                casting = true;
                                state = 14;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 4;
                            break keys;
                        // Flame costs 30 + flameLevel * 20: 50 at level 1 and 90 at level 3.
                        case 2:
                            if (freeCastBuff) {
                                if (mp <= 0 && game.extraMp <= 0) {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 4;
                                    break keys;
                                }
                                casting = true;
                                state = 15;
                                break keys;
                            }
                            if (game.extraMp > 0) {
                                if (game.extraMp >= 30 + flameLevel * 20) {
                                    if (GameScreen.stageId != 0) {
                                        game.extraMp -= 30 + flameLevel * 20;
                                    }
                                    casting = true;
                                    state = 15;
                                    break keys;
                                }
                                if (game.extraMp + mp >= 30 + flameLevel * 20) {
                                    if (GameScreen.stageId != 0) {
                                        mp -= 30 + flameLevel * 20 - game.extraMp;
                                        game.extraMp = 0;
                                    }
                                    casting = true;
                                    state = 15;
                                    break keys;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 4;
                                break keys;
                            }
                            if (mp >= 30 + flameLevel * 20) {
                                if (GameScreen.stageId != 0) {
                                    mp -= 30 + flameLevel * 20;
                                }
                                casting = true;
                                state = 15;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 4;
                            break keys;
                        // Thunder costs thunderLevel * 160: 160 at level 1 and 320 at level 2.
                        case 3:
                            if (freeCastBuff) {
                                if (mp <= 0 && game.extraMp <= 0) {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 4;
                                    break keys;
                                }
                                casting = true;
                                state = 16;
                                break keys;
                            }
                            if (game.extraMp > 0) {
                                if (game.extraMp >= thunderLevel * 160) {
                                    if (GameScreen.stageId != 0) {
                                        game.extraMp -= thunderLevel * 160;
                                    }
                                    casting = true;
                                    state = 16;
                                    break keys;
                                }
                                if (game.extraMp + mp >= thunderLevel * 160) {
                                    if (GameScreen.stageId != 0) {
                                        mp -= thunderLevel * 160 - game.extraMp;
                                        game.extraMp = 0;
                                    }
                                    casting = true;
                                    state = 16;
                                    break keys;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 4;
                                break keys;
                            }
                            if (mp >= thunderLevel * 160) {
                                if (GameScreen.stageId != 0) {
                                    mp -= thunderLevel * 160;
                                }
                                casting = true;
                                state = 16;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 4;
                            break keys;
                        // Wrath also grows with the stage: 79 + stageId * 5 + wrathLevel * 80. On
                        // stage 12 at level 1 that is 79 + 60 + 80 = 219.
                        case 4:
                            if (freeCastBuff) {
                                if (mp <= 0 && game.extraMp <= 0) {
                                    GameScreen.paused = true;
                                    GameScreen.messageId = 4;
                                    break keys;
                                }
                                casting = true;
                                state = 17;
                                break keys;
                            }
                            if (game.extraMp > 0) {
                                if (game.extraMp >= 79 + GameScreen.stageId * 5 + wrathLevel * 80) {
                                    if (GameScreen.stageId != 0) {
                                        game.extraMp -= 79 + GameScreen.stageId * 5 + wrathLevel * 80;
                                    }
                                    casting = true;
                                    state = 17;
                                    break keys;
                                }
                                if (game.extraMp + mp >= 79 + GameScreen.stageId * 5 + wrathLevel * 80) {
                                    if (GameScreen.stageId != 0) {
                                        mp -= 79 + GameScreen.stageId * 5 + wrathLevel * 80 - game.extraMp;
                                        game.extraMp = 0;
                                    }
                                    casting = true;
                                    state = 17;
                                    break keys;
                                }
                                GameScreen.paused = true;
                                GameScreen.messageId = 4;
                                break keys;
                            }
                            if (mp >= 79 + GameScreen.stageId * 5 + wrathLevel * 80) {
                                if (GameScreen.stageId != 0) {
                                    mp -= 79 + GameScreen.stageId * 5 + wrathLevel * 80;
                                }
                                casting = true;
                                state = 17;
                                break keys;
                            }
                            GameScreen.paused = true;
                            GameScreen.messageId = 4;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles releases. It does nothing while the hero is dying.
     */
    public final void onKeyReleased(int key) {
        if (state != 8) {
            // Releasing any up or down key in either shop list clears both scroll flags, which
            // stops update's per-tick cursor moves.
            if (inMenu && menuMode == 12 && !game.busy || inMenu && menuMode == 17 && !game.busy) {
                switch (key) {
                    case -2:
                    case -1:
                    case 50:
                    case 56:
                        pressedDirs[0] = false;
                        pressedDirs[1] = false;
                        break;
                    default:
                        break;
                }
            }
            switch (key) {
                case -5:
                case 53:
                    // Releasing fire ends the held chain attack and clears the hold count, so the
                    // next hold starts again from 0 ticks.
                    if (!airborne && !casting && state == 9) {
                        state = 0;
                    }
                    attackHeld = false;
                    holdTicks = 0;
                    break;
                case -4:
                case -3:
                case 52:
                case 54:
                    // Releasing a side key returns a grounded hero to idle, which also stops a
                    // walk, and turns off steering in the air.
                    if (!airborne && !casting && state != 0) {
                        state = 0;
                    }
                    running = false;
                    return;
                default:
                    break;
            }
        }
    }

    // map exits: walking into an edge zone opens the travel prompt, then switches stage after the fade
    private void checkExits() {
        // Each exit works in two phases. The first tick in the zone opens menuMode 9 and sets
        // mapCursor and mapTarget. Later ticks wait until GameScreen.fadeTimer reaches 15, then
        // close the menu, reset the fade, set screenState 2 and place the hero at the
        // destination's entry. The right-edge test passes when the screen x is within 2 pixels of
        // the right edge. update clamps the hero to the screen width minus 1, which always
        // satisfies it.
        if (GameScreen.stageId == 1 && playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 300 && playerY > 270 && MapScene.questStarted[1]) {
            if (!inMenu) {
                inMenu = true;
                menuMode = 9;
                GameScreen.mapCursor = 1;
                GameScreen.mapTarget = 1;
            }
            if (GameScreen.fadeTimer >= 15) {
                inMenu = false;
                menuMode = -1;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
                game.screenState = 2;
                GameScreen.stageId = 2;
                playerX = 70;
                playerY = 269;
                GameScreen.offsetX = 0;
                GameScreen.offsetY = -27;
            }
        }
        // Stage 2 has a left exit back to stage 1 and two right exits at different heights: one to
        // stage 3 after quest 2 is completed and rewarded, and one to stage 4 once quest 2 has
        // started.
        if (GameScreen.stageId == 2) {
            if (playerX <= 1 && playerY < 284 && playerY > 254) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 0;
                    GameScreen.mapTarget = 0;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 1;
                    // Returning to stage 1 places the hero at x 520 with offsetX -360, which is
                    // screen x 160.
                    playerX = 520;
                    playerY = 285;
                    GameScreen.offsetX = -360;
                    GameScreen.offsetY = -27;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 212 && playerY > 182 && MapScene.questCompleted[2] && MapScene.questRewarded[1]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 3;
                    GameScreen.mapTarget = 3;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 3;
                    playerX = 70;
                    playerY = 581;
                    GameScreen.offsetX = -12;
                    GameScreen.offsetY = -363;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 332 && playerY > 302 && MapScene.questStarted[2]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 2;
                    GameScreen.mapTarget = 2;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    GameScreen.stageId = 4;
                    playerX = 70;
                    playerY = 269;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    game.screenState = 2;
                }
            }
        }
        // Stage 3 has four exits: left low to stage 2, right low to stage 5, right high to stage 7
        // after quest 10, and left high to stage 6 after quest 9.
        if (GameScreen.stageId == 3) {
            if (playerX <= 1 && playerY < 596 && playerY > 566) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 1;
                    GameScreen.mapTarget = 1;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 2;
                    direction = 0;
                    // The entry x 2820 with offsetX -2640 is screen x 180 near stage 2's right
                    // end, facing smaller x.
                    playerX = 2820;
                    playerY = 197;
                    GameScreen.offsetX = -2640;
                    GameScreen.offsetY = -27;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 596 && playerY > 566) {
                // Passing to stage 5 needs questRewarded[6], and doing it also sets
                // bossDefeated[0].
                if (MapScene.questRewarded[6]) {
                    if (!inMenu) {
                        inMenu = true;
                        menuMode = 9;
                        GameScreen.mapCursor = 5;
                        GameScreen.mapTarget = 5;
                    }
                    if (GameScreen.fadeTimer >= 15) {
                        inMenu = false;
                        menuMode = -1;
                        GameScreen.fadeTimer = 0;
                        GameScreen.fadeStep = 0;
                        game.screenState = 2;
                        bossDefeated[0] = true;
                        GameScreen.stageId = 5;
                        playerX = 70;
                        playerY = 285;
                        GameScreen.offsetX = 0;
                        GameScreen.offsetY = -27;
                    }
                } else {
                    // The hero is pushed to screen x width - 3. Since width - 3 + 2 falls short of
                    // the width, the exit test fails on the next tick, so the blocked message
                    // shows only once.
                    playerX = GraphicsHelper.screenWidth - 3 - GameScreen.offsetX;
                    inMenu = true;
                    menuMode = 15;
                    blockedMessage = 1;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 116 && playerY > 86 && MapScene.questCompleted[10]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 6;
                    GameScreen.mapTarget = 6;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 7;
                    playerX = 70;
                    playerY = 590;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -363;
                }
            }
            if (playerX <= 1 && playerY < 116 && playerY > 86 && MapScene.questCompleted[9]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 4;
                    GameScreen.mapTarget = 4;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 6;
                    direction = 1;
                    playerX = 70;
                    playerY = 254;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                }
            }
        }
        if (GameScreen.stageId == 4 && playerX <= 1 && playerY < 284 && playerY > 254) {
            if (!inMenu) {
                inMenu = true;
                menuMode = 9;
                GameScreen.mapCursor = 1;
                GameScreen.mapTarget = 1;
            }
            if (GameScreen.fadeTimer >= 15) {
                inMenu = false;
                menuMode = -1;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
                game.screenState = 2;
                GameScreen.stageId = 2;
                direction = 0;
                playerX = 2810;
                playerY = 317;
                GameScreen.offsetX = -2640;
                GameScreen.offsetY = -27;
            }
        }
        // Stage 5's left edge opens the two-way map choice (menuMode 10) instead of a fade exit.
        // Its right edge leads to stage 9 once quest 4 has started.
        if (GameScreen.stageId == 5) {
            if (playerX <= 1 && playerY < 300 && playerY > 270 && !inMenu) {
                inMenu = true;
                menuMode = 10;
                GameScreen.mapCursor = 3;
                GameScreen.mapTarget = 3;
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 300 && playerY > 270 && MapScene.questStarted[4]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 8;
                    GameScreen.mapTarget = 8;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    direction = 1;
                    playerX = 70;
                    playerY = 254;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                    GameScreen.stageId = 9;
                    game.screenState = 2;
                }
            }
        }
        if (GameScreen.stageId == 6 && playerX <= 1 && playerY < 284 && playerY > 254) {
            if (!inMenu) {
                inMenu = true;
                menuMode = 9;
                GameScreen.mapCursor = 3;
                GameScreen.mapTarget = 3;
            }
            if (GameScreen.fadeTimer >= 15) {
                inMenu = false;
                menuMode = -1;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
                game.screenState = 2;
                GameScreen.stageId = 3;
                direction = 1;
                playerX = 60;
                playerY = 86;
                GameScreen.offsetX = 0;
                GameScreen.offsetY = 0;
            }
        }
        if (GameScreen.stageId == 7) {
            if (playerX <= 1 && playerY < 620 && playerY > 590) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 3;
                    GameScreen.mapTarget = 3;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 3;
                    direction = 0;
                    playerX = 420;
                    playerY = 86;
                    GameScreen.offsetX = -240;
                    GameScreen.offsetY = 0;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 188 && playerY > 158) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 7;
                    GameScreen.mapTarget = 7;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 8;
                    direction = 1;
                    playerX = 70;
                    playerY = 254;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                }
            }
        }
        if (GameScreen.stageId == 8 && playerX <= 1 && playerY < 284 && playerY > 254) {
            if (!inMenu) {
                inMenu = true;
                menuMode = 9;
                GameScreen.mapCursor = 6;
                GameScreen.mapTarget = 6;
            }
            if (GameScreen.fadeTimer >= 15) {
                inMenu = false;
                menuMode = -1;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
                game.screenState = 2;
                GameScreen.stageId = 7;
                direction = 0;
                playerX = 650;
                playerY = 158;
                GameScreen.offsetX = -480;
                GameScreen.offsetY = -51;
            }
        }
        if (GameScreen.stageId == 9) {
            if (playerX <= 1 && playerY < 284 && playerY > 254) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 5;
                    GameScreen.mapTarget = 5;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 5;
                    direction = 0;
                    playerX = 520;
                    playerY = 285;
                    GameScreen.offsetX = -360;
                    GameScreen.offsetY = -27;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 236 && playerY > 206 && MapScene.questCompleted[4] && MapScene.questRewarded[5]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 9;
                    GameScreen.mapTarget = 9;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 10;
                    direction = 1;
                    playerX = 70;
                    playerY = 110;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -3;
                }
            }
        }
        if (GameScreen.stageId == 10) {
            if (playerX <= 1 && playerY < 140 && playerY > 110) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 8;
                    GameScreen.mapTarget = 8;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 9;
                    direction = 0;
                    playerX = 1860;
                    playerY = 206;
                    GameScreen.offsetX = -1680;
                    GameScreen.offsetY = -27;
                }
            }
            // Stage 10's lower right exit needs quest 5 completed and rewarded. The entry y of 903
            // on the return trip matches this zone.
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 932 && playerY > 902 && MapScene.questCompleted[5] && MapScene.questRewarded[4]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 10;
                    GameScreen.mapTarget = 10;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 11;
                    direction = 1;
                    playerX = 70;
                    playerY = 254;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                }
            }
        }
        if (GameScreen.stageId == 11 && playerX <= 1 && playerY < 284 && playerY > 254) {
            if (!inMenu) {
                inMenu = true;
                menuMode = 9;
                GameScreen.mapCursor = 9;
                GameScreen.mapTarget = 9;
            }
            if (GameScreen.fadeTimer >= 15) {
                inMenu = false;
                menuMode = -1;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
                game.screenState = 2;
                GameScreen.stageId = 10;
                direction = 0;
                playerX = 420;
                playerY = 903;
                GameScreen.offsetX = -240;
                GameScreen.offsetY = -699;
            }
        }
        if (GameScreen.stageId == 12) {
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 116 && playerY > 86) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 12;
                    GameScreen.mapTarget = 12;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 13;
                    direction = 1;
                    playerX = 60;
                    playerY = 158;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -45;
                }
            }
            if (playerX <= 1 && playerY < 284 && playerY > 254) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 5;
                    GameScreen.mapTarget = 5;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 5;
                    direction = 1;
                    playerX = 70;
                    playerY = 285;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -51;
                }
            }
        }
        if (GameScreen.stageId == 13) {
            if (playerX <= 1 && playerY < 188 && playerY > 158) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 11;
                    GameScreen.mapTarget = 11;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 12;
                    direction = 0;
                    playerX = 3300;
                    playerY = 86;
                    GameScreen.offsetX = -3120;
                    GameScreen.offsetY = 0;
                }
            }
            if (playerX <= 1 && playerY < 980 && playerY > 950 && MapScene.questCompleted[7]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 14;
                    GameScreen.mapTarget = 14;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    GameScreen.stageId = 15;
                    direction = 1;
                    playerX = 70;
                    playerY = 566;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -363;
                    game.screenState = 2;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 740 && playerY > 710) {
                // Reaching this edge starts quest 7 once quest 6 is completed. The way through to
                // stage 14 needs quest 8; otherwise the hero is pushed back and blocked message 2
                // shows.
                if (MapScene.questCompleted[6] && !MapScene.questStarted[7]) {
                    MapScene.questStarted[7] = true;
                }
                if (MapScene.questCompleted[8]) {
                    if (!inMenu) {
                        inMenu = true;
                        menuMode = 9;
                        GameScreen.mapCursor = 13;
                        GameScreen.mapTarget = 13;
                    }
                    if (GameScreen.fadeTimer >= 15) {
                        inMenu = false;
                        menuMode = -1;
                        GameScreen.fadeTimer = 0;
                        GameScreen.fadeStep = 0;
                        game.screenState = 2;
                        GameScreen.stageId = 14;
                        direction = 1;
                        playerX = 70;
                        playerY = 254;
                        GameScreen.offsetX = 0;
                        GameScreen.offsetY = -27;
                    }
                } else {
                    playerX = GraphicsHelper.screenWidth - 3 - GameScreen.offsetX;
                    inMenu = true;
                    menuMode = 15;
                    blockedMessage = 2;
                }
            }
        }
        if (GameScreen.stageId == 14) {
            if (playerX <= 1 && playerY < 284 && playerY > 254) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 12;
                    GameScreen.mapTarget = 12;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 13;
                    direction = 0;
                    playerX = 660;
                    playerY = 710;
                    GameScreen.offsetX = -480;
                    GameScreen.offsetY = -597;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 140 && playerY > 110) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 15;
                    GameScreen.mapTarget = 15;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 16;
                    bossDefeated[1] = true;
                    playerX = 70;
                    playerY = 285;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                }
            }
        }
        // Stage 15 leads back to stage 13's lower left entry, at y 965 with offsetY -699.
        if (GameScreen.stageId == 15 && playerX <= 1 && playerY < 596 && playerY > 566) {
            if (!inMenu) {
                inMenu = true;
                menuMode = 9;
                GameScreen.mapCursor = 12;
                GameScreen.mapTarget = 12;
            }
            if (GameScreen.fadeTimer >= 15) {
                inMenu = false;
                menuMode = -1;
                direction = 1;
                playerX = 70;
                GameScreen.stageId = 13;
                playerY = 965;
                GameScreen.offsetX = 0;
                GameScreen.offsetY = -699;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
                game.screenState = 2;
            }
        }
        // Leaving stage 14 for 16 set bossDefeated[1]. Stage 16's right exit to stage 17 needs
        // quest 9 to be started.
        if (GameScreen.stageId == 16) {
            if (playerX <= 1 && playerY < 300 && playerY > 270) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 13;
                    GameScreen.mapTarget = 13;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 14;
                    direction = 0;
                    playerX = 1140;
                    playerY = 125;
                    GameScreen.offsetX = -960;
                    GameScreen.offsetY = -3;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 300 && playerY > 270 && MapScene.questStarted[9]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 16;
                    GameScreen.mapTarget = 16;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 17;
                    direction = 1;
                    playerX = 70;
                    playerY = 254;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -27;
                }
            }
        }
        if (GameScreen.stageId == 17) {
            if (playerX <= 1 && playerY < 284 && playerY > 254) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 15;
                    GameScreen.mapTarget = 15;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 16;
                    direction = 0;
                    playerX = 540;
                    playerY = 285;
                    GameScreen.offsetX = -360;
                    GameScreen.offsetY = -27;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 116 && playerY > 86) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 17;
                    GameScreen.mapTarget = 17;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 18;
                    direction = 1;
                    playerX = 70;
                    playerY = 1262;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -1305;
                }
            }
        }
        if (GameScreen.stageId == 18) {
            if (playerX <= 1 && playerY < 1292 && playerY > 1262) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 16;
                    GameScreen.mapTarget = 16;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 17;
                    direction = 0;
                    playerX = 1370;
                    playerY = 86;
                    GameScreen.offsetX = -1200;
                    GameScreen.offsetY = 0;
                }
            }
            if (playerX + GameScreen.offsetX + 2 >= GraphicsHelper.screenWidth && playerY < 116 && playerY > 86) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 9;
                    GameScreen.mapCursor = 18;
                    GameScreen.mapTarget = 18;
                }
                if (GameScreen.fadeTimer >= 15) {
                    inMenu = false;
                    menuMode = -1;
                    GameScreen.fadeTimer = 0;
                    GameScreen.fadeStep = 0;
                    game.screenState = 2;
                    GameScreen.stageId = 19;
                    direction = 1;
                    playerX = 70;
                    playerY = 614;
                    GameScreen.offsetX = 0;
                    GameScreen.offsetY = -363;
                }
            }
        }
        // Stage 19's left exit zone starts at x 40 or less, not at 1 like the other stages.
        if (GameScreen.stageId == 19 && playerX <= 40 && playerY < 644 && playerY > 614) {
            if (!inMenu) {
                inMenu = true;
                menuMode = 9;
                GameScreen.mapCursor = 17;
                GameScreen.mapTarget = 17;
            }
            if (GameScreen.fadeTimer >= 15) {
                inMenu = false;
                menuMode = -1;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
                game.screenState = 2;
                GameScreen.stageId = 18;
                direction = 0;
                playerX = 290;
                playerY = 86;
                GameScreen.offsetX = -120;
                GameScreen.offsetY = 0;
            }
        }
    }

    /**
     * Advances the hero by one tick. In order, it handles shop scrolling, buff expiry, death, the
     * tutorial step, queued quest items, level-up, the attack hold, the hurt flicker and exits. If
     * an exit switched stage, it stops there. Otherwise it triggers boss talks, clamps the
     * position, updates effects and hits, checks falls and runs the state machine, then applies
     * running.
     */
    public final void update() {
        drawOffset = 0;
        // While a scroll flag is held, the cursor moves one row per tick. The flags are cleared at
        // the ends of each list, 0 to 19 for list 12 and 0 to 13 for list 17, and the text scroll
        // restarts on every move.
        if (inMenu && menuMode == 12 && !game.busy) {
            if (GameScreen.currentSlot <= 0) {
                pressedDirs[0] = false;
            }
            if (pressedDirs[0]) {
                GameScreen.textScrollX = 0;
                GameScreen.currentSlot--;
            }
            if (GameScreen.currentSlot >= 19) {
                pressedDirs[1] = false;
            }
            if (pressedDirs[1]) {
                GameScreen.textScrollX = 0;
                GameScreen.currentSlot++;
            }
        }
        if (inMenu && menuMode == 17 && !game.busy) {
            if (GameScreen.currentSlot <= 0) {
                pressedDirs[0] = false;
            }
            if (pressedDirs[0]) {
                GameScreen.textScrollX = 0;
                GameScreen.currentSlot--;
            }
            if (GameScreen.currentSlot >= 13) {
                pressedDirs[1] = false;
            }
            if (pressedDirs[1]) {
                GameScreen.textScrollX = 0;
                GameScreen.currentSlot++;
            }
        }
        // The buff flags are cleared here once the shared buffTime has run down to zero or below.
        // Nothing in this class lowers buffTime.
        if (powerBuff && buffTime <= 0) {
            powerBuff = false;
            buffTime = 0;
            if (powerBuffImage != null) {
                powerBuffImage = null;
            }
        }
        if (guardBuff && buffTime <= 0) {
            guardBuff = false;
            buffTime = 0;
            if (guardBuffImage != null) {
                guardBuffImage = null;
            }
        }
        if (freeCastBuff && buffTime <= 0) {
            freeCastBuff = false;
            buffTime = 0;
        }
        // Zero or negative hp starts the death state once. The test of state 8 keeps deathFrame
        // from restarting on every tick.
        if (hp <= 0) {
            attackHeld = false;
            holdTicks = 0;
            if (state != 8) {
                state = 8;
                deathFrame = 0;
                frame = 1;
            }
        }
        // A finished tutorial step advances after 5 ticks of delay, and the next tip is shown for
        // 150 ticks.
        if (pendingTransition) {
            transitionTicks++;
            if (transitionTicks >= 5) {
                pendingTransition = false;
                transitionTicks = 0;
                transitioning = true;
                tutorialStep++;
                transitioning = false;
                game.tipTimer = 150;
            }
        }
        // quest rewards are put into the first free bag cell
        if (MapScene.questStarted[0] && !MapScene.questCompleted[1] && pendingItems[0]) {
            for (int i = 0; i < inventory.length + 1; i++) {
                if (i >= inventory.length) {
                    GameScreen.paused = true;
                    GameScreen.messageId = 0;
                    break;
                }
                if (inventory[i][0] == -1) {
                    inventory[i][0] = 60;
                    inventory[i][1]++;
                    pendingItems[0] = false;
                    pendingItems[1] = true;
                    break;
                }
            }
        }
        if (pendingItems[1]) {
            for (int i = 0; i < inventory.length + 1; i++) {
                if (i >= inventory.length) {
                    GameScreen.paused = true;
                    GameScreen.messageId = 0;
                    break;
                }
                if (inventory[i][0] == -1) {
                    inventory[i][0] = 120;
                    inventory[i][1]++;
                    pendingItems[1] = false;
                    pendingItems[2] = true;
                    break;
                }
            }
        }
        if (pendingItems[2]) {
            for (int i = 0; i < inventory.length + 1; i++) {
                if (i >= inventory.length) {
                    GameScreen.paused = true;
                    GameScreen.messageId = 0;
                    break;
                }
                if (inventory[i][0] == -1) {
                    inventory[i][0] = 180;
                    inventory[i][1]++;
                    pendingItems[2] = false;
                    break;
                }
            }
        }
        // pendingItems[3] gives item 50. pendingItems[4] takes item 50 out of any equipment slot
        // and swaps it for 59 in the bag.
        if (pendingItems[3]) {
            for (int i = 0; i < inventory.length + 1; i++) {
                if (i >= inventory.length) {
                    GameScreen.paused = true;
                    GameScreen.messageId = 0;
                    break;
                }
                if (inventory[i][0] == -1) {
                    inventory[i][0] = 50;
                    inventory[i][1]++;
                    pendingItems[3] = false;
                    break;
                }
            }
        }
        if (pendingItems[4]) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == 50) {
                    slots[i] = -1;
                }
            }
            for (int i = 0; i < inventory.length + 1; i++) {
                if (i >= inventory.length) {
                    GameScreen.paused = true;
                    GameScreen.messageId = 0;
                    break;
                }
                // The cell is cleared and refilled in the same step. If the first cell that is
                // either empty or holds 50 holds 50, item 59 takes its place.
                if (inventory[i][0] == 50) {
                    inventory[i][0] = -1;
                }
                if (inventory[i][0] == -1) {
                    inventory[i][0] = 59;
                    inventory[i][1]++;
                    pendingItems[4] = false;
                    break;
                }
            }
        }
        // A level-up adds 30 to hpGrowth and 10 to mpGrowth, and heals the same amounts capped at
        // the new maximum. exp restarts at 0, so any excess exp is not carried over. For example,
        // at level 1 with 130 exp, the threshold 120 is met and level 2 starts at 0 exp.
        if (!levelingUp && exp >= level * 100 + 20 % (level * 100)) {
            hpGrowth += 30;
            mpGrowth += 10;
            hp += 30;
            mp += 10;
            if (hp > hpBonus + 100 + hpGrowth) {
                hp = hpBonus + 100 + hpGrowth;
            }
            if (mp > mpBonus + 100 + mpGrowth) {
                mp = mpBonus + 100 + mpGrowth;
            }
            exp = 0;
            level++;
            levelingUp = true;
        }
        // While fire is held, holdTicks counts up. At 5 ticks or more, once no slash or combo is
        // playing, the chain attack (state 9) starts. If a slash is still playing, the switch
        // waits until the slash has returned to idle.
        if (attackHeld) {
            holdTicks++;
            if (holdTicks >= 5 && state != 7 && state != 6) {
                state = 9;
                attackHeld = false;
                holdTicks = 0;
            }
        }
        // hurtTicks runs from 1 to 7 while flashing and resets on the 8th tick, which is what
        // paint's even-tick flicker and damage number read.
        if (flashing) {
            hurtTicks++;
            if (hurtTicks > 7) {
                flashing = false;
                hurtTicks = 0;
            }
        }
        // Exits run before movement, so a stage switch happens before the hero can be moved or
        // clamped in the old stage.
        checkExits();
        // screenState 2 means a stage change has started, so the rest of the tick is skipped.
        if (game.screenState == 2) {
            return;
        }
        // On stages that have a boss or event talk, the talk opens when the hero stands within x
        // from anchorX - 50 to anchorX + 100 and y within 10 pixels of anchorY. Each branch checks
        // its quest or bossTalked flag, so a finished talk does not reopen.
        if ((GameScreen.stageId == 6 || GameScreen.stageId == 2 || GameScreen.stageId == 9 || GameScreen.stageId == 11 || GameScreen.stageId == 15 || GameScreen.stageId == 19 || GameScreen.stageId == 0
                || GameScreen.stageId == 8 || GameScreen.stageId == 3) && playerX > NpcGlowLayer.anchorX - 50 && playerX < NpcGlowLayer.anchorX + 100 && playerY < NpcGlowLayer.anchorY + 10 && playerY > NpcGlowLayer.anchorY - 10) {
            if (GameScreen.stageId == 2 && MapScene.questStarted[1] && !MapScene.questCompleted[1]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 9 && MapScene.questStarted[4] && !MapScene.questCompleted[4]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 11 && !bossTalked[0]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 15 && !bossTalked[1]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 19 && !bossTalked[2]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 6 && !bossTalked[3]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 0 && NpcGlowLayer.dialogChoiceA == 0 && !bossTalked[4]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 0 && NpcGlowLayer.dialogChoiceA == 1 && !bossTalked[5]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 8 && NpcGlowLayer.dialogChoiceB == 0 && !bossTalked[6]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 8 && NpcGlowLayer.dialogChoiceB == 1 && !bossTalked[7]) {
                if (!inMenu) {
                    inMenu = true;
                    menuMode = 13;
                }
            } else if (GameScreen.stageId == 3 && !bossTalked[8] && !inMenu) {
                inMenu = true;
                menuMode = 13;
            }
        }
        // The hero's screen x is clamped to the range from 0 to width - 1. Both ends still satisfy
        // checkExits' tests of playerX <= 1 and screen x + 2 >= width.
        if (playerX <= 0) {
            playerX = 0;
        }
        if (playerX + GameScreen.offsetX + 1 >= GraphicsHelper.screenWidth) {
            playerX = GraphicsHelper.screenWidth - 1 - GameScreen.offsetX;
        }
        // Errors from an effect's own update are swallowed, so one failing effect does not stop
        // the tick.
        try {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != null) {
                    effects[i].update();
                }
            }
        } catch (Exception ex) {}
        // On combat stages each effect is tested against every enemy. On the six boss stages it is
        // also tested against the boss. Any error is printed and the tick continues.
        try {
            if (GameScreen.stageId != 1 && GameScreen.stageId != 5 && GameScreen.stageId != 16) {
                for (int i = 0; i < effects.length; i++) {
                    if (effects[i] != null) {
                        for (int k = 0; k < game.enemies.length; k++) {
                            effects[i].applyHit(game.enemies[k].posX, game.enemies[k].posY, game.enemies[k]);
                        }
                    }
                }
            }
            if (GameScreen.stageId == 11 || GameScreen.stageId == 3 || GameScreen.stageId == 6 || GameScreen.stageId == 15 || GameScreen.stageId == 19 || GameScreen.stageId == 8) {
                for (int i = 0; i < effects.length; i++) {
                    if (effects[i] != null) {
                        effects[i].applyHitAll(game.boss.posX, game.boss.posY, game.boss);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("\u4e3b\u89d2\u7684\u5fc5\u6740\u548c\u654c\u4ebaboss\u78b0\u649e\u9519\u8bef")
                    .append(ex).toString());
        }
        // falling off the ground tiles starts a fall; leaving the map kills the hero
        try {
            // The tile under the hero is found by integer division of the position by the tile
            // sizes.
            tileCol = playerX / MapScene.tileSize;
            tileRow = playerY / MapScene.tileSizeY;
            // Columns must lie inside the map. Rows may go up to 10 above it, so a high jump near
            // the top does not count as leaving the map. Anything else starts death with
            // outOfBounds set.
            if (tileCol < game.scene.tileMap[0].length && tileCol >= 0 && tileRow < game.scene.tileMap.length && tileRow >= -10) {
                try {
                    // Stages are grouped, and each group treats its own tile values, plus 0, as no
                    // ground: 2, 3, 4, 6, 7 and 8; then 9, 10 and 11; then 12 to 15; then 17, 18,
                    // 19 and 0. On any other stage the hero never falls. Standing on such a tile
                    // while grounded starts the fall (state 4).
                    if (GameScreen.stageId != 2 && GameScreen.stageId != 3 && GameScreen.stageId != 4 && GameScreen.stageId != 6 && GameScreen.stageId != 7 && GameScreen.stageId != 8) {
                        if (GameScreen.stageId != 9 && GameScreen.stageId != 10 && GameScreen.stageId != 11) {
                            if (GameScreen.stageId != 12 && GameScreen.stageId != 13 && GameScreen.stageId != 14 && GameScreen.stageId != 15) {
                                if ((GameScreen.stageId == 17 || GameScreen.stageId == 18 || GameScreen.stageId == 19 || GameScreen.stageId == 0)
                                        && (game.scene.tileMap[tileRow][tileCol] > 7 && game.scene.tileMap[tileRow][tileCol] < 18 || game.scene.tileMap[tileRow][tileCol] == 0)
                                        && !airborne) {
                                    state = 4;
                                    airborne = true;
                                    sheetIndex = 5;
                                }
                            } else if ((game.scene.tileMap[tileRow][tileCol] > 13 && game.scene.tileMap[tileRow][tileCol] < 41 || game.scene.tileMap[tileRow][tileCol] == 0)
                                    && !airborne) {
                                state = 4;
                                airborne = true;
                                sheetIndex = 5;
                            }
                        } else if ((game.scene.tileMap[tileRow][tileCol] > 12 && game.scene.tileMap[tileRow][tileCol] < 31 || game.scene.tileMap[tileRow][tileCol] == 0) && !airborne) {
                            state = 4;
                            airborne = true;
                            sheetIndex = 5;
                        }
                    } else if ((game.scene.tileMap[tileRow][tileCol] > 4 && game.scene.tileMap[tileRow][tileCol] < 10
                            || game.scene.tileMap[tileRow][tileCol] > 10 && game.scene.tileMap[tileRow][tileCol] < 15
                            || game.scene.tileMap[tileRow][tileCol] > 18 && game.scene.tileMap[tileRow][tileCol] < 21
                            || game.scene.tileMap[tileRow][tileCol] > 21 && game.scene.tileMap[tileRow][tileCol] < 25
                            || game.scene.tileMap[tileRow][tileCol] >= 31 && game.scene.tileMap[tileRow][tileCol] <= 32 || game.scene.tileMap[tileRow][tileCol] == 0) && !airborne) {
                        state = 4;
                        airborne = true;
                        sheetIndex = 5;
                    }
                } catch (Exception ex) {
                    System.out.println("xialuo");
                }
            } else if (state != 8) {
                outOfBounds = true;
                state = 8;
                deathFrame = 0;
                frame = 1;
            }
        } catch (Exception ex) {
            System.out.println("siwangzhilicuolw");
        }
        // One step of the action state per tick. Most branches pick the sheet and frame and move
        // the hero; some change state for the next tick.
        switch (state) {
            // Idle clears SkillEffect's unlocked flags and offsets and the shared actionTimer, so
            // a finished cast leaves nothing behind, then shows frame 4 on sheet 0.
            case 0:
                for (int i = 0; i < 5; i++) {
                    SkillEffect.unlocked[i] = false;
                }
                SkillEffect.offsetX = 0;
                SkillEffect.offsetY = 0;
                actionTimer = 0;
                sheetIndex = 0;
                frame = 4;
                pressed = false;
                break;
            // Walking moves 12 pixels per tick unless a menu is open, while the frames cycle
            // through walkSequence.
            case 1:
                sheetIndex = 0;
                if (walkIndex >= 0 && walkIndex < walkSequence.length - 1) {
                    walkIndex++;
                } else {
                    walkIndex = 0;
                }
                frame = walkSequence[walkIndex];
                if (!inMenu) {
                    if (direction == 0) {
                        playerX -= 12;
                        break;
                    }
                    playerX += 12;
                }
                break;
            // The jump start lasts one tick. It shows the opening jump frame and hands over to
            // rising with jumpStep at 0.
            case 2:
                airborne = true;
                jumpFrame = 0;
                frame = jumpFrames[jumpFrame];
                state = 3;
                jumpStep = 0;
                break;
            // Rising lasts five ticks, moving up 35, 20, 8, 8 and 5 pixels, 76 in all. On the
            // fifth tick the hero starts falling with jumpStep at 5.
            case 3:
                airborne = true;
                jumpFrame = 1;
                jumpStep++;
                switch (jumpStep) {
                    case 1:
                        playerY -= 35;
                        break;
                    case 2:
                        playerY -= 20;
                        break;
                    case 3:
                        playerY -= 8;
                        break;
                    case 4:
                        playerY -= 8;
                        break;
                    case 5:
                        playerY -= 5;
                        jumpFrame = 2;
                        state = 4;
                        break;
                    default:
                        break;
                }
                frame = jumpFrames[jumpFrame];
                break;
            // Each falling tick first checks whether the tile under the hero counts as ground for
            // the stage group. If it does, the hero lands (state 5) with jumpStep at 0 and running
            // off. Tile errors are printed and the fall goes on.
            case 4:
                try {
                    if (GameScreen.stageId != 2 && GameScreen.stageId != 3 && GameScreen.stageId != 4 && GameScreen.stageId != 6 && GameScreen.stageId != 7 && GameScreen.stageId != 8) {
                        if (GameScreen.stageId != 9 && GameScreen.stageId != 10 && GameScreen.stageId != 11) {
                            if (GameScreen.stageId != 12 && GameScreen.stageId != 13 && GameScreen.stageId != 14 && GameScreen.stageId != 15) {
                                if ((GameScreen.stageId == 17 || GameScreen.stageId == 18 || GameScreen.stageId == 19 || GameScreen.stageId == 0) && game.scene.tileMap[tileRow][tileCol] <= 7
                                        && game.scene.tileMap[tileRow][tileCol] >= 1) {
                                    state = 5;
                                    jumpStep = 0;
                                    running = false;
                                    break;
                                }
                            } else if (game.scene.tileMap[tileRow][tileCol] <= 13 && game.scene.tileMap[tileRow][tileCol] >= 1 || game.scene.tileMap[tileRow][tileCol] == 31) {
                                state = 5;
                                jumpStep = 0;
                                running = false;
                                break;
                            }
                        } else if (game.scene.tileMap[tileRow][tileCol] <= 12 && game.scene.tileMap[tileRow][tileCol] >= 1 || game.scene.tileMap[tileRow][tileCol] == 31) {
                            state = 5;
                            jumpStep = 0;
                            running = false;
                            break;
                        }
                    } else if (game.scene.tileMap[tileRow][tileCol] <= 4 && game.scene.tileMap[tileRow][tileCol] >= 1
                            || game.scene.tileMap[tileRow][tileCol] >= 15 && game.scene.tileMap[tileRow][tileCol] <= 18
                            || game.scene.tileMap[tileRow][tileCol] >= 21 && game.scene.tileMap[tileRow][tileCol] <= 24
                            || game.scene.tileMap[tileRow][tileCol] >= 27 && game.scene.tileMap[tileRow][tileCol] <= 30
                            || game.scene.tileMap[tileRow][tileCol] >= 25 && game.scene.tileMap[tileRow][tileCol] <= 26
                            || game.scene.tileMap[tileRow][tileCol] >= 33 && game.scene.tileMap[tileRow][tileCol] <= 36 || game.scene.tileMap[tileRow][tileCol] == 10) {
                        state = 5;
                        jumpStep = 0;
                        running = false;
                        break;
                    }
                } catch (Exception ex) {
                    System.out.println("jieshu");
                }
                pressed = false;
                airborne = true;
                // The fall speeds up as jumpStep counts down from 5: 5, 8 and 10 pixels (with a
                // 5-pixel drift forward), then 15 per tick. A fall that started from walking off
                // an edge begins below 0 and drops 15 pixels at once.
                jumpStep--;
                switch (jumpStep) {
                    case 0:
                        jumpFrame = 3;
                        playerY += 15;
                        break;
                    case 1:
                        jumpFrame = 3;
                        playerY += 15;
                        break;
                    case 2:
                        jumpFrame = 3;
                        playerY += 10;
                        if (direction == 0) {
                            playerX -= 5;
                            break;
                        }
                        playerX += 5;
                        break;
                    case 3:
                        jumpFrame = 3;
                        playerY += 8;
                        break;
                    case 4:
                        jumpFrame = 2;
                        playerY += 5;
                        break;
                    default:
                        jumpFrame = 3;
                        playerY += 15;
                        break;
                }
                frame = jumpFrames[jumpFrame];
                break;
            // Landing snaps the feet to tileRow * 24 + 5, for example 269 for row 11. It then
            // counts jumpStep from 0 down to -2, which takes two ticks before idle, stepping the
            // frame up to the closing frame 29.
            case 5:
                try {
                    jumpFrame++;
                    if (jumpFrame >= 5) {
                        jumpFrame = 5;
                    }
                    if (playerY != tileRow * 24 + 5) {
                        playerY = tileRow * 24 + 5;
                    }
                    jumpStep--;
                    frame = jumpFrames[jumpFrame];
                    if (jumpStep < -1) {
                        state = 0;
                        jumpStep = 0;
                        airborne = false;
                        running = false;
                    }
                    break;
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("\u7ed3\u675f\u8df3\u8dc3\u9519\u8bef").append(ex).toString());
                    break;
                }
            // The slash plays seven frames on sheet 1. drawOffset pushes each wide frame forward:
            // 10, 25, 32, 31, 25 and 25 pixels for indices 1 to 6. Index 0 is only shown after the
            // animation has returned to idle.
            case 6:
                sheetIndex = 1;
                if (slashIndex >= 0 && slashIndex < slashFrames.length - 1) {
                    slashIndex++;
                    if (slashIndex != 0) {
                        if (slashIndex == 1) {
                            drawOffset += 10;
                        } else if (slashIndex == 2) {
                            drawOffset += 25;
                        } else if (slashIndex == 3) {
                            drawOffset += 32;
                        } else if (slashIndex == 4) {
                            drawOffset += 31;
                        } else if (slashIndex == 5) {
                            drawOffset += 25;
                        } else if (slashIndex == 6) {
                            drawOffset += 25;
                        } else if (slashIndex == 7) {
                            drawOffset += 25;
                        } else if (slashIndex == 8) {
                            drawOffset += 25;
                        } else {
                            drawOffset = 0;
                        }
                    }
                    frame = slashFrames[slashIndex];
                    break;
                }
                state = 0;
                slashIndex = 0;
                break;
            // The combo chosen in onKey plays once. When its index runs past the end, the state
            // drops to idle and the first frame is shown for that last tick.
            case 7:
                switch (nextAttack) {
                    case 0:
                        sheetIndex = 2;
                        if (comboOneIndex >= 0 && comboOneIndex < comboOneFrames.length - 1) {
                            comboOneIndex++;
                        } else {
                            state = 0;
                            comboOneIndex = 0;
                        }
                        if (comboOneIndex != 0) {
                            if (comboOneIndex == 1) {
                                drawOffset += 5;
                            } else if (comboOneIndex == 2) {
                                drawOffset += 15;
                            } else if (comboOneIndex == 3) {
                                drawOffset += 35;
                            } else if (comboOneIndex == 4) {
                                drawOffset += 37;
                            } else if (comboOneIndex == 5) {
                                drawOffset += 39;
                            } else if (comboOneIndex == 6) {
                                drawOffset += 21;
                            } else if (comboOneIndex == 7) {
                                drawOffset += 30;
                            } else if (comboOneIndex == 8) {
                                drawOffset += 25;
                            } else {
                                drawOffset = 0;
                            }
                        }
                        frame = comboOneFrames[comboOneIndex];
                        break;
                    case 1:
                        sheetIndex = 3;
                        if (comboTwoIndex >= 0 && comboTwoIndex < comboTwoFrames.length - 1) {
                            comboTwoIndex++;
                        } else {
                            state = 0;
                            comboTwoIndex = 0;
                        }
                        frame = comboTwoFrames[comboTwoIndex];
                        break;
                    case 2:
                        sheetIndex = 4;
                        if (comboThreeIndex >= 0 && comboThreeIndex < comboThreeFrames.length - 1) {
                            comboThreeIndex++;
                        } else {
                            state = 0;
                            comboThreeIndex = 0;
                        }
                        if (comboThreeIndex != 0) {
                            if (comboThreeIndex == 1) {
                                drawOffset += 10;
                            } else if (comboThreeIndex == 2) {
                                drawOffset += 10;
                            } else if (comboThreeIndex == 3) {
                                // Index 3 of combo three moves the sprite back by one pixel. Since
                                // drawOffset is 0 at the start of each tick, this gives -1.
                                drawOffset--;
                            } else if (comboThreeIndex == 4) {
                                drawOffset += 5;
                            } else if (comboThreeIndex == 5) {
                                drawOffset += 19;
                            } else if (comboThreeIndex == 6) {
                                drawOffset += 24;
                            } else if (comboThreeIndex == 7) {
                                drawOffset += 25;
                            } else if (comboThreeIndex == 8) {
                                drawOffset += 19;
                            } else {
                                drawOffset = 0;
                            }
                        }
                        frame = comboThreeFrames[comboThreeIndex];
                        break;
                    default:
                        break;
                }
                break;
            // Dying shows frames 38 and 39 on sheet 6. On the third tick the index runs past the
            // end, the buffs are cleared, screenState becomes 12 and the first death frame is
            // shown.
            case 8:
                sheetIndex = 6;
                deathFrame++;
                if (deathFrame >= deathFrames.length) {
                    powerBuff = false;
                    guardBuff = false;
                    freeCastBuff = false;
                    buffTime = 0;
                    game.screenState = 12;
                    deathFrame = 0;
                }
                frame = deathFrames[deathFrame];
                break;
            case 9:
                // The sheet is chosen from the index before it is raised, which matches the frame
                // shown after the raise. For example, index 4 picks sheet 1 and then shows
                // chainFrames[5], frame 10, the last slash frame.
                if (chainIndex <= 4) {
                    sheetIndex = 1;
                } else if (chainIndex <= 10) {
                    sheetIndex = 2;
                } else if (chainIndex <= 17) {
                    sheetIndex = 4;
                } else if (chainIndex <= 23) {
                    sheetIndex = 3;
                }
                // The chain wraps back to index 0 instead of ending, so it repeats until releasing
                // fire returns state 9 to idle.
                if (chainIndex >= 0 && chainIndex < chainFrames.length - 1) {
                    chainIndex++;
                } else {
                    chainIndex = 0;
                }
                if (chainIndex != 0) {
                    if (chainIndex == 1) {
                        drawOffset += 10;
                    } else if (chainIndex == 2) {
                        drawOffset += 25;
                    } else if (chainIndex == 3) {
                        drawOffset += 32;
                    } else if (chainIndex == 4) {
                        drawOffset += 31;
                    } else if (chainIndex == 5) {
                        drawOffset += 25;
                    } else if (chainIndex == 6) {
                        drawOffset += 5;
                    } else if (chainIndex == 7) {
                        drawOffset += 15;
                    } else if (chainIndex == 8) {
                        drawOffset += 35;
                    } else if (chainIndex == 9) {
                        drawOffset += 37;
                    } else if (chainIndex == 10) {
                        drawOffset += 39;
                    } else if (chainIndex == 11) {
                        drawOffset += 21;
                    } else if (chainIndex == 12) {
                        drawOffset += 5;
                    } else if (chainIndex == 13) {
                        drawOffset += 5;
                    } else if (chainIndex == 14) {
                        drawOffset += 5;
                    } else if (chainIndex == 15) {
                        drawOffset += 5;
                    } else if (chainIndex == 16) {
                        drawOffset += 5;
                    } else if (chainIndex == 17) {
                        drawOffset += 24;
                    } else if (chainIndex == 18) {
                        drawOffset += 25;
                    } else if (chainIndex == 19) {
                        drawOffset += 19;
                    } else if (chainIndex == 20) {
                        drawOffset += 25;
                    } else if (chainIndex == 21) {
                        drawOffset += 10;
                        System.out.println("a1111111111");
                    } else if (chainIndex == 22) {
                        drawOffset += 10;
                        System.out.println("22");
                    } else if (chainIndex == 23) {
                        drawOffset += 10;
                        System.out.println("3333");
                    } else if (chainIndex == 24) {
                        drawOffset += 10;
                        System.out.println("3333");
                    } else {
                        drawOffset = 0;
                    }
                }
                frame = chainFrames[chainIndex];
                break;
            // The cast states fill the single effect slot: a new SkillEffect if the slot is null,
            // or the existing one reset and reactivated if it is inactive. An active effect is
            // left alone. The state returns to idle once actionTimer reaches 30.
            case 13:
                {
                    int i = 0;
                    while (i < effects.length) {
                        if (effects[i] == null) {
                            if (direction == 0) {
                                effects[i] = new SkillEffect(this, 100, 100, 0, direction);
                            } else {
                                effects[i] = new SkillEffect(this, 100, 100, 0, direction);
                            }
                            break;
                        }
                        if (effects[i].active) {
                            i++;
                            continue;
                        }
                        effects[i].x = 100;
                        effects[i].y = 100;
                        effects[i].direction = direction;
                        effects[i].kind = 0;
                        effects[i].active = true;
                        break;
                    }
                    if (actionTimer >= 30) {
                        actionTimer = 0;
                        state = 0;
                    }
                    break;
                }
            case 14:
                {
                    int i = 0;
                    while (i < effects.length) {
                        if (effects[i] == null) {
                            if (direction == 0) {
                                effects[i] = new SkillEffect(this, 100, 100, 1, direction);
                            } else {
                                effects[i] = new SkillEffect(this, 100, 100, 1, direction);
                            }
                            break;
                        }
                        if (effects[i].active) {
                            i++;
                            continue;
                        }
                        effects[i].x = 100;
                        effects[i].y = 100;
                        effects[i].direction = direction;
                        effects[i].kind = 1;
                        effects[i].active = true;
                        break;
                    }
                    if (actionTimer >= 30) {
                        actionTimer = 0;
                        state = 0;
                    }
                    break;
                }
            // Flame starts off screen on the side behind the hero: at width + 100 when facing 0,
            // and at -85 when facing 1, so it sweeps across the screen in the facing direction.
            case 15:
                for (int i = 0; i < effects.length; i++) {
                    if (effects[i] == null) {
                        if (direction == 0) {
                            effects[i] = new SkillEffect(this, GraphicsHelper.screenWidth + 100, 0, 2, direction);
                            break;
                        }
                        effects[i] = new SkillEffect(this, -85, 0, 2, direction);
                        break;
                    }
                    if (!effects[i].active) {
                        if (direction == 0) {
                            effects[i].x = GraphicsHelper.screenWidth + 100;
                        } else {
                            effects[i].x = -85;
                        }
                        effects[i].y = 0;
                        effects[i].direction = direction;
                        effects[i].kind = 2;
                        effects[i].active = true;
                        break;
                    }
                }
                break;
            case 16:
                {
                    int i = 0;
                    while (i < effects.length) {
                        if (effects[i] == null) {
                            if (direction == 0) {
                                effects[i] = new SkillEffect(this, 100, 100, 3, direction);
                            } else {
                                effects[i] = new SkillEffect(this, 100, 100, 3, direction);
                            }
                            break;
                        }
                        if (effects[i].active) {
                            i++;
                            continue;
                        }
                        effects[i].x = 100;
                        effects[i].y = 100;
                        effects[i].direction = direction;
                        effects[i].kind = 3;
                        effects[i].active = true;
                        break;
                    }
                    if (actionTimer >= 30) {
                        actionTimer = 0;
                        state = 0;
                    }
                    break;
                }
            case 17:
                {
                    int i = 0;
                    while (i < effects.length) {
                        if (effects[i] == null) {
                            if (direction == 0) {
                                effects[i] = new SkillEffect(this, 100, 0, 4, direction);
                            } else {
                                effects[i] = new SkillEffect(this, 100, 0, 4, direction);
                            }
                            break;
                        }
                        if (effects[i].active) {
                            i++;
                            continue;
                        }
                        effects[i].x = 100;
                        effects[i].y = 0;
                        effects[i].direction = direction;
                        effects[i].kind = 4;
                        effects[i].active = true;
                        break;
                    }
                    if (actionTimer >= 30) {
                        actionTimer = 0;
                        state = 0;
                    }
                    break;
                }
            default:
                break;
        }
        // Running adds 12 pixels per tick in the facing direction on top of any state movement, as
        // long as no menu is open.
        if (running && !inMenu) {
            switch (direction) {
                case 0:
                    playerX -= 12;
                    break;
                case 1:
                    playerX += 12;
                    return;
                default:
                    break;
            }
        }
    }
}
