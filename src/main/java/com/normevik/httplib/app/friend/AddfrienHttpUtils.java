/*
 * Friend requests to the server. Each method posts the account id and token with its own fields to
 * one path, and names the bean class that its listener's OnResult is typed with. The methods share
 * no state, so any may be called in any order.
 */
package com.normevik.httplib.app.friend;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.app.bean.FriendListBean;
import com.normevik.httplib.app.bean.FriendMessageBean;
import com.normevik.httplib.app.bean.HttpUserOtherBean;

/**
 * Friends: the list, the friend requests, and looking up another user.
 */
public class AddfrienHttpUtils {

    /**
     * Each listener only fixes the result type of HttpClient.OnResult, so the bean class named in
     * a call must match it.
     */
    public interface OnQueryUserIsExistListener extends HttpClient.OnResult<HttpUserOtherBean> {
    }

    public interface OnFriendMessage extends HttpClient.OnResult<FriendMessageBean> {
    }

    public interface OnFriendListListener extends HttpClient.OnResult<FriendListBean> {
    }

    /**
     * userId is text and separate from the account's numeric appUserId.
     */
    public void queryUserIsExist(long appUserId, String token, String userId, OnQueryUserIsExistListener listener) {
        HttpClient.post("friend/queryUser", HttpClient.params("appUserId", appUserId, "token", token, "userId", userId),
                HttpUserOtherBean.class, listener);
    }

    /** Friend requests not read yet: a page of them and their total. */
    public void getMyMessgeNoRead(long appUserId, String token, int page, int size, OnFriendMessage listener) {
        HttpClient.post("friend/messageNoRead", HttpClient.params("appUserId", appUserId, "token", token,
                "page", page, "size", size), FriendMessageBean.class, listener);
    }

    /**
     * Paged like getMyMessgeNoRead, by page and size.
     */
    public void friendList(long appUserId, String token, int page, int size, OnFriendListListener listener) {
        HttpClient.post("friend/list", HttpClient.params("appUserId", appUserId, "token", token,
                "page", page, "size", size), FriendListBean.class, listener);
    }
}
