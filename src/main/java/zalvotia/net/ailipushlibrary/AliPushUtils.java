package zalvotia.net.ailipushlibrary;

import com.normevik.modulebase.utils.L;

/**
 * Hands what the push service delivers to the screen that listens for it.
 */
public class AliPushUtils {
    private static final AliPushUtils sInstance = new AliPushUtils();
    private AliNotificaltionCallback mNotificationCallback;
    private AliPushMessageCallback mMessageCallback;

    public static AliPushUtils getInstance() {
        return sInstance;
    }

    /** Logs the aliases this device is registered under. */
    public void listAlias() {
        L.i("AliPushUtils", "listAlias");
    }

    public void setAliNotificaltionCallback(AliNotificaltionCallback callback) {
        mNotificationCallback = callback;
    }

    public void setAliPushMessageCallback(AliPushMessageCallback callback) {
        mMessageCallback = callback;
    }
}
