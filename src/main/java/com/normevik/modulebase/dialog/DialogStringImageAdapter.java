/*
 * Adapter for chooser rows. Each row is a centred TextView showing a bean's name. Callers get the
 * bean's type through getItem.
 */
package com.normevik.modulebase.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a chooser: each a text, for a choice of a type.
 */
public class DialogStringImageAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<DialogStringImageBean> mList;

    /**
     * Pairs a label with an int type, both fixed when the bean is made.
     */
    public static class DialogStringImageBean {
        private final String name;
        private final int type;

        public DialogStringImageBean(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    public DialogStringImageAdapter(Context context, List<DialogStringImageBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DialogStringImageBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id matches an entry only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever makes TextView rows.
        TextView row = convertView == null ? new TextView(mContext) : (TextView) convertView;
        row.setGravity(Gravity.CENTER);
        // The padding is 32 pixels above and below, not scaled by density.
        row.setPadding(0, 32, 0, 32);
        row.setText(getItem(position).getName());
        return row;
    }
}
