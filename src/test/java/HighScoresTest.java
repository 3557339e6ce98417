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
        assertEquals(30, RecordStorage.getRecordCount());
        assertEquals("MAY2000", new String(RecordStorage.getRecord(0)));
        assertEquals("MIN100", new String(RecordStorage.getRecord(29)));
        String table = "~~MAY    2000~~HEM    1000~~LMV    500~~TOO    250~~MIN    100";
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

    @Test
    public void scoreFromTheLevelPickerIsKeptUnderItsNameForTheNextGame() throws Exception {
        Phone.chooseGame(0, 0);
        Phone.choose(1);
        Phone.close(Phone.waitBox("Level 1"));
        GameScreen game = Phone.waitTop(GameScreen.class);
        Phone.set(game, "lives", 1);
        Phone.set(game, "score", 1500);
        Phone.press(Phone.LEFT);
        Phone.close(Phone.waitBox("Game over"));
        Phone.enterName(1);
        assertArrayEquals(new String[] {"MAY", "BAA", "HEM", "LMV", "TOO"}, GameScreen2.highScoreNames[0]);
        assertEquals("BAA" + game.score, new String(RecordStorage.getRecord(1)));
    }
}
