/*
 * Connects the device to the game: painting, key presses and releases, and hiding are passed to a
 * GameScreen. A thread started in the constructor calls the game's update, then requests a
 * repaint, roughly every 100 ms.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private GameScreen game;
    private Thread gameThread;
    GameMidlet midlet;

    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        this.game = new GameScreen(this);
        this.gameThread = new Thread(this);
        this.gameThread.start();
        setFullScreenMode(true);
        // GraphicsHelper's clipped draws reset the clip to this full-screen size once they finish.
        GraphicsHelper.screenWidth = getWidth();
        GraphicsHelper.screenHeight = getHeight();
    }

    protected final void paint(Graphics g) {
        this.game.paint(g);
    }

    public final void keyPressed(int keyCode) {
        this.game.handleKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        this.game.forwardHeroInput(keyCode);
    }

    public final void hideNotify() {
        this.game.stopMusic();
    }

    public final void showNotify() {
    }

    /**
     * The loop never ends. An interrupted sleep is only printed, and the repaint still runs.
     */
    public final void run() {
        while (true) {
            try {
                this.game.update();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            repaint();
        }
    }
}
