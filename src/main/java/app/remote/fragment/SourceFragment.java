package app.remote.fragment;

/**
 * The source list shown inside the zone dialog.
 */
public class SourceFragment extends SourceSelectFragment {
	public static final String TAG = SourceFragment.class.getSimpleName();
}
