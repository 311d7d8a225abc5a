/**
 * Holds a player's column, row, death flag, phase and jump flag. reset takes col and row from the
 * game's collisionBoxes entry at index enemyCount and clears the rest.
 */
public final class PlayerState {
    public int col;
    public int row;
    public boolean dead;
    public byte phase;
    public boolean jumping;
    public GameScreen game;

    public PlayerState(GameScreen game) {
        this.col = 0;
        this.row = 0;
        this.dead = false;
        this.phase = 0;
        this.game = game;
    }

    public final void reset() {
        this.col = this.game.collisionBoxes[this.game.enemyCount][0];
        this.row = this.game.collisionBoxes[this.game.enemyCount][1];
        this.jumping = false;
        this.phase = 0;
        this.dead = false;
    }
}
