/*
 * Provides the single full-screen game canvas, which owns a fixed stack of active screens. init()
 * creates it once and shows it, and Screen.execute pushes and pops the stack entries. paint draws
 * an optional shared back-buffer image and then every running screen, bottom to top. Key events
 * become a key code and a direction number and go only to the top screen. The screen size is kept
 * in public static fields that are refreshed on size changes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenManager extends GameCanvas {
    private static ScreenManager instance;
    public static int width;
    public static int height;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * Holds ten slots; stackDepth counts the used ones from index 0, so nesting more than ten
     * screens overflows the array.
     */
    private static Screen[] screenStack;
    private static int stackDepth;
    private static Image backBuffer;
    /**
     * Passed to every render call during the next paint and then cleared; hideNotify raises it
     * again.
     */
    private static boolean fullRepaint;

    public static final void init() {
        if (instance == null) {
            instance = new ScreenManager();
            instance.setFullScreenMode(true);
            ScreenManager.width = instance.getWidth();
            ScreenManager.halfWidth = ScreenManager.width / 2;
            ScreenManager.height = instance.getHeight();
            ScreenManager.halfHeight = ScreenManager.height / 2;
            ScreenManager.screenStack = new Screen[10];
            ScreenManager.stackDepth = 0;
            ScreenManager.backBuffer = null;
            ScreenManager.fullRepaint = true;
        }
        // Runs on every call, so a repeated init() only brings the existing canvas back to the
        // front.
        Display.getDisplay(AppLink.instance).setCurrent(instance);
    }

    public ScreenManager() {
        // False leaves key events enabled, so keyPressed and keyReleased below get called.
        super(false);
    }

    public static final void pushScreen(Screen screen) {
        ScreenManager.screenStack[ScreenManager.stackDepth++] = screen;
    }

    public static final void popScreen() {
        ScreenManager.screenStack[--ScreenManager.stackDepth] = null;
    }

    public static final void repaintNow() {
        // Paints straight into the GameCanvas off-screen graphics, then flushGraphics copies them
        // to the display, so the frame appears without waiting for a system repaint.
        ScreenManager.instance.paint(ScreenManager.instance.getGraphics());
        ScreenManager.instance.flushGraphics();
    }

    public static final void createBackBuffer()
            throws Exception {
        // Allocated only once; clearBackBuffer drops it so paint stops drawing it, and a later
        // call allocates one at the current size.
        if (ScreenManager.backBuffer == null) {
            ScreenManager.backBuffer = Image.createImage(ScreenManager.width, ScreenManager.height);
        }
    }

    public static final void clearBackBuffer() {
        ScreenManager.backBuffer = null;
    }

    public static final Graphics getBackBufferGraphics() {
        return ScreenManager.backBuffer.getGraphics();
    }

    @Override
    public final void sizeChanged(int w, int h) {
        ScreenManager.width = w;
        ScreenManager.halfWidth = w / 2;
        ScreenManager.height = h;
        ScreenManager.halfHeight = h / 2;
    }

    @Override
    protected final void hideNotify() {
        ScreenManager.fullRepaint = true;
    }

    @Override
    protected final void showNotify() {
    }

    @Override
    public final void paint(Graphics graphics) {
        try {
            int i = 0;
            if (ScreenManager.backBuffer != null) {
                graphics.drawImage(ScreenManager.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            for (i = 0; i < ScreenManager.stackDepth; i++) {
                if (ScreenManager.screenStack[i].isRunning()) {
                    ScreenManager.screenStack[i].render(graphics, ScreenManager.fullRepaint);
                }
            }
            // Cleared only after all screens have rendered; an exception in one skips this line,
            // so the flag stays set for the next paint.
            ScreenManager.fullRepaint = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        int code = mapKeyCode(keyCode);
        int gameAction = mapGameAction(keyCode);
        // Only the top screen receives keys, and only while it is running.
        if ((ScreenManager.stackDepth > 0) && (ScreenManager.screenStack[(ScreenManager.stackDepth - 1)].isRunning())) {
            ScreenManager.screenStack[(ScreenManager.stackDepth - 1)].onKeyPressed(code, gameAction);
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        int code = mapKeyCode(keyCode);
        int gameAction = mapGameAction(keyCode);
        if ((ScreenManager.stackDepth > 0) && (ScreenManager.screenStack[(ScreenManager.stackDepth - 1)].isRunning())) {
            ScreenManager.screenStack[(ScreenManager.stackDepth - 1)].onKeyReleased(code, gameAction);
        }
    }

    private int mapKeyCode(int keyCode) {
        // Codes 20 to 22 and the star, pound and digit keys come back as their absolute value, so
        // -21 returns 21. Other codes fall through to the direction check, then to the fixed -5,
        // -6 and -7 mappings, and otherwise give 0.
        switch (keyCode < 0 ? -keyCode : keyCode) {
            case 20:
            case 21:
            case 22:
            case KEY_POUND:
            case KEY_STAR:
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                return keyCode < 0 ? -keyCode : keyCode;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return UP;
            case LEFT:
                return LEFT;
            case RIGHT:
                return RIGHT;
            case DOWN:
                return DOWN;
        }
        // Checked after directions, so a device that reports -5 as a direction gets that direction
        // instead of 20.
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 21;
        }
        if (keyCode == -7) {
            return 22;
        }
        return 0;
    }

    private int mapGameAction(int keyCode) {
        // Digits map onto the same numbers as the directions below: 2 gives 1 like UP, 8 gives 2
        // like DOWN, 4 gives 3 like LEFT, 6 gives 4 like RIGHT and 5 gives 9 like the fire and
        // game keys; 1, 3, 7 and 9 give 5 to 8.
        switch (keyCode < 0 ? -keyCode : keyCode) {
            case 20:
            case 21:
            case 22:
            case KEY_POUND:
            case KEY_STAR:
                return 0;
            case KEY_NUM0:
                return 0;
            case KEY_NUM1:
                return 5;
            case KEY_NUM2:
                return 1;
            case KEY_NUM3:
                return 6;
            case KEY_NUM4:
                return 3;
            case KEY_NUM5:
                return 9;
            case KEY_NUM6:
                return 4;
            case KEY_NUM7:
                return 7;
            case KEY_NUM8:
                return 2;
            case KEY_NUM9:
                return 8;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case DOWN:
                return 2;
            case FIRE:
            case GAME_A:
            case GAME_B:
            case GAME_C:
            case GAME_D:
                return 9;
        }
        return 0;
    }
}
