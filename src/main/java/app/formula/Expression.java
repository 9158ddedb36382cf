package app.formula;

/**
 * A node of a parsed formula. getValue() evaluates it, leaving the result in value where the node
 * keeps one.
 */
public abstract class Expression {

	public double value;

	/**
	 * The current X, read by every variable node.
	 */
	public static double currentX;

	public abstract double getValue();
}
