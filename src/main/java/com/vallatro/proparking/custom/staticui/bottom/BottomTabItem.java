package com.vallatro.proparking.custom.staticui.bottom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One tab of TabBottomNavigation: its layout, filled in by initLayout once inflated.
 */
public abstract class BottomTabItem {
    private View view;

    protected abstract int getLayoutId();

    protected abstract void initLayout();

    protected abstract void setSelected(boolean selectedState);

    protected <V extends View> V findViewById(int id) {
        return view.findViewById(id);
    }

    View inflate(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        initLayout();
        return view;
    }
}
