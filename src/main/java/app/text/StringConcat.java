/*
 * Joins three strings in order; a null argument appears as "null".
 */
package app.text;

public class StringConcat {
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
