/*
 * Drives the game through its static state to test stage travel, quest flags and menu modes. Each
 * test places the hero with load, moves him with walk, press or tick, and then checks the fields
 * that the game loop changed. load resets the menu, fade and camera fields before it sets a stage,
 * so each test starts from the same arrival state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TravelTest extends GameTest {
    /** Loads a stage with the hero placed as Hero.checkExits places him. */
    static void load(int stage, int x, int y) {
        // Every field is set before stageId and screenState change, so the two ticks below start
        // with the menu closed, no fade running and fixed camera offsets.
        Hero.playerX = x;
        Hero.playerY = y;
        GameScreen.offsetX = 0;
        GameScreen.offsetY = -27;
        game.hero.inMenu = false;
        game.hero.menuMode = -1;
        Hero.mapSelectOpen = false;
        GameScreen.fadeTimer = 0;
        GameScreen.stageId = stage;
        game.screenState = 2;
        tick(2);
    }

    /** Holds a key until the stage changes (at most n ticks). */
    static void walk(int key, int n) {
        int stage = GameScreen.stageId;
        canvas.keyPressed(key);
        // The loop stops on the first tick where stageId differs, so the caller's next tick comes
        // right after the switch; if n runs out, the stage is unchanged and the caller's assertion
        // fails.
        for (int i = 0; i < n && GameScreen.stageId == stage; i++) {
            tick(1);
        }
        // Releasing the key stops it from carrying over into later presses.
        canvas.keyReleased(key);
    }

    @Test
    public void townOneRightExitTravelsToStageTwoAndBack() {
        MapScene.questStarted[1] = true;
        load(1, 70, 285);
        walk(-4, 80);
        assertEquals(2, GameScreen.stageId);
        tick(3);
        assertEquals(269, Hero.playerY);
        walk(-3, 40);
        assertEquals(1, GameScreen.stageId);
        tick(1);
        assertEquals(520, Hero.playerX);
    }

    @Test
    public void talkingToTheVillageChiefStartsQuestZero() {
        load(1, 70, 285);
        // The hero is put at sprite 13's x, with the camera shifted by -200, so that the next
        // press opens menu mode 11.
        Hero.playerX = game.scene.spriteX[13];
        GameScreen.offsetX = -200;
        tick(1);
        press(-5);
        assertEquals(11, game.hero.menuMode);
        // The cap of 20 presses makes the test end even if the dialog never closes.
        for (int i = 0; i < 20 && game.hero.inMenu; i++) {
            press(-5);
        }
        assertFalse(game.hero.inMenu);
        assertTrue(MapScene.questStarted[0]);
    }

    @Test
    public void theFiveGemsOfStageFourCompleteQuestTwo() {
        MapScene.questStarted[2] = true;
        load(4, 70, 269);
        for (int i = 0; i < 5; i++) {
            // The check runs before each pickup, so the quest may complete only on the fifth gem.
            assertFalse(MapScene.questCompleted[2]);
            Hero.playerX = NpcGlowLayer.gemXs[i];
            Hero.playerY = NpcGlowLayer.gemYs[i];
            press(-2);
        }
        assertEquals(5, game.hero.forestGemCount);
        assertTrue(MapScene.questCompleted[2]);
    }

    @Test
    public void browsingTheMapFromTheGameMenuDoesNotTravel() {
        load(2, 70, 269);
        press(-7);
        GameScreen.currentSlot = 5;
        press(-5);
        assertTrue(Hero.mapSelectOpen);
        int cursor = GameScreen.mapCursor;
        press(-4);
        tick(20);
        assertEquals(cursor + 1, GameScreen.mapCursor);
        // A zero fade timer and an unchanged stage after 20 ticks show that moving the cursor did
        // not start travel.
        assertEquals(0, GameScreen.fadeTimer);
        assertEquals(2, GameScreen.stageId);
        press(-7);
        assertEquals(1, game.hero.menuMode);
        assertEquals(cursor, GameScreen.mapCursor);
    }

    @Test
    public void theForkToTheSnowfieldIsBlockedUntilQuestSixAndAKeyClosesTheMessage() {
        load(5, 30, 285);
        walk(-3, 10);
        assertEquals(10, game.hero.menuMode);
        press(-2);
        assertEquals(12, GameScreen.mapCursor);
        press(-5);
        assertEquals(15, game.hero.menuMode);
        assertEquals(0, Hero.blockedMessage);
        press(49);
        assertFalse(game.hero.inMenu);
        assertEquals(5, GameScreen.stageId);
    }

    @Test
    public void theExitFromTheStageThreeBossLoadsTownFiveAfterTownOne() {
        // Town one is loaded first, before the flags are set and stage three is entered.
        load(1, 70, 285);
        MapScene.questRewarded[6] = true;
        game.hero.bossTalked[8] = true;
        load(3, 70, 581);
        walk(-4, 300);
        assertEquals(5, GameScreen.stageId);
        tick(2);
        assertEquals(GameScreen.PLAYING, game.screenState);
        assertEquals(8, game.scene.eventFlags.length);
    }
}
