/*
 * Binds each reading in the caller's list to a plain CheckedTextView row showing the time, the
 * shown temperature and its unit symbol. The adapter keeps the list reference and never changes
 * the list. Each row's check state is read from its record and never written here. setCanCheck
 * only affects rows bound after the call, so rows already on screen need rebinding. Taps reach the
 * listener only while checking is on.
 */
package com.normevik.moduleforeheadthermometer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.moduleforeheadthermometer.bean.TempGunRecord;
import com.normevik.moduleforeheadthermometer.util.TempGunUtil;

import java.util.List;

/**
 * The readings: the time and the reading as taken; while rows can be checked, a row tapped is handed to the listener.
 */
public class TempGunRecordListAdapter extends RecyclerView.Adapter<TempGunRecordListAdapter.Holder> {
    private final Context mContext;
    private final List<TempGunRecord> mList;
    private OnClickListener mListener;
    /**
     * While this is false, rows show no check box and ignore taps.
     */
    private boolean mCanCheck;

    public interface OnClickListener {
        void onClick(int position);
    }

    public TempGunRecordListAdapter(Context context, List<TempGunRecord> list) {
        mContext = context;
        mList = list;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setCanCheck(boolean canCheck) {
        mCanCheck = canCheck;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code with no layout to inflate, and the padding is in pixels.
        CheckedTextView row = new CheckedTextView(mContext);
        row.setPadding(32, 32, 32, 32);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TempGunRecord record = mList.get(position);
        CheckedTextView row = (CheckedTextView) holder.itemView;
        // For example, a record with showTemp 98.6 and unit 1 reads "<time>  98.6℉". The float is
        // printed by string concatenation, so 37 appears as "37.0".
        row.setText(TimeUtils.getTimeMinuteAll(record.getDate().getTime()) + "  " + record.getShowTemp() + TempGunUtil.getUnitString(record.getUnit()));
        row.setChecked(record.getIsCheck());
        // A drawable id of 0 removes the check mark while checking is off.
        row.setCheckMarkDrawable(mCanCheck ? (record.getIsCheck() ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background) : 0);
        row.setOnClickListener(v -> {
            // The position is read when the row is tapped, not when it was bound, so a row that
            // has moved reports where it is now; this can be -1 (NO_POSITION) while the row is
            // being removed.
            if (mCanCheck && mListener != null) mListener.onClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
