// Stand-in for Color-O-Matic's colour-picker dialog (the library is not served here): one slider
// per channel (alpha too in ARGB mode), a preview with the colour's value, and OK, which hands the
// colour to the listener.
package es.dmoral.coloromatic;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.dmoral.coloromatic.colormode.ColorMode;

public class ColorOMaticDialog extends DialogFragment {
    private int color = Color.GRAY;
    private ColorMode colorMode = ColorMode.RGB;
    private IndicatorMode indicatorMode = IndicatorMode.DECIMAL;
    private boolean showColorIndicator;
    private OnColorSelectedListener listener;

    public static class Builder {
        private final ColorOMaticDialog dialog = new ColorOMaticDialog();

        public Builder initialColor(int color) {
            dialog.color = color;
            return this;
        }

        public Builder colorMode(ColorMode mode) {
            dialog.colorMode = mode;
            return this;
        }

        public Builder indicatorMode(IndicatorMode mode) {
            dialog.indicatorMode = mode;
            return this;
        }

        public Builder showColorIndicator(boolean show) {
            dialog.showColorIndicator = show;
            return this;
        }

        public Builder onColorSelected(OnColorSelectedListener listener) {
            dialog.listener = listener;
            return this;
        }

        public ColorOMaticDialog create() {
            return dialog;
        }
    }

    private String describe(int c) {
        boolean alpha = colorMode == ColorMode.ARGB;
        if (indicatorMode == IndicatorMode.HEX) {
            return ColorOMaticUtil.getFormattedColorString(c, alpha);
        }
        return (alpha ? Color.alpha(c) + ", " : "") + Color.red(c) + ", " + Color.green(c) + ", " + Color.blue(c);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView preview = new TextView(requireContext());
        preview.setPadding(pad, pad, pad, pad);
        layout.addView(preview);
        int[] shifts = colorMode == ColorMode.ARGB ? new int[] {24, 16, 8, 0} : new int[] {16, 8, 0};
        if (colorMode != ColorMode.ARGB) {
            color |= 0xFF000000;
        }
        Runnable refresh = () -> {
            preview.setBackgroundColor(color);
            preview.setText(showColorIndicator ? describe(color) : "");
            preview.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 382 ? Color.BLACK : Color.WHITE);
        };
        for (int shift : shifts) {
            SeekBar bar = new SeekBar(requireContext());
            bar.setMax(255);
            bar.setProgress((color >>> shift) & 0xFF);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xFF << shift)) | (progress << shift);
                    refresh.run();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }
        refresh.run();
        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
