/*
 * Appends every part to the builder and returns all its content, including anything it already
 * held.
 */
package app.text;

public class TextFormatter {
    public static String concat(StringBuilder sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
