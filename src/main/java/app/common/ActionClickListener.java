package app.common;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;

import com.callalor.functionplotter.MainActivity;
import com.callalor.functionplotter.R;
import com.callalor.functionplotter.advancedmaths.FunctionView;

import app.content.PlotItem;
import app.ui.ItemDetailFragment;
import app.ui.ItemListAdapter;

/**
 * Click listener shared by the main screen's options button and the function list's rows. For
 * MainActivity it opens the options popup menu; for ItemListAdapter it shows the tapped row's
 * PlotItem, kept as the row's tag, in the detail pane. The target's type picks the action.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final Object target;

    public ActionClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (target instanceof MainActivity) {
            PopupMenu popup = new PopupMenu((MainActivity) target, view);
            popup.inflate(R.menu.options_menu);
            popup.setOnMenuItemClickListener((MainActivity) target);
            popup.getMenu().findItem(R.id.action_coordinates).setChecked(FunctionView.coordinatesVisible);
            popup.getMenu().findItem(R.id.action_backgroundimage).setChecked(FunctionView.backgroundImageVisible);
            popup.show();
        } else {
            ItemListAdapter adapter = (ItemListAdapter) target;
            Bundle arguments = new Bundle();
            arguments.putString("item_id", ((PlotItem) view.getTag()).id);
            ItemDetailFragment fragment = new ItemDetailFragment();
            fragment.setArguments(arguments);
            adapter.activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment).commit();
        }
    }
}
