/*
 * Stacks a weighted fragment container above a 56dp bar of tabs. setTabViewChild rebuilds the bar
 * from the list, keeping icons and texts parallel to children by index, then selects the default
 * position. setSelectTab swaps icons and colours and, in one transaction, adds the chosen fragment
 * on first use, shows it and hides every other added fragment. Fragments are hidden rather than
 * removed, so each tab keeps its state.
 */
package com.sellavia.common.view.tabview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavia.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar that also hosts the tabs' fragments: a fragment area above a row of icon+text tabs;
 * selecting a tab shows its fragment and hides the others.
 */
public class TabView extends LinearLayout {
    public interface OnTabChildClickListener {
        void onTabChildClick(int position, ImageView tabImageView, TextView tabTextView);
    }

    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int UNSELECTED_COLOR = 0xFF999999;
    private final FrameLayout container;
    private final LinearLayout bar;
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> texts = new ArrayList<>();
    private List<TabViewChild> children = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Read only inside setTabViewChild, so it must be set before that call to take effect.
     */
    private int defaultPosition;
    /**
     * -1 means nothing is selected; it is reset before the default selection so the same index
     * isn't skipped as already chosen.
     */
    private int selected = -1;
    private OnTabChildClickListener listener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        // FragmentTransaction.add needs the container to have an id.
        container.setId(android.R.id.tabcontent);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFFFFFFF);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 56)));
    }

    public void setTabViewDefaultPosition(int position) {
        defaultPosition = position;
    }

    public void setOnTabChildClickListener(OnTabChildClickListener listener) {
        this.listener = listener;
    }

    public void setTabViewChild(List<TabViewChild> children, FragmentManager fragmentManager) {
        this.children = children;
        this.fragmentManager = fragmentManager;
        bar.removeAllViews();
        icons.clear();
        texts.clear();
        for (int i = 0; i < children.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams(DensityUtils.dp2px(getContext(), 26), DensityUtils.dp2px(getContext(), 26)));
            TextView text = new TextView(getContext());
            text.setText(children.get(i).text);
            text.setTextSize(12);
            tab.addView(text);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs on every click, even when setSelectTab returns early
                    // because the tab is already selected.
                    setSelectTab(position);
                    if (listener != null) {
                        listener.onTabChildClick(position, icons.get(position), texts.get(position));
                    }
                }
            });
            icons.add(icon);
            texts.add(text);
            bar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selected = -1;
        setSelectTab(defaultPosition);
    }

    public void setSelectTab(int position) {
        // Ignores out-of-range positions and the current tab, so a repeat click makes no
        // transaction; an empty list also returns here before fragmentManager is used.
        if (position < 0 || position >= children.size() || position == selected) {
            return;
        }
        selected = position;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < children.size(); i++) {
            TabViewChild child = children.get(i);
            boolean on = i == position;
            icons.get(i).setImageResource(on ? child.selectedIcon : child.unselectedIcon);
            texts.get(i).setTextColor(on ? SELECTED_COLOR : UNSELECTED_COLOR);
            if (on) {
                if (!child.fragment.isAdded()) {
                    ft.add(container.getId(), child.fragment, child.fragment.getClass().getSimpleName()); // the tabs find themselves by TAG
                }
                ft.show(child.fragment);
            } else if (child.fragment.isAdded()) {
                ft.hide(child.fragment);
            }
        }
        // Lets the switch go through after the host has saved its state, but then the change is
        // missing from that saved state.
        ft.commitAllowingStateLoss();
    }
}
