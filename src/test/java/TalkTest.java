/*
 * Plays the story in order on one shared game: the tutorial, a boss talk and fight, the stage 6
 * approach, and the final boss leading to the ending. talk fires through a dialogue (menu 13)
 * while painting each page, step waits for the next tutorial step, load rebuilds a stage with hp
 * raised, and place puts the hero at a spot with the camera clamped to the map. Name ordering
 * matters: step2BossTalks sorts before step2StageSix, and each test relies on flags the earlier
 * ones set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tests share one game and follow its story: the tutorial first, the ending last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalkTest extends GameTest {
    /**
     * Paint calls draw onto an off-screen 240x320 image, which is enough for paint to run its
     * timers.
     */
    static Graphics screen = Image.createImage(240, 320).getGraphics();

    /** Fire through a talk (menu 13) until it closes. */
    static void talk() {
        assertTrue(game.hero.inMenu);
        assertEquals(13, game.hero.menuMode);
        // At most 12 presses; the talk ends when menuMode leaves 13.
        for (int i = 0; i < 12 && game.hero.menuMode == 13; i++) {
            game.paint(screen);
            press(-5);
        }
        assertFalse(game.hero.inMenu);
    }

    /** Runs ticks until Hero's pending step has advanced (a step advances 5 ticks after its action). */
    static void step(int index) {
        // Twelve ticks are more than the 5 that a step takes to advance after its action.
        tick(12);
        assertEquals(index, game.hero.tutorialStep);
        assertTrue(game.tipTimer > 0);
        assertTrue(game.hero.tipShown);
    }

    static void load(int stage) {
        game.hero.needsLoad = true;
        GameScreen.stageId = stage;
        game.screenState = 2;
        tick(1);
        // hp is set after the load tick, so the value holds for the stage that was just loaded.
        game.hero.hp = 5000;
    }

    /** Puts the hero at x on the floor row y, the camera on him as Hero's entries do. */
    static void place(int x, int y) {
        Hero.playerX = x;
        Hero.playerY = y;
        // The camera centres on the hero and is clamped to the map: x 100 gives 20, which clamps
        // to 0, and a map 40 tiles wide allows offsets down to -720.
        GameScreen.offsetX = Math.max(240 - game.scene.tileMap[0].length * 24, Math.min(0, 120 - x));
    }

    @Test
    public void step1TutorialRunsFromTheOpeningTalkThroughItsStepsToStageOne() {
        talk();
        tick(1);
        assertTrue(game.hero.tipShown);
        assertNotNull(game.hero.tipText);
        String tip = game.hero.tipText;
        press(-4);
        press(-3);
        step(1);
        // A new step shows a different tip text.
        assertFalse(tip.equals(game.hero.tipText));
        press(-1);
        tick(20);
        press(49);
        tick(20);
        press(51);
        step(2);
        // What an enemy's death does while the tip is shown on step 2.
        game.hero.pendingTransition = true;
        step(3);
        // A fake drop stands in for a real one, so the pickup action of step 3 can be done without
        // a kill.
        game.dropReady = true;
        game.dropItem = 0;
        press(-2);
        game.dropReady = false;
        step(4);
        // Five presses of key 55 carry out the step 4 action.
        for (int i = 0; i < 5; i++) {
            press(55);
        }
        step(5);
        press(57);
        step(6);
        // End the cast at once: its timing is the skills' job. Its effect then frees the hero.
        Hero.actionTimer = 30;
        tick(2);
        press(-6);
        press(-7);
        step(7);
        press(-7);
        press(-7);
        tick(1);
        assertEquals(1, NpcGlowLayer.dialogChoiceA);
        assertEquals(6, game.bossTalk.dialogStyles.length);
        game.paint(screen);
        press(-5);
        press(-7);
        // Walking to x 160 starts the talk that ends the tutorial and moves the hero to stage 1.
        Hero.playerX = 160;
        tick(1);
        talk();
        tick(1);
        assertEquals(1, GameScreen.stageId);
        assertEquals(GameScreen.PLAYING, game.screenState);
    }

    @Test
    public void step2BossTalksTakesHitsAndItsDeathSetsItsQuestAndOpensItsMessage() {
        load(15);
        Monster boss = game.boss;
        assertNotNull(boss);
        // The boss stands on a solid tile with an empty tile above it.
        assertTrue(game.scene.tileMap[boss.posY / 24][boss.posX / 24] != 0);
        assertEquals(0, game.scene.tileMap[boss.posY / 24 - 1][boss.posX / 24]);
        // The talk starts when the hero stands at the talk's anchor.
        place(NpcGlowLayer.anchorX, boss.posY);
        tick(1);
        talk();
        place(boss.posX - 40, boss.posY);
        game.hero.level = 9;
        int exp = game.hero.exp;
        int health = boss.health;
        // A skill effect is applied straight to the boss; one hit is expected to lower its health
        // and put it in state 3.
        new SkillEffect(game.hero, 0, 0, 0, 1).applyHitAll(boss.posX, boss.posY, boss);
        assertTrue(boss.health < health);
        assertEquals(3, boss.state);
        game.paint(screen);
        boss.health = 1;
        // With 1 health left, this hit kills the boss, and fifteen ticks let its death play out.
        new SkillEffect(game.hero, 0, 0, 2, 1).applyHitAll(boss.posX, boss.posY, boss);
        tick(15);
        assertTrue(boss.dead);
        assertTrue(game.hero.exp > exp);
        assertTrue(MapScene.questCompleted[8]);
        // The boss's death sets quest 8 as completed and opens a message in menu 19, which the
        // fire press below closes.
        assertEquals(19, game.hero.menuMode);
        game.paint(screen);
        press(-5);
        assertFalse(game.hero.inMenu);
    }

    @Test
    public void step2StageSixTalkOnTheTopLedgeComesBeforeTheBoss() {
        enterStage(6, 70, 254);
        GameScreen.offsetY = -27;
        for (Enemy e : game.enemies) {
            // With the other enemies dead, only the boss can hurt the hero during the climb.
            e.dead = true; // only the boss counts here
        }
        int hp = game.hero.hp;
        tick(5);
        TravelTest.walk(-4, 31);
        TravelTest.walk(51, 12);
        TravelTest.walk(49, 12);
        TravelTest.walk(49, 12);
        tick(80); // on the ledge below the top one, while the boss walks off to the left
        TravelTest.walk(49, 12);
        TravelTest.walk(-3, 6);
        // The hp check shows that the climb took no hits, and the boss's y matching anchorY puts
        // it on the top ledge where the talk opens.
        assertEquals(hp, game.hero.hp);
        assertEquals(NpcGlowLayer.anchorY, game.boss.posY);
        talk();
    }

    @Test
    public void step3FinalTalkAfterTheFinalBossReachesTheEnding() {
        load(8);
        assertEquals(0, NpcGlowLayer.dialogChoiceB);
        // Marking the talk with boss 6 as done lets the kill below go straight to its message.
        game.hero.bossTalked[6] = true;
        game.boss.health = 0;
        game.boss.state = 3;
        // The boss is set as already dying with the hero on top of it, and fifteen ticks then
        // finish its death.
        place(game.boss.posX, game.boss.posY);
        tick(15);
        assertEquals(24, game.hero.menuMode);
        assertEquals(1, NpcGlowLayer.dialogChoiceB);
        assertArrayEquals(new int[] {1, 1, 1, 1, 0}, game.bossTalk.dialogStyles);
        press(-5);
        place(NpcGlowLayer.anchorX, Hero.playerY);
        tick(1);
        talk();
        assertEquals(9, game.screenState);
        game.paint(screen);
        canvas.keyPressed(-5);
        // The ending ignores keys until enough paint calls have passed; after 200 of them, the
        // next key goes to screen 3.
        assertEquals(9, game.screenState);
        for (int i = 0; i < 200; i++) {
            game.paint(screen);
        }
        canvas.keyPressed(-5);
        assertEquals(3, game.screenState);
    }
}
