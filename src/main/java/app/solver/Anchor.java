package app.solver;

/**
 * One side of a widget that a constraint holds, with its margin in pixels.
 */
public final class Anchor {
    public int margin;
}
