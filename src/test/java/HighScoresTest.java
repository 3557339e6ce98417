/*
 * Checks the default high-score tables and how a new score and its name enter them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The default tables are read before a score changes one
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoresTest {

    @BeforeClass
    public static void start() {
        Phone.start(false);
    }

    @Test
    public void emptyStoreGetsDefaultTablesAndEachGameShowsBoth() throws Exception {
        // Each record holds a name followed by its score; for example, the first is MAY2000.
        assertEquals(30, RecordStorage.getRecordCount());
        assertEquals("MAY2000", new String(RecordStorage.getRecord(0)));
        assertEquals("MIN100", new String(RecordStorage.getRecord(29)));
        String table = "~~MAY    2000~~HEM    1000~~LMV    500~~TOO    250~~MIN    100";
        // Every game's third sub-menu item shows the chosen-level table and then the full-game
        // table, both holding the same defaults.
        for (int game = 0; game < 3; game++) {
            Phone.chooseGame(game, 2);
            MessageBox chosen = Phone.waitBox("Chosen level");
            assertEquals("Chosen level" + table, Phone.text(chosen));
            Phone.close(chosen);
            MessageBox full = Phone.waitBox("Full game");
            assertEquals("Full game" + table, Phone.text(full));
            Phone.close(full);
            Phone.toMainMenu();
        }
    }

    // Plays the first snake level from the level picker to a game over at the score
    private static GameScreen endSnakeGame(int score) {
        Phone.chooseGame(0, 0);
        Phone.choose(1);
        Phone.close(Phone.waitBox("Level 1"));
        GameScreen game = Phone.waitTop(GameScreen.class);
        // One life and a step left into the wall end the game with the score set here.
        Phone.set(game, "lives", 1);
        Phone.set(game, "score", score);
        Phone.press(Phone.LEFT);
        Phone.close(Phone.waitBox("Game over"));
        return game;
    }

    @Test
    public void scoreFromTheLevelPickerIsKeptUnderItsNameForTheNextGame() throws Exception {
        GameScreen game = endSnakeGame(1500);
        Phone.enterName(1);
        // 1500 falls between 2000 and 1000, so it becomes second, and one press up turns the first
        // A into B. Record 1 then holds the new entry.
        assertArrayEquals(new String[] {"MAY", "BAA", "HEM", "LMV", "TOO"}, GameScreen2.highScoreNames[0]);
        assertEquals("BAA" + game.score, new String(RecordStorage.getRecord(1)));

        // The next name starts again from AAA
        Phone.toMainMenu();
        endSnakeGame(1200);
        Phone.enterName(0);
        // 1200 comes third, under the new 1500, and is named AAA since no letter was raised.
        assertArrayEquals(new String[] {"MAY", "BAA", "AAA", "HEM", "LMV"}, GameScreen2.highScoreNames[0]);
    }
}
