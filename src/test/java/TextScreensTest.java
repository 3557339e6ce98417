import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextScreensTest {

    @BeforeClass
    public static void start() {
        Phone.start(false);
    }

    @Test
    public void helpPagesForwardAndBackAndVersionShowsTheJadVersion() {
        Phone.choose(4);
        MessageBox help = Phone.waitBox("SNAKE");
        assertTrue((Boolean) Phone.get(help, "paged"));
        Phone.press(Phone.RIGHT);
        Phone.waitFor("page 2", () -> (Integer) Phone.get(help, "pageIndex") == 1);
        Phone.press(Phone.LEFT);
        Phone.waitFor("page 1", () -> (Integer) Phone.get(help, "pageIndex") == 0);
        Phone.close(help);

        Phone.choose(5);
        MessageBox version = Phone.waitBox("Version");
        assertEquals("Version 1.0.0~~Three games, one menu", Phone.text(version));
        Phone.close(version);

        Phone.choose(6);
        Phone.close(Phone.waitBox("Three games behind one menu"));
        Phone.waitTop(LetterPicker.class);
    }

    @Test
    public void boxSizedToTextWiderThanTheScreenWrapsItAndKeepsToTheScreen() throws Exception {
        MessageBox box = new MessageBox(TextRenderer.getString(30), ScreenManager.halfWidth, ScreenManager.halfHeight, 0);
        assertEquals(ScreenManager.width, Phone.get(box, "width"));
        assertEquals(0, Phone.get(box, "x"));
        assertTrue(((String) Phone.get(box, "text")).indexOf('^') > 0);
    }
}
