/*
 * Runs the game's central loop and drawing behind three synchronized entry points: update, paint
 * and handleKey. update works as a state machine on screenState. State 2 loads the stage stageId,
 * state PLAYING ticks the hero, the fight, travel, talks and save/load in a fixed order, and state
 * 3 ends the MIDlet. paint draws the play layers back to front, or hands the other screens to
 * their own painters. handleKey offers each key to the message box, game-over, ending/talk and
 * help handlers in turn, and only then to Hero. The camera offsets, cursors and quest flags live
 * in static fields shared with Hero, MapScene and NpcGlowLayer. Saving and loading both run the
 * one transferState routine, so the record layout is exactly the order of its io calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The hub of the game: owns the hero, the stage, the enemies and the boss, runs the stage loads
 * and the play ticks, and draws everything the other classes do not draw themselves.
 */
public final class GameScreen {
    /** Camera: screen position = world position + offset. */
    static int offsetX = 0;
    /**
     * Vertical camera offset, kept by followCamera so the hero's screen y stays between h / 3 and
     * h - 60.
     */
    static int offsetY = 0;
    /**
     * Indexes STAGE_LEVELS, SPAWNS and STAGE_NODES, which all have 20 rows, so it must stay within
     * 0-19. It is also the first int written by transferState.
     */
    static int stageId = 0;
    /**
     * Shared row cursor of the menus and the bag. equipItem also uses it as the bag cell that
     * receives the item taken off, and menu 3 uses it to index hero.slots.
     */
    static int currentSlot = 0;
    static int selectedRow = 0;
    /**
     * Highlighted world-map node (0-18, an index into PLACES). In menu 10, a value of 12 selects
     * the second row.
     */
    static int mapCursor = 0;
    /**
     * Node the hero's marker walks toward on the travel map, and the name shown in that map's
     * title once selection closes.
     */
    static int mapTarget = 0;
    /**
     * Ticks up in updateTravel while menu 9 runs with selection closed. paintTravel moves the
     * marker over its first 15 ticks and draws the stripe fade once it passes 10.
     */
    static int fadeTimer = 0;
    static int fadeStep = 0;
    /**
     * While set, updatePlay does nothing and paintMessage shows MESSAGES[messageId]. The next key
     * only clears it (keyMessage).
     */
    static boolean paused = false;
    static int messageId = 0;
    /**
     * Set back to false on every frame just before scene.drawExits, so the place-name box shows
     * only on frames where it is set again during that call.
     */
    static boolean atExit = false;
    /**
     * Index into EXIT_PLACES for the place-name box drawn while atExit is set.
     */
    static int destinationIndex = 0;
    /**
     * Shown on the status page and skill page, and saved with the game.
     */
    static int skillPoints = 0;
    /**
     * Yes (0) / no (1) highlight of the menu 32 upgrade prompt.
     */
    static int confirmCursor = 0;
    /**
     * Pixel scroll of the shop's ware text. paintShopList advances it by 3 per frame and wraps it.
     */
    static int textScrollX = 0;
    /**
     * Copied from STAGE_LEVELS on each stage load. addDrop scales dropped gold by it.
     */
    static int stageLevel = 1;
    static boolean hintVisible = true;
    /**
     * Static player that startMusic starts and stopMusic stops. Both of them, and setVolume,
     * return quietly while it is null.
     */
    static Player bgmPlayer = null;

    /** screenState while the stage is played; the others: 2 load, 3 leave, 9 ending, 11 help, 12 game over. */
    static final int PLAYING = 1;

    /**
     * The canvas: its isShown gates the first stage load, and its midlet is destroyed in state 3.
     */
    GameCanvas canvas;
    GraphicsHelper resources;
    MapScene scene;
    NpcGlowLayer bossTalk;
    StatTable itemData;
    Hero hero;
    Random random;
    /**
     * Rebuilt on each stage load with one Enemy per spawn slot. Towns get a zero-length array, so
     * the loops over it simply skip.
     */
    Enemy[] enemies = new Enemy[0];
    /**
     * Null on stages without a boss; spawnBoss sets it anew on each load.
     */
    Monster boss;
    /**
     * Starts at 2, so the first update call loads stage stageId.
     */
    int screenState = 2;
    /** Popup inside a Hero menu: -1 none, 0 slot, 1 details, 2 bag item, 3 buy/sell yes-no, 4 save, 5 load. */
    int mode = -1;
    /**
     * Set while a popup or mode is open. It combines with mode to pick what paintItemPopup,
     * paintShop and gameMenuLabels show.
     */
    boolean busy = false;
    /**
     * Cursor inside popups. In the save and load menus it is the slot number, so the store name is
     * "save" plus 0, 1 or 2.
     */
    int menuIndex = 0;
    /**
     * Label cache filled by gameMenuLabels. A null value (from Hero or clearMenuLabels) forces a
     * rebuild.
     */
    String[] menuLabels = null;
    /**
     * Switches the bag page to its sell view: a sell title, the price bar in paintShop, and no
     * item popup.
     */
    boolean showPrice = false;
    /**
     * Index into HELP_TOPICS and HELP_TEXT for the help viewer (screenState 11).
     */
    int helpTopic = 0;
    int helpPages = 0;
    /**
     * Volume level 0-100. The volume bar fills in proportion, and setVolume passes it on as is.
     */
    int volume = 50;
    /**
     * Set for one request. updateSaveLoad clears it before doing the work, so a save or load runs
     * at most once per request.
     */
    boolean saveLoadRequested = false;
    /**
     * Makes paintSaveLoad show a failure box. updateSaveLoad sets it when a load is refused or any
     * save/load step throws.
     */
    boolean error = false;
    /** HP shield, taken before hp. */
    int extraHp = 0;
    /** MP shield. */
    int extraMp = 0;
    /**
     * Ticks left for the tutorial tip box. updateTalk counts it down and paintTip hides the box at
     * 0.
     */
    int tipTimer = 0;
    /**
     * True while the hero stands on a drop. updateFight recomputes it from scratch every tick.
     */
    boolean dropReady = false;
    int dropItem = -1;
    /**
     * When set, the next updateFight removes the drop at dropIndex, then clears the flag.
     */
    boolean dropTaken = false;
    Image[] enemySheets = new Image[3];
    int[][] sheetFrames0;
    int[][] sheetFrames1;
    int[][] sheetFrames2;
    int[][] bossFrames;
    /**
     * Kind and world position of each spawn slot of the current stage. spawnIndex names the slot
     * being set up when an Enemy is built or reset.
     */
    int[] spawnKinds = new int[0];
    int[][] spawnPositions = new int[0][];
    int spawnIndex = 0;
    Image[] numberImages = new Image[1];
    int[][] collisionBoxes = new int[1][2];
    int enemyCount = 0;

    /**
     * Builds the helpers in order, each getting this screen, then sets up a new game's hero. The
     * max hp and mp formula used here (100 + bonus + growth) is the same one the status page shows
     * and equipItem clamps to.
     */
    public GameScreen(GameCanvas canvas) {
        this.canvas = canvas;
        this.resources = new GraphicsHelper();
        this.scene = new MapScene(this);
        this.bossTalk = new NpcGlowLayer(this);
        this.itemData = new StatTable(this);
        this.hero = new Hero(this);
        this.random = new Random();
        // A new game: the Hero constructor leaves level and hp at 0.
        this.hero.level = 1;
        this.hero.hp = 100 + this.hero.hpBonus + this.hero.hpGrowth;
        this.hero.mp = 100 + this.hero.mpBonus + this.hero.mpGrowth;
    }

    /**
     * Synchronized like paint and handleKey, so a tick never changes state halfway through a frame
     * or a key press.
     */
    public final synchronized void update() {
        switch (this.screenState) {
            case 2:
                // Images load through the MIDlet, which the host only takes up once its
                // constructor has returned: the first load waits until the canvas is shown.
                if (this.canvas.isShown()) {
                    loadStage();
                }
                break;
            case PLAYING:
                updatePlay();
                break;
            case 3:
                // Only reached once per exit request: state 3 is set by the game-over and ending
                // keys.
                this.canvas.midlet.notifyDestroyed();
                this.screenState = 0; // once: the game thread outlives the MIDlet
                break;
            default:
                break;
        }
    }

    /** Stage load of screenState 2, for stage stageId; Hero has set position and camera. */
    private void loadStage() {
        // The order matters. prepareTalk resets the talk choices before dialogue loads, and
        // scene.loadLevel fills tileMap before followCamera and spawnBoss read it. spawnBoss also
        // reads NpcGlowLayer.anchorX/anchorY after bossTalk.loadStage has run.
        byte stage = (byte) stageId;
        prepareTalk();
        this.scene.loadLevel(stage);
        this.bossTalk.loadStage(stage);
        this.bossTalk.loadDialogue(stage);
        this.hero.init(stage);
        followCamera();
        spawnEnemies();
        spawnBoss();
        startMusic();
        this.screenState = PLAYING;
    }

    /** The full-bag box of a waiting gift has been shown. */
    private boolean giftBoxShown = false;

    /**
     * One play tick. The hero moves first, so travel, the fight, talks and the camera all see its
     * new position. A stage change inside hero.update ends the tick early.
     */
    private void updatePlay() {
        if (paused) {
            return;
        }
        this.hero.update();
        // messageId 0 is the full-bag box. On the first tick Hero raises it, paused stays true and
        // giftBoxShown is set. If the box is closed and Hero raises it again on the very next
        // tick, paused becomes !true, so the box does not come back. Any tick without it clears
        // giftBoxShown.
        if (paused && messageId == 0) {
            paused = !giftBoxShown; // a waiting gift's full-bag box, once closed, stays closed
            giftBoxShown = true;
        } else {
            giftBoxShown = false;
        }
        if (this.screenState != PLAYING) {
            return; // the stage has switched
        }
        updateTravel();
        updateFight();
        updateTalk();
        updateSaveLoad();
        // A save/load or travel step may have left play, and then the camera must not follow a
        // hero who is being moved.
        if (this.screenState == PLAYING) {
            followCamera();
        }
    }

    /** Keeps the hero inside the middle of the screen, the camera clamped to the map. */
    private void followCamera() {
        // A zero screen width means the screen size is not known yet, and the clamp below would
        // give wrong bounds.
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        if (w == 0) {
            return;
        }
        // Horizontal dead zone of the middle third. With w 240, a hero at screen x 170 passes 160,
        // so offsetX drops by 10. At screen x 60, offsetX rises by 80 - 60 = 20.
        int sx = Hero.playerX + offsetX;
        if (sx > w * 2 / 3) {
            offsetX -= sx - w * 2 / 3;
        } else if (sx < w / 3) {
            offsetX += w / 3 - sx;
        }
        int sy = Hero.playerY + offsetY;
        if (sy > h - 60) {
            offsetY -= sy - (h - 60);
        } else if (sy < h / 3) {
            offsetY += h / 3 - sy;
        }
        // The entry presets show up to 11 px past the map's bottom row.
        int minX = w - this.scene.tileMap[0].length * MapScene.tileSize;
        int minY = h - this.scene.tileMap.length * MapScene.tileSizeY - 11;
        offsetX = Math.max(minX, Math.min(0, offsetX));
        offsetY = Math.max(minY, Math.min(0, offsetY));
    }

    /**
     * Draws back to front: background, map, sprites, exits, NPCs, gems, enemies, boss, hero, snow,
     * status bars, then the menu layers and the message box last on top. The clip and small system
     * font are reset every frame, so a helper's clip or font change does not leak into the next
     * frame.
     */
    public final synchronized void paint(Graphics g) {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (this.screenState != PLAYING) {
            paintOtherScreens(g);
            return;
        }
        this.scene.drawBackground(g);
        this.scene.drawMap(g);
        this.scene.drawSprites(g);
        atExit = false;
        this.scene.drawExits(g);
        paintPlaceName(g);
        this.scene.drawNpcs(g);
        paintGems(g);
        paintFight(g);
        paintBoss(g);
        this.hero.paint(g);
        // The snow layer only covers stages 12-15, and it goes over the actors but under the
        // status bars.
        if (stageId >= 12 && stageId <= 15) {
            this.scene.drawSnow(g);
        }
        this.hero.paintStatus(g);
        paintBuffs(g);
        this.hero.paintForestGemHint(g);
        this.hero.paintCaveGemHint(g);
        paintTip(g);
        // Each menu painter checks hero.menuMode itself, so at most the matching one draws
        // anything.
        if (this.hero.inMenu) {
            paintTalk(g);
            paintTravel(g);
            paintGameMenu(g);
            paintSystemMenu(g);
            paintShop(g);
            paintSaveLoad(g);
        }
        paintMessage(g);
    }

    /** Screens other than play: loading, help viewer, ending, game over. */
    private void paintOtherScreens(Graphics g) {
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER. Each painter below checks its own
        // screenState, so only one of them draws.
        g.setColor(0xffffff);
        if (this.screenState == 2) {
            g.drawString("\u8f7d\u5165\u4e2d...", GraphicsHelper.screenWidth / 2, GraphicsHelper.screenHeight / 2, 17);
        }
        paintHelp(g);
        paintEnding(g);
        paintGameOver(g);
    }

    /**
     * The handlers are tried in order, and the first one that returns true consumes the key. An
     * open message box therefore swallows keys before the game-over, ending, talk and help
     * screens, and Hero sees only keys none of them took.
     */
    public final synchronized void handleKey(int key) {
        if (keyMessage(key) || keyFight(key) || keyTalk(key) || keyHelp(key)) {
            return;
        }
        if (this.screenState == PLAYING) {
            this.hero.onKey(key);
        }
    }

    /**
     * Key releases go to Hero only during play, so releases on other screens are dropped.
     */
    public final void forwardHeroInput(int key) {
        if (this.screenState == PLAYING) {
            this.hero.onKeyReleased(key);
        }
    }

    /** The canvas was hidden: stop the music. */
    public final void stopMusic() {
        // Any error from the player is ignored, and the music just keeps its state.
        if (bgmPlayer != null) {
            try {
                bgmPlayer.stop();
            } catch (Exception e) {
            }
        }
    }

    /** A framed box for menus and messages. */
    static void drawBox(Graphics g, int x, int y, int w, int h) {
        // The outline is drawn at w - 1 and h - 1, so it lies on the fill's last row and column
        // and never past them.
        g.setColor(0x090940);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A centred box with one line of text and the key prompt under it. */
    static void drawNotice(Graphics g, String text, String prompt) {
        // The box is 60 px high, centred on h / 2, 10 px in from each side. The text and prompt
        // sit 24 px apart near its top.
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        drawBox(g, 10, h / 2 - 30, w - 20, 60);
        g.drawString(text, w / 2, h / 2 - 20, 17);
        g.drawString(prompt, w / 2, h / 2 + 4, 17);
    }

    /** The name of item id (StatTable.names has one entry per group of ten equipment ids). */
    String itemName(int id) {
        // Four id ranges map onto names. Id 37 reads names[6 + 3] = names[9]. Id 243 reads
        // names[3], and id 250 reads names[34]. Ids 252 and up, 253 included, all read names[36].
        // Negative ids (empty slots) give "".
        if (id < 0) {
            return "";
        }
        if (id < 240) {
            return this.itemData.names[6 + id / 10];
        }
        if (id < 246) {
            return this.itemData.names[id - 240];
        }
        if (id < 252) {
            return this.itemData.names[id - 216];
        }
        return this.itemData.names[36];
    }

    // ---- Fight: enemies, melee, drops, death ----

    /** Enemy level multiplier per stage, rising along the way (0 2 4 3 5 9 10 11 12 13 15 14 16 17 18 19 6 7 8). */
    private static final int[] STAGE_LEVELS = {0, 1, 1, 2, 2, 2, 8, 8, 9, 3, 3, 4, 4, 5, 6, 5, 6, 6, 7, 7};

    /** Spawn slots per stage: kind, x, floor row (feet at row * 24 + 5). Towns have none. */
    private static final int[][] SPAWNS = {
        {1, 40, 22},
        {},
        {0, 400, 11, 1, 700, 11, 2, 1000, 11, 0, 1300, 11, 1, 1600, 11, 2, 1900, 11, 3, 2200, 11, 1, 2600, 13},
        {2, 330, 20, 4, 100, 18, 5, 330, 12},
        {3, 300, 11, 4, 480, 11, 5, 650, 11, 4, 850, 11},
        {},
        {16, 350, 11, 15, 600, 11, 14, 850, 11, 16, 1100, 11, 13, 1350, 11, 15, 1600, 11, 16, 1900, 11},
        {14, 250, 25, 15, 380, 25, 16, 480, 19, 16, 580, 13},
        {16, 400, 11, 15, 650, 11},
        {6, 300, 11, 7, 580, 11, 3, 860, 11, 6, 1140, 11, 7, 1650, 11},
        {5, 300, 38, 6, 350, 32, 7, 120, 26, 8, 350, 18, 6, 120, 9},
        {6, 300, 11, 7, 550, 11, 8, 800, 11},
        {9, 350, 11, 10, 700, 11, 11, 1050, 11, 9, 1400, 11, 10, 1750, 11, 11, 2100, 11, 8, 2450, 11, 9, 2800, 11},
        {10, 300, 40, 11, 550, 40, 12, 500, 30, 13, 280, 34, 10, 280, 20, 11, 280, 12},
        {12, 300, 11, 13, 550, 11, 14, 800, 11},
        {12, 250, 24, 13, 450, 24},
        {},
        {13, 300, 11, 14, 550, 11, 15, 800, 11, 14, 1050, 11},
        {14, 250, 53, 15, 250, 43, 16, 90, 33, 15, 250, 23, 16, 90, 13},
        {15, 300, 26, 16, 550, 26, 14, 800, 26, 16, 780, 20, 15, 780, 16}
    };

    /** Drops lying on the stage: {x, feet y, item id, gold}; null is a free cell. */
    private int[][] drops = new int[12][];
    /**
     * Cell of the drop under the hero, or -1. It is set by the updateFight scan and read back
     * there when dropTaken is raised.
     */
    private int dropIndex = -1;
    /**
     * Ticks counted toward the next whole second of Hero.buffTime.
     */
    private int buffTicks = 0;
    private Image dropImage;
    /**
     * Frames painted on the game-over screen. keyFight ignores keys until more than 10 have
     * passed.
     */
    private int overFrames = 0;

    /** Twelve {srcX, srcY, w, h} frames on a 400x60 sheet: walk 0-3, attack 4-7, hurt 8, death 9-11. */
    private static int[][] frameTable(int walkW, int attackW, int top) {
        // Frame widths are laid left to right. For (32, 40, 8): frame 0 is {0, 8, 32, 52}, frame 4
        // is {128, 8, 40, 52}, hurt frame 8 is {288, 12, 32, 48}, and death frames 9-11 start at x
        // 320, 344 and 368 with y 30, 35 and 40. Each height is 60 - y, so every frame reaches the
        // sheet's bottom. The three calls in spawnEnemies use 392, 398 and 356 px of the 400.
        int[][] frames = new int[12][];
        int x = 0;
        for (int i = 0; i < 12; i++) {
            int w = i < 4 || i == 8 ? walkW : i < 8 ? attackW : 24;
            int y = i < 8 ? top : i == 8 ? top + 4 : 30 + (i - 9) * 5;
            frames[i] = new int[] {x, y, w, 60 - y};
            x += w;
        }
        return frames;
    }

    private void spawnEnemies() {
        // The sheets, frame tables, digit strip and drop icon load only once. sheetFrames0 is null
        // only before the first stage load.
        if (this.sheetFrames0 == null) {
            this.sheetFrames0 = frameTable(32, 40, 8);
            this.sheetFrames1 = frameTable(30, 44, 4);
            this.sheetFrames2 = frameTable(28, 36, 12);
            for (int i = 0; i < 3; i++) {
                this.enemySheets[i] = this.resources.loadImage("Enemy/enemy" + i);
            }
            this.numberImages[0] = this.resources.loadImage("Mixed/Da3");
            this.dropImage = this.resources.loadImage("Mixed/drop");
        }
        stageLevel = STAGE_LEVELS[stageId];
        int[] slots = SPAWNS[stageId];
        // Towns have an empty row, so count is 0 and the stage gets no enemies.
        int count = slots.length / 3;
        this.spawnKinds = new int[count];
        this.spawnPositions = new int[count][];
        this.enemies = new Enemy[count];
        for (int i = 0; i < count; i++) {
            this.spawnKinds[i] = slots[i * 3];
            // Stored as feet positions: row * 24 + 5.
            this.spawnPositions[i] = new int[] {slots[i * 3 + 1], slots[i * 3 + 2] * 24 + 5};
            // spawnIndex is set before each Enemy is built and reset, so it names that enemy's
            // slot while the enemy sets itself up.
            this.spawnIndex = i;
            this.enemies[i] = new Enemy(this);
            this.enemies[i].reset();
        }
        // Drops do not carry over between stages.
        this.drops = new int[12][];
        this.dropReady = false;
        this.dropTaken = false;
        this.dropIndex = -1;
    }

    private void updateFight() {
        // Buffs count down before the menu check, so they keep running out while a menu is open.
        // Ten ticks take one second off Hero.buffTime.
        if (Hero.buffTime > 0 && ++this.buffTicks >= 10) {
            // Buff times are whole seconds, about ten ticks each.
            this.buffTicks = 0;
            Hero.buffTime--;
        }
        if (this.screenState != PLAYING || this.hero.inMenu) {
            return;
        }
        // The tutorial needs its enemy until the kill step is done.
        if (stageId == 0 && this.enemies.length > 0 && this.enemies[0].dead && this.hero.tutorialStep == 2 && !this.hero.pendingTransition) {
            this.spawnIndex = 0;
            this.enemies[0].reset();
        }
        // For each enemy, update, act and fight run in that order, and the hero's melee hit lands
        // only after all of them have moved.
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i].update();
            this.enemies[i].act();
            this.enemies[i].fight();
        }
        meleeHit();
        // A pickup flagged on the last tick removes its drop here, one tick later, then the scan
        // below starts over.
        if (this.dropTaken && this.dropIndex >= 0) {
            this.drops[this.dropIndex] = null;
        }
        this.dropTaken = false;
        this.dropReady = false;
        this.dropIndex = -1;
        for (int i = 0; i < this.drops.length; i++) {
            int[] drop = this.drops[i];
            // The first drop close to the hero wins. A drop at x 400 counts for a hero at x
            // 388-435, since |playerX - 412| < 24, as long as the feet are within 12 px
            // vertically.
            if (drop != null && Math.abs(Hero.playerX - drop[0] - 12) < 24 && Math.abs(Hero.playerY - drop[1]) < 12) {
                this.dropReady = true;
                this.dropIndex = i;
                this.dropItem = drop[2];
                this.hero.pickupGold = drop[3];
                break;
            }
        }
    }

    /** The strike frames of the slash (7), the combos (13, 19, 24) and the chain that runs through them all. */
    private void meleeHit() {
        // Hits land only on the listed strike frames of states 6, 7 and 9. Each such frame hits
        // every enemy in reach once, not just the nearest.
        int frame = this.hero.frame;
        int state = this.hero.state;
        if (state != 6 && state != 7 && state != 9 || frame != 7 && frame != 13 && frame != 19 && frame != 24) {
            return;
        }
        // Math.abs(nextInt() % 2) is 0 or 1. With attackBase 10 at level 3, damage is 10 + 15 +
        // 0..1 + 1 = 26 or 27, and 52 or 54 under the power buff.
        int damage = this.hero.attackBase + this.hero.level * 5 + Math.abs(this.random.nextInt() % 2) + 1;
        if (Hero.powerBuff) {
            damage *= 2;
        }
        for (int i = 0; i < this.enemies.length; i++) {
            Enemy enemy = this.enemies[i];
            // Dead or already-zeroed enemies are skipped, so the killing blow is not counted
            // twice.
            if (!enemy.dead && enemy.health > 0 && inReach(enemy.posX, enemy.posY)) {
                enemy.health -= damage;
                enemy.hitDamage = damage;
                enemy.state = 3;
                enemy.hitPending = true;
            }
        }
        // The boss takes the same damage and is put in its hurt state, like the enemies.
        if (this.boss != null && !this.boss.dead && this.boss.health > 0 && inReach(this.boss.posX, this.boss.posY)) {
            this.boss.health -= damage;
            this.boss.hitDamage = damage;
            this.boss.state = 3;
            this.boss.pendingRecovery = true;
        }
    }

    /** In front of the hero, within the swing, on his floor. */
    private static boolean inReach(int x, int y) {
        // When Hero.direction is 1, dx counts forward along +x; any other value mirrors it. The
        // reach runs from 20 px behind the hero to 90 px ahead, within 24 px of his feet.
        int dx = Hero.direction == 1 ? x - Hero.playerX : Hero.playerX - x;
        return dx > -20 && dx < 90 && Math.abs(y - Hero.playerY) < 24;
    }

    private void paintFight(Graphics g) {
        for (int i = 0; i < this.drops.length; i++) {
            if (this.drops[i] != null) {
                // Drops are anchored bottom-left at their feet y, in screen space through the
                // camera offsets.
                g.drawImage(this.dropImage, this.drops[i][0] + offsetX, this.drops[i][1] + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i].draw(g);
        }
    }

    /** The icons of the running power and guard buffs, over the status bars. */
    private void paintBuffs(Graphics g) {
        // The buff icons load the first time they are needed and are kept in Hero's static fields.
        // They sit at fixed spots, 128 and 146 px across, 4 px down.
        if (Hero.powerBuff) {
            if (Hero.powerBuffImage == null) {
                Hero.powerBuffImage = this.resources.loadImage("Mixed/buff0");
            }
            g.drawImage(Hero.powerBuffImage, 128, 4, Graphics.TOP | Graphics.LEFT);
        }
        if (Hero.guardBuff) {
            if (Hero.guardBuffImage == null) {
                Hero.guardBuffImage = this.resources.loadImage("Mixed/buff1");
            }
            g.drawImage(Hero.guardBuffImage, 146, 4, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Any key on the game-over screen leaves the game. */
    private boolean keyFight(int key) {
        // Returns true on the game-over screen even while keys are still ignored, so no key
        // reaches Hero there.
        if (this.screenState != 12) {
            return false;
        }
        if (this.overFrames > 10) {
            this.screenState = 3;
        }
        return true;
    }

    /** Kind 0 is the tutorial's spear; kind 1 is gold, a skill point or a potion. */
    public final void addDrop(int x, int y, int kind) {
        // Kind 0 leaves item 0 with no gold, and so does any kind other than 1.
        int item = 0;
        int gold = 0;
        if (kind == 1) {
            // roll is 0-9. Rolls 0-5 give item 246 plus gold, roll 6 gives item 253, and rolls 7-9
            // give one of items 240-245.
            int roll = Math.abs(this.random.nextInt() % 10);
            if (roll < 6) {
                item = 246;
                gold = stageLevel * 20 + 10 + Math.abs(this.random.nextInt() % 10);
            } else if (roll == 6) {
                item = 253;
            } else {
                item = 240 + Math.abs(this.random.nextInt() % 6);
            }
        }
        for (int i = 0; i < this.drops.length; i++) {
            if (this.drops[i] == null) {
                this.drops[i] = new int[] {x, y, item, gold};
                return;
            }
        }
    }

    /** A hit spark at world (worldX, worldY) that grows with each call and lifts the damage number. */
    public final void drawAnimatedFrames(Graphics g, int worldX, int worldY, Enemy enemy, Monster monster, boolean mirrored) {
        // The step runs 1, 2, 3, 4, then back to 0 after 4, advancing once per call, so the spark
        // grows from radius 6 to 18 and restarts.
        int step;
        if (enemy != null) {
            // The Enemy counter is stored back as a byte, while the Monster's is not.
            step = enemy.sparkStep = (byte) (enemy.sparkStep > 3 ? 0 : enemy.sparkStep + 1);
        } else {
            step = monster.sparkStep = monster.sparkStep > 3 ? 0 : monster.sparkStep + 1;
        }
        // The spark is drawn 6 px ahead of the facing side and 20 px below the given point, as two
        // diagonals and a wider horizontal line.
        int x = worldX + offsetX + (mirrored ? 6 : -6);
        int y = worldY + offsetY + 20;
        int r = 6 + step * 3;
        g.setColor(0xffff66);
        g.drawLine(x - r, y - r, x + r, y + r);
        g.drawLine(x - r, y + r, x + r, y - r);
        g.drawLine(x - r - 3, y, x + r + 3, y);
    }

    /** Draws value with the digit strip: ten digits side by side, 0 to 9. */
    public static void drawNumber(Graphics g, Image digits, int x, int y, int value) {
        // The sign is dropped: negative values draw their absolute value.
        String text = String.valueOf(Math.abs(value));
        int w = digits.getWidth() / 10;
        for (int i = 0; i < text.length(); i++) {
            // Each digit gets a clip of one cell, and the strip is shifted so the wanted cell lies
            // under it. For value 47, the '4' is drawn with the strip at x - 4w, and the '7' at x
            // + w - 7w.
            g.setClip(x + i * w, y, w, digits.getHeight());
            g.drawImage(digits, x + i * w - (text.charAt(i) - '0') * w, y, Graphics.TOP | Graphics.LEFT);
        }
        // Leaves the clip at the full screen, as paint expects for the layers drawn after this.
        g.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
    }

    private void paintGameOver(Graphics g) {
        if (this.screenState != 12) {
            return;
        }
        // Keys held from the fight do not skip the screen at once.
        this.overFrames++;
        // Drawn each frame; overFrames keeps counting while the screen stays.
        drawNotice(g, "\u6e38\u620f\u7ed3\u675f", "\u6309\u4efb\u610f\u952e\u9000\u51fa");
    }

    // ---- Talks, tutorial, bosses, ending ----

    /** The tutorial's tips, one per Hero.tutorialStep (steps 0-7). */
    private static final String[] TIPS = {
            "按左、右方向键向两边走动。按0键可跳过教学。",
            "按上键或2跳起，按1、3键向左、右跳跃。",
            "按确定键或5攻击，消灭一个敌人。",
            "站在掉落的物品上按下键或8拾取。",
            "按7键切换技能，把五种技能轮换一遍。",
            "按9键施放选中的技能，会消耗魔法。",
            "按左软键打开系统菜单，再按右软键关闭。",
            "按右软键打开游戏菜单，再按右软键关闭。"
    };
    private static final String ENDING = "恶魔之王倒下了，下界终于恢复了往日的和平与安宁。村民们欢呼着迎接战神后裔的归来，"
            + "他的名字将在村庄之间永远流传。然而恶魔之王的誓言仍回荡在耳边，战神的使命还远远没有结束……";
    /** Boss sheet frames {srcX, srcY, w, h}: walk 0-3, attack 4-7, hurt 8, death 9-11; each touches the 90 px sheet bottom. */
    private static final int[][] BOSS_FRAMES = {{0, 0, 60, 90}, {60, 0, 60, 90}, {120, 0, 60, 90}, {180, 0, 60, 90},
            {240, 0, 80, 90}, {320, 0, 80, 90}, {400, 0, 80, 90}, {480, 0, 80, 90}, {540, 0, 60, 90},
            {0, 20, 70, 70}, {100, 40, 80, 50}, {200, 60, 90, 30}};
    /**
     * Loaded once, on the first boss stage.
     */
    private Image bossImage;
    /** The tutorial step whose tip was last started, -1 before the first. */
    private int tipStep = -1;
    /** Characters of the ending text revealed so far. */
    private int endingShown = 0;

    /** Sets the talk choices of stages 0 and 8 before the stage's dialogue loads. */
    private void prepareTalk() {
        // Entering stage 0 or 8 resets that stage's talk choice, so loadDialogue picks the opening
        // talk again. Stage 0 also resets tipStep, so the first tip shows again.
        if (stageId == 0) {
            NpcGlowLayer.dialogChoiceA = 0;
            this.tipStep = -1;
        } else if (stageId == 8) {
            NpcGlowLayer.dialogChoiceB = 0;
        }
    }

    private void updateTalk() {
        // Counts down every play tick. Only step 0's timer is set here.
        if (this.tipTimer > 0) {
            this.tipTimer--;
        }
        // Tutorial tips only run on stage 0 while choice A is 0 and bossTalked[4] is set. After
        // choice A becomes 1 this block stays off.
        if (stageId == 0 && NpcGlowLayer.dialogChoiceA == 0 && this.hero.bossTalked[4]) {
            if (this.hero.tutorialStep != this.tipStep) {
                // A new step: show its tip. Hero sets the tip time when a step advances, step 0's is set here.
                this.tipStep = this.hero.tutorialStep;
                // The clamp keeps steps past the last tip on the last text.
                this.hero.tipText = TIPS[Math.min(this.tipStep, TIPS.length - 1)];
                this.hero.tipShown = true;
                if (this.tipStep == 0) {
                    this.tipTimer = 150;
                }
            } else if (this.tipStep >= TIPS.length - 1 && !this.hero.tipShown) {
                // Hero clears tipShown when the last step is done: the god's closing talk follows.
                NpcGlowLayer.dialogChoiceA = 1;
                this.bossTalk.loadDialogue((byte) 0);
                this.tipTimer = 0;
            }
        }
        Monster boss = this.boss;
        if (boss == null || this.screenState != PLAYING) {
            return;
        }
        // The boss freezes while a menu is open, in the same order every tick: state, movement,
        // animation.
        if (!this.hero.inMenu) {
            boss.updateState();
            boss.move();
            boss.animate();
        }
        // Stage 8's follow-up talk loads once, when the boss dies. dialogChoiceB guards against
        // loading it again.
        if (stageId == 8 && boss.dead && NpcGlowLayer.dialogChoiceB == 0) {
            NpcGlowLayer.dialogChoiceB = 1;
            this.bossTalk.loadDialogue((byte) 8);
        }
    }

    /** The boss of stages 3, 6, 8, 11, 15 and 19 stands on the main floor a little past the stage's anchor. */
    private void spawnBoss() {
        // Cleared first, so a stage without a boss leaves none from the last stage.
        this.boss = null;
        if (stageId != 3 && stageId != 6 && stageId != 8 && stageId != 11 && stageId != 15 && stageId != 19) {
            return;
        }
        if (this.bossImage == null) {
            this.bossImage = this.resources.loadImage("Enemy/boss");
        }
        this.bossFrames = BOSS_FRAMES;
        byte[][] map = this.scene.tileMap;
        // The column is 120 px right of the anchor in tiles, capped three columns before the map's
        // right edge.
        int col = Math.min(map[0].length - 3, (NpcGlowLayer.anchorX + 120) / MapScene.tileSize);
        int row = NpcGlowLayer.anchorY / 24; // the floor of the boss's talk
        // Walks down from the anchor's row until the cell is solid and the one above it is empty,
        // that is, the top of a floor, or the last row.
        while (row < map.length - 1 && (map[row][col] == 0 || map[row - 1][col] != 0)) {
            row++;
        }
        // Feet are placed with the same row * 24 + 5 rule as the enemy spawns.
        this.boss = new Monster(this, col * MapScene.tileSize, row * 24 + 5, 0);
    }

    /** Drawn like Enemy.draw, facing as Enemy's facingLeft. */
    private void paintBoss(Graphics g) {
        Monster boss = this.boss;
        // A dying boss blinks: it is skipped on odd deathTimer values.
        if (boss == null || boss.dead || boss.deathTimer % 2 != 0) {
            return;
        }
        int x = boss.posX + offsetX;
        int y = boss.posY + offsetY;
        // The boss is not drawn when its feet are off-screen: right of the screen, 100 px or more
        // left of it, more than 100 px below it, or above its top.
        if (x > GraphicsHelper.screenWidth || x <= -100 || y > GraphicsHelper.screenHeight + 100 || y < 0) {
            return;
        }
        int[] frame = this.bossFrames[boss.frame];
        // The full 90 px height of the walk frame, used to place the hit spark and the rising
        // damage number.
        int top = this.bossFrames[0][3];
        if (boss.facingLeft) {
            GraphicsHelper.drawImageBottomClipped(g, this.bossImage, x - frame[2] / 2, y, frame[0], frame[1], frame[2], frame[3], 36);
        } else {
            GraphicsHelper.drawRegionBottomRight(g, this.bossImage, x + frame[2] / 2, y, frame[0], frame[2], frame[3], 40);
        }
        if (boss.state == 3) {
            if (boss.facingLeft) {
                drawAnimatedFrames(g, boss.posX - frame[2] / 2, boss.posY - top, null, boss, true);
            } else {
                drawAnimatedFrames(g, boss.posX + frame[2] / 2, boss.posY - top + 10, null, boss, false);
            }
            // The number starts 20 px above the sprite's top and rises 5 px per spark step.
            drawNumber(g, this.numberImages[0], x - 10, y - top - 20 - boss.sparkStep * 5, boss.hitDamage);
        }
    }

    private void paintTip(Graphics g) {
        // The tip shows only on stage 0, while the timer runs, and never over a menu.
        if (stageId != 0 || this.tipTimer <= 0 || !this.hero.tipShown || this.hero.tipText == null || this.hero.inMenu) {
            return;
        }
        drawBox(g, 4, GraphicsHelper.screenHeight - 66, GraphicsHelper.screenWidth - 8, 46);
        drawText(g, this.hero.tipText, 10, GraphicsHelper.screenHeight - 62, GraphicsHelper.screenWidth - 20);
    }

    /** The dialogue box of menu 11 (data in scene) and menu 13 (data in bossTalk); the boss messages (menus 19, 24). */
    private void paintTalk(Graphics g) {
        int[] speakers;
        String[] lines;
        Image[] faces;
        int step;
        int line;
        // Menu 11 talks come from the scene and menu 13 talks from bossTalk. Speaker 0 is the
        // hero, who reads from the reply array and line. Every other speaker reads from the NPC
        // arrays.
        if (this.hero.menuMode == 11) {
            speakers = this.scene.dialogSpeakers;
            step = this.scene.dialogStep;
            faces = this.scene.npcSprites;
            boolean heroSpeaks = speakers != null && step < speakers.length && speakers[step] == 0;
            lines = heroSpeaks ? this.scene.dialogReplies : this.scene.dialogLines;
            line = heroSpeaks ? this.scene.heroLine : this.scene.npcLine;
        } else if (this.hero.menuMode == 13) {
            speakers = this.bossTalk.dialogStyles;
            step = this.bossTalk.dialogStep;
            faces = this.bossTalk.npcImages;
            boolean heroSpeaks = speakers != null && step < speakers.length && speakers[step] == 0;
            lines = heroSpeaks ? this.bossTalk.dialogOptions : this.bossTalk.dialogLines;
            line = heroSpeaks ? this.bossTalk.heroLine : this.bossTalk.npcLine;
        } else {
            if (this.hero.menuMode == 19 || this.hero.menuMode == 24) {
                // The boss messages; a key closes them (keyTalk).
                drawNotice(g, this.hero.menuMode == 24 ? "恶魔之王被你打败了！" : "你打败了首领，任务完成！", "按任意键继续");
            }
            return;
        }
        // The box closes itself past the last step, so a talk can end without a separate flag
        // here.
        if (speakers == null || step >= speakers.length) {
            return;
        }
        int h = 64;
        int y = GraphicsHelper.screenHeight - h;
        drawBox(g, 0, y, GraphicsHelper.screenWidth, h);
        int x = 10;
        if (speakers[step] != 0) {
            // Any other speaker is the NPC, shown with a portrait.
            if (faces != null && faces.length > 0 && faces[(speakers[step] + faces.length - 1) % faces.length] != null) {
                g.drawImage(faces[(speakers[step] + faces.length - 1) % faces.length], 8, y + h / 2, 6);
            }
            x = 64;
        }
        g.setColor(0xffffff);
        // Two lines show from the current line index, 24 px apart. Indexes outside the array are
        // skipped.
        for (int k = 0; k < 2 && lines != null; k++) {
            if (line + k >= 0 && line + k < lines.length && lines[line + k] != null) {
                g.drawString(lines[line + k], x, y + 10 + k * 24, 20);
            }
        }
    }

    /** Keys of the ending and of the messages Hero has no key for: blocked path (15), bosses (19, 24). */
    private boolean keyTalk(int key) {
        // Every key is swallowed during the ending, and only a key after the whole text has shown
        // leaves the game.
        if (this.screenState == 9) {
            if (this.endingShown >= ENDING.length()) {
                this.screenState = 3;
            }
            return true;
        }
        // Menus 15, 19 and 24 show only a notice, so any key closes them and returns to play.
        if (this.screenState == PLAYING && this.hero.inMenu && (this.hero.menuMode == 15 || this.hero.menuMode == 19 || this.hero.menuMode == 24)) {
            this.hero.inMenu = false;
            this.hero.menuMode = -1;
            return true;
        }
        return false;
    }

    private void paintEnding(Graphics g) {
        if (this.screenState != 9) {
            return;
        }
        // One more character shows per painted frame, so the reveal speed follows the frame rate.
        if (this.endingShown < ENDING.length()) {
            this.endingShown++;
        }
        // drawWrappedText draws nothing once the count reaches the text's length: the whole text is then a prefix.
        GraphicsHelper.drawWrappedText(g, this.endingShown < ENDING.length() ? ENDING : ENDING + " ", this.endingShown, 0, 0, 0);
        if (this.endingShown >= ENDING.length()) {
            g.drawString("按任意键结束", GraphicsHelper.screenWidth / 2, GraphicsHelper.screenHeight - 10, 33);
        }
    }

    // ---- Travel and towns ----

    /** Names of the world map's 19 nodes (mapCursor, mapTarget), in the order Hero.checkExits numbers them. */
    private static final String[] PLACES = { "家乡村", "森林中部", "森林石场", "森林深处", "森林北部", "贤者村", "魔幻森林口",
            "魔幻森林", "火山入口", "火山南部", "火山东部", "雪原入口", "雪原中部", "雪原东部", "雪原西部", "山麓村", "神山山道",
            "神山峭壁", "奥林匹斯之巅" };
    /** Names shown at the exits, in the order MapScene.drawExits numbers them (destinationIndex). */
    private static final String[] EXIT_PLACES = { "森林中部", "家乡村", "莫布奇托森林", "森林深处", "贤者村", "森林北部",
            "魔幻森林口", "西边岔路", "火山入口", "魔幻森林", "火山南部", "火山东部", "多里菲索雪原", "雪原西部", "雪原东部", "山麓村",
            "神山山道", "神山峭壁", "奥林匹斯之巅" };
    /** Grid column (0-3) and row (0-4) of each node on the world map. */
    private static final byte[] NODE_COLS = { 0, 0, 1, 1, 1, 2, 0, 0, 2, 3, 3, 2, 2, 3, 1, 3, 3, 2, 1 };
    /**
     * nodeX is 30 + col * 60 and nodeY is 44 + row * 54. Node 0 at column 0, row 4 sits at (30,
     * 260); node 9 at column 3, row 4 at (210, 260).
     */
    private static final byte[] NODE_ROWS = { 4, 3, 4, 3, 2, 3, 2, 1, 4, 4, 3, 2, 1, 2, 1, 1, 0, 0, 0 };
    /** The roads between nodes, in pairs. */
    private static final byte[] ROADS = { 0, 1, 1, 2, 1, 3, 3, 4, 3, 5, 3, 6, 6, 7, 5, 8, 5, 11, 8, 9, 9, 10, 11, 12, 12, 13,
            12, 14, 13, 15, 15, 16, 16, 17, 17, 18 };
    /** The node of each stage (the tutorial counts as town 1). */
    private static final byte[] STAGE_NODES = { 0, 0, 1, 3, 2, 5, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
    /** Texts of the blocked-path message (menu 15), by Hero.blockedMessage. */
    private static final String[] BLOCKED = { "道路不通，现在还不能去雪原。", "魔物挡住了去路，先打败首领。", "先消灭雪原西部的雪怪。" };

    private void updateTravel() {
        // fadeTimer counts only while menu 9 is up with map selection closed, which is the walk
        // and fade to the chosen place.
        if (this.hero.inMenu && this.hero.menuMode == 9 && !Hero.mapSelectOpen) {
            fadeTimer++;
        }
        // Town NPC talks are checked only in stages 1, 5 and 16.
        if (stageId == 1 || stageId == 5 || stageId == 16) {
            this.scene.checkNpcDialogue();
        }
    }

    private void paintPlaceName(Graphics g) {
        if (atExit) {
            // A fixed box near the top, its text centred at x 120.
            drawBox(g, 50, 38, 140, 20);
            g.drawString("前往 " + EXIT_PLACES[destinationIndex], 120, 41, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintGems(Graphics g) {
        // The gem layers show only while their quest (2 for stage 4, 5 for stage 10) has started
        // and is not yet done.
        if (stageId == 4 && MapScene.questStarted[2] && !MapScene.questCompleted[2]) {
            this.bossTalk.drawForestGems(g);
        } else if (stageId == 10 && MapScene.questStarted[5] && !MapScene.questCompleted[5]) {
            this.bossTalk.drawCaveGems(g);
        }
    }

    private void paintTravel(Graphics g) {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        // Menu 10 offers two destinations. The second row is highlighted when mapCursor is 12, the
        // first otherwise.
        if (this.hero.menuMode == 10) {
            drawList(g, "选择去向", new String[] {PLACES[3], PLACES[11], "上下键选择 确定键前往"}, mapCursor == 12 ? 1 : 0,
                    40, 110, 160);
            return;
        }
        if (this.hero.menuMode == 15) {
            drawNotice(g, BLOCKED[Hero.blockedMessage], "按任意键继续");
            return;
        }
        if (this.hero.menuMode != 9) {
            return;
        }
        drawBox(g, 0, 0, w, h);
        g.drawString(Hero.mapSelectOpen ? "世界地图" : "前往 " + PLACES[mapTarget], w / 2, 4, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x806040);
        for (int i = 0; i < ROADS.length; i += 2) {
            g.drawLine(nodeX(ROADS[i]), nodeY(ROADS[i]), nodeX(ROADS[i + 1]), nodeY(ROADS[i + 1]));
        }
        for (int i = 0; i < PLACES.length; i++) {
            g.setColor(i == mapCursor ? 0xffff00 : 0xffffff);
            g.fillRect(nodeX(i) - 3, nodeY(i) - 3, 7, 7);
            g.drawString(PLACES[i], nodeX(i), nodeY(i) + 5, Graphics.TOP | Graphics.HCENTER);
        }
        // The hero's marker walks from the current stage's node to the target while fadeTimer runs to 15.
        int from = STAGE_NODES[stageId];
        // While selection is open the marker stays on the current stage's node. Going from node 0
        // (30, 260) toward node 1 (30, 206) at fadeTimer 6, y is 260 + (-54 * 6) / 15 = 260 - 21 =
        // 239.
        int step = Hero.mapSelectOpen ? 0 : Math.min(fadeTimer, 15);
        int x = nodeX(from) + (nodeX(mapTarget) - nodeX(from)) * step / 15;
        int y = nodeY(from) + (nodeY(mapTarget) - nodeY(from)) * step / 15;
        g.setColor(0xff0000);
        g.fillArc(x - 5, y - 5, 11, 11, 0, 360);
        g.setColor(0xffffff);
        if (Hero.mapSelectOpen) {
            g.drawString("< " + PLACES[mapCursor] + " >", w / 2, h - 36, Graphics.TOP | Graphics.HCENTER);
            g.drawString("右软键返回", w / 2, h - 18, Graphics.TOP | Graphics.HCENTER);
        } else if (fadeTimer > 10) {
            g.setColor(0);
            for (int i = 0; i < h; i += 5) {
                g.fillRect(0, i, w, fadeTimer - 10);
            }
        }
    }

    private static int nodeX(int node) {
        return 30 + NODE_COLS[node] * 60;
    }

    private static int nodeY(int node) {
        return 44 + NODE_ROWS[node] * 54;
    }

    // ---- Game menu ----

    /** Rows of menu 1, in the order Hero opens them: 2, 3, 29, 4, 5, 9, 36. */
    private static final String[] MENU_ROWS = {"状态", "装备", "技能", "物品", "任务", "地图", "帮助"};
    private static final String[] SLOT_NAMES = {"武器", "头盔", "战靴", "铠甲"};
    private static final String[] STAT_NAMES = {"攻击", "防御", "敏捷", "幸运", "生命上限", "魔法上限"};
    private static final String[] SKILL_NAMES = {"疾风刺", "旋风斩", "烈焰冲", "雷霆击", "战神之怒"};
    private static final String[] SKILL_TEXT = {"向前突刺的基本技能", "挥枪横扫身边的敌人", "带着火焰冲向敌人",
            "召唤雷电打击敌人", "战神的终极奥义"};
    /**
     * Indexed by skill (0-4) in the skill pages: the highest level and the point cost per level.
     */
    private static final int[] SKILL_MAX = {5, 4, 3, 2, 3};
    private static final int[] SKILL_COST = {1, 2, 3, 4, 4};
    /** Quests 0-11 of MapScene.questStarted/questCompleted. */
    private static final String[] QUEST_NAMES = {"去找塔纳女士", "到树林里找回孩子", "到森林采集五颗宝石", "去见村长",
            "到火山寻找铁匠", "到火山南部采集钻石", "到火山东部寻找线索", "赶往多里菲索雪原", "消灭雪原西部的雪怪",
            "登上奥林匹斯之巅", "到魔幻森林解除封印", "打倒魔王拯救世界"};
    /** The page menuLabels was last built for. */
    private int builtKey = -1;

    private void paintGameMenu(Graphics g) {
        Hero hero = this.hero;
        switch (hero.menuMode) {
            case 1:
                drawList(g, "菜单", MENU_ROWS, currentSlot, 70, 60, 100);
                break;
            case 2:
                // Exp to the next level is level * 100 + 20, so 320 at level 3. Max hp and mp use
                // the same formula as the constructor.
                drawList(g, "状态", new String[] {"等级  " + hero.level, "经验  " + hero.exp + "/" + (hero.level * 100 + 20),
                        "生命  " + hero.hp + "/" + (100 + hero.hpBonus + hero.hpGrowth), "魔法  " + hero.mp + "/" + (100 + hero.mpBonus + hero.mpGrowth),
                        "攻击  " + hero.attackBase, "防御  " + hero.defense, "金钱  " + hero.gold, "技能点  " + skillPoints}, -1, 50, 50, 140);
                break;
            case 3:
                String[] rows = new String[5];
                // Empty slots (negative id) show a fixed text. The fifth row sums attack and
                // defence, so it has no slot of its own.
                for (int i = 0; i < 4; i++) {
                    rows[i] = SLOT_NAMES[i] + "  " + (hero.slots[i] < 0 ? "无" : itemName(hero.slots[i]));
                }
                rows[4] = "攻击 " + hero.attackBase + "   防御 " + hero.defense;
                drawList(g, "装备", rows, currentSlot, 20, 50, 200);
                paintItemPopup(g, hero.slots[currentSlot]);
                break;
            case 4:
                paintBag(g);
                break;
            case 5:
                drawList(g, "任务", gameMenuLabels(0), -1, 20, 50, 200);
                break;
            case 29:
                drawList(g, "技能", gameMenuLabels(0), currentSlot, 20, 40, 200);
                break;
            case 30:
                drawList(g, SKILL_NAMES[currentSlot], gameMenuLabels(currentSlot), this.menuIndex, 70, 80, 100);
                break;
            case 31:
            case 33:
            case 34:
                drawList(g, SKILL_NAMES[currentSlot], gameMenuLabels(currentSlot), -1, 20, 80, 200);
                break;
            case 32:
                // Row 2 of menu 32's labels is blank, and the yes/no choice is drawn into that
                // space, just above the list's bottom edge.
                int bottom = drawList(g, SKILL_NAMES[currentSlot], gameMenuLabels(currentSlot), -1, 30, 80, 180);
                for (int i = 0; i < 2; i++) {
                    g.setColor(i == confirmCursor ? 0xffd040 : 0xa0a0a0);
                    g.drawString(i == 0 ? "是" : "否", 90 + i * 60, bottom - g.getFont().getHeight() - 4, 17);
                }
                break;
            case 35:
                drawList(g, "回城卷轴", gameMenuLabels(0), currentSlot, 70, 80, 100);
                break;
            default:
                break;
        }
    }

    /** Menu 4: 5 x 4 cells with short names; the full name (and sell price) of the cell under the cursor below. */
    private void paintBag(Graphics g) {
        int[][] bag = this.hero.inventory;
        drawBox(g, 10, 40, 220, 230);
        g.setColor(0xffd040);
        g.drawString(this.showPrice ? "出售物品" : "物品", 120, 44, 17);
        for (int i = 0; i < bag.length; i++) {
            // Five cells to a row, 42 px apart. Cell 7 sits at (100, 106).
            int x = 16 + i % 5 * 42;
            int y = 64 + i / 5 * 42;
            if (i == currentSlot) {
                g.setColor(0x3060c0);
                g.fillRect(x, y, 40, 40);
            }
            g.setColor(0xa0a0c0);
            g.drawRect(x, y, 39, 39);
            String name = itemName(bag[i][0]);
            g.setColor(0xffffff);
            // Names are split into two rows of at most two characters each. Anything past the
            // fourth character is not shown.
            g.drawString(name.length() > 2 ? name.substring(0, 2) : name, x + 20, y + 6, 17);
            g.drawString(name.length() > 2 ? name.substring(2, Math.min(4, name.length())) : "", x + 20, y + 22, 17);
        }
        int id = bag[currentSlot][0];
        g.setColor(0xffffff);
        if (id >= 0) {
            g.drawString(itemName(id), 120, 236, 17);
        }
        g.drawString("金钱  " + this.hero.gold, 120, 252, 17);
        if (!this.showPrice) {
            paintItemPopup(g, id);
        }
    }

    /** The popup of menus 3 (mode 0) and 4 (mode 2), or the details of the item (mode 1). */
    private void paintItemPopup(Graphics g, int id) {
        // Nothing shows unless a popup is open. Mode 1 shows the details list; modes 0 and 2 show
        // the small action list beside the page.
        if (!this.busy) {
            return;
        }
        if (this.mode == 1) {
            drawList(g, "详情", gameMenuLabels(id), -1, 30, 90, 180);
        } else if (this.mode == 0 || this.mode == 2) {
            drawList(g, null, gameMenuLabels(id), this.menuIndex, 150, 110, 70);
        }
    }

    /** A framed list with an optional title; row cursor is highlighted (-1: none). Returns the y of its last row's end. */
    private static int drawList(Graphics g, String title, String[] rows, int cursor, int x, int y, int w) {
        // Row height is the font height plus 4. With a 12 px font, a title and 3 rows, fh is 16
        // and the box is 16 + 48 + 6 = 70 px high. The return value is where the last row ends.
        int fh = g.getFont().getHeight() + 4;
        int top = title == null ? 0 : fh;
        drawBox(g, x, y, w, top + rows.length * fh + 6);
        if (title != null) {
            g.setColor(0xffd040);
            g.drawString(title, x + w / 2, y + 4, 17);
        }
        for (int i = 0; i < rows.length; i++) {
            int ry = y + 3 + top + i * fh;
            if (i == cursor) {
                g.setColor(0x3060c0);
                g.fillRect(x + 3, ry, w - 6, fh);
            }
            g.setColor(0xffffff);
            g.drawString(rows[i], x + 8, ry + 2, 20);
        }
        g.setColor(0xffffff);
        return y + 3 + top + rows.length * fh;
    }

    /** menuLabels of the current page or popup: built when Hero nulled it, or when it was built for another page. */
    private String[] gameMenuLabels(int item) {
        // Packs page, popup and item into one int. Menu 4, busy in mode 1, item 37 gives ((32 + 2)
        // << 9) + 38 = 17446. The 9 low bits hold item + 1 and the factor 8 holds mode + 1, so
        // item ids stay below 511 and modes below 7.
        int key = ((this.hero.menuMode * 8 + (this.busy ? this.mode + 1 : 0)) << 9) + item + 1;
        if (this.menuLabels == null || key != this.builtKey) {
            this.menuLabels = buildLabels(item);
            this.builtKey = key;
        }
        return this.menuLabels;
    }

    private String[] buildLabels(int item) {
        Vector v = new Vector();
        // Current skill levels, in the order of SKILL_NAMES.
        int[] levels = {Hero.thrustLevel, Hero.whirlwindLevel, Hero.flameLevel, Hero.thunderLevel, Hero.wrathLevel};
        int menu = this.hero.menuMode;
        // The details popup is checked first, so menus 3 and 4 show it instead of their action
        // lists whenever mode is 1.
        if ((menu == 3 || menu == 4) && this.mode == 1) {
            addDetails(v, item);
        } else if (menu == 3) {
            return new String[] {"更换", "卸下", "详情"};
        } else if (menu == 4) {
            // Ids below 240 are equipment to put on; other items are used.
            return new String[] {item < 240 ? "装备" : "使用", "详情", "丢弃"};
        } else if (menu == 5) {
            for (int i = 0; i < QUEST_NAMES.length; i++) {
                if (MapScene.questStarted[i] && !MapScene.questCompleted[i]) {
                    v.addElement(QUEST_NAMES[i]);
                }
            }
            if (v.isEmpty()) {
                v.addElement("暂无任务");
            }
        } else if (menu == 29) {
            boolean[] open = skillsOpen();
            for (int i = 0; i < 5; i++) {
                v.addElement(SKILL_NAMES[i] + "  " + (open[i] ? "等级 " + levels[i] + "/" + SKILL_MAX[i] : "未解锁"));
            }
            v.addElement("技能点  " + skillPoints);
        } else if (menu == 30) {
            return new String[] {"技能说明", "升级", "升级条件", "返回"};
        } else if (menu == 31) {
            v.addElement(SKILL_TEXT[item]);
            v.addElement("等级  " + levels[item] + "/" + SKILL_MAX[item]);
            // Magic cost per skill. With flame at level 2 the cost is 30 + 40 = 70, and with
            // thunder at level 0 it is 0. The last skill also grows with stageId: on stage 10 at
            // level 1 it is 79 + 50 + 80 = 209.
            int[] mpCost = {10 + levels[0] * 5, 20 + levels[1] * 10, 30 + levels[2] * 20, levels[3] * 160,
                    79 + stageId * 5 + levels[4] * 80};
            v.addElement("消耗魔法  " + mpCost[item]);
        } else if (menu == 32) {
            v.addElement("花费 " + SKILL_COST[item] + " 技能点升级？");
            // A blank row, left as room for the yes/no choice drawn in menu 32.
            v.addElement("");
        } else if (menu == 33) {
            if (levels[item] >= SKILL_MAX[item]) {
                v.addElement("已达最高等级");
            } else {
                v.addElement("需要技能点  " + SKILL_COST[item]);
                addNeeds(v, item, levels, false);
            }
        } else if (menu == 34) {
            v.addElement("该技能尚未解锁");
            addNeeds(v, item, levels, true);
        } else if (menu == 35) {
            return new String[] {PLACES[0], PLACES[5], PLACES[15]};
        }
        // Any menuMode not listed above gets an empty array, and its list shows no rows.
        String[] labels = new String[v.size()];
        v.copyInto(labels);
        return labels;
    }

    /** Name, stat columns 0-5, what a potion does, and the price of item id. */
    private void addDetails(Vector v, int id) {
        v.addElement(id < 0 ? "无" : itemName(id));
        if (id < 0) {
            return;
        }
        // Stat columns: 0-5 are the bonuses listed in STAT_NAMES, 7 is the price, and 8 and 9 add
        // up to a potion's amount.
        int[] stats = this.itemData.stats[id];
        for (int i = 0; i < 6; i++) {
            if (stats[i] != 0) {
                v.addElement(STAT_NAMES[i] + "  +" + stats[i]);
            }
        }
        String[] uses = {"回复生命", "回复魔法", "攻击强化", "防御强化", "免费施法", "回到村庄"};
        if (id >= 240) {
            // Ids 240-242 read use 0 and ids 243-245 use 1. Ids 246-251 read uses 2 and 3, id 252
            // use 4, and id 253 use 5, which shows no amount.
            int use = id == 253 ? 5 : (id - 240) / 3;
            v.addElement(uses[use] + (use < 5 ? "  " + (stats[8] + stats[9]) : ""));
        }
        v.addElement("价格  " + stats[7]);
    }

    /** Whether the skills open as Hero's menu 29 decides. */
    private static boolean[] skillsOpen() {
        // Skill 0 is always open. The others need thrust 2; thrust 3 with whirlwind 2; flame 2; or
        // quest 11 started.
        return new boolean[] {true, Hero.thrustLevel >= 2, Hero.thrustLevel >= 3 && Hero.whirlwindLevel >= 2, Hero.flameLevel >= 2,
                MapScene.questStarted[11]};
    }

    /** What the skill needs besides points: to open (Hero's menu 29) or for its next level (Hero's menu 32). */
    private static void addNeeds(Vector v, int skill, int[] levels, boolean locked) {
        // Each entry is a list of {skill, level} pairs. Locked flame needs thrust 3 and whirlwind
        // 2. For the next level, whirlwind at level 1 needs thrust 3, and flame at level 1 needs
        // thrust 4.
        int[][] needs = locked ? new int[][] {{}, {0, 2}, {0, 3, 1, 2}, {2, 2}, {}}
                : new int[][] {{}, {0, levels[1] + 2}, levels[2] == 0 ? new int[] {0, 3, 1, 2} : levels[2] == 1 ? new int[] {0, 4} : new int[] {0, 5, 1, 4},
                        {1, levels[3] + 2}, {}};
        for (int i = 0; i + 1 < needs[skill].length; i += 2) {
            v.addElement("需要" + SKILL_NAMES[needs[skill][i]] + "等级 " + needs[skill][i + 1]);
        }
        if (skill == 4 && !MapScene.questStarted[11]) {
            v.addElement("需要完成" + QUEST_NAMES[10]);
        }
    }

    /** Puts item id (from bag cell currentSlot) on its slot id / 60; the item worn there goes into that cell. */
    public final void equipItem(int id) {
        Hero hero = this.hero;
        // Every 60 ids share a slot: id 130 goes to slot 2, and ids 180-239 to slot 3.
        int old = hero.slots[id / 60];
        if (old != -1) {
            addStats(old, -1);
        }
        // The worn item goes into the bag cell the new one came from, with count 1. An empty slot
        // (-1) leaves the cell empty with count 0.
        hero.inventory[currentSlot][0] = old;
        hero.inventory[currentSlot][1] = old == -1 ? 0 : 1;
        hero.slots[id / 60] = id;
        addStats(id, 1);
        // Taking off an item can lower the max hp and mp, so the current values are capped to the
        // new maximum.
        if (hero.hp > hero.hpBonus + 100 + hero.hpGrowth) {
            hero.hp = hero.hpBonus + 100 + hero.hpGrowth;
        }
        if (hero.mp > hero.mpBonus + 100 + hero.mpGrowth) {
            hero.mp = hero.mpBonus + 100 + hero.mpGrowth;
        }
    }

    /** Adds (sign 1) or takes off (sign -1) the stat columns 0-5 of item id. */
    private void addStats(int id, int sign) {
        // Only columns 0-5 change the hero. The price and potion columns are ignored here.
        int[] stats = this.itemData.stats[id];
        Hero hero = this.hero;
        hero.attackBase += sign * stats[0];
        hero.defense += sign * stats[1];
        hero.agility += sign * stats[2];
        hero.luck += sign * stats[3];
        hero.hpBonus += sign * stats[4];
        hero.mpBonus += sign * stats[5];
    }

    /** The menus draw no images of their own: only the text built for them is dropped. */
    public final void clearMenuLabels() {
        // The next gameMenuLabels call rebuilds the labels whatever the key.
        this.menuLabels = null;
    }

    // ---- Help, system menu, volume, message box ----

    /** Rows of the system menu (menu 0). */
    private static final String[] SYSTEM_ROWS = {"音量设置", "操作说明", "关于游戏", "退出游戏"};
    /** Help topics of menu 36, in the order Hero numbers them. */
    private static final String[] HELP_TOPICS = {"按键", "移动", "战斗", "技能", "物品", "装备", "商店", "存档", "地图"};
    /** Pages of each help topic; Hero sets helpPages to the count of each row. */
    private static final String[][] HELP_TEXT = {
        {"方向键或数字键2、4、6、8：上跳、左右走、下拾取。\n1、3：向左、向右跳。\n5或确认键：攻击。", "7：选择技能，9：施放技能。\n左软键：系统菜单。\n右软键：游戏菜单，再按一次返回。"},
        {"左右键行走，按住不放一直走。\n上键或2起跳，1、3斜跳，可跳上高处的平台。", "走到地图边缘的出口会显示地名，走出去就前往那里。\n城镇中不能跳跃和战斗，按5与人交谈。"},
        {"5键攻击，连按两次使出连击。\n靠近敌人才能打中，注意躲开它们的攻击。", "打败敌人得到经验，经验满了就会升级。敌人有时会掉落金钱、技能点或物品。"},
        {"按7选择技能，按9施放，施放会消耗法力。", "技能点可在游戏菜单的技能页中升级技能，威力更大。"},
        {"站在掉落物上按下键拾取。\n在背包中选择药品使用，可恢复生命或法力，或得到一段时间的增益。"},
        {"装备分为长枪、头盔、靴子和盔甲。在背包中选择装备并穿上，可提高攻击、防御、敏捷和幸运。"},
        {"城镇中有铁匠铺和商店，可以买入装备和药品，也可以卖出背包中的物品。"},
        {"在城镇的旅店中与店主交谈，可以存档和读档，共有三个存档位置。", "读档时选择有记录的位置，空的位置无法读取。", "经常存档，免得辛苦的冒险白费。"},
        {"在游戏菜单的地图页中可以查看世界地图，左右键浏览各地。"}};
    /** Text of the message box, by messageId. */
    private static final String[] MESSAGES = {"背包已满", "金钱不足", "", "生命或法力已满", "法力不足", "该物品不能装备在这里",
        "效果正在持续中", "无法升级", "任务长枪不能出售", "还没有到过这个城镇"};
    /** Page of the help viewer. */
    int helpPage = 0;
    /**
     * Set on the first startMusic, so playMusic runs only once per game.
     */
    private boolean musicLoaded = false;

    private void paintSystemMenu(Graphics g) {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        switch (this.hero.menuMode) {
            case 0:
                drawList(g, "系统", SYSTEM_ROWS, currentSlot, 50, 90, w - 100);
                break;
            case 36:
                drawList(g, "帮助", HELP_TOPICS, currentSlot, 50, 60, w - 100);
                break;
            case 6:
                drawBox(g, 20, h / 2 - 40, w - 40, 80);
                g.drawString("音量", w / 2, h / 2 - 34, 17);
                g.drawRect(40, h / 2 - 8, w - 80, 12);
                g.setColor(0x40c040);
                // The bar fills (w - 83) * volume / 100 px; with w 240 and volume 50 that is 78
                // px.
                g.fillRect(42, h / 2 - 6, (w - 83) * this.volume / 100, 9);
                g.setColor(0xffffff);
                g.drawString("◀ " + this.volume + " ▶", w / 2, h / 2 + 10, 17);
                break;
            case 7:
                drawBox(g, 10, 30, w - 20, h - 60);
                g.drawString("操作说明", w / 2, 36, 17);
                drawText(g, HELP_TEXT[0][0] + "\n" + HELP_TEXT[0][1], 16, 58, w - 32);
                break;
            case 8:
                drawBox(g, 10, 30, w - 20, h - 60);
                g.drawString("关于游戏", w / 2, 36, 17);
                drawText(g, "横版动作角色扮演游戏。\n跟随神的指引，穿过森林、洞窟和雪原，打败各地的首领。", 16, 58, w - 32);
                break;
            default:
                return;
        }
        // Every page drawn above gets the same bottom-right back label (anchor 40 is BOTTOM |
        // RIGHT); other menus return before it.
        g.drawString("返回", w - 2, h - 2, 40);
    }

    /** Draws text from (x, y) in white, broken at '\n' and wherever a line would pass width w. */
    private static void drawText(Graphics g, String text, int x, int y, int w) {
        Font font = g.getFont();
        g.setColor(0xffffff);
        int start = 0;
        int lineW = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '\n' || lineW + font.charWidth(c) > w) {
                g.drawString(text.substring(start, i), x, y, 20);
                y += font.getHeight() + 2;
                start = c == '\n' ? i + 1 : i;
                lineW = c == '\n' ? 0 : font.charWidth(c);
            } else {
                lineW += font.charWidth(c);
            }
        }
    }

    private void paintHelp(Graphics g) {
        if (this.screenState != 11) {
            return;
        }
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        String[] pages = HELP_TEXT[this.helpTopic];
        drawBox(g, 0, 0, w, h);
        g.drawString(HELP_TOPICS[this.helpTopic], w / 2, 8, 17);
        // The page is clamped to the topic's last page, so a helpPages larger than the text shows
        // the last page again.
        drawText(g, pages[Math.min(this.helpPage, pages.length - 1)], 12, 36, w - 24);
        g.drawString("◀ " + (this.helpPage + 1) + "/" + this.helpPages + " ▶", w / 2, h - 2, 33);
        g.drawString("返回", w - 2, h - 2, 40);
    }

    private void paintMessage(Graphics g) {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        // The soft-key hint shows only in plain play, never over a menu or message box.
        if (hintVisible && !this.hero.inMenu && !paused) {
            g.setColor(0xffffff);
            g.drawString("左软键:系统  右软键:菜单", w / 2, h - 2, 33);
        }
        if (!paused) {
            return;
        }
        drawNotice(g, MESSAGES[messageId], "按任意键继续");
    }

    /** Loads the background music once and starts it at the set volume. */
    private void startMusic() {
        // The flag is set before playMusic, so a failed load is not tried again on later stages.
        if (!this.musicLoaded) {
            this.musicLoaded = true;
            this.resources.playMusic("/music/bgm.mid");
        }
        if (bgmPlayer != null) {
            try {
                // A player that is already running is not restarted, so the music carries across
                // stage loads. The volume is applied on every load, and errors are ignored.
                if (bgmPlayer.getState() != Player.STARTED) {
                    bgmPlayer.start();
                }
                setVolume(bgmPlayer, this.volume);
            } catch (Exception e) {
            }
        }
    }

    /** A key while a message box is open only closes it. */
    private boolean keyMessage(int key) {
        if (!paused) {
            return false;
        }
        // The key that closes the box does nothing else.
        paused = false;
        return true;
    }

    /** Keys of the help viewer (screenState 11). */
    private boolean keyHelp(int key) {
        if (this.screenState != 11) {
            return false;
        }
        // Keys -3 and 52 ('4') page back; keys -4 and 54 ('6') page forward, each stopping at the
        // ends. Keys -6 and -7 leave the viewer at page 0. Every key is swallowed while it is
        // open.
        if ((key == -3 || key == 52) && this.helpPage > 0) {
            this.helpPage--;
        } else if ((key == -4 || key == 54) && this.helpPage < this.helpPages - 1) {
            this.helpPage++;
        } else if (key == -6 || key == -7) {
            this.helpPage = 0;
            this.screenState = PLAYING;
        }
        return true;
    }

    public final void setVolume(Player player, int level) {
        if (player == null) {
            return;
        }
        // Without a VolumeControl the level stays as it is.
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(level);
        }
    }

    // ---- Shops ----

    /** Greeting, title and rows of the smith (18, 25) and of the shop (22, 16). */
    private static final String[] SHOP_TEXT = {
        "\u94c1\u5320", "\u6b22\u8fce\u5149\u4e34\u94c1\u5320\u94fa\uff01", "\u597d\u77db\u597d\u7532\uff0c\u8fd9\u91cc\u5e94\u6709\u5c3d\u6709\u3002", "\u94c1\u5320\u94fa", "\u8d2d\u4e70\u88c5\u5907", "\u51fa\u552e\u7269\u54c1",
        "\u5e97\u4e3b", "\u6b22\u8fce\u5149\u4e34\u9053\u5177\u5e97\uff01", "\u65c5\u9014\u6240\u9700\u7684\u836f\u54c1\u90fd\u5728\u8fd9\u91cc\u3002", "\u9053\u5177\u5e97", "\u8d2d\u4e70\u9053\u5177", "\u51fa\u552e\u7269\u54c1"
    };

    private void paintShop(Graphics g) {
        int menu = this.hero.menuMode;
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        int fh = g.getFont().getHeight();
        if (menu == 18 || menu == 22) {
            // Menus 18 and 22 show the greeting: the speaker's name over two lines, with a marker
            // at the bottom right.
            int speaker = menu == 18 ? 0 : 6;
            drawBox(g, 4, h - 30 - fh * 4, w - 8, fh * 4 + 16);
            g.setColor(0xffff00);
            g.drawString(SHOP_TEXT[speaker], 12, h - 26 - fh * 4, 20);
            g.setColor(0xffffff);
            g.drawString(SHOP_TEXT[speaker + 1], 12, h - 24 - fh * 3, 20);
            g.drawString(SHOP_TEXT[speaker + 2], 12, h - 22 - fh * 2, 20);
            g.drawString("\u25bc", w - 12, h - 18 - fh, 24);
        } else if (menu == 25 || menu == 16) {
            int title = menu == 25 ? 3 : 9;
            drawList(g, SHOP_TEXT[title], new String[] {SHOP_TEXT[title + 1], SHOP_TEXT[title + 2], "\u91d1\u94b1 " + this.hero.gold}, currentSlot, 50, h / 2 - 50, w - 100);
            g.drawString("\u8fd4\u56de", w - 2, h - 2, 40);
        } else if (menu == 12) {
            // The smith lists Hero.shopItems; the shop lists the 14 items 240-253.
            paintShopList(g, 3, Hero.shopItems.length, fh);
        } else if (menu == 17) {
            paintShopList(g, 9, 14, fh);
        } else if (menu == 4 && this.showPrice) {
            int id = this.hero.inventory[currentSlot][0];
            drawBox(g, 0, h - fh - 8, w, fh + 8);
            paintGold(g, 6, h - fh - 4, 20);
            if (id >= 0) {
                // Sell price is a tenth of column 7, by integer division: an item priced 95 sells
                // for 9. Item 50 is never priced.
                g.drawString(id == 50 ? "\u4e0d\u80fd\u51fa\u552e" : "\u552e\u4ef7 " + this.itemData.stats[id][7] / 10, w - 6, h - fh - 4, 24);
            }
        }
        // The yes/no popup of mode 3: selling from the bag's sell view, or buying the ware under
        // the cursor.
        if (this.busy && this.mode == 3 && menu == 4 && this.showPrice) {
            int id = this.hero.inventory[currentSlot][0];
            paintTradePopup(g, "\u51fa\u552e", id, this.itemData.stats[id][7] / 10);
        } else if (this.busy && this.mode == 3 && (menu == 12 || menu == 17)) {
            int title = menu == 12 ? 3 : 9;
            int id = shopWare(title, currentSlot);
            paintTradePopup(g, "\u8d2d\u4e70", id, shopPrice(title, id));
        }
    }

    /** Menus 12 and 17: the wares with their prices, the gold, and the text of the ware under the cursor. */
    private void paintShopList(Graphics g, int title, int count, int fh) {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        int rh = fh + 4;
        // Rows that fit between the title and the text area at the bottom.
        int rows = (h - 4 * fh - 50) / rh;
        drawBox(g, 4, 4, w - 8, h - 8);
        g.setColor(0xffff00);
        g.drawString(SHOP_TEXT[title], 12, 8, 20);
        paintGold(g, w - 12, 8, 24);
        // Keeps the cursor near the middle of the window. With 8 rows, 14 wares and the cursor on
        // 12, first is min(12 - 4, 14 - 8) = 6, showing wares 6-13.
        int first = Math.max(0, Math.min(currentSlot - rows / 2, count - rows));
        for (int i = first; i < count && i < first + rows; i++) {
            int id = shopWare(title, i);
            int y = 14 + fh + (i - first) * rh;
            if (i == currentSlot) {
                g.setColor(0x3050c0);
                g.fillRect(8, y, w - 16, rh);
            }
            g.setColor(0xffffff);
            g.drawString(itemName(id), 14, y + 2, 20);
            g.drawString(String.valueOf(shopPrice(title, id)), w - 14, y + 2, 24);
        }
        int id = shopWare(title, currentSlot);
        int y = h - 3 * fh - 30;
        g.setColor(0xffffff);
        g.drawLine(8, y - 4, w - 9, y - 4);
        g.drawString(itemName(id) + "  \u4ef7\u683c " + shopPrice(title, id), 14, y, 20);
        String text = shopText(id);
        int bw = w - 28;
        int tw = g.getFont().stringWidth(text);
        // Short text stays still. Longer text moves 3 px per frame and, once it has fully scrolled
        // off the left, starts again from the right edge at -bw.
        if (tw <= bw) {
            textScrollX = 0;
        } else if ((textScrollX += 3) > tw) {
            textScrollX = -bw;
        }
        // The marquee is clipped to the text line, and the full-screen clip is restored right
        // after.
        g.setClip(14, y + fh, bw, fh + 4);
        g.setColor(0x80ff80);
        g.drawString(text, 14 - textScrollX, y + fh + 2, 20);
        g.setClip(0, 0, w, h);
        g.setColor(0xffffff);
        g.drawString("\u786e\u5b9a:\u8d2d\u4e70", 14, h - 10, 36);
        g.drawString("\u8fd4\u56de", w - 14, h - 10, 40);
    }

    /** Id of ware i: the smith sells Hero.shopItems, the shop items 240 and up. */
    private static int shopWare(int title, int i) {
        // The smith's title index is 3, and any other title reads items from 240 up.
        return title == 3 ? Hero.shopItems[i] : 240 + i;
    }

    /** The smith asks twice column 7. */
    private int shopPrice(int title, int id) {
        // Shifting by 1 doubles the price: a column 7 of 40 costs 80 at the smith and 40 at the
        // shop.
        return this.itemData.stats[id][7] << (title == 3 ? 1 : 0);
    }

    /** The stats of equipment, the effect of an item (as the bag's use code applies them). */
    private String shopText(int id) {
        Vector v = new Vector();
        addDetails(v, id);
        StringBuffer sb = new StringBuffer();
        // Between the name and the price, which the list shows on their own.
        for (int i = 1; i < v.size() - 1; i++) {
            sb.append(v.elementAt(i)).append("  ");
        }
        return sb.toString();
    }

    private void paintGold(Graphics g, int x, int y, int anchor) {
        g.setColor(0xffff00);
        g.drawString("\u91d1\u94b1 " + this.hero.gold, x, y, anchor);
        g.setColor(0xffffff);
    }

    /** The yes/no popup of mode 3 (menuIndex 0 yes, 1 no). */
    private void paintTradePopup(Graphics g, String verb, int id, int price) {
        drawList(g, verb + itemName(id) + " " + price + "\uff1f", new String[] {"\u662f", "\u5426"}, this.menuIndex, 40, 120,
                GraphicsHelper.screenWidth - 80);
    }

    // ---- Save and load ----

    /** The slot summaries of menus 20 and 21; null entries are read again from the record stores. */
    private String[] slotSummaries = new String[3];
    /** One stream is set: saving writes through it, loading reads through it. */
    private DataOutputStream saveOut;
    private DataInputStream saveIn;

    /** Runs the save (mode 4) or load (mode 5) that Hero's menus 20 and 21 ask for, in slot menuIndex. */
    private void updateSaveLoad() {
        if (!this.saveLoadRequested || (this.mode != 4 && this.mode != 5)) {
            return;
        }
        this.saveLoadRequested = false;
        // One record store per slot, named "save0" to "save2".
        String name = "save" + this.menuIndex;
        try {
            if (this.mode == 4) {
                byte[] data = saveState();
                try {
                    // The old store is deleted first, so a new store holds the save as record 1,
                    // the one readSlot reads. A missing store is not an error.
                    RecordStore.deleteRecordStore(name);
                } catch (RecordStoreException e) {
                }
                RecordStore rs = RecordStore.openRecordStore(name, true);
                rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
                this.slotSummaries[this.menuIndex] = null;
                this.busy = false;
                this.mode = -1;
                this.hero.menuMode = 28;
                return;
            }
            // The expected length comes from a save written from the current state, which does not
            // change any field. transferState writes the same number of ints each time, so a
            // record of any other length is refused.
            byte[] data = readSlot(name);
            // A record of another length is not a saved game: refuse it before anything changes.
            if (data == null || data.length != saveState().length) {
                this.error = true;
                return;
            }
            // transferState now reads, because saveOut is null outside saveState.
            this.saveIn = new DataInputStream(new ByteArrayInputStream(data));
            transferState();
            this.saveIn = null;
        } catch (Exception e) {
            this.saveIn = null;
            this.error = true;
            return;
        }
        // After a load, all menus close and screenState 2 reloads the loaded stage on the next
        // update, putting the world back around the restored hero.
        this.busy = false;
        this.mode = -1;
        this.hero.inMenu = false;
        this.hero.menuMode = -1;
        this.menuIndex = 0;
        currentSlot = 0;
        clearMenuLabels();
        setVolume(bgmPlayer, this.volume);
        fadeStep = 0;
        fadeTimer = 0;
        this.screenState = 2;
    }

    /** The record of store name, or null when there is none. */
    private static byte[] readSlot(String name) {
        try {
            // Opened without creating, so a missing slot throws and gives null. The store is
            // closed even when the read fails.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] saveState() throws IOException {
        // transferState writes into memory first, so a failing write never leaves half a record in
        // the store.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        this.saveOut = new DataOutputStream(bytes);
        try {
            transferState();
        } finally {
            this.saveOut = null;
        }
        return bytes.toByteArray();
    }

    /** Writes value while saving; while loading returns the next value read instead. */
    private int io(int value) throws IOException {
        // Every value, flags included, is a 4-byte big-endian int, so a slot's stage id takes
        // bytes 0-3 and the level bytes 4-7.
        if (this.saveOut != null) {
            this.saveOut.writeInt(value);
            return value;
        }
        return this.saveIn.readInt();
    }

    /**
     * Each flag is read back into the caller's array in place, so the array's length fixes how
     * many ints it takes.
     */
    private void io(boolean[] flags) throws IOException {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = io(flags[i] ? 1 : 0) != 0;
        }
    }

    /** Everything a continued game needs, in one order for saving and loading; stage and level lead for the summaries. */
    private void transferState() throws IOException {
        // The order of these calls is the record layout. Adding, removing or moving a field
        // changes the length, and older records are then refused on load.
        Hero hero = this.hero;
        stageId = io(stageId);
        // Saved as a full int but narrowed to a byte on load, like the other byte fields below.
        hero.level = (byte) io(hero.level);
        hero.exp = io(hero.exp);
        hero.hp = io(hero.hp);
        hero.mp = io(hero.mp);
        hero.attackBase = io(hero.attackBase);
        hero.defense = io(hero.defense);
        hero.luck = io(hero.luck);
        hero.agility = io(hero.agility);
        hero.hpBonus = io(hero.hpBonus);
        hero.mpBonus = io(hero.mpBonus);
        hero.hpGrowth = io(hero.hpGrowth);
        hero.mpGrowth = io(hero.mpGrowth);
        hero.gold = io(hero.gold);
        hero.tutorialStep = io(hero.tutorialStep);
        for (int i = 0; i < hero.slots.length; i++) {
            hero.slots[i] = io(hero.slots[i]);
        }
        for (int i = 0; i < hero.inventory.length; i++) {
            hero.inventory[i][0] = io(hero.inventory[i][0]);
            hero.inventory[i][1] = io(hero.inventory[i][1]);
        }
        // Arrays are filled in place, so these fields keep their array objects across a load.
        io(hero.bossTalked);
        io(hero.pendingItems);
        io(hero.gemNotice);
        io(hero.buttonPressed);
        io(Hero.bossDefeated);
        Hero.playerX = io(Hero.playerX);
        Hero.playerY = io(Hero.playerY);
        Hero.direction = (byte) io(Hero.direction);
        Hero.thrustLevel = (byte) io(Hero.thrustLevel);
        Hero.whirlwindLevel = (byte) io(Hero.whirlwindLevel);
        Hero.flameLevel = (byte) io(Hero.flameLevel);
        Hero.thunderLevel = (byte) io(Hero.thunderLevel);
        Hero.wrathLevel = (byte) io(Hero.wrathLevel);
        Hero.forestGemCount = (byte) io(Hero.forestGemCount);
        Hero.caveGemCount = (byte) io(Hero.caveGemCount);
        Hero.blockedMessage = (byte) io(Hero.blockedMessage);
        Hero.buffTime = io(Hero.buffTime);
        Hero.powerBuff = io(Hero.powerBuff ? 1 : 0) != 0;
        Hero.guardBuff = io(Hero.guardBuff ? 1 : 0) != 0;
        Hero.freeCastBuff = io(Hero.freeCastBuff ? 1 : 0) != 0;
        io(MapScene.questStarted);
        io(MapScene.questCompleted);
        io(MapScene.questRewarded);
        MapScene.elderTalk = (byte) io(MapScene.elderTalk);
        MapScene.motherTalk = (byte) io(MapScene.motherTalk);
        MapScene.smithTalk = (byte) io(MapScene.smithTalk);
        MapScene.villagerTalk = (byte) io(MapScene.villagerTalk);
        MapScene.travellerTalk = (byte) io(MapScene.travellerTalk);
        MapScene.childTalk = (byte) io(MapScene.childTalk);
        MapScene.hermitTalk = (byte) io(MapScene.hermitTalk);
        MapScene.merchantTalk = (byte) io(MapScene.merchantTalk);
        NpcGlowLayer.dialogChoiceA = (byte) io(NpcGlowLayer.dialogChoiceA);
        NpcGlowLayer.dialogChoiceB = (byte) io(NpcGlowLayer.dialogChoiceB);
        io(NpcGlowLayer.forestGems);
        io(NpcGlowLayer.caveGems);
        offsetX = io(offsetX);
        offsetY = io(offsetY);
        mapCursor = io(mapCursor);
        mapTarget = io(mapTarget);
        skillPoints = io(skillPoints);
        this.extraHp = io(this.extraHp);
        this.extraMp = io(this.extraMp);
        this.volume = io(this.volume);
    }

    /** "Level and place" of slot, or "empty". */
    private String slotSummary(int slot) {
        if (this.slotSummaries[slot] == null) {
            String text = "\u7a7a";
            byte[] data = readSlot("save" + slot);
            // Needs at least the first two ints. Stage is rebuilt from bytes 0-3, and the level is
            // the low byte of the second int, data[7].
            if (data != null && data.length >= 8) {
                int stage = (data[0] << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
                // Towns 1, 5 and 16 are where the recorders stand.
                text = "\u7b49\u7ea7" + (data[7] & 0xff) + "  " + PLACES[STAGE_NODES[stage]];
            }
            this.slotSummaries[slot] = text;
        }
        return this.slotSummaries[slot];
    }

    private void paintSaveLoad(Graphics g) {
        int menu = this.hero.menuMode;
        // Menu 26 picks save or load, 20 and 21 list the slots, 27 asks whether to record, and 28
        // confirms the save.
        if (menu != 20 && menu != 21 && menu != 26 && menu != 27 && menu != 28) {
            return;
        }
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        if (menu == 27 || menu == 28) {
            drawBox(g, 20, h / 2 - 30, w - 40, 60);
            g.setColor(0xffffff);
            g.drawString(menu == 27 ? "\u8981\u8bb0\u5f55\u4f60\u7684\u65c5\u7a0b\u5417\uff1f" : "\u4fdd\u5b58\u6210\u529f",
                    w / 2, h / 2 - 4, 33);
            g.drawString("\u786e\u5b9a", w / 2, h / 2 + 24, 33);
            return;
        }
        String[] rows;
        int cursor;
        if (menu == 26) {
            rows = new String[]{"\u4fdd\u5b58\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6"};
            cursor = currentSlot;
        } else {
            rows = new String[3];
            // Slot summaries come from the cache, so the record stores are opened only when an
            // entry was cleared.
            for (int i = 0; i < 3; i++) {
                rows[i] = "\u8fdb\u5ea6" + (i + 1) + "  " + slotSummary(i);
            }
            cursor = this.menuIndex;
        }
        drawList(g, menu == 20 ? "\u4fdd\u5b58\u8fdb\u5ea6" : menu == 21 ? "\u8bfb\u53d6\u8fdb\u5ea6" : "\u8bb0\u5f55", rows, cursor, 20, h / 2 - 50, w - 40);
        g.drawString(menu == 26 ? "" : "\u786e\u5b9a", 2, h - 2, 36);
        g.drawString("\u8fd4\u56de", w - 2, h - 2, 40);
        // The failure box's text follows mode: a save failure in mode 4, a load failure otherwise.
        if (this.error) {
            drawBox(g, 30, h / 2 - 25, w - 60, 50);
            g.setColor(0xffffff);
            g.drawString(this.mode == 4 ? "\u4fdd\u5b58\u5931\u8d25" : "\u8be5\u8fdb\u5ea6\u4e3a\u7a7a\u6216\u65e0\u6cd5\u8bfb\u53d6", w / 2, h / 2 - 8, 17);
        }
    }
}
