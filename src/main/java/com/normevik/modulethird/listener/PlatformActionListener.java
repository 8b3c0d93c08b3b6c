package com.normevik.modulethird.listener;

/**
 * The outcome of a call to a third-party platform (Fitbit, Google Fit).
 */
public interface PlatformActionListener<T> {
    void onComplete(T t);

    void onError(int errorCode);

    void onCancel(int errorCode);
}
