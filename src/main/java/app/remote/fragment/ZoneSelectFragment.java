/*
 * Shows two zone buttons and swaps a child content screen under them. The content is created from
 * the class and arguments given earlier, with the selected zone added. Zone 1 is shown as soon as
 * the view exists, and a tap on a zone button rebuilds the content for that zone.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.net.transport.Commands;
import app.R;

/**
 * Dialog with the zone buttons over a content screen (the source list) for the chosen zone. The
 * content gets the zone under "zone_num".
 */
public class ZoneSelectFragment extends RemoteBaseDialogFragment implements View.OnClickListener {
	public static final String TAG = ZoneSelectFragment.class.getSimpleName();

	/**
	 * Must be set before the view is created; if left unset, showZone does nothing and only the
	 * buttons appear.
	 */
	private Class<? extends Fragment> contentClass;
	private Bundle contentArgs;
	private String contentTag;

	public void setContentFragment(Class<? extends Fragment> clazz, Bundle args, String tag) {
		contentClass = clazz;
		contentArgs = args;
		contentTag = tag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zone_select, container, false);
		view.findViewById(R.id.zone1).setOnClickListener(this);
		view.findViewById(R.id.zone2).setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showZone(Commands.ZONE_1);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on the zone 2 button shows zone 1.
		showZone(v.getId() == R.id.zone2 ? Commands.ZONE_2 : Commands.ZONE_1);
	}

	private void showZone(byte zone) {
		if (contentClass == null) {
			return;
		}
		// The stored arguments are copied, so each switch starts from the caller's original
		// bundle, and the zone key never leaks back into it.
		Bundle args = contentArgs != null ? new Bundle(contentArgs) : new Bundle();
		args.putByte(SourceSelectFragment.ZONE_NUM_KEY, zone);
		// Replacing by class creates a fresh instance on every switch. The commit is asynchronous.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.zone_content, contentClass, args, contentTag).commit();
	}
}
