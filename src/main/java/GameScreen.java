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
                this.screenState = 0; // once: the game thread outlives the MIDlet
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

    private void updateTravel() {
    }

    private void paintPlaceName(Graphics g) {
    }

    private void paintGems(Graphics g) {
    }

    private void paintTravel(Graphics g) {
    }

    /** Keys of the blocked-path message (menu 15). */
    private boolean keyTravel(int key) {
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
    /** Text of the message box, by mode2. */
    private static final String[] MESSAGES = {"背包已满", "金钱不足", "", "生命或法力已满", "法力不足", "该物品不能装备在这里",
        "效果正在持续中", "无法升级", "任务长枪不能出售", "还没有到过这个城镇"};
    /** Page of the help viewer. */
    int helpPage = 0;
    private boolean musicLoaded = false;

    private void paintSystemMenu(Graphics g) {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        switch (this.hero.menuMode) {
            case 0:
                paintList(g, "系统", SYSTEM_ROWS);
                break;
            case 36:
                paintList(g, "帮助", HELP_TOPICS);
                break;
            case 6:
                drawBox(g, 20, h / 2 - 40, w - 40, 80);
                g.drawString("音量", w / 2, h / 2 - 34, 17);
                g.drawRect(40, h / 2 - 8, w - 80, 12);
                g.setColor(0x40c040);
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
        g.drawString("返回", w - 2, h - 2, 40);
    }

    /** A titled list of rows, the row at currentSlot marked. */
    private void paintList(Graphics g, String title, String[] rows) {
        int w = GraphicsHelper.screenWidth;
        int lh = g.getFont().getHeight() + 4;
        int y = (GraphicsHelper.screenHeight - lh * (rows.length + 1)) / 2;
        drawBox(g, 50, y - 4, w - 100, lh * (rows.length + 1) + 8);
        g.drawString(title, w / 2, y, 17);
        for (int i = 0; i < rows.length; i++) {
            if (i == currentSlot) {
                g.setColor(0x3060c0);
                g.fillRect(54, y + lh * (i + 1) - 2, w - 108, lh);
                g.setColor(0xffffff);
            }
            g.drawString(rows[i], w / 2, y + lh * (i + 1), 17);
        }
    }

    /** Draws text from (x, y) in white, broken at '\n' and wherever a line would pass width w. */
    private static void drawText(Graphics g, String text, int x, int y, int w) {
        Font f = g.getFont();
        g.setColor(0xffffff);
        int start = 0;
        int lineW = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '\n' || lineW + f.charWidth(c) > w) {
                g.drawString(text.substring(start, i), x, y, 20);
                y += f.getHeight() + 2;
                start = c == '\n' ? i + 1 : i;
                lineW = c == '\n' ? 0 : f.charWidth(c);
            } else {
                lineW += f.charWidth(c);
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
        drawText(g, pages[Math.min(this.helpPage, pages.length - 1)], 12, 36, w - 24);
        g.drawString("◀ " + (this.helpPage + 1) + "/" + this.helpPages + " ▶", w / 2, h - 2, 33);
        g.drawString("返回", w - 2, h - 2, 40);
    }

    private void paintMessage(Graphics g) {
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        if (hintVisible && !this.hero.inMenu && !paused) {
            g.setColor(0xffffff);
            g.drawString("左软键:系统  右软键:菜单", w / 2, h - 2, 33);
        }
        if (!paused) {
            return;
        }
        drawBox(g, 20, h / 2 - 30, w - 40, 60);
        g.drawString(MESSAGES[mode2], w / 2, h / 2 - 20, 17);
        g.drawString("按任意键继续", w / 2, h / 2 + 4, 17);
    }

    /** Loads the background music once and starts it at the set volume. */
    private void startMusic() {
        if (!this.musicLoaded) {
            this.musicLoaded = true;
            this.resources.playMusic("/music/bgm.mid");
        }
        if (bgmPlayer != null) {
            try {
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
        paused = false;
        return true;
    }

    /** Keys of the help viewer (screenState 11). */
    private boolean keyHelp(int key) {
        if (this.screenState != 11) {
            return false;
        }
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
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(level);
        }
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
