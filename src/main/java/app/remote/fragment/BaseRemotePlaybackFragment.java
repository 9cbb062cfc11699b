package app.remote.fragment;

import app.remote.core.listener.IndicatorListener;

/**
 * A remote screen that reports standby changes to its host.
 */
public class BaseRemotePlaybackFragment extends BaseRemoteFragment {
	protected IndicatorListener indicatorListener;

	public void setIndicatorListener(IndicatorListener listener) {
		this.indicatorListener = listener;
	}
}
