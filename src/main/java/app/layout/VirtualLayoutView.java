package app.layout;

import android.content.Context;
import android.view.View;

import app.solver.VirtualWidget;

/**
 * The view of a virtual layout: it is measured through its widget and measures itself.
 */
public class VirtualLayoutView extends View {

    public VirtualLayoutView(Context context) {
        super(context);
    }

    public void onMeasure(VirtualWidget widget, int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec);
    }
}
