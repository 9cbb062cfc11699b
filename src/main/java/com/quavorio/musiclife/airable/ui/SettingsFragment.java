/*
 * A settings screen with switches for ignoring articles, small grid size, third-party UPnP
 * devices, recent items and favourites. It also shows the build version and the current default
 * action name, and has rows that open support email, the licence, the privacy policy,
 * acknowledgements and the default-action picker. Each switch value is saved in AppPrefs under a
 * string key, whether the switch itself is toggled or its row is tapped; the shared
 * suppressListener flag keeps a row tap from writing through both paths. The title goes to the
 * activity-scoped TitleInfoViewModel in onCreate and on each show. The stored article and grid
 * values are pushed into their switches once, and only when the arguments ask for it.
 */
package com.quavorio.musiclife.airable.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.model.QueueAction;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.presenter.DefaultActionManager;
import com.quavorio.musiclife.presenter.SettingsContract;
import com.quavorio.musiclife.presenter.SupportPresenter;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.util.LogUtils;
import shared.common.legal.ui.dialog.LegalDialogHelper;

public class SettingsFragment extends LazyFragment implements SettingsContract.SettingsView, View.OnClickListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Assigned only through setPresenter. It must be set before support email, acknowledgements or
     * the article and grid switch listeners are used, since each of them calls it.
     */
    private SettingsContract.SettingsPresenter presenter;
    private Switch ignoreArticlesSwitch;
    private Switch useSmallGridSwitch;
    // Set before a switch is toggled from code; its listener then skips saving the preference and clears it
    private boolean suppressListener;
    private View ignoreArticlesContainer;
    private View useSmallGridContainer;
    private View emailSupportView;
    private View licenseView;
    private View privacyView;
    private View acknowledgementView;
    private TextView defaultActionView;

    private View resetTokenContainer;
    private View showUpnpContainer;

    private TitleInfoViewModel viewModel;
    private TitleInfo titleBar;

    private Switch upnpSwitch;

    /**
     * Set from the arguments in onCreate and cleared by restoreStoredSettings after one use.
     */
    private boolean needFetchStatuses = false;
    private View defaultActionContainer;
    private View showRecentContainer;
    private View showFavouriteContainer;
    private Switch recentSwitch;
    private Switch favouritesSwitch;

    private void sendSupportEmail() {
        presenter.sendFeedback(getActivity());
    }

    /**
     * Applies at most once per fragment: the flag is cleared at the end, so the later call from
     * onResume() does nothing.
     */
    private void restoreStoredSettings() {
        if (!needFetchStatuses) {
            return;
        }
        boolean darkTheme = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "DarkThemeStatus");
        boolean ignoreArticles = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "IgnoreArticleStatus");
        boolean smallGrid = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "UseSmallGridStatus");

        // "IgnoreArticleStatus" drives ignoreArticlesSwitch through setIgnoreArticles.
        // "UseSmallGridStatus" drives useSmallGridSwitch through setSmallGrid.
        setIgnoreArticles(ignoreArticles);
        setSmallGrid(smallGrid);
        needFetchStatuses = false;
    }

    /**
     * When called before onCreateView, defaultActionView is still null and the label is skipped. A
     * null action shows empty text. Because onFragmentShown calls this, returning from
     * DefaultActionFragment shows any newly chosen default.
     */
    private void updateDefaultActionName() {
        QueueAction action = DefaultActionManager.getInstance().getDefaultAction();
        if (defaultActionView != null) {
            if (action == null) {
                defaultActionView.setText("");
            } else {
                defaultActionView.setText(action.getName());
            }
        }
    }

    /**
     * Every row shares this fragment as its one click listener, and onClick tells them apart by
     * view id. This must run after initViews has looked the views up.
     */
    private void bindClickListeners() {
        ignoreArticlesContainer.setOnClickListener(this);
        useSmallGridContainer.setOnClickListener(this);
        emailSupportView.setOnClickListener(this);
        licenseView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        acknowledgementView.setOnClickListener(this);
        defaultActionContainer.setOnClickListener(this);
        resetTokenContainer.setOnClickListener(this);
        showUpnpContainer.setOnClickListener(this);
        showFavouriteContainer.setOnClickListener(this);
        showRecentContainer.setOnClickListener(this);
    }

    private void openAcknowledgements() {
        presenter.showAcknowledgements();
    }

    private void openDefaultAction() {
        // Shows DefaultActionFragment in the R.id.library container under its TAG.
        FragmentNavigator.getInstance().show(DefaultActionFragment.class, R.id.library, DefaultActionFragment.TAG, true);
    }

    private void initViews(View parentView) {
        ignoreArticlesContainer = parentView.findViewById(R.id.ignore_articles_in_lists_container);
        useSmallGridContainer = parentView.findViewById(R.id.use_small_grid_size_container);

        emailSupportView = parentView.findViewById(R.id.setting_page_email_arcam_support_tv);
        ignoreArticlesSwitch = parentView.findViewById(R.id.setting_page_ignore_articles_in_lists_switch);
        useSmallGridSwitch = parentView.findViewById(R.id.setting_page_use_small_grid_size_switch);
        upnpSwitch = parentView.findViewById(R.id.setting_page_show_upnp_switch);
        licenseView = parentView.findViewById(R.id.setting_page_license_tv);
        privacyView = parentView.findViewById(R.id.setting_page_privacy_tv);
        acknowledgementView = parentView.findViewById(R.id.setting_page_acknowledgement_tv);
        defaultActionContainer = parentView.findViewById(R.id.default_action_container);
        resetTokenContainer = parentView.findViewById(R.id.reset_streaming_token_container);
        showUpnpContainer = parentView.findViewById(R.id.show_upnp_container);
        showRecentContainer = parentView.findViewById(R.id.show_recent_container);
        showFavouriteContainer = parentView.findViewById(R.id.show_favourite_container);
        recentSwitch = (Switch) parentView.findViewById(R.id.recent_switch);
        favouritesSwitch = (Switch) parentView.findViewById(R.id.favourites_switch);

        // "ShowRecent" and "ShowFavourites" read as true when never stored, while the UPnP key,
        // used as spelled, comes from plain getBoolean. The switches are checked before any
        // listener is attached, so these first setChecked calls do not write back to AppPrefs.
        boolean boolShowRecent = AppPrefs.getBooleanDefaultTrue("ShowRecent");
        boolean boolShowFavourites = AppPrefs.getBooleanDefaultTrue("ShowFavourites");
        boolean boolThirdPartyUpnpDevicesAreEnabled =  AppPrefs.getBoolean("ShowThrirdPartyUPNPDevices");
        recentSwitch.setChecked(boolShowRecent);
        favouritesSwitch.setChecked(boolShowFavourites);
        upnpSwitch.setChecked(boolThirdPartyUpnpDevicesAreEnabled);

        // Toggling the switch itself saves the new state. A row tap sets suppressListener first,
        // so this callback skips the save and leaves it to onClick. The flag is reset to false
        // after every callback.
        recentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressListener) {
                    AppPrefs.putBooleanInContext(getActivity(), "ShowRecent", isChecked);
                }
                suppressListener = false;
            }
        });

        favouritesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressListener) {
                    AppPrefs.putBooleanInContext(getActivity(), "ShowFavourites", isChecked);
                }
                suppressListener = false;
            }
        });

        upnpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressListener) {
                    AppPrefs.putBooleanInContext(getActivity(), "ShowThrirdPartyUPNPDevices", isChecked);
                }
                suppressListener = false;
            }
        });

        TextView buildVersionTv = parentView.findViewById(R.id.build_version_tv);
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The version text fills the format string with versionName and versionCode. A
            // NameNotFoundException is only logged, so the text view keeps its layout default.
            buildVersionTv.setText(getString(R.string.build_verson_format_str, new Object[]{info.versionName, info.versionCode}));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, e);
        }

        defaultActionView = parentView.findViewById(R.id.default_action_tv);
        bindClickListeners();
        // The instance is not kept here; this fragment gets a presenter reference only through
        // setPresenter.
        new SupportPresenter(this);
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        // Republishes the title, which other screens overwrite, and refreshes the default action
        // label each time the screen is shown while isAdded() holds.
        if (isAdded()) {
            viewModel.setTitleInfo(titleBar);
            updateDefaultActionName();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate");

        titleBar = new TitleInfo();
        titleBar.setTitle(getString(R.string.settings));
        titleBar.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        // On this screen the right title image is disabled and the left one is shown normally.
        titleBar.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.Disable);
        viewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        viewModel.setTitleInfo(titleBar);

        // With no arguments the flag stays false. With arguments but no "needFetchStatus" key it
        // becomes true.
        Bundle bundle = getArguments();
        if (bundle != null) {
            needFetchStatuses = bundle.getBoolean("needFetchStatus", true);
        }
    }

    /**
     * Left empty, because the screen title comes from titleBar through TitleInfoViewModel.
     */
    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showPrivacyPolicy() {
        // Both legal screens open through LegalDialogHelper with the current activity.
        LegalDialogHelper.ThirdPartyAccess.showPrivacyPolicy(getActivity(), false);
    }

    @Override
    public void showLicense() {
        LegalDialogHelper.ThirdPartyAccess.showLicense(getActivity(), false);
    }

    /**
     * Always reports not loading, and showLoading and hideLoading do nothing, so loading signals
     * cause no visible change.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void showLoading() {
    }

    /**
     * Each switch row inverts its switch and sets suppressListener before setChecked, so the
     * switch listener skips its own write; the row then stores the same value itself. Example:
     * small grid is off, the row is tapped, isAble becomes true, the switch turns on, its listener
     * skips saving and clears the flag, and "UseSmallGridStatus" is stored as true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.use_small_grid_size_container:
                boolean isAble = !useSmallGridSwitch.isChecked();
                suppressListener = true;
                useSmallGridSwitch.setChecked(isAble);
                AppPrefs.putBooleanInContext(getActivity(), "UseSmallGridStatus", isAble);
                break;
            case R.id.ignore_articles_in_lists_container:
                boolean isDarkTheme = !ignoreArticlesSwitch.isChecked();
                suppressListener = true;
                ignoreArticlesSwitch.setChecked(isDarkTheme);
                AppPrefs.putBooleanInContext(getActivity(), "IgnoreArticleStatus", isDarkTheme);
                break;
            case R.id.setting_page_email_arcam_support_tv:
                sendSupportEmail();
                break;
            case R.id.setting_page_license_tv:
                showLicense();
                break;
            case R.id.setting_page_privacy_tv:
                showPrivacyPolicy();
                break;
            case R.id.setting_page_acknowledgement_tv:
                openAcknowledgements();
                break;
            case R.id.default_action_container:
                openDefaultAction();
                break;

            // Only logs the tap; nothing is reset here.
            case R.id.reset_streaming_token_container:
                Log.d("dev", "Settings::onclick setOnClickListener reset_streaming_token_container");
                break;
            case R.id.show_upnp_container:
                Log.d("dev", "Settings::onclick setOnClickListener show_upnp_container");
                boolean useUpnp = !upnpSwitch.isChecked();
                suppressListener = true;
                upnpSwitch.setChecked(useUpnp);
                AppPrefs.putBooleanInContext(getActivity(), "ShowThrirdPartyUPNPDevices", useUpnp);
                break;
            case R.id.show_recent_container:
                // Same pattern as the other rows: the current state is read, inverted and written
                // both to the switch and to "ShowRecent".
                boolean isRecentChecked = recentSwitch.isChecked();
                Log.d("dev", "isRecentChecked =" + isRecentChecked);
                suppressListener = true;
                recentSwitch.setChecked(!isRecentChecked);
                AppPrefs.putBooleanInContext(getActivity(), "ShowRecent", !isRecentChecked);
                break;
            case R.id.show_favourite_container:
                boolean isFavouritesChecked = favouritesSwitch.isChecked();
                suppressListener = true;
                favouritesSwitch.setChecked(!isFavouritesChecked);
                AppPrefs.putBooleanInContext(getActivity(), "ShowFavourites", !isFavouritesChecked);
                break;
        }
    }

    public void onPageChanged(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs after onCreateView, so the same restore step is reached from both callbacks.
        restoreStoredSettings();
    }

    /**
     * The switch is set before the new listener is attached, so the change made by this call never
     * reaches that listener, and each call replaces the previous listener. The listener passes the
     * new state to the presenter, then saves "IgnoreArticleStatus" unless a row tap set
     * suppressListener.
     */
    @Override
    public void setIgnoreArticles(boolean isIgnore) {
        LogUtils.debug(TAG, "onArticleIgnoringFetched isIgnore: " + isIgnore);
        ignoreArticlesSwitch.setChecked(isIgnore);
        ignoreArticlesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setSmallGrid(isChecked);
                if (!suppressListener) {
                    AppPrefs.putBooleanInContext(getActivity(), "IgnoreArticleStatus", isChecked);
                }
                suppressListener = false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_setting_page, null);
        initViews(view);
        // This must follow initViews, because the restore step calls setChecked on switches that
        // initViews looks up.
        restoreStoredSettings();
        return view;
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setPresenter(SettingsContract.SettingsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Drives useSmallGridSwitch from the given value. The listener is attached after setChecked
     * for the same reason as in setIgnoreArticles, and each call replaces the previous one.
     */
    @Override
    public void setSmallGrid(boolean isAble) {
        LogUtils.debug(TAG, "onUseSmallGridFetched isAble: " + isAble);
        useSmallGridSwitch.setChecked(isAble);
        useSmallGridSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setSmallGrid(isChecked);
                if (!suppressListener) {
                    AppPrefs.putBooleanInContext(getActivity(), "UseSmallGridStatus", isChecked);
                }
                suppressListener = false;
            }
        });
    }

    /**
     * Only logs the value, since this screen has no dark-theme control.
     */
    @Override
    public void setDarkTheme(boolean isDarkTheme) {
        LogUtils.debug(TAG, "onThemeFetched isDarkTheme: " + isDarkTheme);
    }

    /**
     * Callback for theme changes: isDark is true when the dark theme is on.
     */
    public interface ThemeListener {
        void onThemeChanged(boolean isDark);
    }
}
