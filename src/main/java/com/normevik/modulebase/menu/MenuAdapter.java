/*
 * Lists the given users in a RecyclerView, plus one trailing row whose user is null and which
 * shows the add-member text. The row whose sub-user id matches the tracked id is drawn selected.
 * Tapping a user row moves that selection and redraws the list. Every tap, including one on the
 * add row, reaches the listener.
 */
package com.normevik.modulebase.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.User;
import com.normevik.modulebase.R;

import java.util.List;

/**
 * The family members in the drawer; the last row (a null user) adds one.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {
    private final List<User> mUsers;
    private final OnItemClickListener mListener;
    /**
     * Not final, because a tap on a user row replaces it; after construction the selection is kept
     * here.
     */
    private long mSubUserId;

    public interface OnItemClickListener {
        void onItemClick(int position, User user);
    }

    MenuAdapter(List<User> users, long subUserId, OnItemClickListener listener) {
        mUsers = users;
        mSubUserId = subUserId;
        mListener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_menu_name);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Positions past the list map to null; with 2 users, position 2 is the add row.
        User user = position < mUsers.size() ? mUsers.get(position) : null;
        holder.name.setText(user == null ? holder.itemView.getContext().getString(R.string.add_family_member) : user.getNickname());
        // The add row is never selected.
        holder.itemView.setSelected(user != null && user.getSubUserId() == mSubUserId);
        holder.itemView.setOnClickListener(v -> {
            if (user != null) {
                mSubUserId = user.getSubUserId();
                // A whole-set refresh, so both the old and the new selected rows redraw.
                notifyDataSetChanged();
            }
            // Read at click time because the bound position may have shifted since binding; during
            // a pending layout it can be NO_POSITION (-1).
            mListener.onItemClick(holder.getAdapterPosition(), user);
        });
    }

    @Override
    public int getItemCount() {
        // One more than the users, for the add row; an empty list still shows it.
        return mUsers.size() + 1;
    }
}
