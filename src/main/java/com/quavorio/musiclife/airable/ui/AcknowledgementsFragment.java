package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.model.DeviceSection;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.adapter.TextItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class AcknowledgementsFragment extends LazyFragment {
    public static final String TAG = AcknowledgementsFragment.class.getSimpleName();

    /**
     * A flat list that mixes Title and Content rows in display order; each loadLicenses call
     * replaces it with a new list.
     */
    private List<DeviceSection> licenseItems;
    private RecyclerView.LayoutManager layoutManager;
    private TextItemAdapter adapter;
    private RecyclerView recyclerView;

    private TitleInfoViewModel viewModel;
    private TitleInfo titleBar;

    private void loadLicenses() {
        licenseItems = new ArrayList<>();

        licenseItems.add(new DeviceSection("Cling", TextItemAdapter.TextItemType.Title));
        licenseItems.add(new DeviceSection("Copyright 2017, 4th Line GmbH, Switzerland", TextItemAdapter.TextItemType.Content));
        licenseItems.add(new DeviceSection("GNU Lesser General Public License (LGPL) version 2.1", TextItemAdapter.TextItemType.Content));
        licenseItems.add(new DeviceSection("https://www.gnu.org/licenses/old-licenses/lgpl-2.1.html", TextItemAdapter.TextItemType.Content));

        licenseItems.add(new DeviceSection("OkHttp", TextItemAdapter.TextItemType.Title));
        licenseItems.add(new DeviceSection("Copyright 2016 Square, Inc.", TextItemAdapter.TextItemType.Content));
        licenseItems.add(new DeviceSection("Apache License Version 2.0", TextItemAdapter.TextItemType.Content));
        licenseItems.add(new DeviceSection("http://www.apache.org/licenses/LICENSE-2.0", TextItemAdapter.TextItemType.Content));

        licenseItems.add(new DeviceSection("EventBus", TextItemAdapter.TextItemType.Title));
        licenseItems.add(new DeviceSection("Copyright (C) 2012-2017 Robin Placeholder", TextItemAdapter.TextItemType.Content));
        licenseItems.add(new DeviceSection("Apache License Version 2.0", TextItemAdapter.TextItemType.Content));
        licenseItems.add(new DeviceSection("http://www.apache.org/licenses/LICENSE-2.0", TextItemAdapter.TextItemType.Content));

        licenseItems.add(new DeviceSection("Glide", TextItemAdapter.TextItemType.Title));
        licenseItems.add(new DeviceSection("Alex Placeholder", TextItemAdapter.TextItemType.Content));
        licenseItems.add(new DeviceSection("BSD, part MIT and Apache 2.0", TextItemAdapter.TextItemType.Content));
        licenseItems.add(new DeviceSection("https://github.com/bumptech/glide/blob/master/LICENSE", TextItemAdapter.TextItemType.Content));
    }

    /**
     * loadLicenses must run before the adapter is built, because the adapter is given the
     * licenseItems reference; built first, it would receive null.
     */
    private void initViews(View parentView) {
        recyclerView = parentView.findViewById(R.id.fragment_content_text_recycler_view);
        // The layout is vertical and not reversed, so rows appear top to bottom in the order
        // loadLicenses added them.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        loadLicenses();
        adapter = new TextItemAdapter(getActivity(), licenseItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only defers to LazyFragment. The title is not published again here, so if another screen
     * writes TitleInfoViewModel, coming back keeps that other title.
     */
    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout parameters are not
        // resolved against container; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_content_text, null);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = new TitleInfo();
        titleBar.setTitle(getString(R.string.acknowledgements));
        titleBar.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        titleBar.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);
        // Scoping to getActivity() makes every fragment of the same activity share one
        // TitleInfoViewModel, so setTitleInfo here replaces whatever title was there before.
        viewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        viewModel.setTitleInfo(titleBar);
    }
}
