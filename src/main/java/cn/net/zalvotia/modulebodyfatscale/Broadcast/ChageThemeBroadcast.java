/*
 * Forwards every broadcast it receives to the callback given at construction, ignoring the
 * intent's content; which action it hears depends on the filter it is registered with.
 */
package cn.net.zalvotia.modulebodyfatscale.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The theme change ("cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageTheme"), handed to the screen.
 */
public class ChageThemeBroadcast extends BroadcastReceiver {
    private final ChageThemeCallback mCallback;

    public interface ChageThemeCallback {
        void tochageTheme();
    }

    public ChageThemeBroadcast(ChageThemeCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mCallback.tochageTheme();
    }
}
