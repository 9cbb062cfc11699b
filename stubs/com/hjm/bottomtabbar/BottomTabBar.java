// Stand-in for com.hjm.bottomtabbar.BottomTabBar (not served by any registry here): a View that
// holds tab items (fragment class, title, icon) in a row under a fragment container of its own,
// shows the fragment of one tab at a time through the FragmentManager given to init, colours the
// selected tab, and tells its listener when the tab changes.
package com.hjm.bottomtabbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class BottomTabBar extends LinearLayout {
    public interface OnTabChangeListener {
        void onTabChange(int position, String name, View view);
    }

    private final FrameLayout container;
    private final LinearLayout tabRow;
    private final View divider;
    private final List<Class<?>> fragmentClasses = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int selectedColor = Color.BLACK;
    private int unselectedColor = Color.GRAY;
    private int tabPadding;
    private int current = -1;
    private OnTabChangeListener listener;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The screen size is kept for the icon size: a tenth of the shorter side. */
    public BottomTabBar init(FragmentManager manager, int screenWidth, int screenHeight) {
        fragmentManager = manager;
        iconSize = Math.max(1, Math.min(screenWidth, screenHeight) / 10);
        return this;
    }

    private int iconSize = LayoutParams.WRAP_CONTENT;

    public BottomTabBar setTabPadding(double padding) {
        tabPadding = (int) padding;
        for (int i = 0; i < tabRow.getChildCount(); i++)
            tabRow.getChildAt(i).setPadding(tabPadding, tabPadding, tabPadding, tabPadding);
        return this;
    }

    public BottomTabBar setChangeColor(int selected, int unselected) {
        selectedColor = selected;
        unselectedColor = unselected;
        paintTabs();
        return this;
    }

    public BottomTabBar isShowDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public BottomTabBar setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /** Adds a tab; the first tab added is shown at once. */
    public BottomTabBar addTabItem(Class<?> fragmentClass, String title, int iconRes) {
        final int position = fragmentClasses.size();
        fragmentClasses.add(fragmentClass);
        titles.add(title);
        fragments.add(null);

        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(tabPadding, tabPadding, tabPadding, tabPadding);
        ImageView icon = new ImageView(getContext());
        if (iconRes != 0) icon.setImageResource(iconRes);
        tab.addView(icon, new LayoutParams(iconSize, iconSize));
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        tab.addView(text);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (current < 0) select(position);
        else paintTabs();
        return this;
    }

    public int getCurrentPosition() {
        return current;
    }

    /** Shows the fragment of that tab (made once, from its class) and hides the others. */
    public void select(int position) {
        if (position < 0 || position >= fragmentClasses.size() || position == current) return;
        if (fragmentManager != null) {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            if (current >= 0 && fragments.get(current) != null) tx.hide(fragments.get(current));
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                try {
                    fragment = (Fragment) fragmentClasses.get(position).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create tab fragment " + fragmentClasses.get(position), e);
                }
                fragments.set(position, fragment);
                tx.add(container.getId(), fragment, titles.get(position));
            } else {
                tx.show(fragment);
            }
            tx.commitAllowingStateLoss();
        }
        current = position;
        paintTabs();
        if (listener != null) listener.onTabChange(position, titles.get(position), tabRow.getChildAt(position));
    }

    private void paintTabs() {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) tabRow.getChildAt(i);
            int color = i == current ? selectedColor : unselectedColor;
            ((TextView) tab.getChildAt(1)).setTextColor(color);
            ((ImageView) tab.getChildAt(0)).setColorFilter(color);
        }
    }
}
