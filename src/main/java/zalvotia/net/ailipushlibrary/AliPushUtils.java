package zalvotia.net.ailipushlibrary;

import com.normevik.modulebase.utils.L;

/**
 * Hands what the push service delivers (a notification shown or opened, a message) to the screen that listens.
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

    /** A notification arrived. */
    public void onNotification() {
        if (mNotificationCallback != null) {
            mNotificationCallback.onAliNotification();
        }
    }

    /** The user opened a notification; extras is its JSON payload. */
    public void onNotificationOpened(String extras) {
        if (mNotificationCallback != null) {
            mNotificationCallback.onNotificationOpened(extras);
        }
    }

    public void onMessage(String message) {
        if (mMessageCallback != null) {
            mMessageCallback.onPushMessage(message);
        }
    }
}
