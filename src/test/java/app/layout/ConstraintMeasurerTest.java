/*
 * Drives ConstraintMeasurer.measureChild on one LayoutWidget under a 480 x 800 AT_MOST parent. The
 * widget's companion view counts its onMeasure calls. Each test sets behaviours and dimensions
 * through the measure helper. It then checks the WidgetMeasure the call fills (size, baseline,
 * solver-pass flag) and how often the view was really measured. The cases are gone and spread
 * children, padding and margins, min/max clamps, the dimension ratio, and optimisation flags 1 and
 * 256. The last test calls isSameMeasure directly.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.measure.WidgetMeasure;
import app.solver.LayoutWidget;
import app.solver.WidgetContainer;

@RunWith(RobolectricTestRunner.class)
public class ConstraintMeasurerTest {

    /**
     * Same numbering as Behaviours, from 1 for fixed to 4 for match parent.
     */
    private static final int FIXED = 1, WRAP = 2, MATCH_CONSTRAINT = 3, MATCH_PARENT = 4;

    /** A view that counts its measurements. */
    static final class CountingView extends View {
        /**
         * Rises on each real onMeasure, so tests can tell a measured child from one skipped or
         * answered from the widget's stored size.
         */
        int measures;

        CountingView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measures++;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private final ConstraintLayout layout = new ConstraintLayout();
    /**
     * The layout's optimisation level, changed with setOptimizationLevel in later tests, decides
     * whether the ratio and the measure skip apply.
     */
    private final ConstraintMeasurer measurer = new ConstraintMeasurer(layout, null);
    private final WidgetContainer root = new WidgetContainer();
    private final LayoutWidget widget = new LayoutWidget();
    private final WidgetMeasure measure = new WidgetMeasure();
    private CountingView view;

    @Before
    public void setUp() {
        // With AT_MOST 480 x 800 and root sized to match, a wrapping child may grow to the whole
        // parent size.
        measurer.widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST);
        measurer.heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST);
        root.width = 480;
        root.height = 800;
        view = new CountingView(RuntimeEnvironment.getApplication());
        // ConstraintParams, so tests can set needsBaseline on the view's own params.
        view.setLayoutParams(new ConstraintParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // companionWidget ties the widget to the view being measured, and parent supplies root's
        // size for match-parent children.
        widget.parent = root;
        widget.companionWidget = view;
    }

    /**
     * Writes the request into the one shared WidgetMeasure before each call; the result fields are
     * read from the same object afterwards.
     */
    private void measure(int horizontal, int vertical, int width, int height) {
        measure.horizontalBehaviour = horizontal;
        measure.verticalBehaviour = vertical;
        measure.horizontalDimension = width;
        measure.verticalDimension = height;
        measurer.measureChild(widget, measure);
    }

    @Test
    public void readmeExampleMeasuresWrappedText() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setText("Hello");
        text.setLayoutParams(new ConstraintParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        widget.companionWidget = text;

        measure(WRAP, WRAP, 0, 0);

        // "Hello" fits inside 480, so the width comes from the text and not from the spec's limit.
        assertTrue(measure.measuredWidth > 0 && measure.measuredWidth < 480);
        assertEquals(text.getMeasuredWidth(), measure.measuredWidth);
        assertEquals(text.getMeasuredHeight(), measure.measuredHeight);
        assertEquals(text.getBaseline(), measure.measuredBaseline);
        assertTrue(measure.measuredHasBaseline);
        // A wrapped size asks for another solver pass, while the fixed sizes below do not.
        assertTrue(measure.measuredNeedsSolverPass);
    }

    @Test
    public void fixedAndMatchParentSizesComeFromTheSpecs() {
        measure(FIXED, FIXED, 100, 40);
        assertEquals(100, measure.measuredWidth);
        assertEquals(40, measure.measuredHeight);
        assertFalse(measure.measuredNeedsSolverPass);
        assertFalse(measure.measuredHasBaseline);

        // Padding and the anchors' margins come off the parent's size
        measurer.paddingLeft = 3;
        measurer.paddingTop = 4;
        measurer.paddingRight = 10;
        measurer.paddingBottom = 6;
        widget.left.margin = 5;
        widget.right.margin = 7;
        widget.top.margin = 20;
        widget.bottom.margin = 30;
        ((ConstraintParams) view.getLayoutParams()).needsBaseline = true;
        // Width is 480 - 3 - 10 padding - 5 - 7 margins = 455, and height is 800 - 4 - 6 padding -
        // 20 - 30 margins = 740.
        measure(MATCH_PARENT, MATCH_PARENT, 0, 0);
        assertEquals(480 - 3 - 10 - 5 - 7, measure.measuredWidth);
        assertEquals(800 - 4 - 6 - 20 - 30, measure.measuredHeight);
        // needsBaseline sets measuredHasBaseline even though a plain view reports baseline -1.
        assertTrue(measure.measuredHasBaseline);
        assertEquals(-1, measure.measuredBaseline);
    }

    @Test
    public void goneAndSpreadChildrenAreNotMeasured() {
        // A GONE child gets 0 x 0 and its view is never measured.
        widget.visibility = View.GONE;
        measure(FIXED, FIXED, 100, 40);
        assertEquals(0, measure.measuredWidth);
        assertEquals(0, measure.measuredHeight);
        assertEquals(0, view.measures);

        widget.visibility = View.VISIBLE;
        // Match constraint with the default of 0 (spread) leaves sizing to the solver. The result
        // is 0 x 0 and another pass, with no onMeasure, despite the 100 x 40 given.
        measure(MATCH_CONSTRAINT, MATCH_CONSTRAINT, 100, 40);
        assertEquals(0, measure.measuredWidth);
        assertEquals(0, measure.measuredHeight);
        assertTrue(measure.measuredNeedsSolverPass);
        assertEquals(0, view.measures);
    }

    @Test
    public void clampsAndRatioMeasureTheViewAgainExactly() {
        // Wrapping under AT_MOST 480 x 800 gives 480 x 800, clamped to 200 x 300 or more
        widget.matchConstraintMaxWidth = 200;
        // The minimum of 900 exceeds the maximum of 300. The result of 300 shows the maximum
        // prevails.
        widget.matchConstraintMinHeight = 900;
        widget.matchConstraintMaxHeight = 300;
        measure(WRAP, WRAP, 0, 0);
        assertEquals(200, measure.measuredWidth);
        assertEquals(300, measure.measuredHeight);
        // There are two measures: the wrap pass, then a second with EXACTLY 200 after clamping,
        // which lastHorizontalMeasureSpec records.
        assertEquals(2, view.measures);
        assertEquals(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), widget.lastHorizontalMeasureSpec);

        // The width follows the fixed height: 50 x 2.5
        widget.matchConstraintMaxWidth = 0;
        widget.matchConstraintMinHeight = 0;
        widget.matchConstraintMaxHeight = 0;
        // The ratio is width over height, and it applies to the match-constraint side.
        widget.dimensionRatio = 2.5f;
        measure(MATCH_CONSTRAINT, FIXED, 0, 50);
        assertEquals(125, measure.measuredWidth);
        assertEquals(50, measure.measuredHeight);

        // Flag 1 turns the ratio off
        layout.setOptimizationLevel(1);
        measure(MATCH_CONSTRAINT, FIXED, 0, 50);
        // With the ratio off, the match-constraint width comes back as 480, the parent spec's
        // limit.
        assertEquals(480, measure.measuredWidth);
    }

    @Test
    public void settledChildIsNotMeasuredAgainWithFlag256() {
        measure(FIXED, FIXED, 100, 40);
        // Stores a solved size and baseline on the widget. A skipped measure reports these in
        // place of a fresh onMeasure.
        widget.width = 100;
        widget.height = 40;
        widget.baselineDistance = -1;
        assertEquals(1, view.measures);

        layout.setOptimizationLevel(256);
        // With flag 256, the identical second request is answered without onMeasure. The count
        // stays 1, and size and baseline come from the widget.
        measure(FIXED, FIXED, 100, 40);
        assertEquals(1, view.measures);
        assertEquals(100, measure.measuredWidth);
        assertEquals(-1, measure.measuredBaseline);

        // A new request, or no flag, measures again
        widget.measureRequested = true;
        measure(FIXED, FIXED, 100, 40);
        layout.setOptimizationLevel(0);
        measure(FIXED, FIXED, 100, 40);
        // The first call, the re-requested call and the flag-0 call measure the view; the skipped
        // call does not, giving 3.
        assertEquals(3, view.measures);
    }

    @Test
    public void exactlyTheMeasuredSizeCountsAsTheSameMeasure() {
        int atMost300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST);
        int exactly120 = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        // The same spec in both places matches whatever the size.
        assertTrue(ConstraintMeasurer.isSameMeasure(atMost300, atMost300, 7));
        // An EXACTLY second spec matches when its size equals the third argument and the first
        // spec was AT_MOST or UNSPECIFIED.
        assertTrue(ConstraintMeasurer.isSameMeasure(atMost300, exactly120, 120));
        assertTrue(ConstraintMeasurer.isSameMeasure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), exactly120, 120));
        // The EXACTLY 120 spec no longer equals the measured 100, so it does not match.
        assertFalse(ConstraintMeasurer.isSameMeasure(atMost300, exactly120, 100));
        // An EXACTLY first spec with a different size does not match, even though 120 equals the
        // measured size.
        assertFalse(ConstraintMeasurer.isSameMeasure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), exactly120, 120));
        // Reversing the modes fails even though 300 equals the measured size.
        assertFalse(ConstraintMeasurer.isSameMeasure(exactly120, atMost300, 300));
    }
}
