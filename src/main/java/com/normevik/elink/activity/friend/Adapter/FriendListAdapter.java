/*
 * Binds the caller's FriendList items to rows of R.layout.item_friend, each showing the remark
 * name, and hands a tapped item back through OnItemClickListener.
 */
package com.normevik.elink.activity.friend.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.elink.R;
import com.normevik.httplib.app.bean.FriendList;

import java.util.List;

/**
 * The friend list's rows: each friend's name.
 */
public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.Holder> {
    private final Context mContext;
    /**
     * This is the caller's list itself, not a copy, so after changing it the caller must notify
     * the adapter for the rows to update.
     */
    private final List<FriendList> mList;
    private final OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(FriendList friendList);
    }

    public FriendListAdapter(Context context, List<FriendList> list, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_friend_name);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FriendList friend = mList.get(position);
        holder.name.setText(friend.getRemarkName());
        // The click lambda captures this row's friend, and binding the row to another position
        // replaces the listener.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(friend));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
