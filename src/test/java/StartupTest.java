/*
 * Starts the app with sound on and checks the flag and player, leaves through the left soft key,
 * then restarts with sound off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartupTest {

    @Test
    public void soundQuestionAnsweredBothWaysThenLeftSoftKeyLeaves() {
        Phone.start(true);
        assertTrue(GameUtil.soundEnabled);
        assertNotNull(Phone.get(GameUtil.class, "player"));
        Phone.press(Phone.LEFT_SOFT);
        // Restarting is only done once the current MIDlet is no longer the app.
        Phone.waitFor("the MIDlet to be destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof AppLink));

        Phone.start(false);
        assertFalse(GameUtil.soundEnabled);
    }
}
