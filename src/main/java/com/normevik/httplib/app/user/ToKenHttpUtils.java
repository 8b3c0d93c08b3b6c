/*
 * Requests a new token for the account and keeps the request's Call so cancel can stop it. Cancel
 * on an instance that never started a request does nothing.
 */
package com.normevik.httplib.app.user;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.app.bean.TokenBean;

import okhttp3.Call;

/**
 * Exchanges the stored token for a new one.
 */
public class ToKenHttpUtils {
    /**
     * Only the latest request is held: a second getToKen replaces it, so cancel reaches only that
     * one.
     */
    private Call mCall;

    public interface OnTokenListener {
        void onSuccess(TokenBean bean);

        void onFailed(TokenBean bean);
    }

    public void getToKen(long appUserId, String token, OnTokenListener listener) {
        mCall = HttpClient.post("user/refreshToken", HttpClient.params("appUserId", appUserId, "token", token),
                TokenBean.class, HttpClient.result(listener::onSuccess, listener::onFailed));
    }

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
