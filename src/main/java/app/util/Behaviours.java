package app.util;

/**
 * Dimension behaviours: 1 fixed, 2 wrap content, 3 match constraint and 4 match parent.
 */
public final class Behaviours {

    /**
     * The behaviour's place in that order, from 0 for fixed to 3 for match parent.
     */
    public static int indexOf(int behaviour) {
        return behaviour - 1;
    }
}
