/*
 * Robolectric tests of the main screen: entering functions, the parse-error dialog, the clear
 * button, the nine examples, reset, the coordinates toggle, the about and instructions dialogs,
 * touch panning and pinch zoom, bounds kept across restarts, colour and width parsing, and tick
 * steps and labels. Each test starts from Screen.newProcess and Screen.start. Curves live in
 * FunctionView's static arrays, so assertions read those arrays directly and read the instance
 * only for bounds, scales and flags. restart() rebuilds the activity with fresh static state while
 * the app's files and shared preferences stay. Only what the app saved there comes back, as after
 * a process restart.
 */
package com.callalor.functionplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.callalor.functionplotter.advancedmaths.FunctionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FunctionView plot;

    @Before
    public void start() {
        Screen.newProcess();
        controller = Screen.start();
        activity = controller.get();
        // The plot is looked up again on each start, so after restart() it points at the new
        // activity's view.
        plot = Screen.plot(activity);
    }

    private void restart() {
        // Destroyed first, so the old activity does not act on the statics that newProcess is
        // about to reset.
        controller.pause().stop().destroy();
        Screen.newProcess();
        start();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this file holds the coordinates choice and the panned bounds
        // checked below.
        return activity.getApplicationContext().getSharedPreferences("com.tabelmaguid.functionplotter", 0);
    }

    @Test
    public void enteredFunctionsArePlottedSavedAndComeBack() throws Exception {
        // Semicolons split functions, and a ":colour,width" suffix styles one; the first has none
        // and takes the defaults.
        Screen.type(activity, "sin x; cos x:red,8");

        assertEquals(2, plot.functionCount);
        assertEquals(1, FunctionView.functions[0].evaluateAt(Math.PI / 2), 1e-12);
        assertEquals(-1, FunctionView.functions[1].evaluateAt(Math.PI), 1e-12);
        assertEquals(Color.BLUE, FunctionView.functionColors[0]);
        assertEquals(Color.RED, FunctionView.functionColors[1]);
        assertEquals(8f, FunctionView.functionStrokeWidths[1], 0);
        // The stored file holds the editor text exactly as typed, suffixes included.
        assertEquals("sin x; cos x:red,8", Screen.read(activity, "StoredFunction.txt"));

        restart();
        assertEquals("sin x; cos x:red,8", Screen.editor(activity).getText().toString());
        assertEquals(2, plot.functionCount);
        assertEquals(Color.RED, FunctionView.functionColors[1]);

        // A last function without a colour is blue and 5 again
        Screen.type(activity, "sin x; cos x");
        assertEquals(Color.BLUE, FunctionView.functionColors[1]);
        assertEquals(5f, FunctionView.functionStrokeWidths[1], 0);
    }

    @Test
    public void aCurveIsFollowedIntoItsPole() {
        // Left of zero, y reaches -3 at x of about -0.00033, far narrower than one pixel over ten
        // units, so only following the curve into the pole paints the column at zero.
        Screen.type(activity, "0.001/x");
        // Left of zero the curve runs down past the bottom of the screen
        Bitmap shown = Screen.draw(plot);
        assertEquals(Color.BLUE, shown.getPixel((int) plot.toScreenX(0), (int) plot.toScreenY(-3)));
    }

    @Test
    public void typingErrorShowsTheParserMessageAndClearsThePlot() throws Exception {
        // A number directly followed by a variable, which the parser reports as a missing
        // operator.
        Screen.type(activity, "2x");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Function typing error", shadowOf(dialog).getTitle().toString());
        assertEquals("Missing operator:  2X_", shadowOf(dialog).getMessage().toString());
        assertEquals(0, plot.functionCount);
        // The editor keeps the bad text while the function text is emptied
        assertEquals("", MainActivity.functionText);
        assertEquals("2x", Screen.editor(activity).getText().toString());

        // The negative button closes the dialog and leaves a toast telling the user to re-edit.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("Re-edit your function", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearButtonEmptiesEditorStoredFunctionAndPlot() throws Exception {
        Screen.type(activity, "x^2");
        // Panned first, so the check that clear puts back -5..5 can fail if the bounds were left
        // alone.
        Screen.drag(plot, 100, 100, 150, 100);

        activity.findViewById(R.id.clearFunctionEditButton).performClick();

        assertEquals("", Screen.editor(activity).getText().toString());
        assertEquals("", Screen.read(activity, "StoredFunction.txt"));
        assertEquals(0, plot.functionCount);
        assertEquals(-5.0, plot.xMin, 0);
        assertEquals(5.0, plot.xMax, 0);
    }

    /** The bounds of each example as MainActivity gives them: xmin, xmax, ymin, ymax. */
    private static final double[][] EXAMPLE_BOUNDS = {
            {-1.5, 1.5, -1.5, 1.5}, {-1.5, 1.5, -1.5, 2.0}, {-1.0, 10.0, -5.0, 10.0},
            {-30.0, 30.0, -30.0, 30.0}, {-1.2, 1.2, -0.5, 1.5}, {-15.0, 15.0, -25.0, 5.0},
            {-5.0, 5.0, -3.0, 15.0}, {-3.0, 15.0, -1.0, 9.0}, {-1.8, 1.8, -1.1, 1.1}};
    /**
     * Menu items, bounds and example strings are matched by index, so all three arrays must keep
     * the same order.
     */
    private static final int[] EXAMPLES = {R.id.action_example_1, R.id.action_example_2,
            R.id.action_example_3, R.id.action_example_4, R.id.action_example_5, R.id.action_example_6,
            R.id.action_example_7, R.id.action_example_8, R.id.action_example_9};
    private static final int[] EXAMPLE_TEXTS = {R.string.exampleFunction1, R.string.exampleFunction2,
            R.string.exampleFunction3, R.string.exampleFunction4, R.string.exampleFunction5,
            R.string.exampleFunction6, R.string.exampleFunction7, R.string.exampleFunction8,
            R.string.exampleFunction9};

    @Test
    public void eachExampleLoadsItsFunctionsIntoItsBounds() throws Exception {
        for (int n = 0; n < 9; n++) {
            Screen.pick(activity, EXAMPLES[n]);
            double[] b = EXAMPLE_BOUNDS[n];
            String text = activity.getString(EXAMPLE_TEXTS[n]);

            assertEquals(text, Screen.editor(activity).getText().toString());
            // presetIndex counts examples from 1, while n counts from 0.
            assertEquals(n + 1, MainActivity.presetIndex);
            // One axis keeps its bounds and the other is widened to keep one scale
            assertTrue(plot.xMin <= b[0] && plot.xMax >= b[1] && plot.yMin <= b[2] && plot.yMax >= b[3]);
            assertTrue(plot.xMin == b[0] && plot.xMax == b[1] || plot.yMin == b[2] && plot.yMax == b[3]);
            // Counts ';' pieces, so an example's text must not end with a semicolon, which split
            // would drop.
            assertEquals(text.split(";").length, plot.functionCount);
            // Every curve shows somewhere within the example's own bounds
            for (int f = 0; f < plot.functionCount; f++) {
                boolean shows = false;
                // Samples about 101 points across the x bounds; one sample strictly inside the y
                // bounds is enough.
                for (double x = b[0]; x <= b[1] && !shows; x += (b[1] - b[0]) / 100) {
                    double y = FunctionView.functions[f].evaluateAt(x);
                    shows = y > b[2] && y < b[3];
                }
                assertTrue(text + " slot " + f, shows);
            }
        }
        // The last example, "sin(pi*x); tanh(2*x):red,8", sets its second curve's colour and width
        assertEquals(Color.RED, FunctionView.functionColors[1]);
        // The loop ends on example 9, so slot 1 still has its styling.
        assertEquals(8f, FunctionView.functionStrokeWidths[1], 0);
    }

    @Test
    public void resetViewGoesBackToTheExampleOrTheDefaultBounds() {
        // Example 3's bounds, widened to one scale, are what reset must bring back after the drag
        // below.
        Screen.pick(activity, R.id.action_example_3);
        double xMin = plot.xMin, yMax = plot.yMax;
        Screen.drag(plot, 100, 100, 180, 60);
        assertTrue(plot.xMin != xMin);

        Screen.pick(activity, R.id.action_reset);
        assertEquals(xMin, plot.xMin, 0);
        assertEquals(yMax, plot.yMax, 0);

        // Once a function is typed, reset falls back to -5..5 instead of the example's bounds.
        Screen.type(activity, "x");
        Screen.drag(plot, 100, 100, 180, 60);
        Screen.pick(activity, R.id.action_reset);
        assertEquals(-5.0, plot.xMin, 0);
        assertEquals(5.0, plot.xMax, 0);
    }

    @Test
    public void coordinatesCanBeHiddenAndTheChoiceIsKept() {
        int axisX = (int) plot.toScreenX(0);
        assertTrue(Screen.menu(activity).getMenu().findItem(R.id.action_coordinates).isChecked());
        // Row 2 of the column at x = 0 is on the y axis, black while coordinates show and white
        // background once hidden.
        assertEquals(Color.BLACK, Screen.draw(plot).getPixel(axisX, 2));

        Screen.pick(activity, R.id.action_coordinates);

        assertFalse(FunctionView.coordinatesVisible);
        assertFalse(prefs().getBoolean("SHOW_COORDINATES", true));
        assertFalse(Screen.menu(activity).getMenu().findItem(R.id.action_coordinates).isChecked());
        assertEquals(Color.WHITE, Screen.draw(plot).getPixel(axisX, 2));

        restart();
        assertFalse(FunctionView.coordinatesVisible);
        // Picking the item again toggles it back, after the hidden choice came back from
        // preferences.
        Screen.pick(activity, R.id.action_coordinates);
        assertTrue(FunctionView.coordinatesVisible);
        assertEquals(Color.BLACK, Screen.draw(plot).getPixel(axisX, 2));
    }

    private void assertDialog(int itemId, String title, int text) {
        Screen.pick(activity, itemId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // The dialog's view is a TextView holding the string resource given.
        TextView body = (TextView) shadowOf(dialog).getView();
        assertEquals(activity.getString(text), body.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutAndInstructionsOpenAndCloseWithOk() {
        assertDialog(R.id.action_about, "About Grapher Lite", R.string.about_text);
        assertDialog(R.id.action_instructions, "Instructions", R.string.instructions_text);
    }

    @Test
    public void dragPansByTheDraggedDistanceAndPinchZooms() {
        double xMin = plot.xMin, xMax = plot.xMax, yMin = plot.yMin;
        // One unit right and two up
        float x = (float) (100 + plot.xScale), y = (float) (100 - 2 * plot.yScale);
        Screen.touch(plot, MotionEvent.ACTION_DOWN, 100, 100);
        Screen.touch(plot, MotionEvent.ACTION_MOVE, x, y);
        // No readout while the finger moves; it appears only after the lift.
        assertFalse(plot.showReadout);
        Screen.touch(plot, MotionEvent.ACTION_UP, x, y);

        // Dragging the content right by one unit lowers both x bounds by one, and moving it up by
        // two lowers yMin by two.
        assertEquals(xMin - 1, plot.xMin, 1e-4);
        assertEquals(xMax - 1, plot.xMax, 1e-4);
        assertEquals(yMin - 2, plot.yMin, 1e-4);
        assertTrue(plot.showReadout);
        // Lifted on the curve, the readout box of its value is drawn in yellow
        Screen.drag(plot, plot.toScreenX(1), plot.toScreenY(1 + Math.sin(1)), plot.toScreenX(1), plot.toScreenY(1 + Math.sin(1)));
        Bitmap shown = Screen.draw(plot);
        boolean readout = false;
        // Any yellow pixel counts, since the box's position is not fixed.
        for (int px = 0; px < shown.getWidth() && !readout; px++)
            for (int py = 0; py < shown.getHeight() && !readout; py++)
                readout = shown.getPixel(px, py) == Color.YELLOW;
        assertTrue(readout);

        double width = plot.xMax - plot.xMin;
        // The gesture starts at a span of 300 px and zooms in as the span grows to 400 px
        pinch(plot, 200, 300, 400);
        // 400 / 300 gives 4/3; the first span of 200 px only places the second finger.
        assertEquals(4 / 3f, plot.scaleFactor, 1e-3);
        assertEquals(width * 3 / 4, plot.xMax - plot.xMin, width * 1e-3);
    }

    /** Two fingers, the second moving away along the diagonal: spans d0, d1, d2 pixels. */
    private static void pinch(FunctionView view, float d0, float d1, float d2) {
        // Offsetting both coordinates by d·sqrt(0.5) puts the fingers exactly d pixels apart along
        // the diagonal.
        float s = (float) Math.sqrt(0.5);
        long t = SystemClock.uptimeMillis();
        multi(view, t, MotionEvent.ACTION_DOWN, 1, 0);
        // The pointer index in the action's upper bits says that pointer 1, the second finger,
        // went down or up.
        multi(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, d0 * s);
        multi(view, t + 10, MotionEvent.ACTION_MOVE, 2, d1 * s);
        multi(view, t + 20, MotionEvent.ACTION_MOVE, 2, d2 * s);
        multi(view, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, d2 * s);
    }

    private static void multi(FunctionView view, long t, int action, int count, float offset) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 stays at (10, 10) and pointer 1 sits offset pixels along x and along y
            // from it.
            coords[i].x = 10 + i * offset;
            coords[i].y = 10 + i * offset;
        }
        // Down time and event time are both t; the rest are zero meta, button, device, edge,
        // source and flags, with precision 1.
        MotionEvent event = MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // Recycled once dispatched, since nothing keeps the event.
        event.recycle();
    }

    @Test
    public void pannedBoundsOfAnEnteredFunctionComeBackAfterRestart() {
        Screen.type(activity, "x^2");
        // The panned bounds of a typed function are saved and must return unchanged within 1e-9.
        Screen.drag(plot, 100, 100, 160, 130);
        double xMin = plot.xMin, xMax = plot.xMax, yMin = plot.yMin, yMax = plot.yMax;

        restart();
        assertEquals(xMin, plot.xMin, 1e-9);
        assertEquals(xMax, plot.xMax, 1e-9);
        assertEquals(yMin, plot.yMin, 1e-9);
        assertEquals(yMax, plot.yMax, 1e-9);
    }

    @Test
    public void coloursAndWidthsAreReadWithDefaultsAndClamps() {
        // Colour names ignore case, "#RRGGBB" gets full alpha, and unknown or malformed text falls
        // back to blue.
        assertEquals(Color.RED, FunctionView.parseColor("Red"));
        assertEquals(Color.DKGRAY, FunctionView.parseColor("dkgray"));
        assertEquals(0xFF336699, FunctionView.parseColor("#336699"));
        assertEquals(Color.BLUE, FunctionView.parseColor("orangeish"));
        assertEquals(Color.BLUE, FunctionView.parseColor("#12"));

        assertEquals(8f, FunctionView.parseStrokeWidth("8"), 0);
        assertEquals(2.5f, FunctionView.parseStrokeWidth(" 2.5"), 0);
        // Widths are parsed from trimmed text and clamped to 1..500; text that is no number gives
        // 5.
        assertEquals(500f, FunctionView.parseStrokeWidth("900"), 0);
        assertEquals(1f, FunctionView.parseStrokeWidth("0.2"), 0);
        assertEquals(5f, FunctionView.parseStrokeWidth("wide"), 0);
    }

    /** Sets the x range so that the minimum tick spacing is ratio units, then updates the scales. */
    private void scaleFor(double ratio) {
        // minTickSpacing pixels then span ratio units; the square view gives both axes the same
        // scale.
        double range = ratio * plot.viewWidth / plot.minTickSpacing;
        plot.viewHeight = plot.viewWidth;
        plot.setViewport(-range / 2, range / 2, -range / 2, range / 2);
    }

    @Test
    public void boundsSetAfterStartAreDrawnToTheirScaleWithGridlines() throws Exception {
        plot.setFunctionsWithBounds("x", -10, 10, -10, 10);
        Screen.draw(plot);
        // Twenty units across give viewWidth / 20 pixels per unit once drawn.
        assertEquals(plot.viewWidth / 20, plot.xScale, 1e-9);

        // A range starting at zero gets its gridlines
        plot.setViewport(0, 10, -5, 5);
        Bitmap shown = Screen.draw(plot);
        // Row 2 at the first tick right of zero must not be background, so the gridline at
        // xTickStep is drawn.
        assertTrue(shown.getPixel((int) plot.toScreenX(plot.xTickStep), 2) != Color.WHITE);
    }

    @Test
    public void tickStepsFollowTheSpacingAndLabelsDropTrailingZeros() {
        // A ratio of 3 picks a step of 2.5, with whole numbers printed without a trailing ".0".
        scaleFor(3);
        assertEquals(2.5, plot.xTickStep, 0);
        assertEquals(2.5, plot.yTickStep, 0);
        assertEquals(-1, plot.tickMode);
        assertEquals(1, plot.decimalLevel);
        assertEquals("5", plot.formatTick(5));
        assertEquals("-7.5", plot.formatTick(-7.5));

        scaleFor(60);
        assertEquals(50, plot.xTickStep, 0);
        assertEquals(5, plot.decimalLevel);

        // Steps below one switch tickMode; at 0.01 the labels keep only the digits needed, so
        // 3.0004 rounds to "3".
        scaleFor(0.3);
        assertEquals(0.5, plot.xTickStep, 0);
        assertEquals(1, plot.tickMode);

        scaleFor(0.006);
        assertEquals(0.01, plot.xTickStep, 0);
        assertEquals(8, plot.tickMode);
        assertEquals("0.01", plot.formatTick(0.01));
        assertEquals("0.125", plot.formatTick(0.125));
        assertEquals("-1.25", plot.formatTick(-1.25));
        assertEquals("3", plot.formatTick(3.0004));

        // Forced to these values, the label switches to exponent form.
        plot.tickMode = -1;
        plot.decimalLevel = 10;
        assertEquals("2.5E4", plot.formatTick(25000));
    }
}
