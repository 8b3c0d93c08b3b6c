/*
 * The answer to a token refresh: a code and the new token.
 */
package com.normevik.httplib.app.bean;

public class TokenBean {
    private int code;
    private String token;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
