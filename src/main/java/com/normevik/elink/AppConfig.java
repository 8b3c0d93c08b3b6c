package com.normevik.elink;

/**
 * App-wide settings.
 */
public class AppConfig {
    /** Scheme of the app's links: WEB_VIEW_SCHEME://<appUserId> adds that user as a friend. */
    public static final String WEB_VIEW_SCHEME = "elink";
    /** Which share targets the app offers. */
    public static final boolean SUPPORT_WECHAT = true;
    public static final boolean SUPPORT_FACE_BOOK = true;
}
