/*
 * Runs one stage enemy as a small state machine that the game loop drives through three per-tick
 * calls. updateState picks patrol, chase or attack from the hero's position and the stage's
 * turn-around tiles. move turns the monster and steps it 4 pixels, or handles the hurt state 3.
 * animate advances sprite frames, lands attack hits on the hero and plays out the death. The three
 * methods share state, frame, facingLeft and attackStarted, read the hero's position from static
 * Hero fields, and return early whenever the monster's screen position is outside the same window,
 * so off-screen monsters freeze, even mid-death.
 */
import java.util.Random;

/**
 * Enemy driven each tick by updateState, move and animate. State 0 patrols, 1 chases, 2 attacks, 3
 * is handled in move, and 4 plays the death animation. When facingLeft is true the monster moves
 * toward smaller x.
 */
public final class Monster
{
    /**
     * World pixel coordinates; the screen position adds GameScreen.offsetX and offsetY, and tile
     * indices divide by 24.
     */
    public int posX;
    public int posY;
    /**
     * Row index into world.bossFrames, whose column 2 is used as the sprite width; walking uses
     * 0..3, attacking 4..7 and dying 8..11.
     */
    public int frame;
    public int state;
    public boolean dead;
    public boolean facingLeft;
    public int health;
    /**
     * Rolled once in the constructor and compared against hero.defense when an attack lands.
     */
    private int damage;
    private int bounty;
    /**
     * Counts death-animation ticks in state 4; the reward fires when it reaches 10.
     */
    public int deathTimer;
    private boolean deathAnimStarted;
    public int sparkStep;
    private boolean unusedFlag;
    /**
     * Set by move in state 2 and cleared nowhere in this class, so once true it stays true for
     * every later attack.
     */
    private boolean attackStarted;
    public int hitDamage;
    /**
     * When true during state 3, move shows frame 8 for one tick and clears the flag before the
     * monster may resume.
     */
    public boolean pendingRecovery;
    /**
     * Byte counter kept in 0..49; its parity paces frame advances to one per two ticks.
     */
    private byte tickCounter;
    /**
     * Shared game screen supplying the tile map, frame tables, hero, Random and drop spawning.
     */
    public GameScreen world;
    
    /**
     * Places the monster at (x, y), patrolling on frame 0, and rolls its damage, health and bounty
     * from stageLevel.
     */
    public Monster(final GameScreen game, final int x, final int y, final int frameIdx)
    {
        this.dead = false;
        this.facingLeft = true;
        this.health = 0;
        this.damage = 0;
        this.bounty = 0;
        this.deathTimer = 0;
        this.deathAnimStarted = false;
        this.sparkStep = 0;
        this.hitDamage = 0;
        this.pendingRecovery = false;
        this.tickCounter = 0;
        this.world = game;
        this.posX = x;
        this.posY = y;
        this.state = 0;
        this.frame = 0;
        this.dead = false;
        // Stages 11 and 6 spawn the monster heading toward larger x; all other stages spawn it
        // heading toward smaller x.
        if (GameScreen.stageId == 11 || GameScreen.stageId == 6) {
            this.facingLeft = false;
        }
        else {
            this.facingLeft = true;
        }
        this.attackStarted = false;
        this.unusedFlag = false;
        // The Random lives on the world and is created lazily, so all monsters on that world draw
        // from one sequence.
        if (this.world.random == null) {
            this.world.random = new Random();
        }
        Math.abs(this.world.random.nextInt() % 2);
        // Math.abs(nextInt() % 10) is always in 0..9, so damage is 16 * stageLevel + 10..19. For
        // example, stageLevel 2 gives 42..51.
        this.damage = 16 * GameScreen.stageLevel + (Math.abs(this.world.random.nextInt() % 10) + 10);
        // Health is 390 * stageLevel + 10..19. For example, stageLevel 2 gives 790..799.
        this.health = 78 * GameScreen.stageLevel * 5 + (Math.abs(this.world.random.nextInt() % 10) + 10);
        // The kill is worth 26 * stageLevel + 12..29 exp, as an Enemy's bounty.
        this.bounty = 26 * GameScreen.stageLevel + (Math.abs(this.world.random.nextInt() % 18) + 12);
        this.deathTimer = 0;
        this.pendingRecovery = false;
        this.deathAnimStarted = false;
    }
    
    /**
     * Re-evaluates the state each tick but leaves states 3 and 4 to move and animate; map edges
     * and stage marker tiles flip the direction, then the hero's position decides between patrol,
     * attack and chase.
     */
    public final void updateState() {
        // only active while on (or near) the visible screen area
        if (this.posX + GameScreen.offsetX > GraphicsHelper.screenWidth || this.posX + GameScreen.offsetX <= -100) {
            return;
        }
        if (this.posY + GameScreen.offsetY > GraphicsHelper.screenHeight + 100 || this.posY + GameScreen.offsetY < 0) {
            return;
        }
        // States 3 and 4 are driven by move and animate, so this method must not overwrite them.
        if (this.state == 3 || this.state == 4 || this.dead) {
            return;
        }
        if (this.posX <= 0) {
            this.facingLeft = false;
        }
        // The map's pixel width is the tile row length times 24; the 50 pixels turn the sprite
        // back before it runs past the right edge. For example, a 40-tile row turns the monster
        // once posX reaches 910.
        if (this.posX + 50 >= this.world.scene.tileMap[0].length * 24) {
            this.facingLeft = true;
        }
        // Samples the tile under the sprite's horizontal centre, in row posY / 24. For example,
        // posX 100 with a 40-pixel-wide frame gives tileX (100 + 20) / 24 = 5.
        final int tileX = (this.posX + this.world.bossFrames[this.frame][2] / 2) / 24;
        final int tileY = this.posY / 24;
        // On these stages, certain tile codes act as turn-around markers: one set sends the
        // monster toward smaller x, the other toward larger x, and both drop it back to patrol.
        if (GameScreen.stageId == 3 || GameScreen.stageId == 6 || GameScreen.stageId == 8) {
            if (this.world.scene.tileMap[tileY][tileX] == 10 || this.world.scene.tileMap[tileY][tileX] == 18 || this.world.scene.tileMap[tileY][tileX] == 26 || this.world.scene.tileMap[tileY][tileX] == 30 || this.world.scene.tileMap[tileY][tileX] == 34) {
                this.facingLeft = true;
                this.state = 0;
            }
            if (this.world.scene.tileMap[tileY][tileX] == 1 || this.world.scene.tileMap[tileY][tileX] == 21 || this.world.scene.tileMap[tileY][tileX] == 27 || this.world.scene.tileMap[tileY][tileX] == 25 || this.world.scene.tileMap[tileY][tileX] == 33) {
                this.facingLeft = false;
                this.state = 0;
            }
        }
        else if (GameScreen.stageId == 11) {
            if (this.world.scene.tileMap[tileY][tileX] == 4 || this.world.scene.tileMap[tileY][tileX] == 8 || this.world.scene.tileMap[tileY][tileX] == 12 || this.world.scene.tileMap[tileY][tileX] == 31) {
                this.facingLeft = true;
                this.state = 0;
            }
            if (this.world.scene.tileMap[tileY][tileX] == 1 || this.world.scene.tileMap[tileY][tileX] == 5 || this.world.scene.tileMap[tileY][tileX] == 9) {
                this.facingLeft = false;
                this.state = 0;
            }
        }
        else if (GameScreen.stageId == 15) {
            if (this.world.scene.tileMap[tileY][tileX] == 4 || this.world.scene.tileMap[tileY][tileX] == 5) {
                this.facingLeft = true;
                this.state = 0;
            }
            if (this.world.scene.tileMap[tileY][tileX] == 1 || this.world.scene.tileMap[tileY][tileX] == 6) {
                this.facingLeft = false;
                this.state = 0;
            }
        }
        else if (GameScreen.stageId == 19) {
            if (this.world.scene.tileMap[tileY][tileX] == 3 || this.world.scene.tileMap[tileY][tileX] == 6) {
                this.facingLeft = true;
                this.state = 0;
            }
            if (this.world.scene.tileMap[tileY][tileX] == 1 || this.world.scene.tileMap[tileY][tileX] == 4) {
                this.facingLeft = false;
                this.state = 0;
            }
        }
        if (this.state != 4) {
            // Attack needs horizontal overlap with the hero, with 15 pixels trimmed from the
            // hero's right side and 10 pixels of slack on its left, plus a vertical gap under 4.
            // For example, a hero at playerX 100 with width 30 is attacked only while posX < 115
            // and the monster's right edge > 90.
            if (this.posX >= Hero.playerX + this.world.hero.frameTable[this.world.hero.walkSequence[0]][2] - 15 || this.posX + this.world.bossFrames[this.frame][2] <= Hero.playerX - 10 || Math.abs(Hero.playerY - this.posY) >= 4) {
                this.state = 0;
            }
            else {
                this.state = 2;
            }
        }
        if (this.facingLeft) {
            // Facing left with the whole sprite already left of the hero means the hero is behind
            // it, so the monster patrols and the later checks are skipped.
            if (this.posX + this.world.bossFrames[this.frame][2] < Hero.playerX) {
                this.state = 0;
                return;
            }
            if (this.posX > Hero.playerX + this.world.hero.frameTable[this.world.hero.walkSequence[0]][2]) {
                // A hero ahead within 50 pixels of the monster's left edge, on the same row,
                // starts a chase.
                if (Math.abs(this.posX - (Hero.playerX + this.world.hero.frameTable[this.world.hero.walkSequence[0]][2])) < 50 && Math.abs(Hero.playerY - this.posY) < 4) {
                    this.state = 1;
                }
                else {
                    this.state = 0;
                }
            }
        }
        else if (this.posX + this.world.bossFrames[this.frame][2] < Hero.playerX) {
            // Facing right, the gap is measured from the monster's left edge. With a 40-pixel
            // sprite and playerX 200, only posX 151..159 starts a chase.
            if (Math.abs(this.posX - Hero.playerX) < 50 && Math.abs(Hero.playerY - this.posY) < 4) {
                this.state = 1;
            }
            else {
                this.state = 0;
            }
        }
        else if (this.posX - this.world.bossFrames[this.frame][2] > Hero.playerX + this.world.hero.frameTable[this.world.hero.walkSequence[0]][2]) {
            this.state = 0;
        }
    }
    
    /**
     * Acts on the state chosen by updateState: patrol and chase step 4 pixels per call, attack
     * only turns to face the hero, and state 3 waits out a hit before resuming.
     */
    public final void move() {
        if (this.posX + GameScreen.offsetX > GraphicsHelper.screenWidth || this.posX + GameScreen.offsetX <= -100) {
            return;
        }
        if (this.posY + GameScreen.offsetY > GraphicsHelper.screenHeight + 100 || this.posY + GameScreen.offsetY < 0) {
            return;
        }
        if (this.dead) {
            return;
        }
        switch (this.state) {
            case 0: {
                if (this.facingLeft) {
                    this.posX -= 4;
                    return;
                }
                this.posX += 4;
                return;
            }
            case 1: {
                if (this.facingLeft) {
                    // While chasing left, the direction flips only once posX has passed playerX,
                    // so the monster then walks back toward the hero.
                    if (this.posX > Hero.playerX + this.world.hero.frameTable[this.world.hero.walkSequence[0]][2]) {
                        this.facingLeft = true;
                    }
                    else if (this.posX < Hero.playerX) {
                        this.facingLeft = false;
                    }
                }
                else if (this.posX + this.world.bossFrames[this.frame][2] - 20 < Hero.playerX) {
                    this.facingLeft = false;
                }
                else if (this.posX > Hero.playerX) {
                    this.facingLeft = true;
                }
                if (this.facingLeft) {
                    this.posX -= 4;
                    return;
                }
                this.posX += 4;
                return;
            }
            case 2: {
                if (this.facingLeft) {
                    if (this.posX > Hero.playerX) {
                        this.facingLeft = true;
                    }
                    else {
                        this.facingLeft = false;
                    }
                }
                else if (this.posX + this.world.bossFrames[this.frame][2] < Hero.playerX) {
                    this.facingLeft = false;
                }
                else if (this.posX > Hero.playerX) {
                    this.facingLeft = true;
                }
                if (!this.attackStarted) {
                    this.attackStarted = true;
                }
                break;
            }
            case 3: {
                // Health at zero or below while hurt is what hands the monster to the death
                // sequence in animate.
                if (this.health <= 0) {
                    this.state = 4;
                    return;
                }
                // A pending recovery holds the monster in state 3 on frame 8 for this tick; the
                // next call then resolves the state.
                if (this.pendingRecovery) {
                    if (this.frame != 8) {
                        this.frame = 8;
                    }
                    this.pendingRecovery = false;
                    return;
                }
                // The monster always resumes attacking unless the hero is casting, in which case it
                // goes back to patrol.
                if (!this.world.hero.casting) {
                    if (this.facingLeft) {
                        if (this.posX > Hero.playerX + this.world.hero.frameTable[0][2] && Math.abs(Hero.playerY - this.posY) < 4) {
                            this.state = 2;
                        }
                        else {
                            this.state = 2;
                        }
                    }
                    else if (this.posX + this.world.bossFrames[this.frame][2] < Hero.playerX && Math.abs(Hero.playerY - this.posY) < 4) {
                        this.state = 2;
                    }
                    else {
                        this.state = 2;
                    }
                }
                else {
                    this.state = 0;
                }
                break;
            }
        }
    }
    
    /**
     * Advances one sprite frame per two ticks in the walking states, applies the attack hit on
     * frame 5, and runs the timed death that pays out the reward.
     */
    public final void animate() {
        if (this.posX + GameScreen.offsetX > GraphicsHelper.screenWidth || this.posX + GameScreen.offsetX <= -100) {
            return;
        }
        if (this.posY + GameScreen.offsetY > GraphicsHelper.screenHeight + 100 || this.posY + GameScreen.offsetY < 0) {
            return;
        }
        if (this.dead) {
            return;
        }
        ++this.tickCounter;
        if (this.tickCounter >= 50) {
            this.tickCounter = 0;
        }
        switch (this.state) {
            default: {
                break;
            }
            case 0: {
                // Frames 0..3 loop, each shown for two ticks because tickCounter alternates
                // parity.
                if (this.tickCounter % 2 == 0) {
                    ++this.frame;
                }
                if (this.frame > 3) {
                    this.frame = 0;
                    return;
                }
                break;
            }
            case 1: {
                if (this.tickCounter % 2 == 0) {
                    ++this.frame;
                }
                if (this.frame > 3) {
                    this.frame = 0;
                }
                break;
            }
            case 2: {
                try {
                    // Frames climb from wherever walking left them, so the first hit can take a
                    // few ticks. After that, frames loop 4..7 and frame 5 comes round every eight
                    // ticks.
                    if (this.attackStarted) {
                        if (this.tickCounter % 2 == 0) {
                            ++this.frame;
                        }
                        // the hit lands on attack frame 5, once per flash
                        if (this.frame == 5 && !this.world.hero.flashing) {
                            this.world.hero.flashing = true;
                            if (this.world.random == null) {
                                this.world.random = new Random();
                            }
                            // The bonus is 1 or 2, since nextInt() % 2 is -1, 0 or 1 before abs.
                            final int bonus = Math.abs(this.world.random.nextInt() % 2) + 1;
                            // If damage does not exceed the hero's defense, the hit is a flat
                            // 2..3.
                            if (this.damage - this.world.hero.defense <= 0) {
                                // A positive extraHp absorbs the whole hit and hp is untouched.
                                // extraHp is not clamped, so it can go negative.
                                if (this.world.extraHp > 0) {
                                    this.world.extraHp -= bonus + 1;
                                    this.world.hero.damageTaken = bonus + 1;
                                }
                                else {
                                    this.world.hero.hp -= bonus + 1;
                                    this.world.hero.damageTaken = bonus + 1;
                                }
                            }
                            else if (Hero.guardBuff) {
                                if (this.world.extraHp > 0) {
                                    // The speed buff halves the hit using integer division. For
                                    // example, damage 42, defense 20 and bonus 2 give 24 / 2 =
                                    // 12.
                                    this.world.extraHp -= (this.damage - this.world.hero.defense + bonus) / 2;
                                    this.world.hero.damageTaken = (this.damage - this.world.hero.defense + bonus) / 2;
                                }
                                else {
                                    this.world.hero.hp -= (this.damage - this.world.hero.defense + bonus) / 2;
                                    this.world.hero.damageTaken = (this.damage - this.world.hero.defense + bonus) / 2;
                                }
                            }
                            else if (this.world.extraHp > 0) {
                                // An unbuffed hit deals damage minus defense plus bonus in full;
                                // for example, damage 42, defense 20 and bonus 1 take 23.
                                this.world.extraHp -= this.damage - this.world.hero.defense + bonus;
                                this.world.hero.damageTaken = this.damage - this.world.hero.defense + bonus;
                            }
                            else {
                                this.world.hero.hp -= this.damage - this.world.hero.defense + bonus;
                                this.world.hero.damageTaken = this.damage - this.world.hero.defense + bonus;
                            }
                        }
                        if (this.frame > 7) {
                            this.frame = 4;
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception while applying the hit is printed and swallowed, so the attack
                    // frames keep cycling.
                    System.out.println("\u654c\u4eba\u5bf9\u4e3b\u89d2\u653b\u51fb" + e);
                }
                break;
            }
            case 3: {
                return;
            }
            case 4: {
                // The jump to frame 8 is guarded by deathAnimStarted, so it happens at most once;
                // frames then rise to 11 and hold there.
                if (!this.deathAnimStarted && this.frame != 8) {
                    this.frame = 8;
                    this.deathAnimStarted = true;
                }
                ++this.frame;
                if (this.frame > 11) {
                    this.frame = 11;
                }
                // Ten ticks after entering state 4 the kill resolves. Because dead is then set,
                // every tick method returns early from then on, so the reward is paid only once.
                ++this.deathTimer;
                if (this.deathTimer >= 10) {
                    this.world.hero.exp += this.bounty;
                    // Spawns a drop 10 pixels left of the monster, at its y.
                    this.world.addDrop(this.posX - 10, this.posY, 1);
                    this.dead = true;
                    // Stage 11 marks quest 6 on every kill. Stages 15, 19 and 6 act only while
                    // their quest flag is unset and open menu mode 19. Stage 8 always opens menu
                    // mode 24, and stage 3 marks quest 6 as rewarded.
                    if (GameScreen.stageId == 11) {
                        MapScene.questCompleted[6] = true;
                    }
                    else if (GameScreen.stageId == 15 && !MapScene.questCompleted[8]) {
                        MapScene.questCompleted[8] = true;
                        this.world.hero.inMenu = true;
                        this.world.hero.menuMode = 19;
                    }
                    else if (GameScreen.stageId == 19 && !MapScene.questCompleted[9]) {
                        MapScene.questCompleted[9] = true;
                        this.world.hero.inMenu = true;
                        this.world.hero.menuMode = 19;
                        this.world.hero.pendingItems[3] = true;
                    }
                    else if (GameScreen.stageId == 6 && !MapScene.questCompleted[10]) {
                        MapScene.questCompleted[10] = true;
                        this.world.hero.inMenu = true;
                        this.world.hero.menuMode = 19;
                        // Stage 6 also starts quest 11 and flags pending item 4, just as stage 19
                        // flags item 3.
                        MapScene.questStarted[11] = true;
                        this.world.hero.pendingItems[4] = true;
                    }
                    else if (GameScreen.stageId == 8) {
                        this.world.hero.inMenu = true;
                        this.world.hero.menuMode = 24;
                    }
                    else if (GameScreen.stageId == 3) {
                        MapScene.questRewarded[6] = true;
                    }
                    this.deathTimer = 0;
                }
                break;
            }
        }
    }
}
