/*
 * A screen titled R.string.friend_add_friend_title that lists the extras it was opened with.
 */
package com.normevik.elink.activity.friend;

import com.normevik.elink.R;
import com.normevik.elink.activity.base.PlainActivity;

public class AddFriendDetailActivity extends PlainActivity {

    @Override
    protected int getTitleId() {
        return R.string.friend_add_friend_title;
    }
}
