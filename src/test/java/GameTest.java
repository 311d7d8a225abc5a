import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMidlet in MicroEmulator, in-process at 240x320 with RecordStore in memory,
 * once per test class (Surefire forks a JVM per class). The game thread is then stopped, so that
 * each test drives the ticks itself through update().
 */
public abstract class GameTest {
    static GameCanvas canvas;
    static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        for (int i = 0; i < 100 && !(current() instanceof GameCanvas); i++) {
            Thread.sleep(100);
        }
        canvas = (GameCanvas) current();
        Field gameField = GameCanvas.class.getDeclaredField("game");
        Field threadField = GameCanvas.class.getDeclaredField("gameThread");
        gameField.setAccessible(true);
        threadField.setAccessible(true);
        game = (GameScreen) gameField.get(canvas);
        // The loop's next update on a null game throws, which ends the game thread.
        gameField.set(canvas, null);
        ((Thread) threadField.get(canvas)).join(5000);
        gameField.set(canvas, game);
        tick(3);
    }

    static Object current() {
        return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            game.update();
        }
    }

    /** Loads a stage with the hero at (x, y) and no menu or message open. */
    static void enterStage(int stage, int x, int y) {
        GameScreen.stageId = stage;
        Hero.playerX = x;
        Hero.playerY = y;
        GameScreen.paused = false;
        game.hero.inMenu = false;
        game.hero.menuMode = -1;
        game.screenState = 2;
        tick(1);
    }

    /** Presses and releases a key, then runs one tick. */
    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        tick(1);
    }
}
