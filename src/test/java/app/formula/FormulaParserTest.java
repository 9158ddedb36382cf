/*
 * Tests FormulaParser through evaluateAt, covering four things: operator precedence and grouping,
 * the built-in functions and constants, number syntax, and the exact message for each kind of bad
 * text. Each message echoes the upper-cased input with an underscore just after the point where
 * parsing stopped.
 */
package app.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FormulaParserTest {

    private static double at(String text, double x) throws ParseException {
        return new FormulaParser(text).evaluateAt(x);
    }

    /**
     * Returns the ParseException message. Evaluating at x = 1 is what makes "1/(x - 1)" divide by
     * zero. fail() throws, so the return after it only satisfies the compiler.
     */
    private static String error(String text) {
        try {
            new FormulaParser(text).evaluateAt(1);
        } catch (ParseException pe) {
            return pe.message;
        }
        fail("no error for " + text);
        return null;
    }

    @Test
    public void operatorsBindByPrecedenceAndFromTheLeft() throws Exception {
        assertEquals(7, at("1 + 2*3", 0), 0);
        assertEquals(9, at("(1 + 2)*3", 0), 0);
        assertEquals(18, at("2*3^2", 0), 0);
        // The result 3 requires left grouping: (10 - 4) - 3 = 3, while 10 - (4 - 3) would give 9.
        // Likewise "8/4/2" gives (8/4)/2 = 1.
        assertEquals(3, at("10 - 4 - 3", 0), 0);
        assertEquals(1, at("8/4/2", 0), 0);
        assertEquals(-1, at("-x + 1", 2), 0);
        assertEquals(2, at("1 - -1", 0), 0);
        assertEquals(6, at("x*(x + (x - 1))", 2), 0);
        // Functions take the next operand before any operator does; negation yields it to a power
        assertEquals(-4, at("-x^2", 2), 0);
        // At x = 2, sin takes only x, so the result is sin(2)*3 and not sin(6).
        assertEquals(Math.sin(2) * 3, at("sin x*3", 2), 1e-12);
    }

    @Test
    public void functionsConstantsAndNumbersEvaluate() throws Exception {
        assertEquals(3, at("sqrt x", 9), 0);
        // Input case is ignored, so "LOG X" at 100 is log10 100 = 2.
        assertEquals(2, at("LOG X", 100), 1e-12);
        assertEquals(1, at("ln exp x", 1), 1e-12);
        assertEquals(-1, at("cos pi", 0), 1e-12);
        assertEquals(Math.PI / 4, at("atan x", 1), 1e-12);
        assertEquals(-3, at("floor x", -2.5), 0);
        assertEquals(-1, at("sign x", -7), 0);
        assertEquals(2, at("sec x", Math.PI / 3), 1e-12);
        assertEquals(Math.PI / 3, at("asec x", 2), 1e-12);
        assertEquals(1 / Math.tanh(0.5), at("coth x", 0.5), 1e-12);
        // Exponents need an explicit sign, as the "1e5" case below shows. ".125E-1" is 0.125/10.
        assertEquals(250, at("2.5e+2", 0), 0);
        assertEquals(0.0125, at(".125E-1", 0), 1e-15);
        // csc 0 is 1/sin 0, which yields infinity here rather than the "Divide by zero" error that
        // 1/(x - 1) raises at x = 1.
        assertEquals(Double.POSITIVE_INFINITY, at("csc x", 0), 0);
    }

    @Test
    public void badTextIsReportedWithItsPlaceMarked() {
        assertEquals("Missing operator:  2X_", error("2x"));
        assertEquals("Missing operator:  (1)_(2)", error("(1)(2)"));
        assertEquals("sign required:  1E_5", error("1e5"));
        assertEquals("use at most 2 digits for power:  1E+123_", error("1e+123"));
        assertEquals("Bad number:  1.2._3", error("1.2.3"));
        assertEquals("unknown function or constant:  P_2", error("p2"));
        assertEquals("Bad Operation:  *_2", error("*2"));
        assertEquals("Bad Operation:  2+*_3", error("2+*3"));
        // A function followed directly by a minus sign is refused, unlike the negated operand in
        // "1 - -1".
        assertEquals("Single operator error:  SIN -_X", error("sin -x"));
        assertEquals("Unknown function:  SINX_", error("sinx"));
        assertEquals("Open brace(s):  SIN(X_", error("sin(x"));
        assertEquals("Close brace without open:  2)_", error("2)"));
        assertEquals("Unknown character:  2 #_ 3", error("2 # 3"));
        assertEquals("Incomplete operation/function:  2+_", error("2+"));
        assertEquals("Divide by zero", error("1/(x - 1)"));
    }
}
