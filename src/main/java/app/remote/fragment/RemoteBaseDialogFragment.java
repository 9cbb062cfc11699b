package app.remote.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the dialogs of the remote module (and of the app's half-screen dialogs).
 */
public class RemoteBaseDialogFragment extends DialogFragment {
}
