/*
 * Builds a bottom tab item from a Builder that carries the layout id, the label text and the icon
 * resource. The overridden hooks read the builder: getLayoutId supplies the layout, initLayout
 * fills in the label and icon, and setSelected mirrors the selection onto both views and bolds the
 * label while selected.
 */
package com.vallatro.proparking.custom;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallatro.proparking.R;
import com.vallatro.proparking.custom.staticui.bottom.BottomTabItem;

public class MainBottomTabItem extends BottomTabItem {
    private Builder builder;

    public static class Builder {
        Context context;
        /**
         * The layout defaults to tab_bottom_item; any replacement must contain views with the ids
         * tab_text and tab_icon, because initLayout and setSelected look them up.
         */
        int layoutId = R.layout.tab_bottom_item;
        String text;
        int resIconId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder resIcon(int resId) {
            this.resIconId = resId;
            return this;
        }

        public Builder layoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }


        public MainBottomTabItem create() {
            return new MainBottomTabItem(this);
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.create; the builder
     * reference is kept, so getLayoutId and initLayout read its values when they run.
     */
    private MainBottomTabItem(Builder builder) {
        this.builder = builder;
    }

    @Override
    protected int getLayoutId() {
        return builder.layoutId;
    }

    @Override
    protected void initLayout() {
        TextView textView = findViewById(R.id.tab_text);
        ImageView imageView = findViewById(R.id.tab_icon);
        // Null or empty text and a zero icon id leave whatever the layout itself defines.
        if (!TextUtils.isEmpty(builder.text)) {
            textView.setText(builder.text);
        }
        if (builder.resIconId != 0) {
            imageView.setImageResource(builder.resIconId);
        }
    }

    @Override
    protected void setSelected(boolean selectedState) {
        TextView textView = findViewById(R.id.tab_text);
        ImageView imageView = findViewById(R.id.tab_icon);
        textView.setSelected(selectedState);
        imageView.setSelected(selectedState);
        // Fake bold thickens the stroke without needing a bold typeface; it is switched off again
        // when the tab is deselected.
        textView.getPaint().setFakeBoldText(selectedState);
    }
}
