/*
 * Robolectric tests for the function list screen that is opened from the main screen's options
 * menu. Setup resets static state, types one red, width-8 function on the main screen and picks
 * the list item. It then checks that the started intent names functionListActivity, and builds
 * that activity from the same intent, because Robolectric records the intent but does not start
 * it. Tapping a row fills the detail pane and overwrites FunctionView's static function, colour
 * and width slots. So one test goes back to the main activity to check that the typed function
 * returns.
 */
package com.callalor.functionplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callalor.functionplotter.advancedmaths.FunctionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.ui.ItemDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class FunctionListTest {

    /**
     * Kept after setup so a test can restart the main activity once the list is destroyed.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<functionListActivity> list;

    @Before
    public void openTheList() {
        Screen.newProcess();
        main = Screen.start();
        // A function with its own colour and width, so the main screen's curve can be told apart
        // from the detail plot's blue sin.
        Screen.type(main.get(), "x^2:red,8");

        Screen.pick(main.get(), R.id.action_functionlist);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(functionListActivity.class.getName(), started.getComponent().getClassName());
        // Paused and stopped as when another screen covers it; the list is then built with setup,
        // which takes it to resumed.
        main.pause().stop();
        list = Robolectric.buildActivity(functionListActivity.class, started).setup();
    }

    private String text(int id) {
        return ((TextView) list.get().findViewById(id)).getText().toString();
    }

    /** Taps the row at position and returns the detail pane's plot. */
    private FunctionView tap(int position) {
        ListView rows = list.get().findViewById(R.id.item_list);
        // getChildAt counts only row views that exist on screen, so the position must be a visible
        // row.
        rows.getChildAt(position).performClick();
        // Runs the work the click queued on the main looper before the detail plot is looked up.
        ShadowLooper.idleMainLooper();
        return list.get().findViewById(R.id.functionview);
    }

    @Test
    public void listShowsEachFunctionAndBackRestoresTheMainOnes() throws Exception {
        ListView rows = list.get().findViewById(R.id.item_list);
        assertEquals(26, rows.getAdapter().getCount());
        View first = rows.getChildAt(0);
        assertEquals("sqrt", ((TextView) first.findViewById(R.id.content)).getText().toString());
        assertEquals("Square root", ((TextView) first.findViewById(R.id.detail)).getText().toString());

        // Row 4 is sin; its detail replaces slot 0 with sin in blue, 0xFF0000FF in ARGB.
        FunctionView detail = tap(4);
        assertEquals("sin", text(R.id.activity_title));
        assertEquals("sin x, with x in radians, lies between -1 and 1 with period 2*pi.", text(R.id.item_detail));
        assertEquals(1, detail.functionCount);
        assertEquals(Math.sin(1), FunctionView.functions[0].evaluateAt(1), 1e-12);
        assertEquals(0xFF0000FF, FunctionView.functionColors[0]);

        list.pause().stop().destroy();
        // Restarting main puts back x^2 in red at width 8: 3 squared gives the exact 9.
        main.restart().resume();
        assertEquals(9, FunctionView.functions[0].evaluateAt(3), 0);
        assertEquals(Color.RED, FunctionView.functionColors[0]);
        assertEquals(8f, FunctionView.functionStrokeWidths[0], 0);
        assertEquals(1, Screen.plot(main.get()).functionCount);
    }

    @Test
    public void everyListedNameParsesAsAFunctionOfX() throws Exception {
        ListView rows = list.get().findViewById(R.id.item_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // getView with a null convertView builds every row, including rows off screen that
            // getChildAt cannot reach.
            View row = rows.getAdapter().getView(i, null, rows);
            String name = ((TextView) row.findViewById(R.id.content)).getText().toString();
            // "sqrt" becomes "sqrt x" evaluated at 2; any name the parser rejects throws and fails
            // the test.
            new app.formula.FormulaParser(name + " x").evaluateAt(2);
        }
    }

    @Test
    public void unknownItemShowsTheBareLayout() {
        ItemDetailFragment fragment = new ItemDetailFragment();
        Bundle arguments = new Bundle();
        // An id with no list entry, so the fragment has no item to show.
        arguments.putString("item_id", "999");
        fragment.setArguments(arguments);
        list.get().getFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
        ShadowLooper.idleMainLooper();

        // With no item, the detail text is empty, the title falls back to the list's own title and
        // the plot has no curves.
        assertEquals("", text(R.id.item_detail));
        assertEquals(list.get().getString(R.string.function_list), text(R.id.activity_title));
        assertEquals(0, ((FunctionView) list.get().findViewById(R.id.functionview)).functionCount);
    }

    @Test
    public void touchesLeaveTheDetailPlotAlone() {
        FunctionView detail = tap(4);
        // Drawn once first, so the bounds read next are the ones a drag would change.
        Screen.draw(detail);
        double xMin = detail.xMin, yMin = detail.yMin;
        assertFalse(detail.interactive);

        Screen.drag(detail, 10, 10, 60, 80);
        assertEquals(xMin, detail.xMin, 0);
        assertEquals(yMin, detail.yMin, 0);
        assertFalse(detail.showReadout);
    }
}
