/*
 * Checks the main menu's wrap-around scrolling and the sub-menu of its first item. It also checks
 * that leaving by the left soft key ends the MIDlet and clears the shared sprite and font names.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    @Test
    public void menuScrollsChoosesAndLeftSoftKeyLeavesTheProgram() {
        Phone.start(false);
        LetterPicker menu = Phone.waitTop(LetterPicker.class);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 29}, (byte[]) Phone.get(menu, "letters"));
        // The menu starts on item 1.
        assertEquals((byte) 1, Phone.get(menu, "centerIndex"));
        // Draws once on a 176 × 220 off-screen image; the test only needs this not to throw.
        menu.render(Image.createImage(176, 220).getGraphics(), true);
        Phone.press(Phone.UP);
        Phone.waitFor("item 0", () -> (Byte) Phone.get(menu, "centerIndex") == 0);
        Phone.press(Phone.UP);
        // Up from item 0 wraps to 6, the last of seven items, and down wraps back to 0.
        Phone.waitFor("the last item", () -> (Byte) Phone.get(menu, "centerIndex") == 6);
        Phone.press(Phone.DOWN);
        Phone.waitFor("item 0 again", () -> (Byte) Phone.get(menu, "centerIndex") == 0);

        Phone.choose(0);
        LetterPicker games = Phone.waitTop(LetterPicker.class);
        assertArrayEquals(new byte[] {7, 6, 8}, (byte[]) Phone.get(games, "letters"));
        Phone.toMainMenu();

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to be destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof AppLink));
        assertNull(GameScreen2.symbolSprite);
        assertNull(((String[]) Phone.get(TextRenderer.class, "fontNames"))[0]);
    }
}
