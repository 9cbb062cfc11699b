/*
 * RecyclerView that shows a separate empty view while its adapter has no items and hides it
 * otherwise. setAdapter moves a data observer from the old adapter to the new one, and the
 * observer refreshes the empty view on each onChanged event.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
	@Nullable
	View emptyView;
	boolean textChanged = false;
	@NonNull
	final AdapterDataObserver dataObserver = new AdapterDataObserver(){
		@Override
		public void onChanged(){
			super.onChanged();
			updateEmptyView();
		}
	};

	void updateEmptyView () {
		// the empty view may be set before any adapter is attached
		if ( emptyView != null && getAdapter() != null) {
			emptyView.setVisibility(getAdapter().getItemCount() > 0 ? GONE : VISIBLE);
		}
	}

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setAdapter(@Nullable Adapter adapter) {
		final Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(dataObserver);
		}
		super.setAdapter(adapter);
		if ( adapter != null) {
			adapter.registerAdapterDataObserver(dataObserver);
		}
	}

	public void setEmptyView(@Nullable View emptyView) {
		this.emptyView = emptyView;
		updateEmptyView();
	}

	public void setTextChange (boolean flag){
		this.textChanged = flag;
	}

}
