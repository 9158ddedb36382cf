/*
 * Leaf node: kind 0 returns its preset value, while any other kind returns Expression.currentX.
 */
package app.formula;

public final class ConstantExpression extends Expression {

	public final int kind;
	
	public ConstantExpression(int _type){
		kind= _type;
	}

	@Override
	public final double getValue() {
		switch (kind) {
			case 0: 
				return value;
			 
			case 1:
			default:
			    return Expression.currentX;
		}
	}
}
