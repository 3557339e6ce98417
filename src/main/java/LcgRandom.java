/**
 * This class generates a random number using a
 * linear congruential formula
 **/
public final class LcgRandom {
	
	private static int seed = (int) System.currentTimeMillis();

	/**
     * Generates a random number using a linear congruential formula
     **/
	public static final int nextValue() {
        // This uses the same formula as GameUtil.nextRandom, but with its own seed, so the two
        // sequences are independent.
        seed = (214014 * seed + 2531011) % 701239857;
        return seed;
    }

	/**
     * Gets a random number in the provided range
     **/
	public static final int nextInRange(int low, int high) {
        // Negative remainders are handled as in GameUtil.randomRange.
        int random = nextValue() % (high - low + 1);
        if (random < 0) {
            return low - random;
        }
        else {
            return low + random;
        }
    }
	
}
