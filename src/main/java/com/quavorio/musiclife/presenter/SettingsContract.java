/*
 * Links the settings screen with its presenter. The presenter stores toggles and reads them back
 * in loadSettings, and the view reflects them through matching setters. Acknowledgements and
 * sending feedback are separate presenter actions.
 */
package com.quavorio.musiclife.presenter;

import android.content.Context;

public interface SettingsContract {

    interface SettingsView extends BaseView<SettingsPresenter> {
        void showLicense();

        void showPrivacyPolicy();

        void hideLoading();

        void setDarkTheme(boolean darkTheme);

        boolean isLoading();

        void setSmallGrid(boolean small);

        void setIgnoreArticles(boolean ignore);

        void showLoading();
    }

    interface SettingsPresenter extends BasePresenter {
        void setSmallGrid(boolean small);

        void showAcknowledgements();

        /**
         * The Context is supplied by the caller; the implementation in this document reads
         * preferences through the application context instead.
         */
        void loadSettings(Context context);

        void setDarkTheme(boolean darkTheme);

        void setIgnoreArticles(boolean ignore);

        void sendFeedback(Context context);
    }
}
