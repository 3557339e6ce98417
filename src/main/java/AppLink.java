/*
 * MIDlet entry point: startApp initialises ScreenManager and starts a thread that runs a
 * GameScreen2 until it returns or throws, after which the MIDlet ends itself.
 */
import javax.microedition.midlet.MIDlet;

public class AppLink extends MIDlet implements Runnable {

    public static AppLink instance;
    private boolean running;

    public AppLink() {
        instance = this;
    }

    public final void startApp() {
        try {
            ScreenManager.init();
            // running is set inside run, so a later startApp after a pause does not start a second
            // game.
            if (!running) {
                new Thread(this).start();
            }
        } catch (Exception ex) {
            destroyApp(true);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean flag) {
        notifyDestroyed();
    }

    public final void run() {
        running = true;
        try {
            new GameScreen2().execute();
        } catch (Exception ex) {}
        destroyApp(true);
    }
}
