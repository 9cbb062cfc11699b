/*
 * Collects credentials for a music service, or offers a button that opens a BottomSheetLayout on
 * the given url when the "webview" argument is true. onCreate reads the arguments and prepares the
 * title state, then builds an AirableLoginPresenter around this view. The presenter field itself
 * is filled only through setPresenter, and doLogin calls it. Login results come back through
 * onLoginSuccess and onLoginFailed and are passed on to the LoginSuccessListener. The screen title
 * lives in an activity-scoped TitleInfoViewModel, so it is pushed again whenever the fragment is
 * shown.
 */
package com.quavorio.musiclife.airable.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.presenter.AirableBrowseContract;
import com.quavorio.musiclife.presenter.AirableLoginPresenter;
import com.quavorio.musiclife.ui.views.BottomSheetLayout;
import com.quavorio.musiclife.util.LogUtils;

public class LoginFragment extends LazyFragment implements AirableBrowseContract.AirableBrowseView, View.OnClickListener {
    private static final String TAG = LoginFragment.class.getSimpleName();
    private EditText usernameEt;
    private EditText passwordEt;
    private ViewStub loadingStub;
    private String url;
    private View loadingView;
    private LoginSuccessListener loginResultListener;
    private AirableBrowseContract.AirableBrowsePresenter presenter;
    private boolean webviewLogin = false;
    InputMethodManager inputMethodManager;
    BottomSheetLayout avatarDialog;
    private BottomDialogSuccessListener titleListener;
    private View loginButton;
    private TitleInfoViewModel titleViewModel;
    private TitleInfo titleState;
    private String title;

    /**
     * onServiceSelected receives the service returned on success. onLoginError receives only
     * non-empty error messages.
     */
    public interface LoginSuccessListener {
        void onServiceSelected(AirableMusicService service);

        void onLoginError(String error);
    }

    public interface BottomDialogSuccessListener {
        void onSuccess(String title);
    }

    /**
     * Missing fields are gathered into one notice. Both empty gives "Username,  Password", with
     * two spaces from the ", " and " Password" pieces. Only the password empty gives " Password".
     * The presenter is called only when both fields have text.
     */
    private void doLogin() {
        StringBuffer sb = null;

        if (TextUtils.isEmpty(usernameEt.getText().toString())) {
            sb = new StringBuffer();
            sb.append("Username");
        }

        if (TextUtils.isEmpty(passwordEt.getText().toString())) {
            if (sb == null) {
                sb = new StringBuffer();
            } else {
                sb.append(", ");
            }
            sb.append(" Password");
        }

        if (sb != null) {
            ///Error notice
            showNotice(sb.toString());
            return;
        }
        presenter.login(url, usernameEt.getText().toString(), passwordEt.getText().toString());
    }

    private void initViews(View view) {
        usernameEt = (EditText) view.findViewById(R.id.airable_username_et);
        passwordEt = (EditText) view.findViewById(R.id.airable_pwd_et);
        loadingStub = (ViewStub) view.findViewById(R.id.loading_stub);

        passwordEt.setTypeface(Typeface.DEFAULT);
        passwordEt.setTransformationMethod(new PasswordTransformationMethod());
        // Both layouts are in the view and one is hidden. webviewLogin must already be set, which
        // holds because onCreate reads the arguments before onCreateView runs. The button ID
        // chosen here decides which onClick branch runs.
        if (webviewLogin) {
            view.findViewById(R.id.avatar_login_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.login_view).setVisibility(View.GONE);
            loginButton = view.findViewById(R.id.avatar_login);
        }
        else {
            view.findViewById(R.id.avatar_login_view).setVisibility(View.GONE);
            view.findViewById(R.id.login_view).setVisibility(View.VISIBLE);
            loginButton = view.findViewById(R.id.airable_login_tv);
        }
        loginButton.setOnClickListener(this);
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            // A missing "webview" key leaves webviewLogin false, which gives the username and
            // password form.
            url = arguments.getString("url", null);
            if (arguments.containsKey("webview")) {
                webviewLogin = arguments.getBoolean("webview");
            }
        }
    }

    @Override
    public void onFragmentShown() {
        if (isAdded()) {
            // Other fragments share the title view model, so the stored title is applied again on
            // each show. Nothing is pushed until a non-empty title has arrived through setTitle.
            if (TextUtils.isEmpty(title) || titleViewModel == null) {
                return;
            }
            Log.d("trace", "login::onShow ::titleStr =" + title);
            titleState.setTitle(title);
            titleViewModel.setTitleInfo(titleState);
        }
    }

    @Override
    public void onLoginFailed(AirableServiceManager.RequestType requestCommand, int errorCode, String errorMsg) {
        Log.d("trace", "login::AirableLoginFragment::onLoginFailed  errorMsg= " + errorMsg + " errorCode= " + errorCode + " command =" + requestCommand);
        // An empty message returns here, before the listener, so the listener is never told about
        // that failure.
        if (TextUtils.isEmpty(errorMsg)) {
            return;
        }
        LogUtils.error(TAG, "login Failed " + errorMsg);
        Log.d("trace", "login::AirableLoginFragment::login Failed " + errorMsg);
        // The fragment on top of the back stack decides where the error is shown
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Takes the name of the newest back-stack entry as the fragment tag. At least one entry
        // must exist. A tag that matches no fragment gives null.
        Fragment currentFragment =
                fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
        Log.d("trace", "login::AirableLoginFragment::login Failed currentFragment" + currentFragment.getClass().getName());
        // The error goes to AirableAlbumFragment when that fragment is on top, and to the music
        // services list in every other case. openFragment returns the fragment that is then told
        // to show the message.
        if (currentFragment instanceof AirableAlbumFragment) {
            ((AirableAlbumFragment) FragmentNavigator.getInstance().openFragment(AirableAlbumFragment.class, null, R.id.library, AirableAlbumFragment.TAG, true)).showErrorMessage(errorMsg);
        } else {
            ((AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(AirableMusicServicesFragment.class, null, R.id.library, AirableMusicServicesFragment.MUSIC_SERVICES_TAG, true)).showErrorMessage(errorMsg);
        }
        if (loginResultListener != null) {
            loginResultListener.onLoginError(errorMsg);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("trace", "login::AirableLoginFragment::onCreate");
        titleState = new TitleInfo();
        titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.Disable);
        // getActivity() must be non-null here, because the view model is scoped to the hosting
        // activity.
        titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }
        new AirableLoginPresenter(this);
    }

    /**
     * The username and password rows move focus to their fields and show the keyboard. Any other
     * view ID is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.airable_username:
                usernameEt.requestFocus();
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.airable_password:
                passwordEt.requestFocus();
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.airable_login_tv:
                // The keyboard is hidden even when doLogin stopped early and showed a notice.
                doLogin();
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                usernameEt.clearFocus();
                passwordEt.clearFocus();
                break;
            case R.id.avatar_login:
                // Each tap builds a new sheet and replaces the earlier reference. The back-key
                // handler can then hide only the newest sheet.
                avatarDialog = new BottomSheetLayout(getContext(), url);
                avatarDialog.setListener(titleListener);
                avatarDialog.showDialog();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_airable_login, null);
        initViews(view);
        // inputMethodManager is first set here. onClick uses it, so clicks work only after the
        // view is created.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        usernameEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        usernameEt.requestFocus();
        view.findViewById(R.id.airable_username).setOnClickListener(this);
        view.findViewById(R.id.airable_password).setOnClickListener(this);
        usernameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordEt.requestFocus();
                }
                // Returning true consumes every editor action on the username field, not only
                // NEXT.
                return true;
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is always consumed, and any open sheet is hidden. A view key
                // listener gets keys only while that view holds focus.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (avatarDialog != null) {
                        avatarDialog.hideDialog();
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void dismissProgress() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNotice(String msg) {
        // msg is placed into the "required" template string, for example " Password". The confirm
        // button only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.airable_form_required_tip, msg))
                .setTitle(getString(R.string.airable_form_error))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.airable_form_error_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void setPresenter(AirableBrowseContract.AirableBrowsePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * An empty title keeps the previously stored one. Nothing happens unless isAdded() holds.
     */
    @Override
    public void setTitle(String titleStr) {
        Log.d("trace", "login::setTitle =" + titleStr);
        if (!isAdded()) return;
        if (!TextUtils.isEmpty(titleStr)) {
            title = titleStr;
        }
        if (titleViewModel != null) {
            titleState.setTitle(title);
            titleViewModel.setTitleInfo(titleState);
        }
    }

    @Override
    public void showProgress() {
        // A ViewStub leaves its parent once inflated. The first call inflates it, and later calls
        // reuse loadingView.
        if (loadingStub.getParent() != null) {
            if (loadingView == null) {
                loadingView = loadingStub.inflate();
            }
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginSuccess(AirableServiceManager.RequestType requestCommand, AirableMusicService item) {
        if (loginResultListener != null) {
            loginResultListener.onServiceSelected(item);
        }
    }

    public void setLoginResultListener(LoginSuccessListener listener) {
        this.loginResultListener = listener;
    }

    public void setTitleListener(BottomDialogSuccessListener listener) {
        titleListener = listener;
    }
}
