/*
 * Shows a baby's records as one CheckedTextView per row and tracks which rows are selected for
 * deletion. mDeleteItem holds the adapter positions chosen, and setDeleteStatus switches whether
 * taps toggle them. After each toggle the listener receives the live set, which the caller can
 * also read or clear.
 */
package com.normevik.modulebabyscale.activity.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.BabyRecord;
import com.normevik.modulebase.utils.TimeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A baby's measurements, in the colour of the baby's sex: the time, the weight and the height. In the delete state a
 * row tapped is selected (or no longer), and the listener gets the rows selected.
 */
public class BabyRecordNewAdapter extends RecyclerView.Adapter<BabyRecordNewAdapter.Holder> {
    private final Context mContext;
    private final List<BabyRecord> mList;
    private final int mColor;
    private final OnItemClickListener mListener;
    /**
     * Positions, not records, so they match mList only while the list is unchanged; clear them
     * after records are removed.
     */
    private final Set<Integer> mDeleteItem = new HashSet<>();
    private boolean mDeleteStatus;

    public interface OnItemClickListener {
        void onItemClick(int position, Set<Integer> set);
    }

    public BabyRecordNewAdapter(Context context, List<BabyRecord> list, String birthday, int color, int sex, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mColor = color;
        mListener = listener;
    }

    /**
     * Rows already on screen keep their check marks until they are bound again.
     */
    public void setDeleteStatus(boolean deleteStatus) {
        mDeleteStatus = deleteStatus;
    }

    /**
     * The live set, not a copy.
     */
    public Set<Integer> getDeleteItem() {
        return mDeleteItem;
    }

    public void clearDeleteItem() {
        mDeleteItem.clear();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckedTextView row = new CheckedTextView(mContext);
        // Padding in pixels, as setPadding takes it.
        row.setPadding(32, 32, 32, 32);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BabyRecord record = mList.get(position);
        CheckedTextView row = (CheckedTextView) holder.itemView;
        row.setTextColor(mColor);
        // A weightUnit of 1 shows lb and any other value kg; height is always labelled cm.
        row.setText(TimeUtils.getTimeMinuteAll(record.getCreateTime()) + "  " + record.getWeight() + (record.getWeightUnit() == 1 ? "lb" : "kg")
                + "  " + record.getHeight() + "cm");
        row.setChecked(mDeleteItem.contains(position));
        // Drawable 0 removes the check box outside the delete state.
        row.setCheckMarkDrawable(mDeleteStatus ? (mDeleteItem.contains(position) ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background) : 0);
        row.setOnClickListener(v -> {
            if (!mDeleteStatus) return;
            // Read at tap time, since the holder may have moved since it was bound.
            int at = holder.getAdapterPosition();
            // remove returns false when the position is absent, so one tap toggles it: with {2},
            // tapping 2 gives {} and tapping 5 gives {2, 5}.
            if (!mDeleteItem.remove(at)) mDeleteItem.add(at);
            // Rebinds the row so its check box shows the new state.
            notifyItemChanged(at);
            mListener.onItemClick(at, mDeleteItem);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
