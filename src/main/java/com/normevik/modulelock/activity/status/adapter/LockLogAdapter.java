/*
 * Binds the unlock log's rows to one item layout. Each row shows the key name, the event text and
 * the time, and day headers (type 1) hide the first two so only the date remains. Taps report the
 * row's current position to the listener.
 */
package com.normevik.modulelock.activity.status.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.modulelock.R;

import java.util.List;

/**
 * The unlock log's rows: a day's header shows the day; an entry its key's name, what happened and the time.
 */
public class LockLogAdapter extends RecyclerView.Adapter<LockLogAdapter.Holder> {
    /**
     * The caller's list is held as given, so after changing it the caller must notify this
     * adapter.
     */
    private final List<LockLogBean> mList;
    private final OnItemClickListener mListener;
    private final Context mContext;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public LockLogAdapter(List<LockLogBean> list, OnItemClickListener listener, Context context) {
        mList = list;
        mListener = listener;
        mContext = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, log, time;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_lock_log_name);
            log = view.findViewById(R.id.tv_lock_log_type);
            time = view.findViewById(R.id.tv_lock_log_time);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_lock_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LockLogBean bean = mList.get(position);
        // Any type other than 1 is shown as an entry.
        boolean day = bean.getType() == 1;
        holder.name.setText(bean.getName());
        holder.log.setText(bean.getLog());
        holder.time.setText(bean.getTime());
        // Visibility is set both ways because holders are reused: a holder that last showed a
        // header would otherwise keep an entry's name and event hidden.
        holder.name.setVisibility(day ? View.GONE : View.VISIBLE);
        holder.log.setVisibility(day ? View.GONE : View.VISIBLE);
        // The position is read at click time, so a row that moved since binding reports where it
        // is now.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
