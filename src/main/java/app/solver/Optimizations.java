package app.solver;

/**
 * The optimisation flags of a layout.
 */
public final class Optimizations {

    public static boolean enabled(int level, int flag) {
        return (level & flag) == flag;
    }
}
