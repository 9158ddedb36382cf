// Stand-in for androidx's ConstraintLayout (outside code): only i, the optimisation flags that
// app.layout.ConstraintMeasurer reads.
package androidx.constraintlayout.widget;

public class ConstraintLayout {
    public int i;
}
