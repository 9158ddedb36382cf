package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.ActionClickListener;
import app.content.PlotItem;
import app.recycler.RecyclerAdapter;
import app.recycler.RecyclerHolder;

import com.callalor.functionplotter.R;
import com.callalor.functionplotter.functionListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the plot item list to rows: each row shows an item's name and description. One shared
 * click listener serves every row and finds the clicked item through the view tag.
 */
public final class ItemListAdapter extends RecyclerAdapter {

    public final List<PlotItem> items;
    public final functionListActivity activity;
    public final boolean twoPane;
    public final ActionClickListener clickListener;

    public ItemListAdapter(functionListActivity activity, ArrayList<PlotItem> items, boolean twoPane) {
        super();
        // The listener is given the adapter itself. It is created once and attached to every bound
        // row.
        this.clickListener = new ActionClickListener(this);
        this.items = items;
        this.activity = activity;
        this.twoPane = twoPane;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerHolder viewHolder, int itemPos) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.titleView.setText(items.get(itemPos).name);
        holder.subtitleView.setText(items.get(itemPos).description);
        // Storing the PlotItem as the tag is what lets the single shared listener tell which row
        // was clicked.
        holder.itemView.setTag(items.get(itemPos));
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public final RecyclerHolder onCreateViewHolder(ViewGroup container) {
        // attachToRoot is false because the recycler attaches the row itself.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_content, container, false);
        return new ItemViewHolder(itemView);
    }
}
