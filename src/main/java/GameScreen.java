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
    private int dropIndex = -1;
    private int buffTicks = 0;
    private Image dropImage;
    private int overFrames = 0;

    /** Twelve {srcX, srcY, w, h} frames on a 400x60 sheet: walk 0-3, attack 4-7, hurt 8, death 9-11. */
    private static int[][] frameTable(int walkW, int attackW, int top) {
        int[][] t = new int[12][];
        int x = 0;
        for (int i = 0; i < 12; i++) {
            int w = i < 4 || i == 8 ? walkW : i < 8 ? attackW : 24;
            int y = i < 8 ? top : i == 8 ? top + 4 : 30 + (i - 9) * 5;
            t[i] = new int[] {x, y, w, 60 - y};
            x += w;
        }
        return t;
    }

    private void spawnEnemies() {
        if (this.attackBoxes == null) {
            this.attackBoxes = frameTable(32, 40, 8);
            this.attackBoxes2 = frameTable(30, 44, 4);
            this.bodyBoxes = frameTable(28, 36, 12);
            for (int i = 0; i < 3; i++) {
                this.decorImages[i] = this.resources.loadImage("Enemy/enemy" + i);
            }
            this.numberImages[0] = this.resources.loadImage("Mixed/Da3");
            this.dropImage = this.resources.loadImage("Mixed/drop");
        }
        cursorState = STAGE_LEVELS[stageId];
        int[] slots = SPAWNS[stageId];
        int n = slots.length / 3;
        this.frameCounts = new int[n];
        this.frameRects = new int[n][];
        this.enemies = new Enemy[n];
        for (int i = 0; i < n; i++) {
            this.frameCounts[i] = slots[i * 3];
            this.frameRects[i] = new int[] {slots[i * 3 + 1], slots[i * 3 + 2] * 24 + 5};
            this.bonusCount = i;
            this.enemies[i] = new Enemy(this);
            this.enemies[i].reset();
        }
        this.drops = new int[12][];
        this.dropReady = false;
        this.dropTaken = false;
        this.dropIndex = -1;
    }

    private void updateFight() {
        if (Hero.buffTime > 0 && ++this.buffTicks >= 10) {
            // Buff times are whole seconds, about ten ticks each.
            this.buffTicks = 0;
            Hero.buffTime--;
        }
        if (this.screenState != PLAYING || this.hero.inMenu) {
            return;
        }
        // The tutorial needs its enemy until the kill step is done.
        if (stageId == 0 && this.enemies.length > 0 && this.enemies[0].dead && this.hero.stageIndex == 2 && !this.hero.pendingTransition) {
            this.bonusCount = 0;
            this.enemies[0].reset();
        }
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i].update();
            this.enemies[i].act();
            this.enemies[i].fight();
        }
        meleeHit();
        if (this.dropTaken && this.dropIndex >= 0) {
            this.drops[this.dropIndex] = null;
        }
        this.dropTaken = false;
        this.dropReady = false;
        this.dropIndex = -1;
        for (int i = 0; i < this.drops.length; i++) {
            int[] d = this.drops[i];
            if (d != null && Math.abs(Hero.playerX - d[0] - 12) < 24 && Math.abs(Hero.playerY - d[1]) < 12) {
                this.dropReady = true;
                this.dropIndex = i;
                this.dropItem = d[2];
                this.hero.pickupGold = d[3];
                break;
            }
        }
    }

    /** The strike frames of the slash (7), the combos (13, 19, 24) and the chain that runs through them all. */
    private void meleeHit() {
        int f = this.hero.frame;
        int s = this.hero.state;
        if (s != 6 && s != 7 && s != 9 || f != 7 && f != 13 && f != 19 && f != 24) {
            return;
        }
        int d = this.hero.attackBase + this.hero.level * 5 + Math.abs(this.random.nextInt() % 2) + 1;
        if (Hero.powerBuff) {
            d *= 2;
        }
        for (int i = 0; i < this.enemies.length; i++) {
            Enemy e = this.enemies[i];
            if (!e.dead && e.health > 0 && inReach(e.posX, e.posY)) {
                e.health -= d;
                e.drawIndex = d;
                e.state = 3;
                e.spawnPending = true;
            }
        }
        if (this.boss != null && !this.boss.dead && this.boss.health > 0 && inReach(this.boss.posX, this.boss.posY)) {
            this.boss.health -= d;
            this.boss.spareCounter = d;
            this.boss.state = 3;
            this.boss.pendingRecovery = true;
        }
    }

    /** In front of the hero, within the swing, on his floor. */
    private static boolean inReach(int x, int y) {
        int dx = Hero.direction == 1 ? x - Hero.playerX : Hero.playerX - x;
        return dx > -20 && dx < 90 && Math.abs(y - Hero.playerY) < 24;
    }

    private void paintFight(Graphics g) {
        for (int i = 0; i < this.drops.length; i++) {
            if (this.drops[i] != null) {
                g.drawImage(this.dropImage, this.drops[i][0] + offsetX, this.drops[i][1] + offsetY, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i].draw(g);
        }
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
        int item = 0;
        int gold = 0;
        if (kind == 1) {
            int r = Math.abs(this.random.nextInt() % 10);
            if (r < 6) {
                item = 246;
                gold = cursorState * 20 + 10 + Math.abs(this.random.nextInt() % 10);
            } else if (r == 6) {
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
        int step;
        if (enemy != null) {
            step = enemy.bobHeight = (byte) (enemy.bobHeight > 3 ? 0 : enemy.bobHeight + 1);
        } else {
            step = monster.idleTicks = monster.idleTicks > 3 ? 0 : monster.idleTicks + 1;
        }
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
        String s = String.valueOf(Math.abs(value));
        int w = digits.getWidth() / 10;
        for (int i = 0; i < s.length(); i++) {
            g.setClip(x + i * w, y, w, digits.getHeight());
            g.drawImage(digits, x + i * w - (s.charAt(i) - '0') * w, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);
    }

    private void paintGameOver(Graphics g) {
        if (this.screenState != 12) {
            return;
        }
        // Keys held from the fight do not skip the screen at once.
        this.overFrames++;
        int w = GraphicsHelper.screenWidth;
        int h = GraphicsHelper.screenHeight;
        drawBox(g, 20, h / 2 - 40, w - 40, 80);
        g.drawString("\u6e38\u620f\u7ed3\u675f", w / 2, h / 2 - 24, Graphics.TOP | Graphics.HCENTER);
        g.drawString("\u6309\u4efb\u610f\u952e\u9000\u51fa", w / 2, h / 2 + 6, Graphics.TOP | Graphics.HCENTER);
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
