/*
 * Checks that menu items 4 to 6 open their message boxes, and that MessageBox wraps wide text,
 * keeps short text unpaged and stops paging at the last page. The app starts once, with sound off,
 * for all tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Each ~ separates lines, so ~~ leaves an empty line between the two.
        assertEquals("Version 1.0.0~~Three games, one menu", Phone.text(version));
        Phone.close(version);

        Phone.choose(6);
        Phone.close(Phone.waitBox("Three games behind one menu"));
        Phone.waitTop(LetterPicker.class);
    }

    @Test
    public void boxSizedToTextWiderThanTheScreenWrapsItAndKeepsToTheScreen() throws Exception {
        // Text wider than the screen makes the box take the full width at x 0 and gain a ^ wrap
        // after its first character.
        MessageBox box = new MessageBox(TextRenderer.getString(30), ScreenManager.halfWidth, ScreenManager.halfHeight, 0);
        assertEquals(ScreenManager.width, Phone.get(box, "width"));
        assertEquals(0, Phone.get(box, "x"));
        assertTrue(((String) Phone.get(box, "text")).indexOf('^') > 0);
    }

    @Test
    public void boxTooShortForTwoLinesShowsThemUnpaged() throws Exception {
        MessageBox box = new MessageBox("One~Two", 0, 0, ScreenManager.width, 2 * TextRenderer.getFontHeight() + 1, 0);
        assertFalse((Boolean) Phone.get(box, "paged"));
    }

    @Test
    public void textFillingTwoPagesStopsOnTheSecond() throws Exception {
        int lines = 2 * (Integer) Phone.get(new MessageBox(1, 0, 0, ScreenManager.width, ScreenManager.height, 0), "maxLines");
        StringBuffer text = new StringBuffer("Line 1");
        for (int i = 2; i <= lines; i++) {
            text.append("~Line ").append(i);
        }
        MessageBox box = new MessageBox(text.toString(), 0, 0, ScreenManager.width, ScreenManager.height, 0);
        // execute runs on its own thread so the test can press keys while the box is open.
        new Thread(() -> {
            try {
                box.execute();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        Phone.waitBox("Line 1");
        Phone.press(Phone.RIGHT);
        Phone.waitFor("page 2", () -> (Integer) Phone.get(box, "pageIndex") == 1);
        Phone.press(Phone.RIGHT);
        // RIGHT on the last page must not advance; the pause gives it time to act before pageIndex
        // is checked.
        Phone.sleep(200);
        assertEquals(1, Phone.get(box, "pageIndex"));
        Phone.close(box);
    }
}
