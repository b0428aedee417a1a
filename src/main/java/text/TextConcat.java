/*
 * Appends both strings to the builder and returns its full text, earlier contents included.
 */
package text;

public class TextConcat {
    public static String join(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }
}
