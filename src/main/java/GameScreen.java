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

    /** Rows of menu 1, in the order Hero opens them: 2, 3, 29, 4, 5, 9, 36. */
    private static final String[] MENU_ROWS = {"状态", "装备", "技能", "物品", "任务", "地图", "帮助"};
    private static final String[] SLOT_NAMES = {"武器", "头盔", "战靴", "铠甲"};
    private static final String[] STAT_NAMES = {"攻击", "防御", "敏捷", "幸运", "生命上限", "魔法上限"};
    private static final String[] SKILL_NAMES = {"疾风刺", "旋风斩", "烈焰冲", "雷霆击", "战神之怒"};
    private static final String[] SKILL_TEXT = {"向前突刺的基本技能", "挥枪横扫身边的敌人", "带着火焰冲向敌人",
            "召唤雷电打击敌人", "战神的终极奥义"};
    private static final int[] SKILL_MAX = {5, 4, 3, 2, 3};
    private static final int[] SKILL_COST = {1, 2, 3, 4, 4};
    /** Quests 0-11 of MapScene.questStarted/questCompleted. */
    private static final String[] QUEST_NAMES = {"去找塔纳女士", "到树林里找回孩子", "到森林采集五颗宝石", "去见村长",
            "到火山寻找铁匠", "到火山南部采集钻石", "到火山东部寻找线索", "赶往多里菲索雪原", "消灭雪原西部的雪怪",
            "登上奥林匹斯之巅", "到魔幻森林解除封印", "打倒魔王拯救世界"};
    private static final String[] TOWN_NAMES = {"村庄一", "村庄二", "村庄三"};
    /** The array this section last put in menuLabels, and the page it was built for. */
    private String[] builtLabels;
    private int builtKey = -1;

    private void paintGameMenu(Graphics g) {
        Hero h = this.hero;
        switch (h.menuMode) {
            case 1:
                drawList(g, "菜单", MENU_ROWS, currentSlot, 70, 60, 100);
                break;
            case 2:
                drawList(g, "状态", new String[] {"等级  " + h.level, "经验  " + h.exp + "/" + (h.level * 100 + 20),
                        "生命  " + h.hp + "/" + (100 + h.hpBonus + h.hpGrowth), "魔法  " + h.mp + "/" + (100 + h.mpBonus + h.mpGrowth),
                        "攻击  " + h.attackBase, "防御  " + h.speedBase, "金钱  " + h.gold, "技能点  " + skillPoints}, -1, 50, 50, 140);
                break;
            case 3:
                String[] rows = new String[5];
                for (int i = 0; i < 4; i++) {
                    rows[i] = SLOT_NAMES[i] + "  " + (h.slots[i] < 0 ? "无" : itemName(h.slots[i]));
                }
                rows[4] = "攻击 " + h.attackBase + "   防御 " + h.speedBase;
                drawList(g, "装备", rows, currentSlot, 20, 50, 200);
                paintItemPopup(g, h.slots[currentSlot]);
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
            g.drawString(name.length() > 2 ? name.substring(0, 2) : name, x + 20, y + 6, 17);
            g.drawString(name.length() > 2 ? name.substring(2, Math.min(4, name.length())) : "", x + 20, y + 22, 17);
        }
        int id = bag[currentSlot][0];
        g.setColor(0xffffff);
        if (id >= 0) {
            g.drawString(this.showPrice ? itemName(id) + "  售价 " + this.itemData.stats[id][7] / 10 : itemName(id), 120, 236, 17);
        }
        g.drawString("金钱  " + this.hero.gold, 120, 252, 17);
        if (!this.showPrice) {
            paintItemPopup(g, id);
        }
    }

    /** The popup of menus 3 (mode 0) and 4 (mode 2), or the details of the item (mode 1). */
    private void paintItemPopup(Graphics g, int id) {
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
        int key = ((this.hero.menuMode * 8 + (this.busy ? this.mode + 1 : 0)) << 9) + item + 1;
        if (this.menuLabels == null || this.menuLabels != this.builtLabels || key != this.builtKey) {
            this.menuLabels = buildLabels(item);
            this.builtLabels = this.menuLabels;
            this.builtKey = key;
        }
        return this.menuLabels;
    }

    private String[] buildLabels(int item) {
        java.util.Vector v = new java.util.Vector();
        int[] tiers = {Hero.weaponTier, Hero.shieldTier, Hero.bootTier, Hero.ringTier, Hero.charmTier};
        int m = this.hero.menuMode;
        if ((m == 3 || m == 4) && this.mode == 1) {
            addDetails(v, item);
        } else if (m == 3) {
            return new String[] {"更换", "卸下", "详情"};
        } else if (m == 4) {
            return new String[] {item < 240 ? "装备" : "使用", "详情", "丢弃"};
        } else if (m == 5) {
            for (int i = 0; i < QUEST_NAMES.length; i++) {
                if (MapScene.questStarted[i] && !MapScene.questCompleted[i]) {
                    v.addElement(QUEST_NAMES[i]);
                }
            }
            if (v.isEmpty()) {
                v.addElement("暂无任务");
            }
        } else if (m == 29) {
            boolean[] open = skillsOpen();
            for (int i = 0; i < 5; i++) {
                v.addElement(SKILL_NAMES[i] + "  " + (open[i] ? "等级 " + tiers[i] + "/" + SKILL_MAX[i] : "未解锁"));
            }
            v.addElement("技能点  " + skillPoints);
        } else if (m == 30) {
            return new String[] {"技能说明", "升级", "升级条件", "返回"};
        } else if (m == 31) {
            v.addElement(SKILL_TEXT[item]);
            v.addElement("等级  " + tiers[item] + "/" + SKILL_MAX[item]);
            int[] mpCost = {10 + tiers[0] * 5, 20 + tiers[1] * 10, 30 + tiers[2] * 20, tiers[3] * 160,
                    79 + stageId * 5 + tiers[4] * 80};
            v.addElement("消耗魔法  " + mpCost[item]);
        } else if (m == 32) {
            v.addElement("花费 " + SKILL_COST[item] + " 技能点升级？");
            v.addElement("");
        } else if (m == 33) {
            if (tiers[item] >= SKILL_MAX[item]) {
                v.addElement("已达最高等级");
            } else {
                v.addElement("需要技能点  " + SKILL_COST[item]);
                addNeeds(v, item, tiers, false);
            }
        } else if (m == 34) {
            v.addElement("该技能尚未解锁");
            addNeeds(v, item, tiers, true);
        } else if (m == 35) {
            return TOWN_NAMES;
        }
        String[] labels = new String[v.size()];
        v.copyInto(labels);
        return labels;
    }

    /** Name, stat columns 0-5, what a potion does, and the price of item id. */
    private void addDetails(java.util.Vector v, int id) {
        v.addElement(id < 0 ? "无" : itemName(id));
        if (id < 0) {
            return;
        }
        int[] s = this.itemData.stats[id];
        for (int i = 0; i < 6; i++) {
            if (s[i] != 0) {
                v.addElement(STAT_NAMES[i] + "  +" + s[i]);
            }
        }
        String[] uses = {"回复生命", "回复魔法", "攻击强化", "防御强化", "免费施法", "回到村庄"};
        if (id >= 240) {
            int k = id == 253 ? 5 : (id - 240) / 3;
            v.addElement(uses[k] + (k < 5 ? "  " + (s[8] + s[9]) : ""));
        }
        v.addElement("价格  " + s[7]);
    }

    /** Whether the skills open as Hero's menu 29 decides. */
    private static boolean[] skillsOpen() {
        return new boolean[] {true, Hero.weaponTier >= 2, Hero.weaponTier >= 3 && Hero.shieldTier >= 2, Hero.bootTier >= 2,
                MapScene.questStarted[11]};
    }

    /** What skill k needs besides points: to open (Hero's menu 29) or for its next tier (Hero's menu 32). */
    private static void addNeeds(java.util.Vector v, int k, int[] t, boolean locked) {
        int[][] needs = locked ? new int[][] {{}, {0, 2}, {0, 3, 1, 2}, {2, 2}, {}}
                : new int[][] {{}, {0, t[1] + 2}, t[2] == 0 ? new int[] {0, 3, 1, 2} : t[2] == 1 ? new int[] {0, 4} : new int[] {0, 5, 1, 4},
                        {1, t[3] + 2}, {}};
        for (int i = 0; i + 1 < needs[k].length; i += 2) {
            v.addElement("需要" + SKILL_NAMES[needs[k][i]] + "等级 " + needs[k][i + 1]);
        }
        if (k == 4 && !MapScene.questStarted[11]) {
            v.addElement("需要完成" + QUEST_NAMES[10]);
        }
    }

    /** Puts item id (from bag cell currentSlot) on its slot id / 60; the item worn there goes into that cell. */
    public final void equipItem(int id) {
        Hero h = this.hero;
        int old = h.slots[id / 60];
        if (old != -1) {
            addStats(old, -1);
        }
        h.inventory[currentSlot][0] = old;
        h.inventory[currentSlot][1] = old == -1 ? 0 : 1;
        h.slots[id / 60] = id;
        addStats(id, 1);
        if (h.hp > h.hpBonus + 100 + h.hpGrowth) {
            h.hp = h.hpBonus + 100 + h.hpGrowth;
        }
        if (h.mp > h.mpBonus + 100 + h.mpGrowth) {
            h.mp = h.mpBonus + 100 + h.mpGrowth;
        }
    }

    /** Adds (sign 1) or takes off (sign -1) the stat columns 0-5 of item id. */
    private void addStats(int id, int sign) {
        int[] s = this.itemData.stats[id];
        Hero h = this.hero;
        h.attackBase += sign * s[0];
        h.speedBase += sign * s[1];
        h.agility += sign * s[2];
        h.luck += sign * s[3];
        h.hpBonus += sign * s[4];
        h.mpBonus += sign * s[5];
    }

    /** The menus draw no images of their own: only the text built for them is dropped. */
    public final void releaseImages() {
        this.menuLabels = null;
        this.builtLabels = null;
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
