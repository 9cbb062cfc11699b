package com.quavorio.musiclife.airable.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.bean.AirableFieldOption;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;
import com.quavorio.musiclife.ui.views.ClearEditText;
import com.quavorio.musiclife.ui.views.WheelPickerDialog;
import com.quavorio.musiclife.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers a search form: a text query plus an optional picker of search terms taken from the
 * serialized "options" argument. The search button turns the query and the selected option into a
 * URL built on "search_base_url". It then opens an AirableMusicServicesFragment tagged with that
 * URL and has a new presenter load it as a dynamic service. When there are no options the picker
 * row is hidden and only the query parameter is sent.
 */
public class SearchFragment extends LazyFragment implements View.OnClickListener {
    private List<AirableFieldOption> options;
    public static final String TAG = SearchFragment.class.getSimpleName();
    private TextView secondTitleTv;
    private TextView secondTv;
    private TextView firstTitleTv;
    private ClearEditText searchEdit;
    private TextView searchTv;
    private String title1;
    private String title2;
    private String hint1;
    private String hint2;
    private AirableFieldOption selectedOption;
    private WheelPickerDialog wheelView;
    private int selectedIndex;
    private View termsContainer;
    private String baseUrl;
    /**
     * Name of the query parameter, taken from the "question" argument with a default of "q".
     */
    private String queryParam;  //q
    /**
     * Name of the terms parameter, taken from the "terms" argument with a default of "t".
     */
    private String termsParam;  //t
    /**
     * True when "options" is missing or empty. It hides the picker row and leaves selectedOption
     * and secondTv null.
     */
    private boolean noOptions;

    private void doSearch() {
        // A query that is empty or only whitespace does nothing.
        if (searchEdit.getText() == null || searchEdit.getText().toString().trim().length() == 0) {
            return;
        }
        LogUtils.debug(TAG, "doSearch...");
        String url = buildSearchUrl();

        AirableMusicService appService = new AirableMusicService();
        appService.setUrl(url);
        Log.d("trace", "doSearch calling AirableMusicServicesFragment ");
        // The URL is part of the tag, so each distinct search gets its own fragment entry.
        AirableMusicServicesFragment fragment = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(AirableMusicServicesFragment.class,
                null, R.id.library, AirableMusicServicesFragment.TAG + "_" + url, true);
        new AirableMusicServicesPresenter(fragment).callDynamicService(appService);
    }

    private String buildSearchUrl() {
        String url;
        LogUtils.debug(TAG, "generated url baseUrl:" + baseUrl);
        Uri uri = Uri.parse(baseUrl);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder = uriBuilder.appendQueryParameter(queryParam, searchEdit.getText().toString());
        // Example, for query abc and option value songs: a supported device gets base/songs?q=abc,
        // and other devices get base?q=abc&t=songs. The query parameter is set first, but
        // Uri.Builder keeps path and query apart, so the segment still lands in the path. A
        // supported device with the value "all" falls through and gets t=all. With no options only
        // q is sent.
        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED && selectedOption != null && !selectedOption.getValue().equals("all")) {
            uriBuilder.appendPath(selectedOption.getValue());
        } else if (!noOptions) {
            uriBuilder = uriBuilder.appendQueryParameter(termsParam, selectedOption.getValue());
        }
        url = uriBuilder.build().toString();
        LogUtils.debug(TAG, "generated url:" + url);

        return url;
    }

    private void showWheelView() {
        LogUtils.debug(TAG, "showWheelView...");
        // The picker labels are copied from options on the first show only. Later shows restore
        // the last chosen index.
        if (wheelView == null) {
            wheelView = new WheelPickerDialog();
            List<String> items = new ArrayList<String>();
            for (AirableFieldOption option : options) {
                items.add(option.getLabel());
            }
            wheelView.setItems(items);

            wheelView.setListener(new WheelPickerDialog.WheelPickerListener() {
                @Override
                public void onItemSelected(int index, String item) {
                    LogUtils.debug(TAG, "Done click [Dialog]index: " + index + ", item: " + item);
                    // An index outside the options list is ignored and leaves the previous choice.
                    if (index < options.size() && index >= 0) {
                        selectedOption = options.get(index);
                        secondTv.setText(item);
                        selectedIndex = index;
                    }
                }
            });
        }
        wheelView.setSelectedIndex(selectedIndex);
        wheelView.show(getFragmentManager(), WheelPickerDialog.TAG);
    }

    private void initViews(View view) {
        firstTitleTv = (TextView) view.findViewById(R.id.airable_search_page_first_title_tv);
        searchEdit = (ClearEditText) view.findViewById(R.id.airable_search_page_first_edt);
        searchTv = (TextView) view.findViewById(R.id.airable_search_page_search_tv);
        termsContainer = view.findViewById(R.id.airable_search_page_terms_container);

        firstTitleTv.setText(title1);
        searchEdit.setHint(hint1);
        searchTv.setOnClickListener(this);

        if (!noOptions) {
            secondTitleTv = (TextView) view.findViewById(R.id.airable_search_page_second_title_tv);
            secondTv = (TextView) view.findViewById(R.id.airable_search_page_second_tv);
            secondTv.setOnClickListener(this);

            // The first option is preselected, so buildSearchUrl has a value before the user opens
            // the picker.
            if (options != null && options.size() > 0) {
                selectedOption = options.get(0);
            }
            secondTv.setText(selectedOption.getLabel());
            secondTitleTv.setText(title2);
        } else {
            termsContainer.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        if (!isAdded()) return;
        // The keyboard is hidden through whichever view in the activity holds focus. With no
        // focused view nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            title1 = argument.getString("title_1", "");
            title2 = argument.getString("title_2", "");
            hint1 = argument.getString("hint_1", "");
            hint2 = argument.getString("hint_2", "");
            baseUrl = argument.getString("search_base_url", "");
            queryParam = argument.getString("question", "q");
            termsParam = argument.getString("terms", "t");
            // "options" is cast unchecked from the Serializable in the bundle.
            options = (List<AirableFieldOption>) argument.getSerializable("options");
        }
        // This also runs when there are no arguments at all, so noOptions is then true.
        if (options == null || options.size() == 0) {
            noOptions = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.airable_search_page_second_tv:
                hideKeyboard();
                showWheelView();
                break;
            case R.id.airable_search_page_search_tv:
                hideKeyboard();
                buildSearchUrl();
                doSearch();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_airable_search_layout, null);
        initViews(view);
        return view;
    }
}
