package app.layout;

import android.view.ViewGroup;

/**
 * Layout params of a child of a constraint layout. needsBaseline asks for its baseline even when
 * the view reports none.
 */
public class ConstraintParams extends ViewGroup.MarginLayoutParams {
    public boolean needsBaseline;

    public ConstraintParams(int width, int height) {
        super(width, height);
    }
}
