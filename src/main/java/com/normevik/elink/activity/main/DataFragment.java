/*
 * Shows one family member's nickname from the DB. It picks the member whose sub-user id SP stores
 * for the data tab, falling back to the main user. MainActivity can push another member later
 * through the refresh listener registered here. A tap on the name calls MainActivity's
 * changeMenuStatus.
 */
package com.normevik.elink.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.normevik.elink.R;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.SP;

/**
 * The main screen's data tab: the family member whose data it shows; a tap on the name opens the family drawer.
 */
public class DataFragment extends Fragment {
    private TextView mTvUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // requireActivity throws if the fragment is detached, and the cast throws unless the host
        // is a MainActivity.
        MainActivity main = (MainActivity) requireActivity();
        mTvUser = view.findViewById(R.id.tv_data_user);
        mTvUser.setOnClickListener(v -> main.changeMenuStatus());
        // Registers after mTvUser is set, so a user pushed by MainActivity always has a view to
        // write to.
        main.setOnRefreshUserListener(this::showUser);
        User user = DBHelper.getInstance().findUserId(SP.getInstance().getDataSubUserId());
        // When the stored id finds no user, the null falls back to the main user.
        showUser(user != null ? user : DBHelper.getInstance().findUserMain());
    }

    private void showUser(User user) {
        // If neither lookup found a user, the text keeps whatever the layout set.
        if (user != null) {
            mTvUser.setText(user.getNickname());
        }
    }
}
