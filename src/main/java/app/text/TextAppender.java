/*
 * Appends four strings to the given builder and returns that same builder.
 */
package app.text;

public class TextAppender {
    public static StringBuilder append(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }
}
