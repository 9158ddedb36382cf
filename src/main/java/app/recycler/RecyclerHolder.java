package app.recycler;

import android.view.View;

/**
 * Holds the view of one list row.
 */
public class RecyclerHolder {
    public final View itemView;

    public RecyclerHolder(View itemView) {
        this.itemView = itemView;
    }
}
