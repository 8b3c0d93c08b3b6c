/*
 * An answer holding only a code, also read for baby/delete results.
 */
package com.normevik.httplib.app.bean;

public class UpdateSubUserBean {
    private int code;

    public int getCode() {
        return code;
    }
}
