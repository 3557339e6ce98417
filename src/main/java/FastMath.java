/**
 * This class provides integer math used by the ball movement
 **/
public final class FastMath {

    /**
     * Gets the integer square root, rounded down, or 0 for 0 and below
     **/
    public static final int sqrt(int value) {
        if(value <= 0) {
            return 0;
        }
        int root = value;
        int next = (root >> 1) + (root & 1);
        while(next < root) {
            root = next;
            next = (root + value / root) >> 1;
        }
        return root;
    }

}
