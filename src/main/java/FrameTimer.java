/**
 * This class handles game timing for frame rate
 **/
public final class FrameTimer {
   
    private long startTime;
    
    /**
     * Sets the current time used to calculate the delay
     **/
    public final void start() {
        startTime = System.currentTimeMillis();
    }

	public final int elapsedMillis() {
		return (int) (System.currentTimeMillis() - startTime);
	}
    
    /**
     * Sleeps for whatever remains of the delay since start was called
     **/
    public final void waitRemaining(long delay) {
        // Subtracting the time already spent since start means a frame that ran longer than the
        // delay does not sleep at all.
        delay -= elapsedMillis();
        if(delay > 0) {
            try {
				Thread.sleep(delay);
			}
            catch(Exception e) {
            }
        }
    }
    
}
