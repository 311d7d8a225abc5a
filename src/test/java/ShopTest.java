/*
 * Tests trading in town 1: buying from the smith and the shop, selling from the bag, and the
 * refused trades. goToTown loads the town once for the class. emptyBagAndCloseMenus then resets
 * the bag and every trade flag before each test, and open jumps straight into a shop menu with a
 * chosen amount of gold. hold keeps a key down across a tick because shop lists only move on keys
 * that are held while Hero.update runs, and price reads an item's price from its stats row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest extends GameTest {
    @BeforeClass
    public static void goToTown() {
        enterStage(1, 70, 285);
        // The extra tick lets the town finish loading before the first test.
        tick(1);
    }

    @Before
    public void emptyBagAndCloseMenus() {
        for (int i = 0; i < 20; i++) {
            // Each cell is replaced by a fresh {-1, 0} pair, so a cell an earlier test emptied
            // starts with no count either.
            game.hero.inventory[i] = new int[] {-1, 0};
        }
        GameScreen.paused = false;
        game.hero.inMenu = false;
        game.hero.menuMode = -1;
        game.busy = false;
        game.mode = -1;
        game.showPrice = false;
        GameScreen.currentSlot = 0;
        game.menuIndex = 0;
    }

    /** The smith's talk ends in menu 18 (Hero's talk end code). */
    static void open(int menu, int gold) {
        game.hero.inMenu = true;
        game.hero.menuMode = (byte) menu;
        game.hero.gold = gold;
    }

    /** Shop lists move while the key is held, through Hero.update. */
    static void hold(int key) {
        canvas.keyPressed(key);
        tick(1);
        // The key is released only after the tick; a press releases it before the tick, which
        // would not move the list.
        canvas.keyReleased(key);
    }

    static int price(int id) {
        // Column 7 of an item's stats row is read as its price.
        return game.itemData.stats[id][7];
    }

    @Test
    public void smithSellsEquipmentForTwiceItsPrice() {
        open(18, 5000);
        press(-5);
        assertEquals(25, game.hero.menuMode);
        press(-5);
        assertEquals(12, game.hero.menuMode);
        hold(-2);
        assertEquals(1, GameScreen.currentSlot);
        press(-5);
        assertTrue(game.busy);
        // The first fire press only asks for confirmation (busy, mode 3); the second one completes
        // the purchase.
        assertEquals(3, game.mode);
        press(-5);
        assertFalse(game.busy);
        // The smith charges double: a price of 300 would leave 5000 - 600 = 4400 gold.
        assertEquals(5000 - 2 * price(Hero.shopItems[1]), game.hero.gold);
        assertEquals(Hero.shopItems[1], game.hero.inventory[0][0]);
    }

    @Test
    public void shopSellsItemsForTheirPrice() {
        open(22, 5000);
        press(-5);
        assertEquals(16, game.hero.menuMode);
        press(-5);
        assertEquals(17, game.hero.menuMode);
        // Two held down presses move to the third entry, which the assertions expect to be item
        // 242.
        hold(-2);
        hold(-2);
        press(-5);
        press(-5);
        assertEquals(5000 - price(242), game.hero.gold);
        assertEquals(242, game.hero.inventory[0][0]);
    }

    @Test
    public void sellingFromTheBagPaysATenthAndEmptiesTheCell() {
        // Cells 12-19 start at count 1, and a hand-over into an empty cell adds one.
        game.hero.inventory[12] = new int[] {29, 2};
        open(25, 0);
        press(-2);
        press(-5);
        assertEquals(4, game.hero.menuMode);
        assertTrue(game.showPrice);
        // The cursor is placed on cell 12 directly instead of being moved there with keys.
        GameScreen.currentSlot = 12;
        press(-5);
        assertEquals(3, game.mode);
        press(-5);
        // Selling pays a tenth by integer division: a price of 95 pays 9 gold.
        assertEquals(price(29) / 10, game.hero.gold);
        assertEquals(-1, game.hero.inventory[12][0]);
        press(-7);
        assertFalse(game.hero.inMenu);
        assertFalse(game.showPrice);
    }

    @Test
    public void refusedTradesChangeNothing() {
        // not enough gold: message 1
        open(12, 2 * price(Hero.shopItems[0]) - 1);
        press(-5);
        press(-5);
        assertTrue(GameScreen.paused);
        assertEquals(1, GameScreen.messageId);
        assertEquals(2 * price(Hero.shopItems[0]) - 1, game.hero.gold);
        assertEquals(-1, game.hero.inventory[0][0]);
        // bag full: message 0
        for (int i = 0; i < 20; i++) {
            game.hero.inventory[i] = new int[] {240, 1};
        }
        GameScreen.paused = false;
        game.hero.gold = 5000;
        // The menu is still 12, so this press tries the same purchase again, this time with a full
        // bag.
        press(-5);
        assertEquals(0, GameScreen.messageId);
        assertEquals(5000, game.hero.gold);
        // the quest spear cannot be sold: message 8
        emptyBagAndCloseMenus();
        game.hero.inventory[0] = new int[] {50, 1};
        open(4, 0);
        // showPrice is set directly, so cell 0 is offered for sale as in the selling test.
        game.showPrice = true;
        press(-5);
        press(-5);
        assertEquals(8, GameScreen.messageId);
        assertEquals(50, game.hero.inventory[0][0]);
        assertEquals(0, game.hero.gold);
    }
}
