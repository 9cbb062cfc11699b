/*
 * Asks for a playlist name in a dialog with cancel and save buttons. Save stays grey and
 * unclickable while the field is empty and turns blue and clickable once it holds text. Save
 * passes the raw text to the hosting activity, which must implement SavePlaylistListener. On
 * resume the soft keyboard is toggled half a second later.
 */
package com.quavorio.musiclife.airable.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavorio.musiclife.R;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;

import androidx.fragment.app.DialogFragment;

public class SavedPlaylistNameDialog extends DialogFragment implements View.OnClickListener {

    private EditText nameEdit;
    private HarmanTextView cancelButton;
    private HarmanTextView saveButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        //get our layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View mView = inflater.inflate(R.layout.fragment_edit_saved_playlist_dialog, null);
        nameEdit = (EditText) mView.findViewById(R.id.edit_save_playlist_text);
        cancelButton = mView.findViewById(R.id.cancel_action);
        saveButton = mView.findViewById(R.id.save_action);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Must come after setOnClickListener(), because setting a click listener makes the view
        // clickable again.
        saveButton.setClickable(false);
        mBuilder.setView(mView);
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts, so a name of only spaces enables save. Clearing the
                // field disables it again.
                if(s.length() > 0) {
                    saveButton.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
                    if (!saveButton.isClickable()) {
                        saveButton.setClickable(true);
                    }
                } else {
                    saveButton.setTextColor(getActivity().getResources().getColor(R.color.colorDeepGray));
                    if (saveButton.isClickable()) {
                        saveButton.setClickable(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return mBuilder.create();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.cancel_action:
                this.dismiss();
                break;
            case R.id.save_action:
                ((SavePlaylistListener) getActivity()).savePlaylist(nameEdit.getText().toString());
                this.dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 500 ms later on the main looper. toggleSoftInput() shows the keyboard when it is
        // hidden and hides it when it is shown, so the result depends on the keyboard's state at
        // that moment.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    public interface SavePlaylistListener {
        void savePlaylist(String text);
    }
}
