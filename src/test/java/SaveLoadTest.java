/*
 * Tests saving and loading through the recorder's menus on top of the in-memory RecordStore. A
 * game saved in town is changed and then loaded back from another stage, and each saved field is
 * checked, including static quest and gem flags. A corrupt slot and an empty slot are checked to
 * raise the error flag without touching the game. enterStage here sets needsLoad, so the stage is
 * reloaded on the next tick.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest extends GameTest {
    static void enterStage(int stage) {
        GameScreen.stageId = stage;
        // needsLoad makes the next tick rebuild the stage, so a switch of stageId takes effect.
        game.hero.needsLoad = true;
        game.screenState = 2;
        tick(1);
    }

    /** The recorder's menus: 27, then 26 row `row` (0 save, 1 load), then slot `slot` of menu 20/21 and fire. */
    static void useRecorder(int row, int slot) {
        game.hero.inMenu = true;
        // Menu 27 is opened directly, not through the world, to reach the recorder.
        game.hero.menuMode = 27;
        press(-5);
        assertEquals(26, game.hero.menuMode);
        for (int i = 0; i < row; i++) {
            press(-2);
        }
        press(-5);
        assertEquals(20 + row, game.hero.menuMode);
        for (int i = 0; i < slot; i++) {
            press(-2);
        }
        // This press commits the chosen slot.
        press(-6);
    }

    @Test
    public void savedTownGameComesBackAfterChanges() {
        enterStage(5);
        game.hero.gold = 1234;
        game.hero.level = 7;
        game.hero.inventory[3][0] = 246;
        MapScene.questStarted[4] = true;
        NpcGlowLayer.forestGems[2] = false;
        Hero.playerX = 150;
        useRecorder(0, 2);
        // After a save, menu 28 is shown and the game is not left busy.
        assertEquals(28, game.hero.menuMode);
        assertFalse(game.busy);
        press(-5);
        assertEquals(20, game.hero.menuMode);
        press(-7);
        assertFalse(game.hero.inMenu);

        game.hero.gold = 5;
        game.hero.level = 9;
        game.hero.inventory[3][0] = -1;
        MapScene.questStarted[4] = false;
        NpcGlowLayer.forestGems[2] = true;
        // A different stage and changed values show that the load below restores each of them, not
        // just the current state.
        enterStage(2);

        useRecorder(1, 2);
        assertFalse(game.hero.inMenu);
        // The load closes the menu, and one more tick enters the saved stage.
        tick(1);
        assertEquals(GameScreen.PLAYING, game.screenState);
        assertEquals(5, GameScreen.stageId);
        assertEquals(150, Hero.playerX);
        assertEquals(1234, game.hero.gold);
        assertEquals(7, game.hero.level);
        assertEquals(246, game.hero.inventory[3][0]);
        assertTrue(MapScene.questStarted[4]);
        assertFalse(NpcGlowLayer.forestGems[2]);
    }

    @Test
    public void loadingAnEmptyOrUnreadableSlotShowsTheErrorAndChangesNothing() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("save0", true);
        // Writes a short record into the store save0, so this slot holds data that is not a usable
        // save.
        rs.addRecord(new byte[] {0, 0, 0, 2, 0, 0, 0, 9}, 0, 8);
        rs.closeRecordStore();
        enterStage(1);
        game.hero.gold = 77;
        for (int slot = 0; slot < 2; slot++) {
            useRecorder(1, slot);
            // For each slot the load fails: error is set, menu 21 stays open, and the stage and
            // gold are unchanged.
            assertTrue(game.error);
            assertEquals(21, game.hero.menuMode);
            assertEquals(1, GameScreen.stageId);
            assertEquals(77, game.hero.gold);
            press(-7);
            // -7 clears the error but does not close menu 21.
            assertFalse(game.error);
            assertFalse(game.busy);
            assertEquals(21, game.hero.menuMode);
        }
    }
}
