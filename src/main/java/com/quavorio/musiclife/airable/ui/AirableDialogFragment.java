/*
 * Builds a two-button dialog from a custom layout whose title, message and button labels come from
 * string resource ids that callers may replace through the setters. The setters only store fields
 * and onCreateDialog reads them once, so they must be called before the dialog is created. Both
 * buttons share one click handler, which tells the listener which side was tapped and then
 * dismisses.
 */
package com.quavorio.musiclife.airable.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.quavorio.musiclife.R;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;

/**
 * Two-button message dialog. Without texts set it tells that the picked output cannot play the
 * streaming services: positive opens the compatible devices, negative goes to the audio output.
 */
public class AirableDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Optional; while it is null, a tap on either button only dismisses the dialog.
     */
    private AirableDialogListener listener;
    private int titleRes = R.string.airable_dialog_title;
    private int messageRes = R.string.airable_dialog_message;
    private int positiveRes = R.string.airable_dialog_compatible_devices;
    private int negativeRes = R.string.airable_dialog_audio_output;
    /**
     * -1 means no override, so the layout's own colour for the positive button is kept.
     */
    private int positiveColor = -1;

    /**
     * onAudioOutputClick has an empty default, so an implementer that only cares about the
     * positive button can leave it out.
     */
    public interface AirableDialogListener {
        void onConfirm();

        default void onAudioOutputClick() {
        }
    }

    public void setListener(AirableDialogListener listener) {
        this.listener = listener;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }

    public void setPositiveRes(int positiveRes) {
        this.positiveRes = positiveRes;
    }

    public void setNegativeRes(int negativeRes) {
        this.negativeRes = negativeRes;
    }

    public void setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is used directly, so the fragment must be attached when the dialog is
        // built.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog.Builder.setView supplies the container.
        View view = inflater.inflate(R.layout.fragment_airable_message_dialog, null);
        ((HarmanTextView) view.findViewById(R.id.dialog_title)).setText(titleRes);
        ((HarmanTextView) view.findViewById(R.id.dialog_messages)).setText(messageRes);
        HarmanTextView negativeButton = view.findViewById(R.id.negative_action);
        HarmanTextView positiveButton = view.findViewById(R.id.positive_action);
        negativeButton.setText(negativeRes);
        positiveButton.setText(positiveRes);
        if (positiveColor != -1) {
            // positiveColor holds a colour resource id, which is resolved here to the actual
            // colour value.
            positiveButton.setTextColor(getResources().getColor(positiveColor));
        }
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any other view id counts as the negative side; only negative_action and
            // positive_action get this listener.
            if (v.getId() == R.id.positive_action) {
                listener.onConfirm();
            } else {
                listener.onAudioOutputClick();
            }
        }
        // Runs whether or not a listener is set, and only after the callback has returned.
        dismiss();
    }
}
