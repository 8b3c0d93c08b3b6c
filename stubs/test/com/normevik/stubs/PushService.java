// Stand-in for the push service (a cloud messaging service, not part of this program): it delivers to the app's
// push library what the service's receiver on the phone would hand it.
package com.normevik.stubs;

import zalvotia.net.ailipushlibrary.AliPushUtils;

public class PushService {

    /** A notification arrived on the phone. */
    public static void notificationArrived() {
        AliPushUtils.getInstance().onNotification();
    }

    /** The user tapped a notification whose extras are this JSON. */
    public static void notificationOpened(String extras) {
        AliPushUtils.getInstance().onNotificationOpened(extras);
    }
}
