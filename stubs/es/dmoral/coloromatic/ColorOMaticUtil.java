// Stand-in for Color-O-Matic's ColorOMaticUtil (the library is not served here).
package es.dmoral.coloromatic;

public class ColorOMaticUtil {
    /** "#AARRGGBB", or "#RRGGBB" without alpha. */
    public static String getFormattedColorString(int color, boolean showAlpha) {
        return showAlpha ? String.format("#%08X", color) : String.format("#%06X", 0xFFFFFF & color);
    }
}
