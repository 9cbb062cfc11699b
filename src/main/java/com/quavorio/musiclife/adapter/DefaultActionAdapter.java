/*
 * Shows every QueueAction in QueueAction.ALL_ACTIONS as a row and marks the current default with a
 * check icon. The adapter starts from the default held by the DefaultActionManager singleton.
 * Tapping a row goes through setSelectedAction, which saves the choice back to that manager,
 * rebinds the rows so the check moves to the new row, and then tells the optional listener.
 */
package com.quavorio.musiclife.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.model.QueueAction;
import com.quavorio.musiclife.presenter.DefaultActionManager;

/**
 * default action list view adapter class
 */
public class DefaultActionAdapter extends RecyclerView.Adapter<DefaultActionAdapter.DefaultActionViewHolder> {

    /**
     * Action whose row shows the check icon; during binding it is compared by reference against
     * each entry of ALL_ACTIONS.
     */
    private QueueAction selectedAction;
    private OnActionSelectedListener listener;

    public DefaultActionAdapter() {
        // Reads the stored default only once, so a default changed elsewhere after construction is
        // not shown until setSelectedAction runs.
        selectedAction = DefaultActionManager.getInstance().getDefaultAction();
    }

    @Override
    public DefaultActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new DefaultActionViewHolder(inflater.inflate(R.layout.layout_default_action_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(DefaultActionViewHolder viewHolder, int position) {
        // Rows map one-to-one onto ALL_ACTIONS, so position 2 shows the third action; getItemCount
        // returns the same array's length.
        QueueAction action = QueueAction.ALL_ACTIONS[position];
        viewHolder.nameText.setText(action.getName());
        if (action == selectedAction)
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.checkIcon.setVisibility(View.GONE);

        // The click listener is reattached on every bind so it always carries the action of the
        // row currently bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedAction(action);
            }
        });
    }

    @Override
    public int getItemCount() {
        return QueueAction.ALL_ACTIONS.length;
    }

    /**
     * The field and the manager are updated before the rows are rebound and before the listener
     * runs, so the listener sees the saved value; calling this from outside also persists the
     * value.
     */
    public void setSelectedAction(QueueAction action) {
        selectedAction = action;
        DefaultActionManager.getInstance().setDefaultAction(action);
        // Rebinds all rows because the position of the previously checked row is not tracked.
        notifyDataSetChanged();
        // The listener is optional; with none set, the selection is still saved.
        if (listener != null)
            listener.onActionSelected(selectedAction);
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnActionSelectedListener {
        void onActionSelected(QueueAction newAction);
    }

    class DefaultActionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView checkIcon;

        public DefaultActionViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.default_action_list_item_name_tv);
            checkIcon = (ImageView) view.findViewById(R.id.default_action_list_item_check_iv);
        }
    }
}
