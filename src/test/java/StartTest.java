import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void newGameStartsOnStageZeroStandingOnItsFloor() {
        assertEquals(240, GraphicsHelper.screenWidth);
        assertEquals(320, GraphicsHelper.screenHeight);
        assertEquals(0, GameScreen.stageId);
        assertEquals(GameScreen.PLAYING, game.screenState);
        assertEquals(1, game.hero.level);
        int y = Hero.playerY;
        tick(5);
        assertEquals(y, Hero.playerY);
        assertTrue(game.scene.tileMap[y / 24][Hero.playerX / 24] != 0);
    }
}
