/*
 * A null first throws NullPointerException; a null second is appended as "null".
 */
package app.format;

public class LineFormatter {
    public static StringBuilder joinLine(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
