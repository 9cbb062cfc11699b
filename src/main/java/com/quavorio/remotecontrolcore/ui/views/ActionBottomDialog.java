/*
 * Shows a bottom sheet: init inflates the layout, pins the window to the bottom at full width, and
 * wires an ArrayAdapter-backed list plus a cancel row. Callers fill it through setTitle,
 * setMessage or hideMessage, and setActions, all of which write into views that init created, and
 * they hear the result through ActionListener. Picking an action does not close the sheet; the
 * cancel row reports first and then dismisses.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.musiclife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Item-action sheet at the bottom of the screen: a title, an optional message, one row per action
 * and a cancel row. The listener hears the index of the picked action, or the cancel.
 */
public class ActionBottomDialog extends Dialog {

    public interface ActionListener {
        void onCancel();

        void onActionSelected(int index);
    }

    private TextView titleText;
    private TextView messageText;
    private ArrayAdapter<String> actionsAdapter;
    private ActionListener listener;

    public ActionBottomDialog(Context context) {
        super(context, R.style.HarmanBottomDialogStyle);
        init();
    }

    /** Builds the sheet; a second call keeps the one built. */
    public void init() {
        // The adapter exists only after a full build, so it marks that init already ran.
        if (actionsAdapter != null) {
            return;
        }
        setContentView(R.layout.action_bottom_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width and the height of its content, so the sheet hugs the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleText = (TextView) findViewById(R.id.action_dialog_title);
        messageText = (TextView) findViewById(R.id.action_dialog_message);
        ListView actionList = (ListView) findViewById(R.id.action_dialog_list);
        // Starts empty; setActions fills it, and ArrayAdapter's clear and addAll refresh the list.
        actionsAdapter = new ArrayAdapter<>(getContext(), R.layout.action_bottom_dialog_item, new ArrayList<String>());
        actionList.setAdapter(actionsAdapter);
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays open; the listener decides whether to dismiss it.
                if (listener != null) {
                    listener.onActionSelected(position);
                }
            }
        });
        findViewById(R.id.action_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the cancel before the dialog is dismissed.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setActions(List<String> actions) {
        actionsAdapter.clear();
        // A null list leaves the action rows empty rather than failing.
        if (actions != null) {
            actionsAdapter.addAll(actions);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides the dialog's own title to write into the layout's title view instead.
        titleText.setText(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        messageText.setVisibility(View.GONE);
    }
}
