package com.normevik.modulethird.fitbit;

import com.google.gson.Gson;

/**
 * A Fitbit OAuth token, as Fitbit's token endpoint gives it; toString is its JSON.
 */
public class FitbitToken {
    private String access_token;
    private String refresh_token;
    private String user_id;
    private long expires_in;

    public String getRefresh_token() {
        return refresh_token;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
