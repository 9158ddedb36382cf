/*
 * Formula error whose message field also serves as its toString result.
 */
package app.formula;

public final class ParseException extends Exception {

    public String message;

    @Override
    public final String toString() {
        return this.message;
    }
}
