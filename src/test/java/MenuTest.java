/*
 * Checks the bag and skill menus in town 1: equipping and swapping gear, using a potion, upgrading
 * a skill, the town return scroll, and a gift that waits for a free bag cell. Before each test,
 * inTown puts the hero in town with the first 20 bag cells empty. openMenuRow then opens menu 1
 * and moves down to one row, and the tests confirm each step through menuMode, slots, inventory
 * and the static fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends GameTest {
    /** Town 1, no menu open, an empty bag. */
    @Before
    public void inTown() {
        // Runs before each test because the class shares one game, so every test starts with an
        // empty bag and no menu open.
        enterStage(1, 70, 285);
        for (int i = 0; i < 20; i++) {
            game.hero.inventory[i][0] = -1;
        }
    }

    /** Right soft key, then row `row` of menu 1 (0 status ... 6 help). */
    static void openMenuRow(int row) {
        press(-7);
        for (int i = 0; i < row; i++) {
            // Each down press moves one row, so the row index equals the number of presses.
            press(-2);
        }
        press(-5);
    }

    @Test
    public void equippingASpearFromTheBagRaisesAttackAndBagsTheOldOne() {
        Hero h = game.hero;
        h.inventory[0][0] = 0;
        h.inventory[1][0] = 10;
        openMenuRow(1);
        press(-5);
        press(-5);
        // Two fire presses through menu 1 row 1 reach the bag, which is menu 4.
        assertEquals(4, h.menuMode);
        press(-5);
        press(-5);
        assertEquals(0, h.slots[0]);
        // Equipping empties the bag cell the item came from.
        assertEquals(-1, h.inventory[0][0]);
        int attack = h.attackBase;
        press(-7);
        press(-7);
        openMenuRow(3);
        // Moving right from cell 0 selects cell 1, where item 10 lies.
        press(-4);
        press(-5);
        press(-5);
        assertEquals(10, h.slots[0]);
        assertEquals(0, h.inventory[1][0]);
        // The swap takes off what item 0 gave and adds what item 10 gives: -20 then +70 here.
        assertEquals(attack - 20 + 70, h.attackBase);
        press(-7);
        press(-7);
        assertTrue(!h.inMenu);
    }

    @Test
    public void aPotionRestoresHpAndAtFullHpGivesMessage3() {
        Hero h = game.hero;
        // The full hp is the base of 100 plus both bonuses; this test expects the potion to fill
        // hp up to exactly that.
        int max = 100 + h.hpBonus + h.hpGrowth;
        h.hp = 1;
        h.inventory[0][0] = 241;
        h.inventory[1][0] = 240;
        openMenuRow(3);
        press(-5);
        press(-5);
        assertEquals(max, h.hp);
        assertEquals(-1, h.inventory[0][0]);
        press(-4);
        press(-5);
        press(-5);
        assertTrue(GameScreen.paused);
        // Using the 240 item at full hp is refused with message 3, and the item stays in its cell.
        assertEquals(3, GameScreen.messageId);
        assertEquals(240, h.inventory[1][0]);
    }

    @Test
    public void aSkillUpgradeSpendsPointsAndRaisesItsLevel() {
        // Starting at level 1 with exactly one point shows that the upgrade uses up the whole
        // balance.
        Hero.thrustLevel = 1;
        GameScreen.skillPoints = 1;
        openMenuRow(2);
        assertEquals(29, game.hero.menuMode);
        press(-5);
        press(-2);
        press(-5);
        assertEquals(32, game.hero.menuMode);
        press(-5);
        assertEquals(2, Hero.thrustLevel);
        assertEquals(0, GameScreen.skillPoints);
    }

    @Test
    public void theTownReturnScrollTakesTheHeroToTown1AndUsesUpOnlyItself() {
        // The scroll is used from stage 2, so a return to town can be seen in stageId.
        enterStage(2, Hero.playerX, 269);
        // Items in cells 0 to 4 show that the scroll removes only itself and leaves the rest of
        // the bag alone.
        int[] items = {240, 60, 120, 180, 0};
        for (int i = 0; i < 5; i++) {
            game.hero.inventory[i][0] = items[i];
        }
        game.hero.inventory[7][0] = 253;
        openMenuRow(3);
        press(-2);
        // These moves take the cursor to cell 7, where the scroll lies.
        press(-4);
        press(-4);
        press(-5);
        press(-5);
        assertEquals(35, game.hero.menuMode);
        press(-5);
        assertEquals(GameScreen.PLAYING, game.screenState);
        assertEquals(1, GameScreen.stageId);
        assertEquals(-1, game.hero.inventory[7][0]);
        for (int i = 0; i < 5; i++) {
            assertEquals(items[i], game.hero.inventory[i][0]);
        }
    }

    @Test
    public void aGiftWaitingOnAFullBagShowsMessage0OnceAndGoesIntoAFreedCell() {
        Hero h = game.hero;
        for (int i = 0; i < 20; i++) {
            h.inventory[i][0] = 240;
        }
        // With 1 hp, the 240 item in cell 0 is used up rather than refused as it would be at full
        // hp, which frees that cell for the gift.
        h.hp = 1;
        h.pendingItems[3] = true;
        tick(1);
        assertTrue(GameScreen.paused);
        assertEquals(0, GameScreen.messageId);
        press(-5);
        tick(2);
        // After the message is closed, two more ticks with the gift still waiting do not open it
        // again.
        assertFalse(GameScreen.paused);
        openMenuRow(3);
        assertEquals(4, h.menuMode);
        press(-5);
        press(-5);
        tick(1);
        // The gift goes into cell 0, the cell the potion freed.
        assertEquals(50, h.inventory[0][0]);
        assertFalse(h.pendingItems[3]);
    }
}
