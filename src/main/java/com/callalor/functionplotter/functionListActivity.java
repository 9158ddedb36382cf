package com.callalor.functionplotter;

import android.os.Bundle;
import android.widget.ListView;

import app.compat.BaseActivity;
import app.content.PlotItems;
import app.ui.ItemListAdapter;

/**
 * Lists the functions the parser knows. A tapped row shows its details and plot in the detail
 * pane beside the list.
 */
public class functionListActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_list);
        // The layout always holds the detail pane, so the list runs two-pane.
        ((ListView) findViewById(R.id.item_list)).setAdapter(new ItemListAdapter(this, PlotItems.items, true));
    }
}
