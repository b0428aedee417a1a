// Stand-in for Color-O-Matic's colour-picker dialog (the library is not served here): one slider
// per channel, alpha included (the ARGB mode), a preview with the colour's hex value, and OK, which
// hands the colour to the listener.
package es.dmoral.coloromatic;

import android.app.Dialog;
import android.content.DialogInterface;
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
    private boolean showColorIndicator;
    private OnColorSelectedListener listener;

    public static class Builder {
        private final ColorOMaticDialog dialog = new ColorOMaticDialog();

        public Builder initialColor(int color) {
            dialog.color = color;
            return this;
        }

        /**
         * The mode is ignored: four ARGB sliders are always shown, where Color-O-Matic also offers
         * RGB and HSV sliders.
         */
        public Builder colorMode(ColorMode mode) {
            return this;
        }

        /**
         * Also ignored: the preview always shows hex, where the library also has a decimal
         * indicator.
         */
        public Builder indicatorMode(IndicatorMode mode) {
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        final TextView preview = new TextView(requireContext());
        preview.setPadding(pad, pad, pad, pad);
        layout.addView(preview);
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                preview.setBackgroundColor(color);
                preview.setText(showColorIndicator ? ColorOMaticUtil.getFormattedColorString(color, true) : "");
                preview.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 382 ? Color.BLACK : Color.WHITE);
            }
        };
        for (final int shift : new int[] {24, 16, 8, 0}) {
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
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onColorSelected(color);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
