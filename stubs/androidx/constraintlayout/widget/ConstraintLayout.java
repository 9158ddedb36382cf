// Stand-in for androidx's ConstraintLayout (outside code): only the optimisation level that
// app.layout.ConstraintMeasurer reads.
package androidx.constraintlayout.widget;

public class ConstraintLayout {
    private int optimizationLevel;

    public int getOptimizationLevel() {
        return optimizationLevel;
    }

    public void setOptimizationLevel(int level) {
        optimizationLevel = level;
    }
}
