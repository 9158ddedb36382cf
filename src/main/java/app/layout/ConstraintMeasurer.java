/*
 * Turns a solver widget's proposed behaviours and dimensions into Android MeasureSpecs, measures
 * the widget's companion view, and writes size, baseline and a "needs another solver pass" flag
 * back into the WidgetMeasure. The padding and the parent measure spec fields are shared state
 * that the caller must set before measureChild, because every derived spec subtracts them. After
 * measuring a view, the spec used is stored on the widget, so a later call can skip measuring when
 * optimisation flag 256 is set and nothing has changed. If the clamped or ratio-derived size
 * differs from what the view reported, the view is measured a second time with EXACTLY specs on
 * the changed axes.
 */
package app.layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.measure.WidgetMeasure;
import app.solver.Anchor;
import app.solver.LayoutWidget;
import app.solver.Optimizations;
import app.solver.VirtualWidget;
import app.solver.WidgetContainer;
import app.util.Behaviours;

public final class ConstraintMeasurer {
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	public int widthMeasureSpec;
	public int heightMeasureSpec;
	public final ConstraintLayout layout;
	public final ConstraintLayout parentLayout;

	public ConstraintMeasurer(ConstraintLayout layout, ConstraintLayout parentLayout) {
		this.layout = layout;
		this.parentLayout = parentLayout;
	}

	/**
	 * Treats specs as equal when they are identical, or when a loose old spec (AT_MOST or
	 * UNSPECIFIED) is followed by an EXACTLY spec at the size already produced. For example, old
	 * AT_MOST 500 with size 200 and new EXACTLY 200 gives true, while new EXACTLY 300 gives false.
	 */
	public static boolean isSameMeasure(int oldMeasure, int newMeasure, int size) {
		if (oldMeasure == newMeasure) {
			return true;
		}
		int oldMode = View.MeasureSpec.getMode(oldMeasure);
		int newMode = View.MeasureSpec.getMode(newMeasure);
		int newSize = View.MeasureSpec.getSize(newMeasure);
		return newMode == View.MeasureSpec.EXACTLY && (oldMode == View.MeasureSpec.AT_MOST || oldMode == View.MeasureSpec.UNSPECIFIED) && size == newSize;
	}

	/**
	 * A null child, a visible child with no parent, or a child with no view returns without
	 * writing anything, so measure keeps its earlier values.
	 */
	public final void measureChild(LayoutWidget child, WidgetMeasure measure) {
		if (child == null) {
			return;
		}

		int baseline = 0;
		// A GONE child reports 0x0 with baseline 0 and never touches the view.
		if (child.visibility == View.GONE) {
			measure.measuredWidth = 0;
			measure.measuredHeight = 0;
		} else {
			if (child.parent == null) {
				return;
			}

			int horizontalBehaviour = measure.horizontalBehaviour;
			int verticalBehaviour = measure.verticalBehaviour;
			int horizontalDimension = measure.horizontalDimension;
			int verticalDimension = measure.verticalDimension;
			// Padding totals are passed to getChildMeasureSpec, so derived specs cover only the
			// space inside the layout's padding.
			int heightPadding = this.paddingTop + this.paddingBottom;
			int widthPadding = this.paddingLeft + this.paddingRight;
			View childView = (View) child.companionWidget;
			Anchor right = child.right;
			Anchor left = child.left;

			int horizontalSpec;
			switch (Behaviours.indexOf(horizontalBehaviour)) {
				case 0:
					horizontalSpec = View.MeasureSpec.makeMeasureSpec(horizontalDimension, View.MeasureSpec.EXACTLY);
					break;
				case 1:
					// Under an EXACTLY or AT_MOST parent spec, WRAP_CONTENT gives AT_MOST of the
					// parent size minus the padding.
					horizontalSpec = ViewGroup.getChildMeasureSpec(this.widthMeasureSpec, widthPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
					break;
				case 2: {
					horizontalSpec = ViewGroup.getChildMeasureSpec(this.widthMeasureSpec, widthPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
					boolean isTargetAtShorter = child.matchConstraintDefaultWidth == 1;
					int strategy = measure.measureStrategy;
					// With strategy 1 or 2, the loose spec is swapped for the widget's current
					// width as EXACTLY. This happens when the strategy is 2, when
					// matchConstraintDefaultWidth is not 1, when the view's height already matches
					// the widget, or when the width is resolved.
					if (strategy == 1 || strategy == 2) {
						boolean neededMeasureToHeight = childView.getMeasuredHeight() == child.getHeight();
						if (measure.measureStrategy == 2 || !isTargetAtShorter || (isTargetAtShorter && neededMeasureToHeight)
								|| child.isResolvedHorizontally()) {
							horizontalSpec = View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY);
						}
					}
					break;
				}
				case 3: {
					int margins = left != null ? left.margin : 0;
					if (right != null) {
						margins += right.margin;
					}
					// The anchor margins are taken out of the available width.
					horizontalSpec = ViewGroup.getChildMeasureSpec(this.widthMeasureSpec, widthPadding + margins, ViewGroup.LayoutParams.MATCH_PARENT);
					break;
				}
				default:
					horizontalSpec = 0;
					break;
			}

			int verticalSpec;
			switch (Behaviours.indexOf(verticalBehaviour)) {
				case 0:
					verticalSpec = View.MeasureSpec.makeMeasureSpec(verticalDimension, View.MeasureSpec.EXACTLY);
					break;
				case 1:
					verticalSpec = ViewGroup.getChildMeasureSpec(this.heightMeasureSpec, heightPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
					break;
				case 2: {
					verticalSpec = ViewGroup.getChildMeasureSpec(this.heightMeasureSpec, heightPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
					boolean isTargetAtLonger = child.matchConstraintDefaultHeight == 1;
					int strategy = measure.measureStrategy;
					// Mirrors the horizontal case: the widget height is forced as EXACTLY under
					// the same kind of test, this time comparing the view's measured width.
					if (strategy == 1 || strategy == 2) {
						boolean neededMeasureToWidth = childView.getMeasuredWidth() == child.getWidth();
						if (measure.measureStrategy == 2 || !isTargetAtLonger || (isTargetAtLonger && neededMeasureToWidth)
								|| child.isResolvedVertically()) {
							verticalSpec = View.MeasureSpec.makeMeasureSpec(child.getHeight(), View.MeasureSpec.EXACTLY);
						}
					}
					break;
				}
				case 3: {
					// The vertical margins are guarded by the horizontal anchors
					int margins = left != null ? child.top.margin : 0;
					if (right != null) {
						margins += child.bottom.margin;
					}
					verticalSpec = ViewGroup.getChildMeasureSpec(this.heightMeasureSpec, heightPadding + margins, ViewGroup.LayoutParams.MATCH_PARENT);
					break;
				}
				default:
					verticalSpec = 0;
					break;
			}

			// A parent that is not a WidgetContainer throws ClassCastException here.
			LayoutWidget parent = (WidgetContainer) child.parent;

			// Reuse the previous measurement when the child is already settled
			if (parent != null && Optimizations.enabled(layout.getOptimizationLevel(), 256) && childView.getMeasuredWidth() == child.getWidth()
					&& childView.getMeasuredWidth() < parent.getWidth() && childView.getMeasuredHeight() == child.getHeight()
					&& childView.getMeasuredHeight() < parent.getHeight() && childView.getBaseline() == child.baselineDistance
					&& !child.isMeasureRequested() && isSameMeasure(child.lastHorizontalMeasureSpec, horizontalSpec, child.getWidth())
					&& isSameMeasure(child.lastVerticalMeasureSpec, verticalSpec, child.getHeight())) {
				// This shortcut leaves measuredHasBaseline and measuredNeedsSolverPass untouched.
				// It is taken only when both sides match the widget, both are strictly smaller
				// than the parent, the baseline matches, and no measure is requested.
				measure.measuredWidth = child.getWidth();
				measure.measuredHeight = child.getHeight();
				measure.measuredBaseline = child.baselineDistance;
				return;
			}

			// These tests use the raw behaviour values, not Behaviours.indexOf. A ratio applies
			// only on an axis with behaviour 3 and a positive ratio, and only when the other axis
			// is 4 or 1.
			boolean isHorizontalMatchConstraint = horizontalBehaviour == 3;
			boolean isVerticalMatchConstraint = verticalBehaviour == 3;
			boolean doVerticalWrapContentWithAspectRatio = (verticalBehaviour == 4 || verticalBehaviour == 1);
			boolean doHorizontalWrapContentWithAspectRatio = (horizontalBehaviour == 4 || horizontalBehaviour == 1);
			boolean applyHorizontalDimensionRatio = isHorizontalMatchConstraint && child.dimensionRatio > 0.0F;
			boolean applyVerticalDimensionRatio = isVerticalMatchConstraint && child.dimensionRatio > 0.0F;

			if (childView == null)
				return;

			ConstraintParams layoutParams = (ConstraintParams) childView.getLayoutParams();

			int childWidth;
			int childHeight;
			// When both axes are behaviour 3 with default 0 and the strategy is neither 1 nor 2,
			// the view is not measured. It reports 0x0 with baseline 0, and the stored specs stay
			// as they were.
			if (measure.measureStrategy != 1 && measure.measureStrategy != 2 && isHorizontalMatchConstraint
					&& child.matchConstraintDefaultWidth == 0 && isVerticalMatchConstraint
					&& child.matchConstraintDefaultHeight == 0) {
				childWidth = 0;
				childHeight = 0;
			} else {
				if (childView instanceof VirtualLayoutView && child instanceof VirtualWidget) {
					((VirtualLayoutView) childView).onMeasure((VirtualWidget) child, horizontalSpec, verticalSpec);
				} else {
					childView.measure(horizontalSpec, verticalSpec);
				}
				// Recording the specs and clearing measureRequested is what lets the reuse
				// shortcut skip this child on the next call.
				child.lastHorizontalMeasureSpec = horizontalSpec;
				child.lastVerticalMeasureSpec = verticalSpec;
				child.measureRequested = false;

				int measuredWidth = childView.getMeasuredWidth();
				int measuredHeight = childView.getMeasuredHeight();
				baseline = childView.getBaseline();

				childWidth = measuredWidth;
				// Min is applied before max, so a max below the min wins. For example, measured 50
				// with min 80 and max 60 gives 80, then 60.
				if (child.matchConstraintMinWidth > 0) {
					childWidth = Math.max(child.matchConstraintMinWidth, measuredWidth);
				}
				if (child.matchConstraintMaxWidth > 0) {
					childWidth = Math.min(child.matchConstraintMaxWidth, childWidth);
				}
				childHeight = measuredHeight;
				if (child.matchConstraintMinHeight > 0) {
					childHeight = Math.max(child.matchConstraintMinHeight, measuredHeight);
				}
				if (child.matchConstraintMaxHeight > 0) {
					childHeight = Math.min(child.matchConstraintMaxHeight, childHeight);
				}

				// Unless flag 1 is set in the optimisation level, a positive dimensionRatio derives
				// one side from the other, rounded half up. Height 100 with ratio 1.5 gives width
				// 150. Width 100 with ratio 1.5 gives height 67.
				if (!Optimizations.enabled(layout.getOptimizationLevel(), 1)) {
					// At most one side is derived. When both axes qualify, deriving the width
					// takes precedence and the height is kept.
					if (applyHorizontalDimensionRatio && doVerticalWrapContentWithAspectRatio) {
						childWidth = (int) ((childHeight) * child.dimensionRatio + 0.5f);
					} else if (applyVerticalDimensionRatio
							&& doHorizontalWrapContentWithAspectRatio) {
						childHeight = (int) ((childWidth / child.dimensionRatio) + 0.5f);
					}
				}
				// Only a changed axis gets a new EXACTLY spec, and the other axis keeps its
				// original spec. The final values are then read back from the view, which may
				// report something other than what was requested.
				if (measuredWidth != childWidth || measuredHeight != childHeight) {
					if (measuredWidth != childWidth) {
						horizontalSpec = View.MeasureSpec.makeMeasureSpec(
								childWidth, View.MeasureSpec.EXACTLY);
					}
					if (measuredHeight != childHeight) {
						verticalSpec = View.MeasureSpec.makeMeasureSpec(
								childHeight, View.MeasureSpec.EXACTLY);
					}
					childView.measure(horizontalSpec, verticalSpec);
					child.lastHorizontalMeasureSpec = horizontalSpec;
					child.lastVerticalMeasureSpec = verticalSpec;
					child.measureRequested = false;

					childWidth = childView.getMeasuredWidth();
					childHeight = childView.getMeasuredHeight();
					baseline = childView.getBaseline();
				}
			}

			// A baseline of -1 means the view has none. needsBaseline forces hasBaseline to true
			// even then, but a baseline change only counts when a real baseline exists.
			boolean hasBaseline = baseline != -1;
			// Example: the solver proposed 100x40 and the view ended at 120x40, so another solver
			// pass is flagged.
			measure.measuredNeedsSolverPass = childWidth != measure.horizontalDimension || childHeight != measure.verticalDimension;
			if (layoutParams.needsBaseline) {
				hasBaseline = true;
			}
			if (hasBaseline && baseline != -1 && child.baselineDistance != baseline) {
				measure.measuredNeedsSolverPass = true;
			}
			measure.measuredWidth = childWidth;
			measure.measuredHeight = childHeight;
			measure.measuredHasBaseline = hasBaseline;
		}
		// Written on both the GONE path (0) and the measured path. The reuse shortcut sets its own
		// baseline before returning.
		measure.measuredBaseline = baseline;
	}

}
