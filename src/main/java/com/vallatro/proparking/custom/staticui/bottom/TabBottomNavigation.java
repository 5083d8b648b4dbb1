package com.vallatro.proparking.custom.staticui.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vallatro.proparking.custom.staticui.bottom.iterator.TabListIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom bar: the iterator's items side by side, in order, equally wide.
 */
public class TabBottomNavigation<T extends BottomTabItem> extends LinearLayout {
    private final List<T> items = new ArrayList<>();
    private TabBottomClickListener listener;

    public TabBottomNavigation(Context context) {
        super(context);
    }

    public TabBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays out the items in the iterator's order and selects the first. */
    public void setTabIterator(TabListIterator<T> iterator) {
        setOrientation(HORIZONTAL);
        removeAllViews();
        items.clear();
        while (iterator.hasNext()) {
            T item = iterator.next();
            final int position = items.size();
            items.add(item);
            View view = item.inflate(this);
            view.setOnClickListener(v -> onTabClick(position));
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (!items.isEmpty()) select(0);
    }

    public void setOnTabBottomClickListener(TabBottomClickListener listener) {
        this.listener = listener;
    }

    private void onTabClick(int position) {
        select(position);
        if (listener != null && !listener.interceptTabClick()) listener.tabClick(position);
    }

    private void select(int position) {
        for (int i = 0; i < items.size(); i++) items.get(i).setSelected(i == position);
    }

    public interface TabBottomClickListener {
        void tabClick(int position);

        /** True keeps the tap from reaching tabClick. */
        boolean interceptTabClick();
    }
}
