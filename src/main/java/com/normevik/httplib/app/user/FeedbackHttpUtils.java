/*
 * Posts feedback and asks for the unread reply count. Both calls add the account id and token, and
 * HttpClient.result joins the listener's two callbacks into the form post takes. No state is kept
 * between calls.
 */
package com.normevik.httplib.app.user;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.OnHttpNewListener;
import com.normevik.httplib.app.bean.FeedbackDataBean;
import com.normevik.httplib.app.bean.FeedbackDataCountBean;

/**
 * Feedback to the app's makers, and their replies.
 */
public class FeedbackHttpUtils {

    /** The count of replies not read yet. */
    public void getFeedbackCount(long appUserId, String token, OnHttpNewListener listener) {
        // The count arrives through the shared OnHttpNewListener, typed by FeedbackDataCountBean
        // rather than by a listener of its own.
        HttpClient.post("feedback/count", HttpClient.params("appUserId", appUserId, "token", token),
                FeedbackDataCountBean.class, HttpClient.result(listener::onSuccess, listener::onFailed));
    }

    /**
     * Both callbacks take a FeedbackDataBean, so a caller reads the same type on success and on
     * failure.
     */
    public interface OnFeedbackListener {
        void onSuccess(FeedbackDataBean bean);

        void onFailed(FeedbackDataBean bean);
    }

    /** A feedback: its text, the phone and app, attachment links (comma-joined), type 1-6, contact and device. */
    public void postFeedback(long appUserId, String token, String content, String phoneModel, String phoneVersion,
                             String appVersion, String language, String attachments, int type, String contact,
                             int cid, int vid, int pid, OnFeedbackListener listener) {
        // Every argument is sent under its own name; cid, vid and pid go as numbers beside the
        // text fields.
        HttpClient.post("feedback/post", HttpClient.params("appUserId", appUserId, "token", token, "content", content,
                "phoneModel", phoneModel, "phoneVersion", phoneVersion, "appVersion", appVersion, "language", language,
                "attachments", attachments, "type", type, "contact", contact, "cid", cid, "vid", vid, "pid", pid),
                FeedbackDataBean.class, HttpClient.result(listener::onSuccess, listener::onFailed));
    }
}
