/*
 * One scanned token: a FormulaParser type flag plus its number, code or bracket position.
 */
package app.formula;

public final class Token {
    public byte type;
    public double value;
}
