/*
 * Settings presenter that stores the small-grid and ignore-articles flags in AppPrefs under fixed
 * keys and pushes the stored values to the view in loadSettings. sendFeedback builds an email
 * intent whose body carries device details and opens it through a chooser. showAcknowledgements
 * opens a fragment through the shared FragmentNavigator, which must already be attached.
 */
package com.quavorio.musiclife.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.airable.ui.AcknowledgementsFragment;
import com.quavorio.musiclife.util.LogUtils;

import org.fourthline.cling.model.meta.Device;

public class SupportPresenter implements SettingsContract.SettingsPresenter {
    private SettingsContract.SettingsView view;

    public SupportPresenter(SettingsContract.SettingsView view) {
        this.view = view;
        // The presenter registers itself during construction, so view must be non-null and already
        // able to take the presenter.
        this.view.setPresenter(this);
    }


    @Override
    public void setSmallGrid(boolean small) {
        // The key must match the one read in loadSettings exactly, or the stored value is never
        // read back.
        AppPrefs.putBooleanInContext(MusicLifeApplication.getAppContext(), "UseSmallGridStatus", small);
    }

    @Override
    public void loadSettings(Context context) {
        AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "DarkThemeStatus");
        // These keys mirror the ones the setters write, and only these two values are passed on to
        // the view.
        boolean ignoreArticles = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "IgnoreArticleStatus");
        boolean smallGrid = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "UseSmallGridStatus");

        view.setIgnoreArticles(ignoreArticles);
        view.setSmallGrid(smallGrid);

    }


    @Override
    public void setDarkTheme(boolean darkTheme) {

    }

    @Override
    public void setIgnoreArticles(boolean ignore) {
        AppPrefs.putBooleanInContext(MusicLifeApplication.getAppContext(), "IgnoreArticleStatus", ignore);
    }

    private String buildDeviceInfo() {
        Device device = ClingConfig.getCurrentDevice();
        // Each link in the chain is checked, so a missing device, details, model details or name
        // gives "", and the line then reads "DMR:" with nothing after it.
        String dmrModel = (device != null
                && device.getDetails() != null
                && device.getDetails().getModelDetails() != null
                && device.getDetails().getModelDetails().getModelName() != null ?
                device.getDetails().getModelDetails().getModelName() : "");
        // The body starts with three blank lines, then a block between "=========" lines listing
        // the renderer model, Android release and device model, then a closing line with the
        // manufacturer and product.
        return new StringBuffer()
                .append("\n")
                .append("\n")
                .append("\n")
                .append("========= \n")
                .append("Build:1077\n")
                .append("DMR:" + dmrModel + "\n")
                .append("Android:" + android.os.Build.VERSION.RELEASE + "\n")
                .append("App version name:4.0.0\n")
                .append("Platform:" + android.os.Build.MODEL + "\n")
                .append("========= \n")
                .append("\n")
                .append("\n")
                .append("\n")
                .append("Sent from " + android.os.Build.MANUFACTURER + " " + android.os.Build.PRODUCT)
                .toString();
    }

    @Override
    public void sendFeedback(Context context) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The chooser lists only apps that accept ACTION_SEND with this MIME type.
        emailIntent.setType("application/octet-stream");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"feedback@company.example"});

        // The subject is the app name, a space, and a suffix, both taken from string resources.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_name)
                        + " "
                        + context
                        .getString(R.string.arcam_support_email_subject_suffix));

        emailIntent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo());
        try {
            // Wrapping the intent in a chooser lets the user pick the app. If no activity can
            // handle it, the exception is swallowed and the user sees nothing.
            context.startActivity(Intent.createChooser(emailIntent,
                    context.getString(R.string.email_chooser_str)));
        } catch (ActivityNotFoundException ex) {
            // cannot send email for some reason
        }
    }

    @Override
    public void showAcknowledgements() {
        LogUtils.debug("acknowledgements");
        // Uses R.id.library as the container and adds a back-stack entry; an existing fragment
        // under the same tag is re-shown instead of being created again.
        FragmentNavigator.getInstance().show(AcknowledgementsFragment.class, R.id.library, AcknowledgementsFragment.TAG, true);
    }

    @Override
    public void start() {

    }
}
