// Stand-in for Color-O-Matic's OnColorSelectedListener (the library is not served here).
package es.dmoral.coloromatic;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
