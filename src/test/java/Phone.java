import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, presses its keys the way the host
 * does and reads the program's state.
 **/
final class Phone {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /**
     * STAR and POUND equal Canvas.KEY_STAR and KEY_POUND.
     */
    static final int STAR = 42;
    static final int POUND = 35;

    // Starts the MIDlet and answers the sound question
    static void start(boolean sound) {
        // The system class loader lets the tests read the same classes and static fields the
        // MIDlet uses.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "AppLink.jad", "AppLink"});
        MessageBox question = waitBox("Sound on?");
        if (sound) {
            press(RIGHT);
            waitFor("yes", () -> question.selected);
        }
        press(FIRE);
        waitTop(LetterPicker.class);
    }

    static ScreenManager canvas() {
        return (ScreenManager) Display.getDisplay(AppLink.instance).getCurrent();
    }

    static void press(int key) {
        // Down and up at once, so a game sees the press within one frame.
        canvas().keyPressed(key);
        canvas().keyReleased(key);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms and fails after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    // The screen at the place in the stack: 0 is the main screen, GameScreen2
    static Screen screen(int index) {
        return ((Screen[]) get(ScreenManager.class, "screenStack"))[index];
    }

    static Screen top() {
        int depth = (Integer) get(ScreenManager.class, "stackDepth");
        // An empty stack gives null.
        return depth == 0 ? null : screen(depth - 1);
    }

    // Waits until a screen of the type is on top and takes keys
    static <T extends Screen> T waitTop(Class<T> type) {
        waitFor(type.getName(), () -> {
            Screen screen = top();
            // A screen counts only while it runs, so a game behind its level box is not yet the
            // top.
            return type.isInstance(screen) && screen.isRunning();
        });
        return type.cast(top());
    }

    // Waits for a message box showing the words
    static MessageBox waitBox(String words) {
        waitFor("a box with " + words, () -> {
            Screen screen = top();
            return screen instanceof MessageBox && screen.isRunning() && text((MessageBox) screen).contains(words);
        });
        return (MessageBox) top();
    }

    static String text(MessageBox box) {
        String text = (String) get(box, "text");
        // A missing text reads as empty, and '^' as a space.
        return text == null ? "" : text.replace('^', ' ');
    }

    // Closes the box on top with fire
    static void close(MessageBox box) {
        press(FIRE);
        // Compares by identity, so a new box of the same kind on top also ends the wait.
        waitFor("the box to close", () -> top() != box);
    }

    // Scrolls the picker on top down to the item and picks it
    static void choose(int index) {
        LetterPicker picker = waitTop(LetterPicker.class);
        // Scrolls only down and relies on the list wrapping; each press waits for the scroll
        // before the next.
        while ((Byte) get(picker, "centerIndex") != index) {
            byte before = (Byte) get(picker, "centerIndex");
            press(DOWN);
            waitFor("the picker to scroll", () -> (Byte) get(picker, "centerIndex") != before);
        }
        press(FIRE);
        waitFor("the picker to close", () -> top() != picker);
    }

    // Chooses the game on the main menu, then the item of its sub-menu
    static void chooseGame(int game, int item) {
        choose(game);
        choose(item);
    }

    // Waits for the new high score's name entry, raises its first letter and moves past the three
    static void enterName(int raise) {
        GameScreen2 menu = (GameScreen2) screen(0);
        waitFor("the name entry", () -> (Boolean) get(menu, "enteringName"));
        for (int i = 0; i < raise; i++) {
            press(UP);
        }
        // Three RIGHT presses step past the three letters and end the entry.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        waitTop(LetterPicker.class);
    }

    // Goes back with the left soft key until the main menu shows
    static void toMainMenu() {
        LetterPicker picker = waitTop(LetterPicker.class);
        // The main menu is the picker with seven items.
        while (((byte[]) get(picker, "letters")).length != 7) {
            press(LEFT_SOFT);
            LetterPicker left = picker;
            waitFor("the picker to close", () -> top() != left);
            picker = waitTop(LetterPicker.class);
        }
    }

    static Object get(Object owner, String name) {
        try {
            // A Class owner means a static field.
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        // Only fields declared on that class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
