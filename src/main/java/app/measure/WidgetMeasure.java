package app.measure;

/**
 * What the solver asks of one measurement (behaviours, dimensions, strategy) and what it gives
 * back (the measured size, the baseline and whether the solver must run again).
 */
public final class WidgetMeasure {
    public int horizontalBehaviour;
    public int verticalBehaviour;
    public int horizontalDimension;
    public int verticalDimension;
    public int measureStrategy;
    public int measuredWidth;
    public int measuredHeight;
    public int measuredBaseline;
    public boolean measuredHasBaseline;
    public boolean measuredNeedsSolverPass;
}
