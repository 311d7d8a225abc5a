/*
 * Holds per-map scene data for one game screen and draws its animated glow spots. loadStage picks
 * NPC frame images, a shared anchor point and, for maps 4 and 10, the glow spot coordinates.
 * loadDialogue fills the text and style arrays for a map id, with maps 0 and 8 branching on static
 * selector bytes. The two draw methods walk the spot arrays and clip a small window at each spot,
 * shifted by GameScreen's scroll offsets. Each draws a wide image offset to the left so only one
 * slice shows, adding a second image on flash frames. Both draw methods advance the same
 * frameTick, and a map with spots must be loaded before either draw call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NPC glow effect layer.
 * Draws animated glowing spots at fixed map locations and holds the
 * per-map NPC images, anchor position and dialogue text.
 */
public final class NpcGlowLayer {
    // Shared animation frame counter (0-9)
    private byte frameTick;

    // Anchor position set per map
    static int anchorX = 0;
    /**
     * Static, so every instance shares one anchor; loadStage writes it only for maps 0, 2, 3, 6,
     * 8, 9, 11, 15 and 19, and any other map id keeps the previous map's anchor.
     */
    static int anchorY = 0;

    // Glow spot position arrays
    static int[] gemXs;
    /**
     * Null until loadStage runs for map 4 or 10, and the draw loops read gemXs.length unchecked,
     * so drawing before that throws NullPointerException. Both arrays must keep the same length.
     */
    static int[] gemYs;

    // Per-spot visibility flags for the two draw passes
    static boolean[] forestGems = new boolean[]{true, true, true, true, true};
    /**
     * Five flags per pass, one per spot; the draw loops index these up to gemXs.length, so a map
     * with more than five spots would run out of bounds.
     */
    static boolean[] caveGems = new boolean[]{true, true, true, true, true};

    // Glow images, loaded from the "Mixed/" directory
    Image glowImage = null;
    /**
     * Drawn only on flash frames, through a 27x27 clip with a -162 pixel shift, where glowImage
     * uses a 25x25 clip and -150.
     */
    private Image glowImageAlt = null;

    // Dialogue branch selectors for maps 0 and 8
    static byte dialogChoiceA;
    /**
     * Only the values 0 and 1 have a branch in loadDialogue; any other value leaves the dialogue
     * arrays as an earlier call set them.
     */
    static byte dialogChoiceB;
    /**
     * loadStage replaces this only for maps 0, 2, 6, 8, 9 and 19: map 0 gets two frames and the
     * others one, while other maps keep the previous array.
     */
    public Image[] npcImages = null;
    /**
     * loadDialogue assigns only the arrays a map's case names, so map 3 or map 11 keeps the
     * options of whatever dialogue was loaded before, and map 2 keeps the earlier lines.
     */
    public String[] dialogOptions = null;
    public String[] dialogLines = null;
    /**
     * The length of each style array is not tied to the line or option count: map 0 branch 0 has
     * 10 lines, 6 options and 8 styles.
     */
    public int[] dialogStyles = null;
    /**
     * These three counters start at zero and nothing in this class changes them, so loading new
     * dialogue does not reset them.
     */
    public int dialogStep = 0;
    public int npcLine = 0;
    public int heroLine = 0;

    /**
     * Used here only for its resources loader; the draw methods read scroll offsets from
     * GameScreen's static fields instead.
     */
    private GameScreen screen;

    /**
     * Both glow images are loaded once here, so they exist before any draw call and carry over
     * unchanged across loadStage calls.
     */
    public NpcGlowLayer(GameScreen owner) {
        this.screen = owner;
        // Load BaoShi glow images
        this.glowImage = screen.resources.loadImage("Mixed/BaoShi");
        this.glowImageAlt = screen.resources.loadImage("Mixed/BaoShiB");
    }

    /**
     * Loads NPC images, glow spot positions and the anchor position for a map.
     */
    public final void loadStage(byte mapId) {
        // Map ids with no case, such as 1, 5 or 7, change nothing. Maps 4 and 10 set only the spot
        // arrays and keep the previous anchor and NPC images.
        switch (mapId) {
            // The only map with two NPC frames, loading both NpcTx0 and NpcTx1.
            case 0:
                // Map 0: anchor=(200, 533) with 2 NPC animation frames
                Image[] frames1 = new Image[2];
                frames1[0] = screen.resources.loadImage("Mixed/NpcTx0");
                frames1[1] = screen.resources.loadImage("Mixed/NpcTx1");
                this.npcImages = frames1;
                anchorX = 200;
                anchorY = 533;
                break;

            case 2:
                // Map 2: anchor=(2800, 53) with 1 NPC image
                Image[] frames2 = new Image[1];
                frames2[0] = screen.resources.loadImage("Mixed/NpcTx0");
                this.npcImages = frames2;
                anchorX = 2800;
                anchorY = 53;
                break;

            case 3:
                // Map 3: anchor=(150, 581)
                anchorX = 150;
                anchorY = 581;
                break;

            case 4:
                // Map 4: glow spot positions
                gemXs = new int[]{154, 510, 836, 730, 200};
                gemYs = new int[]{269, 245, 269, 101, 101};
                break;

            case 6:
                // Map 6: 1 NPC image, anchor=(70, 77)
                Image[] frames6 = new Image[1];
                frames6[0] = screen.resources.loadImage("Mixed/NpcTx0");
                this.npcImages = frames6;
                anchorX = 70;
                anchorY = 77;
                break;

            case 8:
                // Map 8: 1 NPC image, anchor=(850, 269)
                anchorX = 850;
                anchorY = 269;
                Image[] frames8 = new Image[1];
                frames8[0] = screen.resources.loadImage("Mixed/NpcTx0");
                this.npcImages = frames8;
                break;

            case 9:
                // Map 9: 1 NPC image, anchor=(1400, 293)
                Image[] frames9 = new Image[1];
                frames9[0] = screen.resources.loadImage("Mixed/NpcTx0");
                this.npcImages = frames9;
                anchorX = 1400;
                anchorY = 293;
                break;

            case 10:
                // Map 10: glow spot positions
                gemXs = new int[]{170, 80, 40, 40, 440};
                gemYs = new int[]{917, 845, 725, 485, 389};
                break;

            case 11:
                // Map 11: anchor=(700, 269)
                anchorX = 700;
                anchorY = 269;
                break;

            case 15:
                // Map 15: anchor=(260, 581)
                anchorX = 260;
                anchorY = 581;
                break;

            case 19:
                // Map 19: 1 NPC image, anchor=(850, 101)
                Image[] frames19 = new Image[1];
                frames19[0] = screen.resources.loadImage("Mixed/NpcTx0");
                this.npcImages = frames19;
                anchorX = 850;
                anchorY = 101;
                break;
        }
    }

    /**
     * Loads the dialogue text and per-line styles for a map.
     */
    public final void loadDialogue(byte mapId) {
        // Map 1 has an empty case, and maps 4 and 10, which have glow spots, have no case, so all
        // three leave every dialogue field as it was.
        switch (mapId) {
            case 0:
                // Map 0: dialogue depends on dialogChoiceA
                switch (dialogChoiceA) {
                    case 0:
                        String[] lines0 = new String[]{
                                "是神的力量指引你来到",
                                "这的。",
                                "你是战神的后裔，现在",
                                "下界已经开始被恶魔侵",
                                "占了。我们需要战神来",
                                "维护下界的和平安宁。",
                                "你作为战神的后裔，现",
                                "在下界需要你的保护。",
                                "你还没有了解你自己的",
                                "能力，让我来教教你。"
                        };
                        String[] opts0 = new String[]{
                                "为什么我会在这里？", "",
                                "为什么找我？", "",
                                "就我一个人能做什么？", "难道让我去单刀赴会？"
                        };
                        this.dialogLines = lines0;
                        this.dialogOptions = opts0;
                        // Java zero-fills new int arrays, so after the five assignments below the
                        // array is {0, 2, 0, 2, 2, 2, 0, 2}.
                        int[] styles0 = new int[8];
                        styles0[1] = 2;
                        styles0[3] = 2;
                        styles0[4] = 2;
                        styles0[5] = 2;
                        styles0[7] = 2;
                        this.dialogStyles = styles0;
                        break;

                    case 1:
                        String[] lines1 = new String[]{
                                "还是很不错的，你具有",
                                "的威力足以与普通恶魔",
                                "们匹敌，只是你要取回",
                                "属于你自己的那根枪才",
                                "能消灭恶魔的根源。",
                                "",
                                "好了你该回到你该去的",
                                "地方了。"
                        };
                        String[] opts1 = new String[]{
                                "看来我低估我自己了，",
                                "我一定不会耻辱战神的",
                                "名誉。",
                                ""};
                        this.dialogLines = lines1;
                        this.dialogOptions = opts1;
                        // After the four assignments the array is {2, 2, 2, 0, 0, 2}; indexes 3
                        // and 4 keep the default zero.
                        int[] styles1 = new int[6];
                        styles1[0] = 2;
                        styles1[1] = 2;
                        styles1[2] = 2;
                        styles1[5] = 2;
                        this.dialogStyles = styles1;
                        break;
                }
                break;

            case 1:
                // Map 1: no dialogue
                break;

            case 2:
                // Map 2 sets options and styles but not dialogLines, so any lines from an earlier
                // map remain in place.
                this.dialogOptions = new String[]{
                        "真是万幸，你可真勇敢",
                        "，一下子跑到这么远。",
                        "来吧我带你回去找妈妈",
                        "。"
                };
                // Two zero entries, {0, 0}, from Java's default initialisation.
                this.dialogStyles = new int[2];
                break;

            case 3:
                this.dialogLines = new String[]{
                        "小崽子，知不知道这里是",
                        "谁的地盘？你敢到这来",
                        "送死。那我就成全了你",
                        "。"
                };
                // Map 3 leaves dialogOptions untouched, unlike maps 0, 6, 8, 9 and 19, which
                // replace it.
                this.dialogStyles = new int[]{1, 1};
                break;

            case 6:
                String[] lines6 = new String[]{
                        "哈哈哈哈看看谁来了？",
                        "我的大英雄~你就是战神",
                        "？可你拿的那根破铁棍",
                        "可真够呛。是来到我这",
                        "寻宝的吗？",
                        "",
                        "口气还挺大，过来我陪",
                        "你玩两招。"
                };
                String[] opts6 = new String[]{
                        "我一定要在这把你消灭",
                        "掉。"
                };
                this.dialogLines = lines6;
                this.dialogOptions = opts6;
                this.dialogStyles = new int[]{1, 1, 1, 0, 1};
                break;

            case 8:
                // Map 8: dialogue depends on dialogChoiceB
                switch (dialogChoiceB) {
                    case 0:
                        String[] lines8_0 = new String[]{
                                "欢迎欢迎不算你我曾经",
                                "干掉过两个战神，现在",
                                "我又将增添新的记录了",
                                "。",
                                "耻辱我的人从来没有得",
                                "到好下场。"
                        };
                        String[] opts8_0 = new String[]{
                                "你自己还不知道被封印",
                                "过多少回呢，今天你就",
                                "受死吧。",
                                ""
                        };
                        this.dialogLines = lines8_0;
                        this.dialogOptions = opts8_0;
                        this.dialogStyles = new int[]{1, 1, 0, 0, 1};
                        break;

                    case 1:
                        String[] lines8_1 = new String[]{
                                "你小子很厉害呀，我今",
                                "天只是大意了，不过没",
                                "关系我还会复生的。在",
                                "结束之前我要牢牢的记",
                                "住你。下回我一定要亲",
                                "手消灭你们战神。哈哈",
                                "哈哈哈哈。啊啊啊啊。",
                                ""
                        };
                        String[] opts8_1 = new String[]{
                                "你出来一次我灭你一次",
                                "，你给我记住了。"
                        };
                        this.dialogLines = lines8_1;
                        this.dialogOptions = opts8_1;
                        this.dialogStyles = new int[]{1, 1, 1, 1, 0};
                        break;
                }
                break;

            case 9:
                String[] lines9 = new String[]{
                        "谢谢你，我总算盼来救！",
                        "星了。",
                        "是的，你认识我 ",
                        ""
                };
                String[] opts9 = new String[]{
                        "你就是村里的铁匠？",
                        "",
                        "是村长叫我来的，这里",
                        "不安全我们赶紧回村吧"
                };
                this.dialogLines = lines9;
                this.dialogOptions = opts9;
                this.dialogStyles = new int[]{1, 0, 1, 0};
                break;

            case 11:
                String[] lines11 = new String[]{
                        "小子你难道是寻找那把",
                        "武器而来的？哈哈哈，",
                        "你来晚了我就比较你快",
                        "了那么一点点，嘻嘻。",
                        "它现在已经被我的手下",
                        "运过多里非索雪原了。",
                        "你可别着急呀小伙子。",
                        "哈哈哈！你既然来了，",
                        "我就先款待一下你！",
                        ""
                };
                // Ten lines but five styles; no options array is assigned for this map.
                int[] styles11 = new int[]{1, 1, 1, 1, 1};
                this.dialogLines = lines11;
                this.dialogStyles = styles11;
                break;

            case 15:
                String[] lines15 = new String[]{
                        "看看这是什么？这个季 ",
                        "节我又能吃到美味的食",
                        "物了。",
                        ""
                };
                // Four lines with two styles, and dialogOptions is kept from the earlier load.
                int[] styles15 = new int[]{1, 1};
                this.dialogLines = lines15;
                this.dialogStyles = styles15;
                break;

            case 19:
                String[] lines19 = new String[]{
                        "小子你还真胆，敢来神",
                        "居之地。",
                        "抱歉你来晚一步，我把",
                        "它给融了。不过万幸的",
                        "是它的原型我还差一点",
                        "才能融掉，不过你拿着",
                        "这玩意也没用了。",
                        ""
                };
                String[] opts19 = new String[]{
                        "把我的武器还给我。",
                        "",
                        "你去死吧！",
                        ""
                };
                this.dialogLines = lines19;
                this.dialogOptions = opts19;
                // Six styles for eight lines and four options.
                this.dialogStyles = new int[]{1, 0, 1, 1, 1, 0};
                break;
        }
    }

    /**
     * Draws the glow spots whose forestGems flag is set and advances the frame counter.
     */
    public final void drawForestGems(Graphics g) {
        // The loop bound comes from gemXs alone, while the body indexes gemYs and forestGems with
        // the same i.
        for (int i = 0; i < gemXs.length; i++) {
            if (forestGems[i]) {
                // Base glow
                g.setClip(gemXs[i] + GameScreen.offsetX,
                        gemYs[i] + GameScreen.offsetY - glowImage.getHeight(), 25, 25);
                // Anchor 0 is TOP|LEFT in MIDP, so the image's top-left lands 150 pixels left of
                // the clip and its bottom edge sits on the spot's y. For the spot (154, 269) with
                // zero offsets, the clip starts at x 154 and the image at x 4, so image columns
                // 150 to 174 are the ones visible.
                g.drawImage(glowImage,
                        -150 + gemXs[i] + GameScreen.offsetX,
                        gemYs[i] + GameScreen.offsetY - glowImage.getHeight(), 0);

                // Flash overlay on every 5th frame
                if (this.frameTick % 5 == 0) {
                    g.setClip(gemXs[i] + GameScreen.offsetX,
                            gemYs[i] + GameScreen.offsetY - glowImageAlt.getHeight(), 27, 27);
                    // The 27-pixel clip with a -162 shift shows image columns 162 to 188, placed
                    // over the same spot as the base glow.
                    g.drawImage(glowImageAlt,
                            -162 + gemXs[i] + GameScreen.offsetX,
                            gemYs[i] - glowImageAlt.getHeight() + GameScreen.offsetY, 0);
                }
            }
        }
        // Restores a full-screen clip so later drawing with the same Graphics is not confined to
        // the last spot's window.
        g.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);

        // Advance animation frame (0-9 cycle)
        this.frameTick++;
        // Wrapping at 10 keeps the byte counter in 0 to 9; without the reset it would overflow
        // past 127 and the modulo test would see negative values.
        if (this.frameTick >= 10) {
            this.frameTick = 0;
        }
    }

    /**
     * Draws the glow spots whose caveGems flag is set and advances the frame counter.
     */
    public final void drawCaveGems(Graphics g) {
        // Same drawing as drawForestGems but gated by caveGems; it shares frameTick, so a
        // call to either method advances the same counter.
        for (int i = 0; i < gemXs.length; i++) {
            // The only difference from drawForestGems is this flag array, so the two passes can
            // show different subsets of the same spots.
            if (caveGems[i]) {
                // Base glow
                g.setClip(gemXs[i] + GameScreen.offsetX,
                        gemYs[i] + GameScreen.offsetY - glowImage.getHeight(), 25, 25);
                g.drawImage(glowImage,
                        -150 + gemXs[i] + GameScreen.offsetX,
                        gemYs[i] + GameScreen.offsetY - glowImage.getHeight(), 0);

                // Flash overlay on every 5th frame
                if (this.frameTick % 5 == 0) {
                    g.setClip(gemXs[i] + GameScreen.offsetX,
                            gemYs[i] + GameScreen.offsetY - glowImageAlt.getHeight(), 27, 27);
                    g.drawImage(glowImageAlt,
                            -162 + gemXs[i] + GameScreen.offsetX,
                            gemYs[i] - glowImageAlt.getHeight() + GameScreen.offsetY, 0);
                }
            }
        }
        // Same full-screen clip reset as the other pass, needed for the same reason.
        g.setClip(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);

        // Advance animation frame
        this.frameTick++;
        // Same 0 to 9 wrap as drawForestGems, applied to the shared counter.
        if (this.frameTick >= 10) {
            this.frameTick = 0;
        }
    }
}
