/*
 * Drives the falling-block game through Phone, starting it from its sub-menu. Most tests pause the
 * game, edit well and the piece by reflection, then unpause and drop the piece with fire. Together
 * they check stopping, row removal, game over and the end of a level in both modes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class BlocksTest {

    @BeforeClass
    public static void start() {
        Phone.start(false);
    }

    // Starts the game from its sub-menu, at level 1 when a level is to be chosen
    private static AboutMenu play(int item) {
        Phone.chooseGame(2, item);
        if (item == 0) {
            Phone.choose(1);
        }
        Phone.close(Phone.waitBox("Level 1"));
        return Phone.waitTop(AboutMenu.class);
    }

    private static void pause(AboutMenu game) {
        Phone.press(Phone.STAR);
        // Edits wait until paused is seen, so updateGame leaves the piece alone while it is
        // replaced.
        Phone.waitFor("the pause", () -> (Boolean) Phone.get(game, "paused"));
    }

    // Sets the piece in play: its kind, its cells and the well position of their box
    private static void setPiece(AboutMenu game, int kind, int[] xs, int[] ys, int x, int y) {
        Phone.set(game, "pieceKind", kind);
        Phone.set(game, "cellX", xs);
        Phone.set(game, "cellY", ys);
        Phone.set(game, "pieceX", x);
        Phone.set(game, "pieceY", y);
    }

    // Fills the rows of the well but for one column
    private static void fillRows(int[][] well, int from, int to, int gap) {
        for (int row = from; row <= to; row++) {
            for (int col = 0; col < 10; col++) {
                well[row][col] = col == gap ? 0 : 7;
            }
        }
    }

    // Drops an upright I piece into column 9 from a paused game
    private static void dropIntoColumnNine(AboutMenu game) {
        // Kind 0 with offsets (0,0)…(0,3) is the bar standing in column 9; once dropped, it fills
        // rows 16 to 19 there.
        setPiece(game, 0, new int[] {0, 0, 0, 0}, new int[] {0, 1, 2, 3}, 9, 0);
        Phone.press(Phone.STAR);
        Phone.press(Phone.FIRE);
    }

    private static void quit(AboutMenu game) {
        Phone.waitTop(AboutMenu.class);
        pause(game);
        Phone.press(Phone.POUND);
        Phone.toMainMenu();
    }

    @Test
    public void piecesDropUntilTheWellIsFullAndTheScoreReachesTheTable() {
        AboutMenu game = play(1);
        game.score = 150;
        // Each fire drops the current piece, so the stack grows until a spawn fails and the
        // game-over box appears.
        while (!(Phone.top() instanceof MessageBox)) {
            Phone.press(Phone.FIRE);
            Phone.sleep(120);
        }
        MessageBox over = Phone.waitBox("Game over");
        assertEquals("Game over~Score 150", Phone.text(over));
        Phone.close(over);
        Phone.enterName(0);
        // 150 beats only the default 100, so it takes the last place of table 1.
        assertEquals(150, GameScreen2.highScores[1][4]);
        Phone.toMainMenu();
    }

    @Test
    public void fullRowsAreRemovedTheRowsAboveComeDownAndScore() {
        AboutMenu game = play(1);
        pause(game);
        int[][] well = (int[][]) Phone.get(game, "well");
        // Rows 16 to 19 lack only column 9, which the bar fills, so all four go and the cell at
        // row 15 falls to row 19. That scores 4 × 10 = 40 at the first level.
        fillRows(well, 16, 19, 9);
        well[15][0] = 3;
        dropIntoColumnNine(game);
        Phone.waitFor("the rows to go", () -> (Integer) Phone.get(game, "rowsCleared") == 4);
        int[][] cleared = (int[][]) Phone.get(game, "well");
        assertArrayEquals(new int[] {3, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cleared[19]);
        assertArrayEquals(new int[10], cleared[18]);
        assertEquals(40, game.score);
        quit(game);
    }

    @Test
    public void pieceStopsAtTheWallAndOnOtherCells() {
        AboutMenu game = play(1);
        pause(game);
        int[][] well = (int[][]) Phone.get(game, "well");
        well[10][0] = 7;
        setPiece(game, 1, new int[] {0, 1, 0, 1}, new int[] {0, 0, 1, 1}, 3, 0);
        Phone.press(Phone.STAR);
        // Only three of the five presses move the square, taking it from column 3 to the wall.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.LEFT);
            Phone.sleep(80);
        }
        assertEquals(0, Phone.get(game, "pieceX"));
        Phone.press(Phone.FIRE);
        // The square stops on the cell at row 10, so it sits in rows 8 and 9, stored as kind 1 + 1
        // = 2.
        Phone.waitFor("the piece to land", () -> well[9][0] != 0);
        assertEquals(2, well[8][0]);
        assertEquals(2, well[9][1]);
        assertEquals(0, well[19][0]);
        quit(game);
    }

    @Test
    public void gameEndsWhenANewPieceCannotBePlaced() {
        AboutMenu game = play(1);
        pause(game);
        int[][] well = (int[][]) Phone.get(game, "well");
        // Rows 0 and 1 are full except for column 0, while spawns start at column 3 or 4, so the
        // piece after this landing cannot be placed.
        fillRows(well, 0, 1, 0);
        setPiece(game, 1, new int[] {0, 1, 0, 1}, new int[] {0, 0, 1, 1}, 0, 18);
        Phone.press(Phone.STAR);
        Phone.press(Phone.FIRE);
        Phone.close(Phone.waitBox("Game over"));
        Phone.toMainMenu();
    }

    @Test
    public void levelEndEndsAChosenLevelAndLeadsToTheNextInPlay() {
        AboutMenu chosen = play(0);
        pause(chosen);
        // One more row makes ten. The chosen level then ends in game over with 10 points, while
        // the full game goes on to level 2.
        Phone.set(chosen, "rowsCleared", 9);
        fillRows((int[][]) Phone.get(chosen, "well"), 19, 19, 9);
        dropIntoColumnNine(chosen);
        assertEquals("Game over~Score 10", Phone.text(Phone.waitBox("Game over")));
        Phone.close((MessageBox) Phone.top());
        Phone.toMainMenu();

        AboutMenu full = play(1);
        pause(full);
        Phone.set(full, "rowsCleared", 9);
        fillRows((int[][]) Phone.get(full, "well"), 19, 19, 9);
        dropIntoColumnNine(full);
        Phone.close(Phone.waitBox("Level 2"));
        quit(full);
    }
}
