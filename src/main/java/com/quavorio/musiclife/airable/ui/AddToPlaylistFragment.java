/*
 * A page for adding to a playlist that works in one of two modes. In the first, the form comes
 * from the arguments: either a list of existing playlists picked with a wheel dialog, or, when no
 * options are given, a field for a new playlist name. In the second, the fragment gets a
 * requestUrl and fetches the form from the service in onViewCreated. Add builds a URL from the
 * base URL plus the chosen value. In half-screen mode it hands that URL to the Listener; otherwise
 * it opens another instance of this fragment with the URL as its requestUrl. That instance treats
 * a "message/insert" notice response as the finished add: it posts a PlaylistUpdatedEvent and pops
 * itself. Any started instance that receives the event pops on its next onFragmentShown.
 */
package com.quavorio.musiclife.airable.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableField;
import com.quavorio.musiclife.airable.bean.AirableFieldOption;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.event.PlaylistUpdatedEvent;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.ui.views.ClearEditText;
import com.quavorio.musiclife.ui.views.WheelPickerDialog;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加到播放列表的dialog，支持新建播放列表
 */

public class AddToPlaylistFragment extends LazyFragment implements View.OnClickListener {
    public static final String TAG = AddToPlaylistFragment.class.getSimpleName();
    /**
     * Name of the query parameter that carries the chosen option value or the new name.
     */
    private String paramKey;
    private String baseUrl;
    private String newNameHint;
    /**
     * When null, the page switches to new-name mode in selectFirstOption.
     */
    private List<AirableFieldOption> options;
    private WheelPickerDialog wheelDialog;
    private String title;
    private TextView titleTextView;
    private TextView nameTextView;
    private TextView addTextView;
    private View loadingView;
    private TextView newNameTitleView;
    private ClearEditText newNameEdit;
    private View queueContainer;
    private View newNameContainer;
    private boolean newNameMode = false;
    /**
     * From the "isHalfScreenDialog" argument. When true, navigation goes through the listener and
     * the shared title is left alone.
     */
    private boolean halfScreen;
    /**
     * This page's own title state, pushed into the activity-scoped sharedViewModel when the page
     * is shown.
     */
    private TitleInfo titleViewModel;
    private TitleInfoViewModel sharedViewModel;
    /**
     * Set by onMessageEvent; makes onFragmentShown pop this page off the back stack.
     */
    private boolean eventReceived;
    private boolean requestUrlMode;// true when the form is loaded from requestUrl
    private String requestUrl;
    private Listener listener;
    /**
     * Kept in step with selectedIndex; the index preselects the wheel, and the option supplies the
     * value used in buildUrl.
     */
    private AirableFieldOption selectedOption;
    private int selectedIndex;


    /**
     * Called from initViews with the argument options, and again after a fetch succeeds. With
     * options, the first one is preselected and the list layout is used; with null it switches to
     * new-name mode.
     */
    private void selectFirstOption() {
        if (options != null) {
            selectedOption = options.get(0);
            selectedIndex = 0;
            newNameMode = false;
        } else {
            newNameMode = true;
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void addToPlaylist() {
        // A null or empty URL, for example from a blank new name, makes Add do nothing.
        String url = buildUrl();
        if (url != null && url.length() != 0) {
            final AirableMusicService service = new AirableMusicService();
            service.setUrl(url);
            if (halfScreen) {
                if (listener != null) {
                    listener.openUrl(url);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("requestUrl", url);
                // The tag includes the URL, so each distinct target URL gets its own back-stack
                // entry.
                FragmentNavigator.getInstance().openFragment(AddToPlaylistFragment.class, bundle, R.id.library, TAG + "_" + url, true);
            }

        }
    }

    /**
     * Example: a base URL with no query, key "p" and option value "42" gives the base plus
     * "?p=42". If the base already has a query, "&p=42" is appended. Uri.Builder encodes the
     * value.
     */
    private String buildUrl() {
        if (baseUrl == null) {
            LogUtils.debug("mAddToPlaylistBaseUrlStr is null");
            return null;
        }
        LogUtils.debug(TAG, "generated url baseUrl:" + baseUrl);
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();

        if (newNameMode) {
            String name = newNameEdit.getText() == null ? "" : newNameEdit.getText().toString();
            if (name == null || name.length() <= 0) {
                return null;
            } else {
                builder.appendQueryParameter(paramKey, name);
                String url = builder.build().toString();
                LogUtils.debug(TAG, "generated url:" + url);
                return url;
            }
        } else {
            // Relies on selectedOption having been set by selectFirstOption or the wheel listener.
            builder.appendQueryParameter(paramKey, selectedOption.getValue());
            String url = builder.build().toString();
            LogUtils.debug(TAG, "generated url:" + url);
            return url;
        }
    }

    /**
     * Shows exactly one of the two containers. The list branch reads selectedOption, so it must
     * follow selectFirstOption.
     */
    private void updateViews() {
        if (newNameMode) {
            queueContainer.setVisibility(View.GONE);
            newNameContainer.setVisibility(View.VISIBLE);
            newNameTitleView.setText(title);
            newNameEdit.setHint(newNameHint);
        } else {
            newNameContainer.setVisibility(View.GONE);
            queueContainer.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
            nameTextView.setOnClickListener(this);
            nameTextView.setText(selectedOption.getLabel());
        }
    }

    /**
     * The dialog and its labels are built from options on the first call only. Later calls reuse
     * it and just move the preselected index.
     */
    private void showWheelView() {
        LogUtils.debug(TAG, "showWheelView...");
        if (wheelDialog == null) {
            LogUtils.debug(TAG, "mWheelViewDialog null, first generate");

            wheelDialog = new WheelPickerDialog();
            List<String> items = new ArrayList<>();
            for (AirableFieldOption option : options) {
                items.add(option.getLabel());
            }
            wheelDialog.setItems(items);
            wheelDialog.setListener(new WheelPickerDialog.WheelPickerListener() {
                @Override
                public void onItemSelected(int index, String item) {
                    LogUtils.debug(TAG, "[Dialog]index: " + index + ", item: " + item);
                    // Anything outside the list is ignored.
                    if (index < options.size() && index >= 0) {
                        selectedOption = options.get(index);
                        nameTextView.setText(item);
                        selectedIndex = index;
                    }
                }
            });
        }
        wheelDialog.setSelectedIndex(selectedIndex);
        wheelDialog.show(getFragmentManager(), WheelPickerDialog.TAG);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        // Only a full-screen page owns the shared title bar, so the half-screen dialog leaves it
        // as it is.
        if (isAdded() && !halfScreen) {
            sharedViewModel.setTitleInfo(titleViewModel);
        }
        if (eventReceived) {
            // A playlist was updated while this page was behind another, so it removes itself as
            // soon as it is shown again.
            FragmentNavigator.getInstance().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.airable_add_to_playlist_add_tv:
                addToPlaylist();
                break;

            case R.id.airable_add_to_playlist_name_tv:
                showWheelView();
                break;

            default:
                break;
        }
    }

    /**
     * Events arrive on the main thread, and only while registered between onStart() and onStop().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaylistUpdatedEvent event) {
        // Only logs and returns, leaving eventReceived unchanged.
        if (event == null) {
            LogUtils.error(TAG, "received onMessageEvent but event or mCurrentShowType == null");
            return;
        }
        eventReceived = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop(). A second register without an unregister
        // makes EventBus throw.
        EventBus.getDefault().register(this);
        LogUtils.debug(TAG, "onStart register eventBus");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        LogUtils.debug(TAG, "onStop unregister eventBus");
    }

    /**
     * A ViewStub can be inflated only once, so later calls just make the already-inflated view
     * visible again.
     */
    private void showLoading(View rootView) {
        if (loadingView == null) {
            ViewStub viewStub = rootView.findViewById(R.id.loading_stub);
            loadingView = viewStub.inflate();
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from onCreateView. In requestUrl mode options are still null here, so the page starts
     * in new-name mode with no title until the fetch finishes.
     */
    private void initViews(View rootView) {
        queueContainer = rootView.findViewById(R.id.airable_add_to_playlist_queue_container);
        newNameContainer = rootView.findViewById(R.id.airable_add_to_playlist_new_name_container);
        newNameTitleView = rootView.findViewById(R.id.airable_add_to_playlist_new_name_title_tv);
        newNameEdit = rootView.findViewById(R.id.airable_add_to_playlist__new_name_name_tv);
        titleTextView = rootView.findViewById(R.id.airable_add_to_playlist_title_tv);
        nameTextView = rootView.findViewById(R.id.airable_add_to_playlist_name_tv);
        addTextView = rootView.findViewById(R.id.airable_add_to_playlist_add_tv);
        addTextView.setOnClickListener(this);
        selectFirstOption();
        updateViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        titleViewModel = new TitleInfo();
        sharedViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        if (bundle != null) {
            halfScreen = bundle.getBoolean("isHalfScreenDialog", false);
            requestUrl = bundle.getString("requestUrl");
            // Without a requestUrl the form comes entirely from the arguments, and "key" defaults
            // to "p". With a requestUrl the form is fetched in onViewCreated.
            if (TextUtils.isEmpty(requestUrl)) {
                String titleStr = bundle.getString("page_title", null);
                if (titleStr != null) {
                    titleViewModel.setTitle(titleStr);
                }
                title = bundle.getString("title", "");
                baseUrl = bundle.getString("add_to_pplaylist_base_url", "");
                paramKey = bundle.getString("key", "p");
                // Unchecked cast of a serialized list; an absent key gives null and thus new-name
                // mode.
                options = (List<AirableFieldOption>) bundle.getSerializable("options");
            } else {
                requestUrlMode = true;
            }
        }

        if (!halfScreen) {
            // In full-screen mode this replaces any "page_title" set above, so that argument only
            // takes effect in half-screen mode.
            titleViewModel.setTitle(getString(R.string.playlist));
            titleViewModel.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleViewModel.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);
        }
        if (requestUrlMode) {

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and returned; the fragment framework attaches it.
        View rootView = inflater.inflate(R.layout.airable_add_to_playlist_fragment_layout, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (requestUrlMode) {
            showLoading(view);
            // The fetch happens only in requestUrl mode; the arguments-only mode already has its
            // form from onCreate.
            AirableServiceManager.getInstance().callDynamicService(requestUrl, new ResponseListener<AirableMusicService>() {
                @Override
                public void onSuccess(AirableServiceManager.RequestType requestType, AirableMusicService result) {
                    // The loading view is hidden before the isAdded() check so it does not stay up when
                    // the rest is skipped.
                    hideLoading();
                    if (!isAdded()) {
                        return;
                    }
                    // A "notice" response whose id has "message" second and an entry containing
                    // "insert" third is taken as the result of the add, not as a new form.
                    if (result.getId().get(1).equalsIgnoreCase("message") && result.getId().get(2).contains("insert") && result.getType().equalsIgnoreCase("notice")) {
                        ToastUtils.show(result.getDescription());
                        if (halfScreen) {
                            if (listener != null) {
                                listener.dismissDialog();
                            }
                        } else {
                            // The event lets earlier pages in the add flow that are still
                            // registered pop themselves when shown.
                            EventBus.getDefault().post(new PlaylistUpdatedEvent());
                            FragmentNavigator.getInstance().popBackStack();
                        }
                        return;
                    }

                    String title1 = result.getTitle();
                    // The response title replaces the page title only in full-screen mode,
                    // matching onFragmentShown.
                    if (title1 != null && !halfScreen) {
                        titleViewModel.setTitle(title1);
                        sharedViewModel.setTitleInfo(titleViewModel);
                    }
                    // Only the first field and first button are used. The field gives the title,
                    // hint and options, and its third id element becomes the parameter key. The
                    // button URL becomes the new base URL.
                    String title = result.getFields().get(0).getTitle();
                    String paramKey = "" + result.getFields().get(0).getId().get(2);
                    String baseUrl = result.getButtons().get(0).getUrl();
                    List<AirableFieldOption> options = result.getFields().get(0).getOptions();

                    AddToPlaylistFragment.this.title = title;
                    AddToPlaylistFragment.this.paramKey = paramKey;
                    AddToPlaylistFragment.this.baseUrl = baseUrl;
                    newNameHint = result.getFields().get(0).getDescription();
                    AddToPlaylistFragment.this.options = options;
                    // Re-runs the mode choice and view update with the fetched form, the same way
                    // initViews did with the arguments.
                    selectFirstOption();
                    updateViews();
                }

                @Override
                public void onError(AirableServiceManager.RequestType requestType, int errorCode, String message) {
                    ToastUtils.show(message);
                    hideLoading();
                    if (halfScreen) {
                        if (listener != null) {
                            listener.dismissDialog();
                        }
                    }
                }
            });
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host of the half-screen dialog, which takes over navigation and closing.
     */
    public interface Listener {
        void openUrl(String url);

        void dismissDialog();
    }

}
