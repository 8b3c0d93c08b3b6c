package com.normevik.httplib.app.user;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.OnHttpNewListener;
import com.normevik.httplib.app.bean.FeedbackDataCountBean;

/**
 * Feedback to the app's makers, and their replies.
 */
public class FeedbackHttpUtils {

    /** The count of replies not read yet. */
    public void getFeedbackCount(long appUserId, String token, OnHttpNewListener listener) {
        HttpClient.post("feedback/count", HttpClient.params("appUserId", appUserId, "token", token),
                FeedbackDataCountBean.class, new HttpClient.OnResult<FeedbackDataCountBean>() {
                    @Override
                    public void onSuccess(FeedbackDataCountBean bean) {
                        listener.onSuccess(bean);
                    }

                    @Override
                    public void onFailed() {
                        listener.onFailed(null);
                    }
                });
    }
}
