package com.sellavia.common.view.tabview;

import android.support.v4.app.Fragment;

/** One tab of a TabView: its selected and unselected icons, its text and its fragment. */
public class TabViewChild {
    public final int selectedIcon;
    public final int unselectedIcon;
    public final String text;
    public final Fragment fragment;

    public TabViewChild(int selectedIcon, int unselectedIcon, String text, Fragment fragment) {
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.text = text;
        this.fragment = fragment;
    }
}
