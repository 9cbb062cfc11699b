/*
 * Holds the items, title and listener set by the caller. Each call to show builds a fresh
 * AlertDialog from them, listing item names in list order. A tap maps the row index straight back
 * to items, and backing out reports onCancel. reset clears all settings so that one instance can
 * be reused.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import app.remote.control.model.SelectionItem;

/**
 * A list dialog of SelectionItems; picking one tells the listener and closes it.
 */
public class SelectionDialog {
    private final Context context;
    private List<SelectionItem> items = new ArrayList<SelectionItem>();
    private OnItemSelectedListener listener;
    private String title;
    private AlertDialog dialog;

    public interface OnItemSelectedListener {
        void onItemSelected(SelectionItem item);

        void onCancel();
    }

    public SelectionDialog(Context context) {
        this.context = context;
    }

    public void reset() {
        items = new ArrayList<SelectionItem>();
        listener = null;
        title = null;
        // Drops the reference; show builds a new dialog each time anyway.
        dialog = null;
    }

    public void setItems(List<SelectionItem> items) {
        // Copied so that later changes to the caller's list cannot shift what a row index maps to.
        this.items = new ArrayList<SelectionItem>(items);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show() {
        String[] names = new String[items.size()];
        // Names are filled in list order, so the clicked index "which" picks the matching item.
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).name;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // An AlertDialog item list closes itself on a tap, so this only
                            // reports the item.
                            listener.onItemSelected(items.get(which));
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
