package shared.common.legal.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.listener.LegalCallback;

/**
 * The legal texts: the end-user licence agreement that must be accepted before first use (stored
 * under pref LEGAL_PERSIST), the privacy policy and the licence, each shown in a dialog.
 */
public class LegalDialogHelper {

    public static final int RESULT_ACCEPTED = 1;

    public static final LegalDialogHelper INSTANCE = new LegalDialogHelper();

    public static final Companion Companion = new Companion();

    private Context appContext;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static class Companion {
        /**
         * Shows the agreement; accepting stores it and reports RESULT_ACCEPTED, declining closes
         * the activity, so the app is not used without it.
         */
        public void showLegalDialog(final Activity activity, final LegalCallback callback) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.legal_title)
                    .setMessage(R.string.legal_eula)
                    .setCancelable(false)
                    .setPositiveButton(R.string.legal_accept, (dialog, which) -> {
                        AppPrefs.putBoolean("LEGAL_PERSIST", true);
                        callback.onLegalResult(RESULT_ACCEPTED);
                    })
                    .setNegativeButton(R.string.legal_decline, (dialog, which) -> activity.finish())
                    .show();
        }
    }

    public static class ThirdPartyAccess {
        public static void showPrivacyPolicy(Context context, boolean cancelable) {
            show(context, R.string.legal_privacy_title, R.string.legal_privacy, cancelable);
        }

        public static void showLicense(Context context, boolean cancelable) {
            show(context, R.string.legal_license_title, R.string.legal_license, cancelable);
        }

        private static void show(Context context, int title, int text, boolean cancelable) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(text)
                    .setCancelable(cancelable)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
