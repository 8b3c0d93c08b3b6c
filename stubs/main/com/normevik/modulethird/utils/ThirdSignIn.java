// Stand-in for Fitbit's and Google Fit's sign-in (their accounts and authorization pages are not here): linking a
// member is granted, unless the person refuses it (refuse, a test's own call).
package com.normevik.modulethird.utils;

import android.app.Activity;

public class ThirdSignIn {
    private static boolean sRefused;

    public interface Callback {
        void onResult(boolean granted);
    }

    public static void refuse(boolean refused) {
        sRefused = refused;
    }

    /** Asks the service (its name) to let the app send it the member's measurements; answers on the main thread. */
    public static void signIn(Activity activity, String service, Callback callback) {
        boolean granted = !sRefused;
        activity.runOnUiThread(() -> callback.onResult(granted));
    }
}
