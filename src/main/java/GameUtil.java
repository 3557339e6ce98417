import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * This class provides utilities useful throughout the game
 **/
public final class GameUtil {
	
    // Timer for game delays
    private static long startTime;

	// Seed value for random number generator
    private static int seed = (int) System.currentTimeMillis();

    // Switch for sound on/off
    public static boolean soundEnabled = true;
    private static Player player = null;
	
    /**
     * Opens the requested resource
     **/
	public static final DataInputStream openResource(String resourceName) {
		// The leading "/" makes the name resolve from the root of the application's resources.
		return new DataInputStream(AppLink.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(resourceName).toString()));
	}

	/**
	 * Resets the timer
	 **/
	public static final void resetTimer() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Tracks the number of millis elapsed since the timer was reset
	 **/
	public static final int elapsedMillis() {
		// The difference is cast to int, so it holds only for intervals up to about 24 days.
		return (int) (System.currentTimeMillis() - startTime);
	}
	
	/**
	 * Sleep for whatever remains of the delay since the timer was reset
	 **/
	public static final void sleepRemaining(int delay) {
		sleep(delay-elapsedMillis());		
	}
	
	/**
	 * Sleep a specified number of millis
	 **/
	public static final void sleep(long delay) {
		if(delay > 0) {
			try {
				Thread.sleep(delay);
			}
			catch(Exception e) {
			}
		}
	}

    /**
     * Generates a random number using a linear congruential formula
     **/
	public static final int nextRandom() {
        // 214014*seed can overflow int, and Java's % keeps the sign, so seed may be negative, with
        // magnitude below 701239857.
        seed = (214014*seed+2531011) % 701239857;
        return seed;
    }
	
    /**
     * Gets a random number in the provided range
     **/
	public static final int randomRange(int low, int high) {
        int random = nextRandom() % (high - low + 1);
        // A negative remainder is negated instead of added. For randomRange(0,2) with random = -2,
        // the result is 2, so it still stays within low to high.
        if (random < 0) {
            return low - random;
        }
        else {
            return low + random;
        }
    }

	/**
	 * Sets the sound flag and will stop the current midi if the enabled
	 * parameter is false
	 **/
	public static final void setSoundEnabled(boolean enabled) {
        // Music is stopped before the flag is cleared, while a player may still exist.
        if(!enabled) {
			stopMusic();
		}
		soundEnabled = enabled;
	}
	
	/**
	 * Plays the named midi resource, looping it if requested
	 **/
	public static final void playMusic(String fileName, boolean loop) {
		if(soundEnabled) {
			stopMusic();
			try {
	            player = Manager.createPlayer(openResource(new StringBuffer().append(fileName).append(".mid").toString()), "audio/midi");
	            // A loop count of -1 makes the player repeat until it is stopped.
	            if(loop) player.setLoopCount(-1);
	            player.start();
			}
	        catch(Exception e) {
	        }
		}
    }
    
    /**
     * Stops all current midi playback
     **/
    public static final void stopMusic() {
    // The player is stopped, deallocated and closed, then set to null so that playMusic always
    // starts with a fresh one.
    if(player != null)
		try {
			player.stop();
			player.deallocate();
			player.close();
			player = null;
		}
		catch(Exception e) {
		}
    }

}
