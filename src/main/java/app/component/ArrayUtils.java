/*
 * Null-safe emptiness test: null and length 0 both give true.
 */
package app.component;

public class ArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
