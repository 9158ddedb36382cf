/*
 * Evaluates its operand subtree, then applies the operation numbered by op. Code 1 negates, codes
 * 2 to 18 call the matching Math function, and codes 19 to 27 build reciprocal and
 * inverse-reciprocal trigonometric and hyperbolic functions. These are the codes FormulaParser
 * stores for FUNCTION tokens.
 */
package app.formula;

public final class UnaryExpression extends Expression{

	public Expression operand;
	public byte op;
	
	@Override
	public final double getValue(){
		double theOperand= operand.getValue();

		switch(op) {
			case 1: 
				value= -theOperand;
			break;

			case 2: 
				value= Math.sqrt(theOperand);
			break;
	  
			case 3: 
				value= Math.log(theOperand);
			break;
    
			case 4: 
			    // Base-10 logarithm as a ratio of natural logs, so LOG 100 gives 2 up to rounding.
			    value= Math.log(theOperand)/Math.log(10);
			break;
			  
			case 5: 
				value= Math.exp(theOperand);
			break;
			    
			case 6: 
				value= Math.sin(theOperand);
			break;
			  
			case 7: 
				value= Math.cos(theOperand);
			break;
			  
			case 8: 
				value= Math.tan(theOperand);
			break;
			    
			case 9: 
				value= Math.asin(theOperand);
			break;
			  
			case 10: 
				value= Math.acos(theOperand);
			break;
			  
			case 11: 
				value= Math.atan(theOperand);
			break;
			    
			case 12: 
				value= Math.sinh(theOperand);
			break;
			  
			case 13: 
				value= Math.cosh(theOperand);
			break;
			  
			case 14: 
				value= Math.tanh(theOperand);
			break;
			    
			case 15: 
				value= Math.abs(theOperand);
			break;
			    
			case 18: 
				value= Math.signum(theOperand);
			break;
			   
			case 16: 
				value= Math.floor(theOperand);
			break;
			  
			case 17: 
				value= Math.ceil(theOperand);
			break;
			  
			case 19: 
				// Double division by zero gives infinity, not an exception, unlike
				// BinaryExpression's divide: CSC 0 gives infinity.
				value = 1/Math.cos(theOperand);// secant
			break;
			  
			case 20: 
				value = 1/Math.sin(theOperand);// cosecant
			break;
			  
			case 21: 
				value = 1/Math.tan(theOperand);// cotangent
			break;
			    
			case 22: 
				value = 1/Math.cosh(theOperand);// hyperbolic secant
			break;
			  
			case 23: 
				value = 1/Math.sinh(theOperand);// hyperbolic cosecant
			break;
			    
			case 24: 
				// Inverse secant is acos of the reciprocal, so an operand strictly between -1 and
				// 1 gives NaN; for example, 0.5 leads to acos(2).
				value = Math.acos(1/theOperand);// inverse secant
			break;
			  
			case 25: 
				value = Math.asin(1/theOperand);// inverse cosecant
			break;
			  
			case 26: 
		 		value = Math.atan(1/theOperand);// inverse cotangent
			break;
			    
			case 27:
		 		value = 1/Math.tanh(theOperand);// hyperbolic cotangent
			break;
		}

		return value;
	}
}
