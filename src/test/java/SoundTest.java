/*
 * Chooses menu item 3 twice after a start with sound on, expecting sound off with no player, then
 * both back.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {

    @Test
    public void menuItemThreeTurnsTheMusicOffAndOn() {
        Phone.start(true);
        Phone.choose(3);
        // Asserting only once the picker is back on top keeps the checks from reading mid-toggle.
        Phone.waitTop(LetterPicker.class);
        assertFalse(GameUtil.soundEnabled);
        assertNull(Phone.get(GameUtil.class, "player"));
        Phone.choose(3);
        Phone.waitTop(LetterPicker.class);
        assertTrue(GameUtil.soundEnabled);
        assertNotNull(Phone.get(GameUtil.class, "player"));
    }
}
