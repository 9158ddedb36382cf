package app.solver;

/**
 * A widget of the constraint solver: its size and resolution as the solver left them, its
 * match-constraint rules and the view it stands for (companionWidget).
 */
public class LayoutWidget {
    public int visibility;
    public LayoutWidget parent;
    public Object companionWidget;
    public final Anchor left = new Anchor();
    public final Anchor right = new Anchor();
    public final Anchor top = new Anchor();
    public final Anchor bottom = new Anchor();

    // Match-constraint default: 0 spreads to the constraints, 1 wraps the content
    public int matchConstraintDefaultWidth;
    public int matchConstraintDefaultHeight;
    public int matchConstraintMinWidth;
    public int matchConstraintMaxWidth;
    public int matchConstraintMinHeight;
    public int matchConstraintMaxHeight;

    // Width over height, 0 for none
    public float dimensionRatio;
    public int baselineDistance;
    public int lastHorizontalMeasureSpec;
    public int lastVerticalMeasureSpec;
    public boolean measureRequested = true;

    public int width;
    public int height;
    public boolean resolvedHorizontally;
    public boolean resolvedVertically;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isResolvedHorizontally() {
        return resolvedHorizontally;
    }

    public boolean isResolvedVertically() {
        return resolvedVertically;
    }

    public boolean isMeasureRequested() {
        return measureRequested;
    }
}
