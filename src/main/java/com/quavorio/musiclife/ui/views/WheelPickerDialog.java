/*
 * Shows a NumberPicker whose values 0..n-1 display the item strings, and on the positive button
 * reports the picked index together with items.get(index). setItems, setSelectedIndex and
 * setListener must be called before the dialog is created, since onCreateDialog reads them once.
 */
package com.quavorio.musiclife.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with one wheel of text items; Done reports the chosen index and text.
 */
public class WheelPickerDialog extends DialogFragment {

    public static final String TAG = WheelPickerDialog.class.getSimpleName();

    private List<String> items = new ArrayList<String>();
    private int selectedIndex;
    private WheelPickerListener listener;

    public interface WheelPickerListener {
        void onItemSelected(int index, String item);
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setListener(WheelPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getActivity());
        // With no items the picker keeps its defaults, and the OK button reports nothing.
        if (!items.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(items.size() - 1);
            // The range is set first so that the displayed array of items.size() strings matches
            // min..max.
            picker.setDisplayedValues(items.toArray(new String[0]));
            // Clamps the start index into range: with three items, 5 becomes 2 and -1 becomes 0.
            picker.setValue(Math.max(0, Math.min(selectedIndex, items.size() - 1)));
        }
        // Stops the wheel from scrolling past the last item around to the first.
        picker.setWrapSelectorWheel(false);
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null && !items.isEmpty()) {
                            listener.onItemSelected(picker.getValue(), items.get(picker.getValue()));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
