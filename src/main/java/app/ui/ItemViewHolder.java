/*
 * Caches a list row's title and subtitle TextViews, looked up once by id so binding can set text
 * without searching the row again.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.recycler.RecyclerHolder;

import com.callalor.functionplotter.R;

public final class ItemViewHolder extends RecyclerHolder {
    public ItemViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.content);
        this.subtitleView = view.findViewById(R.id.detail);
    }

    public final TextView titleView;
    public final TextView subtitleView;
}
