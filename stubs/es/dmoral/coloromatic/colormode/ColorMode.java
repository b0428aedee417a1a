// Stand-in for Color-O-Matic's ColorMode (the library is not served here).
package es.dmoral.coloromatic.colormode;

public enum ColorMode {
    /**
     * The library also defines RGB and HSV.
     */
    ARGB
}
