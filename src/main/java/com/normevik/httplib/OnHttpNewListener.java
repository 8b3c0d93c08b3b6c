package com.normevik.httplib;

/**
 * The answer of a request, of the type that the request names.
 */
public interface OnHttpNewListener {
    <T> void onSuccess(T bean);

    <T> void onFailed(T bean);
}
