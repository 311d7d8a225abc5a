/*
 * Tests the help screens, the system menu's volume control and exit, message boxes, and background
 * music on the shared game. Each test starts with the menus closed and nothing paused. Method
 * order is fixed by name, so the exit test, whose name starts with z, destroys the MIDlet only
 * after the others have run.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** J11 help, J12 system menu, volume and music, J15 message box. Leaving the game ends the MIDlet: it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest extends GameTest {
    @Before
    public void closeMenus() {
        game.hero.inMenu = false;
        game.hero.menuMode = -1;
        GameScreen.paused = false;
    }

    @Test
    public void helpTopicTurnsItsPagesAndReturnsToTheTopics() {
        press(-7);
        for (int i = 0; i < 6; i++) {
            press(-2);
        }
        // Six down presses from the top of menu 1 reach row 6, help, which opens menu 36.
        press(-5);
        assertEquals(36, game.hero.menuMode);
        press(-2);
        press(-5);
        assertEquals(11, game.screenState);
        assertEquals(1, game.helpTopic);
        press(-4);
        press(-4);
        // Two right presses are expected to reach the last page of topic 1.
        assertEquals(game.helpPages - 1, game.helpPage);
        press(-3);
        assertEquals(0, game.helpPage);
        press(-7);
        assertEquals(GameScreen.PLAYING, game.screenState);
        // Leaving help goes back to the topic list in menu 36, not to the game.
        assertTrue(game.hero.inMenu);
        assertEquals(36, game.hero.menuMode);
    }

    @Test
    public void messageOfARefusedActionClosesOnTheNextKeyOnly() {
        enterStage(2, 70, 269);
        // The nine ticks let stage 2 settle; closeMenus runs again because the stage load happens
        // after the @Before step.
        tick(9);
        closeMenus();
        game.hero.mp = 0;
        game.extraMp = 0;
        press(57);
        assertTrue(GameScreen.paused);
        assertEquals(4, GameScreen.messageId);
        int x = Hero.playerX;
        press(-7);
        assertFalse(GameScreen.paused);
        assertFalse(game.hero.inMenu);
        // The key that closes the message does nothing else: no menu opens and the hero does not
        // move.
        assertEquals(x, Hero.playerX);
    }

    @Test
    public void musicPlaysAndStopsWhenTheCanvasIsHidden() throws Exception {
        assertNotNull(GameScreen.bgmPlayer);
        assertEquals(Player.STARTED, GameScreen.bgmPlayer.getState());
        canvas.hideNotify();
        assertTrue(GameScreen.bgmPlayer.getState() != Player.STARTED);
    }

    @Test
    public void volumeStepsByTenWithinBoundsWithoutAPlayer() {
        // With no player, the volume code must change the level without failing.
        GameScreen.bgmPlayer = null;
        press(-6);
        press(-5);
        assertEquals(6, game.hero.menuMode);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Output is captured so the final check can see that nothing was printed while there was
        // no player.
        System.setOut(new PrintStream(log));
        try {
            press(-4);
            assertEquals(60, game.volume);
            for (int i = 0; i < 6; i++) {
                press(-4);
            }
            // Seven steps of 10 from 50 would pass 100; the level is capped at 100.
            assertEquals(100, game.volume);
            for (int i = 0; i < 12; i++) {
                press(-3);
            }
        } finally {
            System.setOut(out);
        }
        // Twelve steps down from 100 would reach -20; the level stops at 0.
        assertEquals(0, game.volume);
        assertEquals("", log.toString());
    }

    @Test
    public void zLeavingTheGameFromTheSystemMenuDestroysTheMidlet() {
        press(-6);
        press(-1);
        press(-5);
        // Once the MIDlet is destroyed, no other test in this class can use the game, which is why
        // this test runs last.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
