/*
 * Connects the screen's R.id.rv_menu_user list to a MenuAdapter that holds this object's user
 * list, then fills that list from the DB. Because both share one List instance, refreshData only
 * rewrites the list and notifies the adapter. init must run before refreshData, which needs
 * mAdapter.
 */
package com.normevik.modulebase.menu;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a screen's family drawer (its R.id.rv_menu_user list) with the members in the DB.
 */
public class MenuUtils {
    private final Context mContext;
    /**
     * Passed to the adapter by reference and never replaced, so clearing and refilling it changes
     * the rows shown.
     */
    private final List<User> mUsers = new ArrayList<>();
    private MenuAdapter mAdapter;

    public MenuUtils(Context context) {
        mContext = context;
    }

    public void init(boolean isFriend, long subUserId, MenuAdapter.OnItemClickListener listener, Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_menu_user);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MenuAdapter(mUsers, subUserId, listener);
        list.setAdapter(mAdapter);
        refreshData();
    }

    /** Reads the members from the DB again. */
    public void refreshData() {
        mUsers.clear();
        mUsers.addAll(DBHelper.getInstance().findUser());
        // Needed because the adapter is not told when the shared list is changed directly.
        mAdapter.notifyDataSetChanged();
    }
}
