/*
 * Lists the sources for one zone in a vertical RecyclerView and keeps the highlighted row in step
 * with the device. onCreate reads the zone byte from the arguments. onViewCreated then builds the
 * adapter with that zone, commandSink and the list. handleMessage passes each source reply on to
 * the adapter.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.net.transport.Commands;
import app.remote.control.ui.adapter.SourceListAdapter;
import app.remote.control.util.Logger2;

public class SourceSelectFragment extends BaseRemoteFragment {
	public static final String TAG = SourceSelectFragment.class.getSimpleName();
	public static final String ZONE_NUM_KEY = "zone_num";
	private RecyclerView sourceRecyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private SourceListAdapter sourceAdapter;
	/**
	 * Set in onCreate; stays at the field default 0 without arguments, while ZONE_1 is used only
	 * when arguments exist but lack zone_num.
	 */
	private byte zoneNumber;

	private View rootView = null;

	private void setupRecycler(View view) {
		sourceRecyclerView = (RecyclerView) view.findViewById(R.id.source_select_recycler_view);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		sourceRecyclerView.setLayoutManager(layoutManager);
		sourceAdapter = new SourceListAdapter(getActivity(), zoneNumber, commandSink, sourceRecyclerView);
		sourceRecyclerView.setAdapter(sourceAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_source, container, false);
		return rootView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle argument = getArguments();
		if (null != argument) {
			zoneNumber = (byte) argument.getByte(ZONE_NUM_KEY, Commands.ZONE_1);
			Logger2.log(TAG, "select zone number = " + zoneNumber);
		}
	}

	/**
	 * Both parts are null-checked, so this may be called before the view and adapter exist;
	 * inactive passes the flag to the adapter and dims the list to half opacity.
	 */
	public void setActive(boolean active) {
		if (null != sourceAdapter)
			sourceAdapter.setActive(active);
		if (null != rootView) {
			if (active)
				rootView.setAlpha(1);
			else rootView.setAlpha(0.5f);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Built here, after onCreate has set zoneNumber, so the adapter receives the zone from the
		// arguments.
		setupRecycler(view);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			// data received from the device: data[2] is the command id, data[5] its value
			case 2025:
				byte[] data = (byte[]) msg.obj;
				// Only source replies are used, and no zone check is made here, so a reply for any
				// zone updates the selection.
				if (data[2] == Commands.SOURCE_CMD[0]) {
					sourceAdapter.setSelectedSource(data[5]);
				}
				break;
		}
	}
}
