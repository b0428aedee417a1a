/*
 * Concatenation that never yields the text "null": append("a=1", null) returns "a=1", not
 * "a=1null".
 */
package app.net;

public class ParamBuilder {
    /** Joins the two texts as they are (no encoding); null counts as "". */
    public static String append(String first, String second) {
        return (first == null ? "" : first) + (second == null ? "" : second);
    }
}
