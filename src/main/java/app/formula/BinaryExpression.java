/*
 * Evaluates both operand subtrees, then combines them by operator code: 5 adds, 4 subtracts, 2
 * multiplies, 3 divides and 1 raises to a power. The result is also kept in value.
 */
package app.formula;

public final class BinaryExpression extends Expression {

	public Expression left;
	public Expression right;
	public byte op;
	
    @Override
    public final double getValue() {
	    double leftValue= left.getValue();
	    double rightValue= right.getValue();

	    switch(op) {
	       case 5:
	    	  value= leftValue + rightValue;
	    	  break;
	       case 4:
	    	  value= leftValue - rightValue;
	    	  break;
	       case 2:
	    	  value= leftValue * rightValue;
	    	  break;
	       case 3:
	    	  // An exact zero divisor raises ParseException through sneakyThrow instead of
	    	  // yielding an infinite double.
	    	  if(rightValue == 0) {
	    	        ParseException pe= new ParseException();
	    	        pe.message= "Divide by zero";
	    	        throw sneakyThrow(pe);
	    	  }

	    	  value= leftValue/rightValue;
	    	  break;
	    	  
	       case 1: value= Math.pow(leftValue, rightValue);
	    }

	    return value;
   }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
