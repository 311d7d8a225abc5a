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

    /** The tutorial's tips, one per Hero.stageIndex (steps 0-7). */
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
    private Image bossImage;
    /** The tutorial step whose tip was last started, -1 before the first. */
    private int tipStep = -1;
    /** Characters of the ending text revealed so far. */
    private int endingShown = 0;

    /** Sets the talk choices of stages 0 and 8 before the stage's dialogue loads. */
    private void prepareTalk() {
        if (stageId == 0) {
            NpcGlowLayer.dialogChoiceA = 0;
            this.tipStep = -1;
        } else if (stageId == 8) {
            NpcGlowLayer.dialogChoiceB = 0;
        }
    }

    private void updateTalk() {
        if (this.tipTimer > 0) {
            this.tipTimer--;
        }
        if (stageId == 0 && NpcGlowLayer.dialogChoiceA == 0 && this.hero.bossTalked[4]) {
            if (this.hero.stageIndex != this.tipStep) {
                // A new step: show its tip. Hero sets the tip time when a step advances, step 0's is set here.
                this.tipStep = this.hero.stageIndex;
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
        Monster b = this.boss;
        if (b == null || this.screenState != PLAYING) {
            return;
        }
        if (!this.hero.inMenu && stageId != 1 && stageId != 5 && stageId != 16 && bossTalked()) {
            b.updateState();
            b.move();
            b.animate();
        }
        if (stageId == 8 && b.dead && NpcGlowLayer.dialogChoiceB == 0) {
            NpcGlowLayer.dialogChoiceB = 1;
            this.bossTalk.loadDialogue((byte) 8);
        }
    }

    /**
     * Whether this stage's pre-fight talk (Hero.bossTalked, set as Hero's talk code does) is over: till then the boss
     * waits, so that the talk comes first also where the anchor is on a ledge above the boss's floor (stages 6, 19).
     */
    private boolean bossTalked() {
        boolean[] t = this.hero.bossTalked;
        switch (stageId) {
            case 3:
                return t[8];
            case 6:
                return t[3];
            case 8:
                return t[6];
            case 11:
                return t[0];
            case 15:
                return t[1];
            case 19:
                return t[2];
            default:
                return true;
        }
    }

    /** The boss of stages 3, 6, 8, 11, 15 and 19 stands on the main floor a little past the stage's anchor. */
    private void spawnBoss() {
        this.boss = null;
        if (stageId != 3 && stageId != 6 && stageId != 8 && stageId != 11 && stageId != 15 && stageId != 19) {
            return;
        }
        if (this.bossImage == null) {
            this.bossImage = this.resources.loadImage("Enemy/boss");
        }
        this.enemyFrames = BOSS_FRAMES;
        byte[][] map = this.scene.tileMap;
        int col = Math.min(map[0].length - 3, (NpcGlowLayer.anchorX + 120) / MapScene.tileSize);
        int row = map.length - 1;
        while (row > 0 && (map[row][col] == 0 || map[row - 1][col] != 0)) {
            row--;
        }
        this.boss = new Monster(this, col * MapScene.tileSize, row * 24 + 5, 0);
    }

    /** Drawn like Enemy.draw: the boss's facingRight means Enemy's facingLeft. */
    private void paintBoss(Graphics g) {
        Monster b = this.boss;
        if (b == null || b.dead || b.deathTimer % 2 != 0) {
            return;
        }
        int x = b.posX + offsetX;
        int y = b.posY + offsetY;
        if (x > GraphicsHelper.screenWidth || x <= -100 || y > GraphicsHelper.screenHeight + 100 || y < 0) {
            return;
        }
        int[] f = this.enemyFrames[b.frame];
        int top = this.enemyFrames[0][3];
        if (b.facingRight) {
            GraphicsHelper.drawImageBottomClipped(g, this.bossImage, x - f[2] / 2, y, f[0], f[1], f[2], f[3], 36);
        } else {
            GraphicsHelper.drawRegionBottomRight(g, this.bossImage, x + f[2] / 2, y, f[0], f[2], f[3], 40);
        }
        if (b.state == 3) {
            if (b.facingRight) {
                drawAnimatedFrames(g, b.posX - f[2] / 2, b.posY - top, null, b, true);
            } else {
                drawAnimatedFrames(g, b.posX + f[2] / 2, b.posY - top + 10, null, b, false);
            }
            drawNumber(g, this.numberImages[0], x - 10, y - top - 20 - b.idleTicks * 5, b.spareCounter);
        }
    }

    private void paintTip(Graphics g) {
        if (stageId != 0 || this.tipTimer <= 0 || !this.hero.tipShown || this.hero.tipText == null || this.hero.inMenu) {
            return;
        }
        drawBox(g, 4, GraphicsHelper.screenHeight - 50, GraphicsHelper.screenWidth - 8, 46);
        drawWrapped(g, this.hero.tipText, 10, GraphicsHelper.screenHeight - 46, GraphicsHelper.screenWidth - 20);
    }

    /** Draws s from (x, y) in lines of at most w pixels. */
    private static void drawWrapped(Graphics g, String s, int x, int y, int w) {
        Font font = g.getFont();
        int from = 0;
        while (from < s.length()) {
            int to = from + 1;
            while (to < s.length() && font.substringWidth(s, from, to + 1 - from) <= w) {
                to++;
            }
            g.drawSubstring(s, from, to - from, x, y, 20);
            y += font.getHeight() + 2;
            from = to;
        }
    }

    /** The dialogue box of menu 11 (data in scene) and menu 13 (data in bossTalk); the boss messages (menus 19, 24). */
    private void paintTalk(Graphics g) {
        int[] speakers;
        String[] lines;
        Image[] faces;
        int step;
        int line;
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
                int w = GraphicsHelper.screenWidth;
                drawBox(g, 20, 120, w - 40, 64);
                g.drawString(this.hero.menuMode == 24 ? "恶魔之王被你打败了！" : "你打败了首领，任务完成！", w / 2, 134, 17);
                g.drawString("按任意键继续", w / 2, 158, 17);
            }
            return;
        }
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
        for (int k = 0; k < 2 && lines != null; k++) {
            if (line + k >= 0 && line + k < lines.length && lines[line + k] != null) {
                g.drawString(lines[line + k], x, y + 10 + k * 24, 20);
            }
        }
    }

    /** Keys of the ending and of the boss messages (menus 19, 24). */
    private boolean keyTalk(int key) {
        if (this.screenState == 9) {
            if (this.endingShown >= ENDING.length()) {
                this.screenState = 3;
            }
            return true;
        }
        if (this.screenState == PLAYING && this.hero.inMenu && (this.hero.menuMode == 19 || this.hero.menuMode == 24)) {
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
