/*
 * Refreshes a Fitbit OAuth token. A form POST with the refresh token goes to "oauth2/token" under
 * the base URL, and OkHttp runs it on its own thread. The outcome is posted back through a
 * main-looper Handler, reaching the listener either as a parsed FitbitToken or as an error code.
 */
package com.normevik.modulethird.fitbit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.normevik.modulethird.listener.PlatformActionListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fitbit's web API: a token refreshed at its OAuth endpoint (a setting, setBaseUrl). Answers on the main thread.
 */
public class FitbitUtils {
    private static final FitbitUtils sInstance = new FitbitUtils();
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Paths are appended to this directly, so a replacement base must end with "/" for
     * "oauth2/token" to join as a path.
     */
    private String mBaseUrl = "https://api.fitbit.com/";

    public static FitbitUtils getInstance() {
        return sInstance;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /** A new token for the refresh token; onError with the HTTP code (0 no answer). */
    public static void refreshToken(String refreshToken, PlatformActionListener<FitbitToken> listener) {
        sInstance.refresh(refreshToken, listener);
    }

    private void refresh(String refreshToken, PlatformActionListener<FitbitToken> listener) {
        Request request = new Request.Builder().url(mBaseUrl + "oauth2/token")
                .post(new FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", refreshToken).build()).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // When there is no answer, such as after a failed connection or a timeout, the
                // listener gets code 0.
                mMain.post(() -> listener.onError(0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response and its body on every path.
                try (Response r = response) {
                    int code = r.code();
                    // Any non-2xx status, such as 401, leaves the token null and reaches onError
                    // with that code; the body is read only on success.
                    FitbitToken token = r.isSuccessful() ? new Gson().fromJson(r.body().string(), FitbitToken.class) : null;
                    mMain.post(() -> {
                        if (token == null) listener.onError(code); else listener.onComplete(token);
                    });
                } catch (IOException e) {
                    mMain.post(() -> listener.onError(0));
                }
            }
        });
    }
}
