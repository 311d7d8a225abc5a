/*
 * Entry point that builds the game canvas, which starts the game loop as it is built, and shows
 * that canvas each time the app starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    private GameCanvas canvas;

    public GameMidlet() {
        this.canvas = new GameCanvas(this);
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
