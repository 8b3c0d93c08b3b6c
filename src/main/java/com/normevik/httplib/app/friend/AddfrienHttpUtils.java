package com.normevik.httplib.app.friend;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.app.bean.FriendListBean;
import com.normevik.httplib.app.bean.FriendMessageBean;
import com.normevik.httplib.app.bean.HttpUserOtherBean;

/**
 * Friends: the list, the friend requests, and looking up another user.
 */
public class AddfrienHttpUtils {

    public interface OnQueryUserIsExistListener {
        void onSuccess(HttpUserOtherBean bean);

        void onFailed();
    }

    public interface OnFriendMessage {
        void onSuccess(FriendMessageBean bean);

        void onFailed();
    }

    public interface OnFriendListListener {
        void onSuccess(FriendListBean bean);

        void onFailed();
    }

    public void queryUserIsExist(long appUserId, String token, String userId, OnQueryUserIsExistListener listener) {
        HttpClient.post("friend/queryUser", HttpClient.params("appUserId", appUserId, "token", token, "userId", userId),
                HttpUserOtherBean.class, new HttpClient.OnResult<HttpUserOtherBean>() {
                    @Override
                    public void onSuccess(HttpUserOtherBean bean) {
                        listener.onSuccess(bean);
                    }

                    @Override
                    public void onFailed() {
                        listener.onFailed();
                    }
                });
    }

    /** Friend requests not read yet: a page of them and their total. */
    public void getMyMessgeNoRead(long appUserId, String token, int page, int size, OnFriendMessage listener) {
        HttpClient.post("friend/messageNoRead", HttpClient.params("appUserId", appUserId, "token", token,
                "page", page, "size", size), FriendMessageBean.class, new HttpClient.OnResult<FriendMessageBean>() {
            @Override
            public void onSuccess(FriendMessageBean bean) {
                listener.onSuccess(bean);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    public void friendList(long appUserId, String token, int page, int size, OnFriendListListener listener) {
        HttpClient.post("friend/list", HttpClient.params("appUserId", appUserId, "token", token,
                "page", page, "size", size), FriendListBean.class, new HttpClient.OnResult<FriendListBean>() {
            @Override
            public void onSuccess(FriendListBean bean) {
                listener.onSuccess(bean);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }
}
