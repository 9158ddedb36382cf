/*
 * Builds the function list once, when the class loads, as an ordered list and as an index by id.
 * The static block calls add() once per function in display order. Each call gives the item the
 * next 1-based id, as a string, and puts it in both collections, so items and itemMap hold the
 * same items.
 */
package app.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The functions FormulaParser knows, in list order and by id.
 */
public final class PlotItems {

    /**
     * An item's index here is its id minus one: "sqrt" sits at index 0 with id "1".
     */
    public static final ArrayList<PlotItem> items = new ArrayList<>();
    /**
     * Keyed by the id string, the same value ActionClickListener passes as the "item_id" argument
     * of the detail fragment.
     */
    public static final Map<String, PlotItem> itemMap = new HashMap<>();

    static {
        // The order of these calls sets both the display order and the ids, so inserting a line
        // renumbers every item after it.
        add("sqrt", "Square root", "sqrt x is the number whose square is x, defined for x >= 0.");
        add("ln", "Natural logarithm", "ln x is the logarithm to base e, defined for x > 0.");
        add("log", "Common logarithm", "log x is the logarithm to base 10, defined for x > 0.");
        add("exp", "Exponential", "exp x is e raised to the power x.");
        add("sin", "Sine", "sin x, with x in radians, lies between -1 and 1 with period 2*pi.");
        add("cos", "Cosine", "cos x, with x in radians, lies between -1 and 1 with period 2*pi.");
        add("tan", "Tangent", "tan x is sin x/cos x, with asymptotes where cos x is 0.");
        add("asin", "Arc sine", "asin x is the angle in -pi/2..pi/2 whose sine is x, for -1 <= x <= 1.");
        add("acos", "Arc cosine", "acos x is the angle in 0..pi whose cosine is x, for -1 <= x <= 1.");
        add("atan", "Arc tangent", "atan x is the angle in -pi/2..pi/2 whose tangent is x.");
        add("sinh", "Hyperbolic sine", "sinh x is (exp x - exp(-x))/2.");
        add("cosh", "Hyperbolic cosine", "cosh x is (exp x + exp(-x))/2.");
        add("tanh", "Hyperbolic tangent", "tanh x is sinh x/cosh x, between -1 and 1.");
        add("abs", "Absolute value", "abs x is x without its sign.");
        add("floor", "Floor", "floor x is the largest whole number not above x.");
        add("ceil", "Ceiling", "ceil x is the smallest whole number not below x.");
        add("sign", "Sign", "sign x is -1, 0 or 1 as x is negative, zero or positive.");
        add("sec", "Secant", "sec x is 1/cos x.");
        add("csc", "Cosecant", "csc x is 1/sin x.");
        add("cot", "Cotangent", "cot x is 1/tan x.");
        add("sech", "Hyperbolic secant", "sech x is 1/cosh x.");
        add("csch", "Hyperbolic cosecant", "csch x is 1/sinh x.");
        add("asec", "Arc secant", "asec x is acos(1/x), for abs x >= 1.");
        add("acsc", "Arc cosecant", "acsc x is asin(1/x), for abs x >= 1.");
        add("acot", "Arc cotangent", "acot x is atan(1/x).");
        add("coth", "Hyperbolic cotangent", "coth x is 1/tanh x.");
    }

    private static void add(String name, String description, String details) {
        // The id is the size before adding, plus one. The first call sees size 0 and gets "1", and
        // the twenty-sixth call, for "coth", gets "26".
        PlotItem item = new PlotItem(String.valueOf(items.size() + 1), name, description, details);
        items.add(item);
        itemMap.put(item.id, item);
    }
}
