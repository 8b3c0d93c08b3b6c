/*
 * Fills the me tab from the DB each time it resumes: the device count and one row per family
 * member. Each row opens UserDataActivity with that member's sub-user id and flag. The fragment
 * registers itself with MainActivity as the device-number listener, so the host can also push a
 * new count or feedback-dot state. The dot starts from the status saved in SP.
 */
package com.normevik.elink.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.net.zalvotia.modulecustomize.CustomizeProblemAndSuggestActivity;

import com.normevik.elink.R;
import com.normevik.elink.activity.user.UserDataActivity;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.SP;

/**
 * The main screen's me tab: the device count, the family members (each opens its profile) and the feedback
 * row with its reply dot.
 */
public class MeFragment extends Fragment implements MainActivity.onDeviceNumber {
    private TextView mTvDeviceNumber;
    private View mFeedbackDot;
    private LinearLayout mLlUsers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mTvDeviceNumber = view.findViewById(R.id.tv_me_device_number);
        mFeedbackDot = view.findViewById(R.id.tv_redpostion);
        mLlUsers = view.findViewById(R.id.ll_me_users);
        view.findViewById(R.id.ll_me_feedback).setOnClickListener(v ->
                startActivity(new Intent(getContext(), CustomizeProblemAndSuggestActivity.class)));
        ((MainActivity) requireActivity()).setOnDeviceNumber(this);
        // Initial dot state comes from SP; later changes arrive through the listener.
        onShowFeedBackStatus(SP.getInstance().getFeedBackStatus());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is the size of the full device list from the DB, recounted on every resume.
        onNumber(DBHelper.getInstance().findDevice().size());
        // Rows are rebuilt from scratch on each resume; without this removal every resume would
        // append a second copy of each member.
        mLlUsers.removeAllViews();
        for (User user : DBHelper.getInstance().findUser()) {
            // attachToRoot is false so inflate returns the row itself, which the cast needs; with
            // true it would return mLlUsers.
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_menu_user, mLlUsers, false);
            row.setText(user.getNickname());
            // The extras carry the member's sub-user id and user flag under the keys "subUserId"
            // and "userFlag".
            row.setOnClickListener(v -> startActivity(new Intent(getContext(), UserDataActivity.class)
                    .putExtra("subUserId", user.getSubUserId()).putExtra("userFlag", user.getUserFlag())));
            mLlUsers.addView(row);
        }
    }

    @Override
    public void onNumber(int number) {
        // The count is formatted into the me_device_number string, e.g. 3 devices gives that
        // string with 3 filled in.
        mTvDeviceNumber.setText(getString(R.string.me_device_number, number));
    }

    @Override
    public void onShowFeedBackStatus(boolean isShow) {
        mFeedbackDot.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
