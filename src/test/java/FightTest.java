/*
 * Drives combat on stage 2 through the shared game and checks its outcomes: melee kills that pay
 * experience, skill casts and their MP cost, picking up drops, refusal messages, the game-over
 * screen, and how a hit is split between hp and the HP shield. The helper enter puts the hero next
 * to enemy 0 before a test acts, and strike stages one enemy hit and measures it. Because every
 * test in the class shares one game, a test that changes the bag or the shield puts it back before
 * it returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FightTest extends GameTest {
    /** Loads stage 2 with the hero on its floor at x, facing right, next to enemy 0 (x 400). */
    static Enemy enter(int x) {
        // Clears any pause and open menu left by an earlier test, and gives a large hp so the hero
        // outlives every fight here.
        GameScreen.paused = false;
        game.random = new Random();
        GameScreen.stageId = 2;
        game.screenState = 2;
        game.hero.inMenu = false;
        game.hero.menuMode = -1;
        game.hero.hp = 100000;
        Hero.playerX = x;
        Hero.playerY = 269;
        Hero.direction = 1;
        // Centres the camera on the hero: 120 is half the 240-pixel screen, so x 370 gives an
        // offset of -250 and a screen x of 120.
        GameScreen.offsetX = 120 - x;
        // Two ticks let the stage load and place its enemies before enemy 0 is returned.
        tick(2);
        return game.enemies[0];
    }

    static void selectSkill(int i) throws Exception {
        // selectedSkill is private, so it is set by reflection as a byte.
        Field f = Hero.class.getDeclaredField("selectedSkill");
        f.setAccessible(true);
        f.setByte(game.hero, (byte) i);
    }

    /** Lets enemy e strike the hero once; returns what the hit took from hp and the HP shield. */
    static int strike(Enemy e) {
        // Clears flashing first so that the loop below stops only on a new hit, not on one left
        // from before.
        game.hero.flashing = false;
        e.posX = Hero.playerX + 10;
        e.posY = Hero.playerY;
        int before = game.hero.hp + game.extraHp;
        // nextInt() always returns 0 here, so any roll the game draws through nextInt() is the
        // same for every strike, and two strikes can be compared.
        game.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        // Gives the enemy up to 40 ticks to land a blow; the assertion below fails if none lands.
        for (int i = 0; i < 40 && !game.hero.flashing; i++) {
            tick(1);
        }
        assertTrue(game.hero.flashing);
        return before - game.hero.hp - game.extraHp;
    }

    @Test
    public void meleeKillsAnEnemyForExp() {
        Enemy e = enter(370);
        int exp = game.hero.exp;
        int level = game.hero.level;
        for (int i = 0; i < 30 && !e.dead; i++) {
            press(-5);
            tick(8);
        }
        assertTrue(e.dead);
        // Either check passes, because the experience from a kill can end in a level-up instead of
        // a plain rise in exp.
        assertTrue(game.hero.exp > exp || game.hero.level > level);
    }

    @Test
    public void castSkillSpendsMpAndEveryCastLands() throws Exception {
        Enemy e = enter(370);
        Hero.flameLevel = 1;
        for (int cast = 0; cast < 2; cast++) {
            // Health and MP are reset for each cast, so the second cast is checked on the same
            // terms as the first.
            e.health = 100000;
            game.hero.mp = 100;
            selectSkill(2);
            press(57);
            tick(3);
            // 100 MP before the cast and 50 after means a flame cast costs 50.
            assertEquals(50, game.hero.mp);
            assertTrue("cast " + cast, e.health < 100000);
            // Sixty ticks let the cast run out, so the hero is back in state 0 before the next
            // cast.
            tick(60);
            assertEquals(0, game.hero.state);
        }
    }

    @Test
    public void dropOfAKilledEnemyIsPickedUp() {
        Enemy e = enter(370);
        // With one health point left, a single hit kills the enemy.
        e.health = 1;
        for (int i = 0; i < 5 && !e.dead; i++) {
            press(-5);
            tick(12);
        }
        assertTrue(e.dead);
        Hero.playerX = e.posX;
        tick(1);
        assertTrue(game.dropReady);
        int gold = game.hero.gold;
        int points = GameScreen.skillPoints;
        int item = game.dropItem;
        press(-2);
        // A drop may be paid as gold, as skill points or as an item, so any of the three counts as
        // picking it up.
        boolean got = game.hero.gold > gold || GameScreen.skillPoints > points;
        for (int i = 0; i < game.hero.inventory.length; i++) {
            got |= game.hero.inventory[i][0] == item;
        }
        assertTrue(got);
        // The drop flag clears on the tick after the pickup, not during the key press itself.
        tick(1);
        assertFalse(game.dropReady);
    }

    @Test
    public void aFullBagShowsMessage0AndTheDropStays() {
        enter(200);
        for (int i = 0; i < game.hero.inventory.length; i++) {
            // Filling every cell leaves no room for the drop.
            game.hero.inventory[i][0] = 240;
        }
        game.addDrop(Hero.playerX, Hero.playerY, 0);
        tick(1);
        press(-2);
        assertTrue(GameScreen.paused);
        assertEquals(0, GameScreen.messageId);
        // This key only closes the message, so the drop stays ready and cell 0 still holds 240.
        press(-5);
        assertTrue(game.dropReady);
        assertEquals(240, game.hero.inventory[0][0]);
        for (int i = 0; i < game.hero.inventory.length; i++) {
            // Empties the bag again so that later tests in this class start with free cells.
            game.hero.inventory[i][0] = -1;
        }
    }

    @Test
    public void deathShowsGameOverAndALaterKeyLeaves() {
        enter(100);
        game.hero.hp = 0;
        tick(6);
        assertEquals(12, game.screenState);
        canvas.keyPressed(-5);
        // A key pressed at once is ignored; the game over screen leaves only after the twelve
        // paint calls below.
        assertEquals(12, game.screenState);
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 12; i++) {
            game.paint(g);
        }
        canvas.keyPressed(-5);
        assertEquals(3, game.screenState);
    }

    @Test
    public void castWithoutMpShowsMessage4() throws Exception {
        enter(100);
        game.hero.mp = 0;
        game.extraMp = 0;
        selectSkill(0);
        press(57);
        assertTrue(GameScreen.paused);
        assertEquals(4, GameScreen.messageId);
        assertEquals(0, game.hero.state);
    }

    @Test
    public void guardBuffHalvesAHitAndTheShieldTakesItFirst() {
        Enemy e = enter(370);
        int plain = strike(e);
        Hero.buffTime = 100;
        Hero.guardBuff = true;
        // With guard, the hit is halved by integer division; a plain hit of 25 would take 12.
        assertEquals(plain / 2, strike(e));
        Hero.guardBuff = false;
        int hp = game.hero.hp;
        game.extraHp = 1000;
        // With a 1000-point shield and no guard, the whole hit comes off the shield and hp stays
        // as it was.
        assertEquals(plain, strike(e));
        assertEquals(hp, game.hero.hp);
        assertEquals(1000 - plain, game.extraHp);
        // Resets the shield so later strikes are not absorbed.
        game.extraHp = 0;
    }
}
