/*
 * A confirmation dialog whose title, message and two button labels are string resource IDs set
 * through the setters before it is shown. onCreateDialog inflates the layout and restores those
 * IDs when the fragment is recreated. It then hands them to bindViews and wraps the view in an
 * AlertDialog. The positive button notifies the OnConfirmListener and then dismisses. The negative
 * button only dismisses. The IDs and the optional button color go into the instance state, but the
 * listener is not part of the saved state.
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

public class AddToPlaylistDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Package-private and may be null; onClick checks it before calling.
     */
    OnConfirmListener listener;
    private HarmanTextView positiveButton;
    private HarmanTextView negativeButton;
    private HarmanTextView titleView;
    private HarmanTextView messageView;
    private int titleRes;
    private int messageRes;
    private int negativeTextRes;
    private int positiveTextRes;
    /**
     * -1 means "keep the layout's own text color"; bindViews only overrides the color when a
     * setter changed this value.
     */
    private int positiveColorRes = -1;

    /**
     * Reads the resource fields once, so it must run after they are restored in onCreateDialog.
     * Each text ID needs to be a real string resource by then, since setText(int) looks it up.
     */
    private void bindViews(View view) {
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_messages);
        negativeButton = view.findViewById(R.id.negative_action);
        positiveButton = view.findViewById(R.id.positive_action);
        titleView.setText(titleRes);
        messageView.setText(messageRes);
        negativeButton.setText(negativeTextRes);
        positiveButton.setText(positiveTextRes);
        if (positiveColorRes != -1) {
            // The color is resolved through the hosting activity, so this needs the fragment to be
            // attached.
            positiveButton.setTextColor(getActivity().getResources().getColor(positiveColorRes));
        }
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }

    public void setNegativeTextRes(int negativeTextRes) {
        this.negativeTextRes = negativeTextRes;
    }

    public void setPositiveTextRes(int positiveTextRes) {
        this.positiveTextRes = positiveTextRes;
    }

    public void setPositiveColorRes(int positiveColorRes) {
        this.positiveColorRes = positiveColorRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // No parent is passed because the AlertDialog supplies the container through setView.
        View v = inflater.inflate(R.layout.fragment_airable_message_dialog, null);
        // Each saved value is read with the current field as its default, so a missing key leaves
        // the value from the setter in place.
        if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("titleRes", titleRes);
            messageRes = savedInstanceState.getInt("messageRes", messageRes);
            negativeTextRes = savedInstanceState.getInt("negativeTextRes", negativeTextRes);
            positiveTextRes = savedInstanceState.getInt("positiveTextRes", positiveTextRes);
            positiveColorRes = savedInstanceState.getInt("positiveColorRes", positiveColorRes);
        }
        bindViews(v);
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Any view ID other than the two buttons falls through and does nothing.
        switch (v.getId()) {
            case R.id.negative_action:
                dismiss();
                break;
            case R.id.positive_action:
                // The listener runs before dismiss() for the positive button. The negative button only
                // calls dismiss().
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        // Only delegates to the superclass.
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateDialog, or the restore there falls back
        // to the field defaults.
        outState.putInt("titleRes", titleRes);
        outState.putInt("messageRes", messageRes);
        outState.putInt("negativeTextRes", negativeTextRes);
        outState.putInt("positiveTextRes", positiveTextRes);
        outState.putInt("positiveColorRes", positiveColorRes);
    }

    /**
     * Called only from the positive button, just before the dialog dismisses itself.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
