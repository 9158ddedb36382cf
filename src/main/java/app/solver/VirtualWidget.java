package app.solver;

/**
 * A widget of a virtual layout, one that arranges other widgets and measures itself.
 */
public class VirtualWidget extends LayoutWidget {
}
