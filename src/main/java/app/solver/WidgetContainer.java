package app.solver;

/**
 * A widget that holds other widgets, such as the layout itself.
 */
public class WidgetContainer extends LayoutWidget {
}
