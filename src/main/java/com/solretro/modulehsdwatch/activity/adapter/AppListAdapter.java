/*
 * Adapter whose rows are bare SwitchCompat views built in code, each showing an app's icon and
 * name and checked from its status. Rows are enabled only while the flag from setSwAll is true. A
 * toggle reports the row's current position and new state, and the listener owns updating the
 * list.
 */
package com.solretro.modulehsdwatch.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The notifications' list: each app's icon, name and its switch, which works while all forwarding is on (setSwAll);
 * a switch turned is handed to the listener with its row.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    private final Context mContext;
    private final List<AppInfoImgBean> mList;
    private final OnItemClickListener mListener;
    private boolean mSwAll;

    public interface OnItemClickListener {
        void onItemClick(int position, boolean status);
    }

    public AppListAdapter(Context context, List<AppInfoImgBean> list, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Only stores the flag. Rows take it on their next bind, so the caller must refresh the list.
     */
    public void setSwAll(boolean swAll) {
        mSwAll = swAll;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SwitchCompat row = new SwitchCompat(mContext);
        row.setPadding(32, 24, 32, 24);
        row.setCompoundDrawablePadding(16);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SwitchCompat row = (SwitchCompat) holder.itemView;
        AppInfoImgBean app = mList.get(position);
        // The listener is cleared before setChecked, so binding a recycled row doesn't report a
        // toggle the user never made.
        row.setOnCheckedChangeListener(null);
        row.setText(app.getName());
        // setCompoundDrawables draws at the drawable's own bounds, so they are set to 64 by 64
        // pixels first.
        if (app.getIcon() != null) app.getIcon().setBounds(0, 0, 64, 64);
        row.setCompoundDrawables(app.getIcon(), null, null, null);
        row.setChecked(app.isStatus());
        row.setEnabled(mSwAll);
        // The position is read when the switch is toggled, not when it was bound, so it stays
        // right if rows shift.
        row.setOnCheckedChangeListener((button, on) -> mListener.onItemClick(holder.getAdapterPosition(), on));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
