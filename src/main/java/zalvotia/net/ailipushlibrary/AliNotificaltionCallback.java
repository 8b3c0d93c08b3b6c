package zalvotia.net.ailipushlibrary;

/**
 * A push notification arrived (onAliNotification) or was tapped (onNotificationOpened, with its JSON extras).
 */
public interface AliNotificaltionCallback {
    void onNotificationOpened(String json);

    void onAliNotification();
}
