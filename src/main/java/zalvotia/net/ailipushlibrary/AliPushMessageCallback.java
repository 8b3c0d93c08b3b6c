package zalvotia.net.ailipushlibrary;

/**
 * A push message (no notification) arrived.
 */
public interface AliPushMessageCallback {
    void onPushMessage(String message);
}
