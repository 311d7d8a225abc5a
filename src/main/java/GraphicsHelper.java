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
     * Loads "/<name>.png" from the jar and returns null if loading fails. A null name is only
     * reported and still produces the path "/null.png".
     */
    public final Image loadImage(String name) {
        Image image = null;

        if (name == null) {
            System.out.println("图片为空");
        }

        try {
            image = Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(new StringBuffer("加载").append(name).append("图片错误!!").append(e).toString());
        }

        return image;
    }

    /**
     * Clips a strip height px tall that ends at baseline y. Anchor 36 is BOTTOM|LEFT, so the
     * image's bottom edge lands at y + image height - frameY - height.
     */
    public static void drawImageBottomClipped(Graphics graphics, Image image, int x, int y, int frameX, int frameY, int width, int height, int anchor) {
        graphics.setClip(x, y - height, width, height);
        graphics.drawImage(image, x - frameX, (y + image.getHeight()) - frameY - height, 36);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawRegionBottomRight(Graphics graphics, Image image, int x, int y, int frameX, int width, int height, int anchor) {
        graphics.setClip(x - width, y - height, width, height);
        // Transform 2 is TRANS_MIRROR and anchor 40 is BOTTOM|RIGHT. The clip is the width × height
        // box that ends at (x, y).
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x + frameX, y, 40);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Width is clamped to 64..screenWidth and height to 32..screenHeight for the tiles only; the
     * fill uses the raw width and height. Edges are whole 32 px tiles, so width = 100 draws 3 top
     * tiles, covering 96 px. images needs at least 3 images.
     */
    public static void drawPanel(Graphics graphics, Image images[], int x, int y, int width, int height) {
        int tileWidth = width;
        int tileHeight = height;

        if (tileWidth < 64) {
            tileWidth = 64;
        } else if (tileWidth > screenWidth) {
            tileWidth = screenWidth;
        }

        if (tileHeight <= 32) {
            tileHeight = 32;
        } else if (tileHeight > screenHeight) {
            tileHeight = screenHeight;
        }

        graphics.setColor(0x090940);
        graphics.fillRect(x, y, width, height);

        for (int col = 0; col < tileWidth / 32; col++) {
            graphics.drawImage(images[1], x + col * 32, y, 20);

            // A 32 px panel would put the bottom row on the top row (y + 32 - 32 = y), so it is
            // drawn 8 px lower instead.
            if (tileHeight == 32) {
                drawTransformedTile(graphics, images[1], (byte) 1, x + col * 32, y + 8);
            } else {
                drawTransformedTile(graphics, images[1], (byte) 1, x + col * 32, (y + tileHeight) - 32);
            }
        }

        for (int row = 0; row < tileHeight / 32; row++) {
            graphics.drawImage(images[2], x, y + (row << 5), 20);
            drawTransformedTile(graphics, images[2], (byte) 2, (x + tileWidth) - 32, y + (row << 5));
        }

        graphics.drawImage(images[0], x - 8, y - 9, 20);
        drawTransformedTile(graphics, images[0], (byte) 2, (x + tileWidth) - 32, y - 9);

        if (tileHeight == 32) {
            drawTransformedTile(graphics, images[0], (byte) 1, x, y + 8);
            drawTransformedTile(graphics, images[0], (byte) 3, (x + tileWidth) - 16, y + 8);
        } else {
            drawTransformedTile(graphics, images[0], (byte) 1, x - 8, (y + tileHeight) - 32);
            drawTransformedTile(graphics, images[0], (byte) 3, (x + tileWidth) - 32, (y + tileHeight) - 32);
        }
    }

    /**
     * Bytes 0..7 pass straight through as MIDP Sprite transforms, and any other value draws
     * untransformed. Anchor 0 acts as TOP|LEFT.
     */
    private static void drawTransformedTile(Graphics graphics, Image image, byte transform, int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        int spriteTransform = 0;

        switch (transform) {
            case 0:
                spriteTransform = 0;
                break;

            case 1:
                spriteTransform = 1;
                break;

            case 2:
                spriteTransform = 2;
                break;

            case 3:
                spriteTransform = 3;
                break;

            case 4:
                spriteTransform = 4;
                break;

            case 5:
                spriteTransform = 5;
                break;

            case 6:
                spriteTransform = 6;
                break;

            case 7:
                spriteTransform = 7;
                break;
        }

        graphics.drawRegion(image, 0, 0, width, height, spriteTransform, x, y, 0);
    }

    public final void playMusic(String path) {
        InputStream stream = getClass().getResourceAsStream(path);

        try {
            // Missing resources or unsupported data are silently ignored, and bgmPlayer keeps its
            // previous value. The player loops forever but is not started here.
            GameScreen.bgmPlayer = Manager.createPlayer(stream, "audio/midi");
            GameScreen.bgmPlayer.setLoopCount(-1);
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception closeException) {
            }
        }
    }

    /**
     * Reveals the first count characters in white, 12 per line, 20 px apart, from (10, 10). For
     * count = 30 it draws lines of 12, 12 and 6 at y = 10, 30 and 50. It returns true only once
     * count reaches the text length.
     */
    public static boolean drawWrappedText(Graphics graphics, String text, int count, int j, int k, int l) {
        int perLine = 12;
        int start = 0;
        int line = 0;

        graphics.setColor(255, 255, 255);

        if (count >= text.length()) {
            return true;
        }

        for (line = 0; line < count / perLine + 1; line++) {
            if (start >= count) {
                break;
            }

            int length = 0;

            if (count - start >= perLine) {
                length = perLine;
            } else {
                length = count - start;
            }

            graphics.drawSubstring(text, start, length, 10, 10 + line * (perLine + 8), 20);
            start += length;

            if (length < perLine) {
                break;
            }
        }

        return false;
    }

    public final void drawSpriteFromInts(Graphics graphics, Image image, int x, int y, int frame[], int k) {
        drawAnchored(graphics, image, x, y, frame[0], frame[1], frame[2], frame[3], 20);
    }

    /**
     * Byte offsets limit frames to -128..127. Anchor 17 is TOP|HCENTER.
     */
    public final void drawSpriteFromBytes(Graphics graphics, Image image, int x, int y, byte frame[], int k) {
        drawAnchored(graphics, image, x, y, frame[0], frame[1], frame[2], frame[3], 17);
    }

    /**
     * Draws the width × height frame at (frameX, frameY) in the sheet by clipping to the anchored
     * frame box and shifting the whole sheet. Halving uses >>> 1, so odd sizes lean left. An unlisted anchor
     * draws nothing.
     */
    private static void drawAnchored(Graphics graphics, Image image, int x, int y, int frameX, int frameY, int width, int height, int anchor) {
        switch (anchor) {
            case 0:
            case 20:
                graphics.setClip(x, y, width, height);
                graphics.drawImage(image, x - frameX, y - frameY, 20);
                break;

            case 3:
                graphics.setClip(x - (width >>> 1), y - (height >>> 1), width, height);
                graphics.drawImage(image, x - frameX - (width >>> 1), y - frameY - (height >>> 1), 20);
                break;

            case 33:
                graphics.setClip(x - (width >>> 1), y - height, width, height);
                graphics.drawImage(image, x - frameX - (width >>> 1), y - frameY - height, 20);
                break;

            case 17:
                graphics.setClip(x - (width >>> 1), y, width, height);
                graphics.drawImage(image, x - frameX - (width >>> 1), y - frameY, 20);
                break;

            case 40:
                graphics.setClip(x - width, y - height, width, height);
                graphics.drawImage(image, x - frameX - width, y - frameY - height, 20);
                break;

            case 24:
                graphics.setClip(x - width, y, width, height);
                graphics.drawImage(image, x - frameX - width, y - frameY, 20);
                break;

            case 36:
                graphics.setClip(x, y - height, width, height);
                graphics.drawImage(image, x - frameX, (y - frameY) - height, 20);
                break;

        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
}
