// Stand-in for Color-O-Matic's IndicatorMode (the library is not served here).
package es.dmoral.coloromatic;

public enum IndicatorMode {
    /**
     * The library also defines DECIMAL.
     */
    HEX
}
