/*
 * Lists queue actions and shows the annotation of whichever action is picked. DefaultActionAdapter
 * reports each pick through onActionSelected, which routes into showDescription. When the view is
 * first built, the text shows the action currently held by the DefaultActionManager singleton. The
 * title is published in onCreate and again each time the screen is shown.
 */
package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.model.QueueAction;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.presenter.DefaultActionManager;
import com.quavorio.musiclife.adapter.DefaultActionAdapter;

public class DefaultActionFragment extends LazyFragment implements DefaultActionAdapter.OnActionSelectedListener {
    public static final String TAG = DefaultActionFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DefaultActionAdapter adapter;
    private TextView annotationView;

    private TitleInfoViewModel viewModel;
    private TitleInfo titleBar;

    /**
     * A null action clears the text instead of leaving the previous annotation visible. The
     * manager can return null on first display, and a selection callback can also pass null.
     */
    private void showDescription(QueueAction action) {
        if (action == null) {
            annotationView.setText("");
        } else {
            annotationView.setText(action.getAnnotation());
        }
    }

    private void initViews(View parentView) {
        annotationView = parentView.findViewById(R.id.da_list_fragment_annotation_tv);
        recyclerView = parentView.findViewById(R.id.da_list_fragment_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DefaultActionAdapter();
        // The listener is registered before the adapter is attached, so no selection can reach the
        // list before this fragment handles it.
        adapter.setOnActionSelectedListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Other screens also write TitleInfoViewModel, so this title is published again on every show,
     * but only while isAdded() holds.
     */
    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        if (isAdded()) {
            viewModel.setTitleInfo(titleBar);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_default_action_list_fragment, null);
        initViews(view);
        // This must follow initViews, because annotationView is only looked up there. Reopening
        // the screen therefore starts from the manager's stored default, not from the last row
        // picked.
        showDescription(DefaultActionManager.getInstance().getDefaultAction());
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = new TitleInfo();
        titleBar.setTitle(getString(R.string.default_action));
        titleBar.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        titleBar.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);
        viewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        viewModel.setTitleInfo(titleBar);
    }

    /**
     * Only updates the annotation text; in this code, picking an action does not store it in
     * DefaultActionManager.
     */
    @Override
    public void onActionSelected(QueueAction action) {
        showDescription(action);
    }
}
