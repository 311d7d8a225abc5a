import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class GraphicsHelper {
    /**
     * These stay 0 until GameCanvas stores the real size. Every helper resets the clip to them, so
     * drawing before then is clipped away.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * Loads "/<s>.png" from the jar and returns null if loading fails. A null name is only
     * reported and still produces the path "/null.png".
     */
    public final Image loadImage(String s) {
        Image image = null;

        if (s == null) {
            System.out.println("图片为空");
        }

        try {
            image = Image.createImage(new StringBuffer("/").append(s).append(".png").toString());
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            System.out.println(new StringBuffer("加载").append(s).append("图片错误!!").append(ioexception).toString());
        }

        return image;
    }

    /**
     * Clips a strip of height j1 that ends at baseline j. Anchor 36 is BOTTOM|LEFT, so the image's
     * bottom edge lands at j + height - l - j1.
     */
    public static void drawImageBottomClipped(Graphics graphics, Image image, int i, int j, int k, int l, int i1, int j1, int k1) {
        graphics.setClip(i, j - j1, i1, j1);
        graphics.drawImage(image, i - k, (j + image.getHeight()) - l - j1, 36);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawRegionBottomRight(Graphics graphics, Image image, int i, int j, int k, int l, int i1, int j1) {
        graphics.setClip(i - l, j - i1, l, i1);
        // Transform 2 is TRANS_MIRROR and anchor 40 is BOTTOM|RIGHT. The clip is the l × i1 box
        // that ends at (i, j).
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, i + k, j, 40);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Width is clamped to 64..screenWidth and height to 32..screenHeight for the tiles only; the
     * fill uses the raw k and l. Edges are whole 32 px tiles, so k = 100 draws 3 top tiles,
     * covering 96 px. aimage needs at least 3 images.
     */
    public static void drawPanel(Graphics graphics, Image aimage[], int i, int j, int k, int l) {
        int i1 = k;
        int j1 = l;

        if (i1 < 64) {
            i1 = 64;
        } else if (i1 > screenWidth) {
            i1 = screenWidth;
        }

        if (j1 <= 32) {
            j1 = 32;
        } else if (j1 > screenHeight) {
            j1 = screenHeight;
        }

        graphics.setColor(0x090940);
        graphics.fillRect(i, j, k, l);

        for (int k1 = 0; k1 < i1 / 32; k1++) {
            graphics.drawImage(aimage[1], i + k1 * 32, j, 20);

            // A 32 px panel would put the bottom row on the top row (j + 32 - 32 = j), so it is
            // drawn 8 px lower instead.
            if (j1 == 32) {
                drawTransformedTile(graphics, aimage[1], (byte) 1, i + k1 * 32, j + 8);
            } else {
                drawTransformedTile(graphics, aimage[1], (byte) 1, i + k1 * 32, (j + j1) - 32);
            }
        }

        for (int l1 = 0; l1 < j1 / 32; l1++) {
            graphics.drawImage(aimage[2], i, j + (l1 << 5), 20);
            drawTransformedTile(graphics, aimage[2], (byte) 2, (i + i1) - 32, j + (l1 << 5));
        }

        graphics.drawImage(aimage[0], i - 8, j - 9, 20);
        drawTransformedTile(graphics, aimage[0], (byte) 2, (i + i1) - 32, j - 9);

        if (j1 == 32) {
            drawTransformedTile(graphics, aimage[0], (byte) 1, i, j + 8);
            drawTransformedTile(graphics, aimage[0], (byte) 3, (i + i1) - 16, j + 8);
        } else {
            drawTransformedTile(graphics, aimage[0], (byte) 1, i - 8, (j + j1) - 32);
            drawTransformedTile(graphics, aimage[0], (byte) 3, (i + i1) - 32, (j + j1) - 32);
        }
    }

    /**
     * Bytes 0..7 pass straight through as MIDP Sprite transforms, and any other value draws
     * untransformed. Anchor 0 acts as TOP|LEFT.
     */
    private static void drawTransformedTile(Graphics graphics, Image image, byte byte0, int i, int j) {
        int k = image.getWidth();
        int l = image.getHeight();
        int k1 = 0;

        switch (byte0) {
            case 0: // '\0'
                k1 = 0;
                break;

            case 1: // '\001'
                k1 = 1;
                break;

            case 2: // '\002'
                k1 = 2;
                break;

            case 3: // '\003'
                k1 = 3;
                break;

            case 4: // '\004'
                k1 = 4;
                break;

            case 5: // '\005'
                k1 = 5;
                break;

            case 6: // '\006'
                k1 = 6;
                break;

            case 7: // '\007'
                k1 = 7;
                break;
        }

        graphics.drawRegion(image, 0, 0, k, l, k1, i, j, 0);
    }

    public final void playMusic(String s) {
        InputStream inputstream = null;
        inputstream = getClass().getResourceAsStream(s);

        try {
            // Missing resources or unsupported data are silently ignored, and bgmPlayer keeps its
            // previous value. The player loops forever but is not started here.
            GameScreen.bgmPlayer = Manager.createPlayer(inputstream, "audio/midi");
            GameScreen.bgmPlayer.setLoopCount(-1);
        } catch (Exception exception) {
            try {
                inputstream.close();
            } catch (Exception closeException) {
            }
        }
    }

    /**
     * Reveals the first i characters in white, 12 per line, 20 px apart, from (10, 10). For i = 30
     * it draws lines of 12, 12 and 6 at y = 10, 30 and 50. It returns true only once i reaches the
     * text length.
     */
    public static boolean drawWrappedText(Graphics graphics, String s, int i, int j, int k, int l) {
        int i1 = 12;
        int j1 = 0;
        int k1 = 0;

        graphics.setColor(255, 255, 255);

        if (i >= s.length()) {
            return true;
        }

        for (k1 = 0; k1 < i / i1 + 1; k1++) {
            if (j1 >= i) {
                break;
            }

            int l1 = 0;

            if (i - j1 >= i1) {
                l1 = i1;
            } else {
                l1 = i - j1;
            }

            graphics.drawSubstring(s, j1, l1, 10, 10 + k1 * (i1 + 8), 20);
            j1 += l1;

            if (l1 < i1) {
                break;
            }
        }

        return false;
    }

    public final void drawSpriteFromInts(Graphics graphics, Image image, int i, int j, int ai[], int k) {
        drawAnchored(graphics, image, i, j, ai[0], ai[1], ai[2], ai[3], 20);
    }

    /**
     * Byte offsets limit frames to -128..127. Anchor 17 is TOP|HCENTER.
     */
    public final void drawSpriteFromBytes(Graphics graphics, Image image, int i, int j, byte abyte0[], int k) {
        drawAnchored(graphics, image, i, j, abyte0[0], abyte0[1], abyte0[2], abyte0[3], 17);
    }

    /**
     * Draws the i1 × j1 frame at (k, l) in the sheet by clipping to the anchored frame box and
     * shifting the whole sheet. Halving uses >>> 1, so odd sizes lean left. An unlisted anchor
     * draws nothing.
     */
    private static void drawAnchored(Graphics graphics, Image image, int i, int j, int k, int l, int i1, int j1, int k1) {
        switch (k1) {
            case 0: // '\0'
            case 20: // '\024'
                graphics.setClip(i, j, i1, j1);
                graphics.drawImage(image, i - k, j - l, 20);
                break;

            case 3: // '\003'
                graphics.setClip(i - (i1 >>> 1), j - (j1 >>> 1), i1, j1);
                graphics.drawImage(image, i - k - (i1 >>> 1), j - l - (j1 >>> 1), 20);
                break;

            case 33: // '!'
                graphics.setClip(i - (i1 >>> 1), j - j1, i1, j1);
                graphics.drawImage(image, i - k - (i1 >>> 1), j - l - j1, 20);
                break;

            case 17: // '\021'
                graphics.setClip(i - (i1 >>> 1), j, i1, j1);
                graphics.drawImage(image, i - k - (i1 >>> 1), j - l, 20);
                break;

            case 40: // '('
                graphics.setClip(i - i1, j - j1, i1, j1);
                graphics.drawImage(image, i - k - i1, j - l - j1, 20);
                break;

            case 24: // '\030'
                graphics.setClip(i - i1, j, i1, j1);
                graphics.drawImage(image, i - k - i1, j - l, 20);
                break;

            case 36: // '$'
                graphics.setClip(i, j - j1, i1, j1);
                graphics.drawImage(image, i - k, (j - l) - j1, 20);
                break;

        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
}
