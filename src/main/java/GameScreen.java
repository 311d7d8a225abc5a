import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The hub of the game: owns the hero, the stage, the enemies and the boss, runs the stage loads
 * and the play ticks, and draws everything the other classes do not draw themselves.
 */
public final class GameScreen {
    /** Camera: screen position = world position + offset. */
    static int offsetX = 0;
    static int offsetY = 0;
    static int stageId = 0;
    static int currentSlot = 0;
    static int selectedRow = 0;
    static int mapCursor = 0;
    static int mapTarget = 0;
    static int fadeTimer = 0;
    static int fadeStep = 0;
    static boolean paused = false;
    static int mode2 = 0;
    static boolean busy2 = false;
    static int destinationIndex = 0;
    static int skillPoints = 0;
    static int confirmCursor = 0;
    static int textScrollX = 0;
    static int cursorState = 1;
    static boolean hintVisible = true;
    static Player bgmPlayer = null;

    /** screenState while the stage is played; Hero sets the others (2, 3, 9, 11, 12). */
    static final int PLAYING = 1;

    GameCanvas canvas;
    GraphicsHelper resources;
    MapScene scene;
    NpcGlowLayer bossTalk;
    StatTable itemData;
    Hero hero;
    Random random;
    Enemy[] enemies = new Enemy[0];
    Monster boss;
    int screenState = 2;
    /** Popup inside a Hero menu: -1 none, 0 slot, 1 details, 2 bag item, 3 buy, 4 save, 5 load. */
    int mode = -1;
    boolean busy = false;
    int menuIndex = 0;
    String[] menuLabels = null;
    boolean showPrice = false;
    int helpTopic = 0;
    int helpPages = 0;
    int volume = 50;
    boolean isWaitingForInit = false;
    boolean error = false;
    /** HP shield, taken before hp. */
    int bonusScore = 0;
    /** MP shield. */
    int extra = 0;
    int tipTimer = 0;
    boolean dropReady = false;
    int dropItem = -1;
    boolean dropTaken = false;
    Image[] decorImages = new Image[3];
    int[][] attackBoxes;
    int[][] attackBoxes2;
    int[][] bodyBoxes;
    int[][] enemyFrames;
    int[] frameCounts = new int[0];
    int[][] frameRects = new int[0][];
    int bonusCount = 0;
    Image[] numberImages = new Image[1];
    int[][] collisionBoxes = new int[1][2];
    int enemyCount = 0;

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
        stageId = 0;
        this.screenState = 2;
    }

    public final void update() {
        switch (this.screenState) {
            case 2:
                loadStage();
                break;
            case PLAYING:
                try {
                    updatePlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                this.canvas.midlet.notifyDestroyed();
                break;
            default:
                break;
        }
    }

    /** Stage load of screenState 2, for stage stageId; Hero has set position and camera. */
    private void loadStage() {
        byte stage = (byte) stageId;
        prepareTalk();
        this.scene.loadLevel(stage);
        this.bossTalk.loadStage(stage);
        this.bossTalk.loadDialogue(stage);
        this.hero.init(stage);
        spawnEnemies();
        spawnBoss();
        startMusic();
        fadeStep = 0;
        this.screenState = PLAYING;
    }

    private void updatePlay() {
        if (paused) {
            return;
        }
        this.hero.update();
        updateTravel();
        updateFight();
        updateTalk();
        updateSaveLoad();
        if (this.screenState == PLAYING) {
            followCamera();
        }
    }

    /** Keeps the hero inside the middle of the screen, the camera clamped to the map. */
    private void followCamera() {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        if (w == 0) {
            return;
        }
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

    public final void paint(Graphics g) {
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
        busy2 = false;
        this.scene.drawExits(g);
        paintPlaceName(g);
        this.scene.drawNpcs(g);
        paintGems(g);
        paintFight(g);
        paintBoss(g);
        this.hero.paint(g);
        if (stageId >= 12 && stageId <= 15) {
            this.scene.drawSnow(g);
        }
        this.hero.paintStatus(g);
        this.hero.paintForestGemHint(g);
        this.hero.paintCaveGemHint(g);
        paintTip(g);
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
        g.setColor(0xffffff);
        if (this.screenState == 2) {
            g.drawString("\u8f7d\u5165\u4e2d...", GraphicsHelper.screenWidth / 2, GraphicsHelper.screenHeight / 2, 17);
        }
        paintHelp(g);
        paintEnding(g);
        paintGameOver(g);
    }

    public final void handleKey(int key) {
        if (keyMessage(key) || keyFight(key) || keyTalk(key) || keyTravel(key) || keyHelp(key)) {
            return;
        }
        if (this.screenState == PLAYING) {
            this.hero.onKey(key);
        }
    }

    public final void forwardHeroInput(int key) {
        if (this.screenState == PLAYING) {
            this.hero.onKeyReleased(key);
        }
    }

    /** The canvas was hidden: stop the music. */
    public final void beginEnding() {
        if (bgmPlayer != null) {
            try {
                bgmPlayer.stop();
            } catch (Exception e) {
            }
        }
    }

    /** A framed box for menus and messages. */
    static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x090940);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** The name of item id (StatTable.names has one entry per group of ten equipment ids). */
    String itemName(int id) {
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

    private void spawnEnemies() {
    }

    private void updateFight() {
    }

    private void paintFight(Graphics g) {
    }

    /** Keys of the game-over screen. */
    private boolean keyFight(int key) {
        return false;
    }

    public final void addDrop(int x, int y, int kind) {
    }

    public final void drawAnimatedFrames(Graphics g, int worldX, int worldY, Enemy enemy, Monster monster, boolean mirrored) {
    }

    public static void drawNumber(Graphics g, Image digits, int x, int y, int value) {
    }

    private void paintGameOver(Graphics g) {
    }

    // ---- Talks, tutorial, bosses, ending ----

    /** Sets the talk choices of stages 0 and 8 before the stage's dialogue loads. */
    private void prepareTalk() {
    }

    private void updateTalk() {
    }

    private void spawnBoss() {
    }

    private void paintBoss(Graphics g) {
    }

    private void paintTip(Graphics g) {
    }

    private void paintTalk(Graphics g) {
    }

    /** Keys of the ending and of the boss messages (menus 19, 24). */
    private boolean keyTalk(int key) {
        return false;
    }

    private void paintEnding(Graphics g) {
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
    private static final byte[] NODE_ROWS = { 4, 3, 4, 3, 2, 3, 2, 1, 4, 4, 3, 2, 1, 2, 1, 1, 0, 0, 0 };
    /** The roads between nodes, in pairs. */
    private static final byte[] ROADS = { 0, 1, 1, 2, 1, 3, 3, 4, 3, 5, 3, 6, 6, 7, 5, 8, 5, 11, 8, 9, 9, 10, 11, 12, 12, 13,
            12, 14, 13, 15, 15, 16, 16, 17, 17, 18 };
    /** The node of each stage (the tutorial counts as town 1). */
    private static final byte[] STAGE_NODES = { 0, 0, 1, 3, 2, 5, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
    /** Texts of the blocked-path message (menu 15), by Hero.blockedMessage. */
    private static final String[] BLOCKED = { "道路不通，现在还不能去雪原。", "魔物挡住了去路，先打败首领。", "先消灭雪原西部的雪怪。" };

    private void updateTravel() {
        if (this.hero.inMenu && this.hero.menuMode == 9 && !Hero.mapSelectOpen) {
            fadeTimer++;
        }
        if (stageId == 1 || stageId == 5 || stageId == 16) {
            this.scene.checkNpcDialogue();
        }
    }

    private void paintPlaceName(Graphics g) {
        if (busy2) {
            drawBox(g, 50, 38, 140, 20);
            g.drawString("前往 " + EXIT_PLACES[destinationIndex], 120, 41, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintGems(Graphics g) {
        if (stageId == 4 && MapScene.questStarted[2] && !MapScene.questCompleted[2]) {
            this.bossTalk.drawVisibleGlow(g);
        } else if (stageId == 10 && MapScene.questStarted[5] && !MapScene.questCompleted[5]) {
            this.bossTalk.drawHiddenGlow(g);
        }
    }

    private void paintTravel(Graphics g) {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        if (this.hero.menuMode == 10) {
            drawBox(g, 40, 110, 160, 90);
            g.drawString("选择去向", 120, 116, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < 2; i++) {
                g.setColor(mapCursor == (i == 0 ? 3 : 12) ? 0xffff00 : 0xffffff);
                g.drawString((mapCursor == (i == 0 ? 3 : 12) ? "> " : "") + PLACES[i == 0 ? 3 : 11], 120, 140 + i * 20,
                        Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(0xffffff);
            g.drawString("上下键选择 确定键前往", 120, 182, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (this.hero.menuMode == 15) {
            drawBox(g, 10, 120, 220, 60);
            g.drawString(BLOCKED[Hero.blockedMessage], 120, 130, Graphics.TOP | Graphics.HCENTER);
            g.drawString("按任意键继续", 120, 155, Graphics.TOP | Graphics.HCENTER);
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

    /** Keys of the blocked-path message (menu 15). */
    private boolean keyTravel(int key) {
        if (this.screenState == PLAYING && this.hero.inMenu && this.hero.menuMode == 15) {
            this.hero.inMenu = false;
            this.hero.menuMode = -1;
            return true;
        }
        return false;
    }

    // ---- Game menu ----

    private void paintGameMenu(Graphics g) {
    }

    public final void equipItem(int id) {
    }

    public final void releaseImages() {
    }

    // ---- Help, system menu, volume, message box ----

    private void paintSystemMenu(Graphics g) {
    }

    private void paintHelp(Graphics g) {
    }

    private void paintMessage(Graphics g) {
    }

    private void startMusic() {
    }

    /** A key while a message box is open only closes it. */
    private boolean keyMessage(int key) {
        return false;
    }

    /** Keys of the help viewer (screenState 11). */
    private boolean keyHelp(int key) {
        return false;
    }

    public final void setVolume(Player player, int level) {
    }

    // ---- Shops ----

    private void paintShop(Graphics g) {
    }

    // ---- Save and load ----

    private void updateSaveLoad() {
    }

    private void paintSaveLoad(Graphics g) {
    }
}
