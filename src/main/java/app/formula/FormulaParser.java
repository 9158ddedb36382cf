/*
 * Turns a formula in X into a tree of Expression nodes and evaluates it for a given X. parse scans
 * the text into tokens and makes one node per token, with a bracket pair forming a single node. It
 * links each operator to its operands by precedence, finds the root, and orders the nodes so
 * children come before parents. It then builds BinaryExpression, UnaryExpression,
 * ConstantExpression and nested FormulaParser nodes. getValue and evaluateAt parse once, moving
 * state from 0 to 1, then evaluate root, which reads X from the static Expression.currentX; every
 * error goes through fail.
 */
package app.formula;

import java.util.Locale;

import expression.EvalNode;

/**
 * Parses a formula in X into a tree of Expression nodes on first use. Tokens are scanned left to
 * right, and bracketed text is kept as one token to be parsed later by a nested parser.
 */
public final class FormulaParser extends Expression {
   // Node types
   private static final int BRACE=    1;
   /**
    * Each type is a distinct bit, so a mask such as CLOSE_BRACE|CONSTANT|VARIABLE tests whether
    * the previous token ends an operand.
    */
   private static final int CLOSE_BRACE=  2;
   private static final int FUNCTION=   16;
   private static final int OPERATION= 32;
   private static final int CONSTANT= 4;
   private static final int VARIABLE= 8;
   
   // Function token codes
   private static final int SQRT= 2;
   /**
    * Codes start at 2 because code 1 is unary minus; each code is handed unchanged to
    * UnaryExpression as its op.
    */
   private static final int LN= 3;
   private static final int LOG= 4;
   private static final int EXP= 5;
   private static final int SIN= 6;
   private static final int COS= 7;
   private static final int TAN= 8;
   private static final int ASIN= 9;
   private static final int ACOS= 10;
   private static final int ATAN= 11;
   private static final int SINH= 12;
   private static final int COSH= 13;
   private static final int TANH= 14;
   private static final int ABS= 15;
   private static final int FLOOR= 16;
   private static final int CEIL= 17;
   private static final int SIGN= 18;
   private static final int SEC= 19;
   private static final int CSC= 20;
   private static final int COT= 21;
   private static final int SECH= 22;
   private static final int CSCH= 23;
   private static final int ASEC= 24;
   private static final int ACSC= 25;
   private static final int ACOT= 26;
   private static final int COTH= 27;

   /**
    * Top of the built tree, set only when parse finishes, together with state 1.
    */
   public Expression root;
   /**
    * Built nodes, indexed like evalNodes; kept after parse, while the scratch arrays are cleared.
    */
   public Expression[] nodes;
   /**
    * Scratch token list with one slot per character; a bracket pair uses two slots but spans at
    * least two characters, so it never overflows.
    */
   public Token[] tokens;
   /**
    * Scratch per-node links: tokenIndex points into tokens, and leftIndex and rightIndex point
    * into evalNodes, with -1 meaning no operand.
    */
   public EvalNode[] evalNodes;
   /**
    * Node indices arranged so every child comes before its parent, with the root last.
    */
   public int[] order;
   /**
    * Indexed by operator code minus one: ^ is 0, * and / are 1, and - and + are 2. A lower number
    * binds tighter.
    */
   public int[] precedence;
   /**
    * 0 until parse succeeds, then 1; getValue and evaluateAt return 0 while it stays 0.
    */
   public byte state;
   public int tokenCount;
   public int nodeCount;
   /**
    * Number of characters of text to scan; a nested parser's text runs to the end of its parent's,
    * but length limits it to the bracket's inside.
    */
   public int length;
   public String text;   

   public FormulaParser(String input) {
      
      precedence= new int[]{0, 1, 1, 2, 2};
      this.state= 0;
      this.tokenCount= 0;
      this.nodeCount= 0;
      this.length= input.length();
      // Upper-casing lets the scanner match only upper-case names and X, so sin(x) works like
      // SIN(X).
      this.text= input.toUpperCase(Locale.ROOT);
   }

   /**
    * Leaves every field unset, so the caller must fill precedence, text, length and the counters
    * before parse, as the bracket case does.
    */
   public FormulaParser() {
      
   }

   @Override
   public final double getValue() {      
      if (this.state == 0)
         parse();

      // X takes whatever Expression.currentX holds at this moment.
      return this.state == 1 ? root.getValue() : 0;
   }

   public final void parse() {
      // A call after success does nothing, so the tree is built only once.
      if (this.state == 1)
         return;

      tokens= new Token[this.length];
      for (int i= 0; i < this.length; i++)
         tokens[i]= new Token();

      // Holds one number or identifier, with room for the whole text and the 0 written after a
      // number.
      char[] collector= new char[this.length + 1];
      char c;
      boolean flag;
      int i;
      int i0= 0;

      mainloop: while (true) {
         // Find the start of the next token, or EOS.
         int tokenStart= -1;
         for (int j= i0; j <= this.length - 1; j++) {
            c= text.charAt(j);
            if (c == ' ' || c == '\t')
               continue;

            tokenStart= j;
            break;
         }
         
         // Got EOS?
         if (tokenStart == -1)
            break; // yes!

         // Check some type of token
         if ((c= text.charAt(tokenStart)) == 'X') {
            // Handle variable
            i0= tokenStart+1;
            // A variable right after an operand or closing bracket fails, because there is no
            // implied multiplication: 2X is an error.
            if (this.tokenCount > 0 && (tokens[this.tokenCount-1].type&(CLOSE_BRACE|CONSTANT|VARIABLE)) != 0) {
               fail("Missing operator", tokenStart);
            }
	        tokens[this.tokenCount].value= 0;
	        tokens[this.tokenCount].type= VARIABLE;
	        this.tokenCount++;
            continue;
         } else if (Character.isDigit(c) || 
        		    c == '.' || 
        		    c == 'P') {
        	// Handle constant
            double d;
            if (c != 'P') {
               i= 0;
               // Work out end of number
               do {
                   collector[i++]= c;
                   // Stopping at the end of the text leaves c on the last character read.
                   if (tokenStart+i > this.length-1) 
                      break;
                   c= text.charAt(tokenStart+i);
               } while (Character.isDigit(c) || 
                        c == '.');

               // Handle exponent
               if(c == 'E') {
                  // An E after the mantissa starts an exponent, as in 1.5E+03.
                  collector[i++]= c;
                  if (tokenStart+i > this.length-1)
                     break;

                  c= text.charAt(tokenStart+i);
                  // The exponent must carry a sign: 1E5 fails, while 1E+5 is accepted.
                  if((c != '+') && (c != '-')) {
                     fail("sign required", tokenStart+i-1);
                  }

                  // Counts the exponent digits; the sign is not counted
                  int j0= -1;
                  do {
               	   collector[i++]= c;
               	   j0++;
                    if (tokenStart+i > this.length-1)
                       break;
                    c= text.charAt(tokenStart+i);
                  } while (Character.isDigit(c));

                  // j0 counts only the digits after the sign, so 1E+05 gives 2 and passes, while
                  // 1E+123 gives 3 and fails.
                  if(j0 > 2) {
                     fail("use at most 2 digits for power", tokenStart+i-1);
                  }
               }
               // End of number detected
               collector[i]= 0;

               // Verify only one point
               int j= 0;
               // A second decimal point anywhere in the collected characters fails at that point,
               // for example the second dot in 1.2.3.
               flag= false;
               while (j < i) {
                  if (collector[j] == '.') {
                     if (flag) {
                        fail("Bad number", tokenStart+j);
                     }

                     flag= true;
                  }

                  j++;
               }

               // Convert chars to double for constants
               d= Double.parseDouble(new String(collector, 0, i));
               i0= tokenStart+i;
            } else {
               // Any token starting with P comes here and must be PI; text after PI is scanned as
               // the next token.
               if(tokenStart+1 > this.length-1 || text.charAt(tokenStart+1) != 'I')
                  fail("unknown function or constant", tokenStart);
               d= Math.PI;
               i0= tokenStart+2;
            }

            // Assign token
            if ((this.tokenCount > 0) && ((tokens[this.tokenCount-1].type&(CLOSE_BRACE|CONSTANT|VARIABLE)) != 0)) {
               fail("Missing operator", i0-1);
            }
            tokens[this.tokenCount].value = d;
            tokens[this.tokenCount].type= CONSTANT;
            this.tokenCount++;
            continue;
		    
         } else if ("^*/+".indexOf(c) != -1)  {
            // Standard operators
       	    int operator= c;

       	    // An operator fails at the start, or after another operator or a function, so both
       	    // 2+*X and SIN*X are errors.
       	    i= this.tokenCount > 0 ? tokens[this.tokenCount-1].type : 0;
       	    if(this.tokenCount == 0 || 
       	       (this.tokenCount != 0 && (i&(OPERATION|FUNCTION)) != 0)) {
               fail("Bad Operation", tokenStart);
       	    }
       	    
            tokens[this.tokenCount].type= OPERATION;
            // The stored values are the op codes BinaryExpression evaluates, and each is also its
            // precedence index plus one.
            switch(operator) {
               case '+':
        	      tokens[this.tokenCount].value= 5;
        	      break;
               case '*':
        	      tokens[this.tokenCount].value= 2;
        	      break;
               case '/':
        	      tokens[this.tokenCount].value= 3;
        	      break;
               case '^':
        	      tokens[this.tokenCount].value= 1;
        	      break;
            }

            this.tokenCount++;
            i0= tokenStart+1;
            continue;
         } else if (c == '-') {
            // Handle '-': negation at the start or after an operation, else subtraction
            i= this.tokenCount == 0 ?  1 : 0;

            // Minus becomes negation, a FUNCTION with code 1, at the start or after an operator.
            // After an operand or bracket it is subtraction, code 4. After a function it fails, so
            // --X and SIN-X are errors.
            if (this.tokenCount != 0) {
               switch(tokens[this.tokenCount-1].type) {
               	case OPERATION:
            	  i= 1;      
                  break;
               	case FUNCTION:
                  fail("Single operator error", tokenStart);
                  break;
               	default:
                  i= 2;
                  break;
               }
            }

            switch(i) {
               case 1:
                  tokens[this.tokenCount].type= FUNCTION;
                  tokens[this.tokenCount].value= 1;            
                  break;               
               case 2:
                  tokens[this.tokenCount].type= OPERATION;
                  tokens[this.tokenCount].value= 4;
                  break;                               
            }

            this.tokenCount++;
            i0= tokenStart+1;
            continue;
        } else if (Character.isLetter(c)) {
           i= 0;
           // Read characters
           do {
              collector[i++]= c;
              if(tokenStart+i > this.length-1) {
                 break;
              }
              c= text.charAt(tokenStart+i);
           } while (Character.isLetter(c));

           // Letters run together, so SINX is read as one unknown identifier; a function name
           // needs a space, bracket or other non-letter after it.
           i0= tokenStart+i;

           // Convert characters into a String
           String identifier= new String(collector, 0, i);
           int functionToken;
           // Names longer than six letters cannot match and go straight to -1.
           if(identifier.length() <= 6) {
               if (identifier.compareTo("SQRT") == 0) {
              	  functionToken= SQRT;
               } else if (identifier.compareTo("LN") == 0) {
              	  functionToken= LN;
               } else if (identifier.compareTo("LOG") == 0) {
              	  functionToken= LOG;
               } else if (identifier.compareTo("EXP") == 0) {
              	  functionToken= EXP;
               } else if (identifier.compareTo("SIN") == 0) {
              	  functionToken= SIN;
               } else if (identifier.compareTo("COS") == 0) {
              	  functionToken= COS;
               } else if (identifier.compareTo("TAN") == 0) {
              	  functionToken= TAN;
               } else if (identifier.compareTo("ASIN") == 0) {
              	  functionToken= ASIN;
               } else if (identifier.compareTo("ACOS") == 0) {
              	  functionToken= ACOS;
               } else if (identifier.compareTo("ATAN") == 0) {
              	  functionToken= ATAN;
               } else if (identifier.compareTo("SINH") == 0) {
              	  functionToken= SINH;
               } else if (identifier.compareTo("COSH") == 0) {
        	      functionToken= COSH;
               } else if (identifier.compareTo("TANH") == 0) {
              	  functionToken= TANH;
               } else if (identifier.compareTo("ABS") == 0) {
        	      functionToken= ABS;
               } else if (identifier.compareTo("FLOOR") == 0) {
        	      functionToken= FLOOR;
               } else if (identifier.compareTo("CEIL") == 0) {
        	      functionToken= CEIL;
               } else if (identifier.compareTo("SIGN") == 0) {
        	      functionToken= SIGN;
               } else if (identifier.compareTo("SEC") == 0) {
          	      functionToken= SEC;
               } else if (identifier.compareTo("CSC") == 0) {
          	      functionToken= CSC;
               } else if (identifier.compareTo("COT") == 0) {
            	  functionToken= COT;
               } else if (identifier.compareTo("SECH") == 0) {
          	      functionToken= SECH;
               } else if (identifier.compareTo("CSCH") == 0) {
              	  functionToken= CSCH;
               } else if (identifier.compareTo("ASEC") == 0) {
          	      functionToken= ASEC;
               } else if (identifier.compareTo("ACSC") == 0) {
          	      functionToken= ACSC;
               } else if (identifier.compareTo("ACOT") == 0) {
            	  functionToken= ACOT;
               } else if (identifier.compareTo("COTH") == 0) {
            	  functionToken= COTH;
               }else
            	  functionToken= -1;
           } else
        	  functionToken= -1;
           

           if(functionToken != -1) {
              // Like X and constants, a function may not follow an operand, so 2SIN(X) fails.
              if (tokenCount > 0 && (tokens[this.tokenCount - 1].type&(CLOSE_BRACE|CONSTANT|VARIABLE)) != 0)
                 fail("Missing operator", tokenStart-1);

              tokens[this.tokenCount].type= FUNCTION;
              tokens[this.tokenCount].value= functionToken;
           } else if (identifier.compareTo("PI") == 0) {
          	  if((tokenCount > 0) && ((tokens[this.tokenCount-1].type&(CLOSE_BRACE|CONSTANT|VARIABLE)) != 0)) {
                 fail("Missing operator", tokenStart-1);
              } 
              tokens[this.tokenCount].type= CONSTANT;
              tokens[this.tokenCount].value= Math.PI;
           } else {
              fail("Unknown function", tokenStart + i-1);
           }

           this.tokenCount++;
           continue;
        } else if( c == '(') {
            // Opening brace           
            if ((this.tokenCount > 0) &&
                ((tokens[this.tokenCount-1].type&(CLOSE_BRACE|CONSTANT|VARIABLE)) != 0)) {
                fail("Missing operator", tokenStart-1);
            }
            int openIndex= tokenStart;
        	i= 1;
            // Walks to the matching bracket, tracking nesting depth in i; running off the end of
            // the text with depth left over fails.
            do {
               tokenStart++;
               if((tokenStart > this.length-1) && i != 0)
                  fail("Open brace(s)", tokenStart-1);

               c= text.charAt(tokenStart);
               if(c == 0)
                  fail("Open brace(s)", tokenStart-1);

               if(c == '(')
                  i++;
               if(c == ')')
                  i--;
            } while (i != 0);
            
            // Add the brace to the list of tokens.
            tokens[this.tokenCount].type= BRACE;
            // The BRACE token keeps the position of the ( and the CLOSE_BRACE token the position
            // of the matching ); the inside is parsed only when the tree is built.
            tokens[this.tokenCount].value= openIndex;
            this.tokenCount++;
            tokens[this.tokenCount].type= CLOSE_BRACE;
            tokens[this.tokenCount].value= tokenStart;
            this.tokenCount++;
            i0= tokenStart+1;
            continue;
        } else if (c == ')') {
           fail("Close brace without open", tokenStart);
        } else {
           fail("Unknown character", tokenStart);
        }
      }
      
      // Verify
      if (this.tokenCount == 0 || 
    	  (this.tokenCount != 0 && (tokens[this.tokenCount-1].type&(OPERATION|FUNCTION)) != 0)) {
          // Rejects an empty formula and one ending in an operator or function, such as 2+ or SIN.
          fail("Incomplete operation/function", length-1);
      }
      
      // Create EvalNodes
      for(i= i0= 0; i < this.tokenCount; i++) {
         if(tokens[i].type == CLOSE_BRACE) {
            i0++;
         }
      }

      // Each bracket pair becomes one node, so the node count is the token count minus the close
      // brackets: (X+1)*2 has 4 tokens and 3 nodes.
      this.nodeCount= this.tokenCount - i0;
      evalNodes= new EvalNode[this.nodeCount];
      i= 0;
      
      // Initialize evalNodes
      while (true) {
         // At least one node exists, because the formula is not empty and every close bracket
         // follows an open one.
         evalNodes[i]= new EvalNode();
         evalNodes[i].tokenIndex= 0;
         evalNodes[i].leftIndex= 0 ;
         evalNodes[i].rightIndex= 0 ;
         
         if ((i+1) < this.nodeCount)
            i++;
         else
            break;
      }
      
      i= 0;
      // Initial links: an operator takes its left and right neighbour nodes, a function takes the
      // node after it, and leaves take none. CLOSE_BRACE tokens are skipped without advancing the
      // node index i.
      for (i0= 0; i0 < this.tokenCount; i0++) {
         switch(tokens[i0].type) {
	         case BRACE:
	            evalNodes[i].leftIndex= -1;
	            evalNodes[i].rightIndex= -1;
	            break;
	         case CLOSE_BRACE:
	            continue;
	         case CONSTANT:
            case VARIABLE:
	            evalNodes[i].leftIndex= -1;
	            evalNodes[i].rightIndex= -1;
	            break;
	         case FUNCTION:
	            evalNodes[i].leftIndex= -1;
	            evalNodes[i].rightIndex= i+1;
	            break;
	         case OPERATION:
	            evalNodes[i].leftIndex= (i-1);
	            evalNodes[i].rightIndex= (i+1);
	            break;
         }

         evalNodes[i].tokenIndex= i0;
         i++;
      }

      // Resolve bindings
      boolean stateChanged;
      // Settles operands claimed twice. When node i's right operand is also a later node j's left
      // operand, one of them takes the other's node instead. For X+X*X-X, + first takes the *
      // node, then - takes * and later +, giving (X+(X*X))-X. Passes repeat until no operand is
      // shared.
      do {
         stateChanged= false;
         for(i= 0; i < this.nodeCount-1; i++) {
            if (evalNodes[i].rightIndex == -1) {
               continue;
            }
            // The last node is never j: the formula cannot end in an operator, so that node is a
            // leaf with no left operand.
            for(int j= i+1; j < this.nodeCount-1; j++) {
               if(evalNodes[i].rightIndex != evalNodes[j].leftIndex) {
                  continue;
               }
               int operationTokenIndex= evalNodes[i].tokenIndex;
               i0= evalNodes[j].tokenIndex;
               int order;
               // An ordinary function keeps its operand, and operator j takes the function as its
               // left operand, so SIN X+1 is (SIN X)+1.
               if(tokens[operationTokenIndex].type == FUNCTION) {
                  // Negation (1) leaves its operand to a following power (1): -X^2 is -(X^2)
                  order= (tokens[operationTokenIndex].value == 1 && tokens[i0].value == 1) ? 2 : 1;
               } else if(precedence[(int)tokens[operationTokenIndex].value-1] <= precedence[(int)tokens[i0].value-1]) {
                  // Equal or tighter precedence on the left gives j the left node, so X-X+X is
                  // (X-X)+X and X^X^X is (X^X)^X. Otherwise i takes j, as in X+X*X.
                  order= 1;
               } else {
                  order= 2;
               }
               switch(order) {
                 case 2:
                    evalNodes[i].rightIndex= j;
                    break;
                 case 1:
                    evalNodes[j].leftIndex= i;
                    break;
               }
               // At most one change is made per i in a pass; the do-while repeats until a pass
               // changes nothing.
               stateChanged= true;
               break;
            }
         }
      } while (stateChanged);
      
      // order[nodeCount-1] first serves as a counter and ends at the root, the lowest node that no
      // other node uses as an operand. In X+X*X, node 0 is used by node 1 and node 1 by none, so
      // the root is 1. The last node is a leaf, so it is not scanned.
      order= new int[this.nodeCount];
      order[this.nodeCount-1]= 0;
      while(order[this.nodeCount-1] < this.nodeCount-1) {
         for(i= 0; i < this.nodeCount-1; i++)       
            if(       
               (evalNodes[i].rightIndex == order[this.nodeCount-1]) || 
               (evalNodes[i].leftIndex == order[this.nodeCount-1])) {
                  order[this.nodeCount-1]++;
                  break;               
               }
        // The loop finished without finding a node that uses the candidate, so the candidate is
        // the root.
        if(i == this.nodeCount-1)
           break;          
      }
   
      // Order the tree, one level at a time
      i= 1;
      // i and i0 count positions from the end of order. The current level fills positions i to
      // levelEnd, and each node's right and then left child are added after i0, so every child
      // lands at a lower index than its parent.
      i0= 1;
      
      do {      
         int levelEnd= i0;
         for(int j= i; j <= levelEnd; j++) {           
            if(evalNodes[order[this.nodeCount-j]].rightIndex != -1) {
               i0++;
               order[this.nodeCount-i0]= evalNodes[order[this.nodeCount-j]].rightIndex;
            }

            if(evalNodes[order[this.nodeCount-j]].leftIndex != -1) 
               order[this.nodeCount-(++i0)]= evalNodes[order[this.nodeCount-j]].leftIndex;
          }
         i= levelEnd+1;
         
        // Stops once all nodeCount nodes are placed; a formula with a single node stops after the
        // first level.
        if (i0 >= this.nodeCount)
            break;

      } while (true);

      // Construct the tree
      nodes= new Expression[this.nodeCount];

      for(i=0; i < this.nodeCount; i++)
    	  nodes[i]= null;

      // Walking order from the start builds each child before its parent, so nodes[leftIndex] and
      // nodes[rightIndex] are ready when read.
      i= 0;

      while (true)
      if(i >=this.nodeCount) 
         break;
      else {
         int childIndex = order[i];
         switch(tokens[evalNodes[childIndex].tokenIndex].type) {
         case OPERATION:
        	 {
        		 BinaryExpression binary= new BinaryExpression();
        		 binary.left= nodes[evalNodes[childIndex].leftIndex];
        		 binary.right= nodes[evalNodes[childIndex].rightIndex];
        		 binary.op= (byte)tokens[evalNodes[childIndex].tokenIndex].value;
        		 nodes[childIndex]= binary;
        	 }
        	 break;
         case FUNCTION:
        	 {
        		 UnaryExpression unary= new UnaryExpression();
        		 unary.operand= nodes[evalNodes[childIndex].rightIndex];
        		 // Code 1 is negation, and codes 2 to 27 are the named functions.
        		 unary.op= (byte)tokens[evalNodes[childIndex].tokenIndex].value;
        		 nodes[childIndex]= unary;
        	 }
        	 break;
         case VARIABLE:
        	 {
        		 // Kind 1 reads the current X, Expression.currentX.
        		 nodes[childIndex]= new ConstantExpression(1);
        	 }
        	 break;
         case CONSTANT:
        	 {
        		 nodes[childIndex]= new ConstantExpression(0);
        		 nodes[childIndex].value= tokens[evalNodes[childIndex].tokenIndex].value;
        	 }
        	 break;
         case BRACE:
        	 {
                 int tokenIndex= evalNodes[childIndex].tokenIndex;
                 int braceOpen= (int)tokens[tokenIndex].value;
                 int braceClose= (int)tokens[tokenIndex+1].value;

                 // Recurse
                 String substring= text.substring(braceOpen+1);
                 FormulaParser cfp= new FormulaParser();
                 // Sets what the constructor would, without upper-casing again, since this text
                 // already is.
                 cfp.precedence= new int[]{0, 1, 1, 2, 2};
                 cfp.text= substring;
                 cfp.length= braceClose-(braceOpen+1); 
                 cfp.state= 0;
                 cfp.tokenCount= 0;
                 cfp.nodeCount= 0;
                 // The child parses now, so an error inside a bracket fails the whole parse at
                 // once.
                 cfp.parse();

                 // A child left at state 0 stops this parse with state still 0, so getValue then
                 // returns 0.
                 if(cfp.state == 0) {
                    evalNodes= null;
                    order= null;
                    return;
                 }
                 // The child parser is itself the node, and evaluating it reads the same currentX.
                 nodes[childIndex]= cfp;
        	 }
        	 break;
         }

         i++;
      }
      
      // The root is the last entry of order; the scratch arrays are dropped once state is 1.
      root= nodes[order[this.nodeCount-1]];
      state= 1;
     
      evalNodes= null;
      order= null;
      tokens= null;
      return;
   }
   
   /*
    * Provides a means for evaluating the expression 
    * repeatedly without having to reparse it.
    */
   public final double evaluateAt(double x) throws ParseException {
      // Parses once if needed; the result stays 0 if parsing did not reach state 1.
      if(this.state == 0) 
    	  parse();

      double result= 0;
      if(this.state == 1) {
    	  // Every variable node in the tree, nested bracket parsers included, reads this one
    	  // static value, so it is set just before root.getValue().
    	  Expression.currentX= x;
          result= root.getValue();
      }
      
      return result;
   }

   /**
    * Puts a _ marker after the character at offset, clamping offset to the last character:
    * fail("Bad Operation", 2) on 2+*X gives "Bad Operation:  2+*_X". The exception is thrown every
    * time, so no call returns.
    */
   public final void fail(String message, int offset){
      ParseException pe= new ParseException();
      if (offset >= this.text.length())
         offset= this.text.length()-1;
      try {
         pe.message= message + ":  " + this.text.substring(0, offset + 1) + "_" +
                     this.text.substring(offset+1);
      } catch(IndexOutOfBoundsException e) {
         // Used when substring rejects the offset; the marker then goes at the end.
         pe.message= message + ":  " + this.text + "_";
      }
      throw sneakyThrow(pe);
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at run time, so the ParseException itself propagates. The
      // RuntimeException return type lets callers write throw sneakyThrow(...) to end a statement.
      throw (T) thrown;
   }
}
