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
    private static Screen[] screenStack;
    private static int stackDepth;
    private static Image backBuffer;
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
        Display.getDisplay(AppLink.instance).setCurrent(instance);
    }

    public ScreenManager() {
        super(false);
    }

    public static final void pushScreen(Screen screen) {
        ScreenManager.screenStack[ScreenManager.stackDepth++] = screen;
    }

    public static final void popScreen() {
        ScreenManager.screenStack[--ScreenManager.stackDepth] = null;
    }

    public static final void repaintNow() {
        ScreenManager.instance.paint(ScreenManager.instance.getGraphics());
        ScreenManager.instance.flushGraphics();
    }

    public static final void createBackBuffer()
            throws Exception {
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
            ScreenManager.fullRepaint = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        int code = mapKeyCode(keyCode);
        int gameAction = mapGameAction(keyCode);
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
        switch (keyCode < 0 ? -keyCode : keyCode) {
            case 20:
            case 21:
            case 22:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                return keyCode < 0 ? -keyCode : keyCode;
        }
        switch (getGameAction(keyCode)) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 5:
                return 5;
            case 6:
                return 6;
        }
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
        switch (keyCode < 0 ? -keyCode : keyCode) {
            case 20:
            case 21:
            case 22:
            case 35:
            case 42:
                return 0;
            case 48:
                return 0;
            case 49:
                return 5;
            case 50:
                return 1;
            case 51:
                return 6;
            case 52:
                return 3;
            case 53:
                return 9;
            case 54:
                return 4;
            case 55:
                return 7;
            case 56:
                return 2;
            case 57:
                return 8;
        }
        switch (getGameAction(keyCode)) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 5:
                return 4;
            case 6:
                return 2;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return 9;
        }
        return 0;
    }
}
