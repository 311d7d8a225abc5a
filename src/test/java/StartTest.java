/*
 * Covers movement on the shared game: the start of a new game, walking with the camera following,
 * jumping, and loading every stage. The tests run by name, so the new-game test, whose name starts
 * with "a", runs first while the game is still on stage 0. onFloor treats the hero as standing
 * when y lies 5 pixels into a 24-pixel tile row and the tile there is not 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTest {
    static boolean onFloor() {
        // Rows and columns are 24 pixels; 269 % 24 = 5, so the y of 269 used in these tests passes
        // the row check.
        return Hero.playerY % 24 == 5 && game.scene.tileMap[Hero.playerY / 24][Hero.playerX / 24] != 0;
    }

    @Test
    public void aNewGameStartsOnStageZeroStandingOnItsFloor() {
        assertEquals(240, GraphicsHelper.screenWidth);
        assertEquals(320, GraphicsHelper.screenHeight);
        assertEquals(0, GameScreen.stageId);
        assertEquals(GameScreen.PLAYING, game.screenState);
        assertEquals(1, game.hero.level);
        assertTrue(game.hero.hp > 0);
        int y = Hero.playerY;
        tick(5);
        // Five ticks without a change in y mean the hero is not falling.
        assertEquals(y, Hero.playerY);
        assertTrue(onFloor());
    }

    @Test
    public void holdingRightWalksAndTheCameraFollows() {
        enterStage(2, 70, 269);
        int x = Hero.playerX;
        int camera = GameScreen.offsetX;
        canvas.keyPressed(-4);
        tick(30);
        canvas.keyReleased(-4);
        tick(1);
        // Thirty ticks with the key held must cover more than 200 pixels.
        assertTrue(Hero.playerX > x + 200);
        assertTrue(GameScreen.offsetX < camera);
        int screenX = Hero.playerX + GameScreen.offsetX;
        // The hero's screen x is his map x plus the camera offset, and it must stay inside the
        // 240-pixel screen.
        assertTrue(screenX > 0 && screenX < 240);
        assertTrue(onFloor());
    }

    @Test
    public void jumpEndsStandingOnAFloor() {
        enterStage(2, 300, 269);
        press(-1);
        tick(1);
        assertTrue(Hero.playerY < 269);
        tick(20);
        assertEquals(269, Hero.playerY);
        assertEquals(0, game.hero.state);
    }

    @Test
    public void everyStageLoadsAndItsCameraStaysOnTheMap() {
        for (int stage = 0; stage < 20; stage++) {
            enterStage(stage, 70, 269);
            assertEquals(GameScreen.PLAYING, game.screenState);
            tick(2);
            // The camera offset stays between 0 and 240 minus the map width: a map 50 tiles wide
            // (1200 pixels) allows offsets down to -960.
            assertTrue(GameScreen.offsetX <= 0 && GameScreen.offsetX >= 240 - game.scene.tileMap[0].length * 24);
            assertTrue(GameScreen.offsetY <= 0);
        }
    }
}
