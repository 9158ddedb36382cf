/*
 * Shows one plot item in detail: it looks up the item by the "item_id" argument in onCreate, then
 * in onCreateView fills the title and detail text and draws the item's function in a
 * non-interactive FunctionView. Lookup must come first, since a missing key or unknown id leaves
 * mItem null and the layout is returned unfilled.
 */
package app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalor.functionplotter.R;
import com.callalor.functionplotter.advancedmaths.FunctionView;

import app.content.PlotItem;
import app.content.PlotItems;
import app.formula.ParseException;

public class ItemDetailFragment extends Fragment {

    public PlotItem mItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey("item_id")) {
            mItem = PlotItems.itemMap.get(getArguments().getString("item_id"));
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_detail, container, false);

        if (mItem != null) {
            // The title view belongs to the host activity and may be absent, so it is set only
            // when found.
            TextView activityTitle = getActivity().findViewById(R.id.activity_title);
            if (activityTitle != null) {
                activityTitle.setText(mItem.name);
            }
            ((TextView) rootView.findViewById(R.id.item_detail)).setText(mItem.details);
            FunctionView functionView = rootView.findViewById(R.id.functionview);
            if (functionView != null) {
                try {
                    // The item name is parsed with " x" appended, so a name "sin" plots "sin x".
                    functionView.parseFunctions(mItem.name + " x");
                    // Static asymptote flags are cleared and interaction disabled before
                    // resetBounds recomputes the view.
                    FunctionView.asymptoteRightFound = false;
                    FunctionView.asymptoteLeftFound = false;
                    functionView.interactive = false;
                    functionView.resetBounds();
                    functionView.invalidate();
                } catch (ParseException pe) {
                }

            }
        }

        return rootView;
    }
}
