/*
 * Action strings, one extra key and two int values. A sender and a receiver must use these same
 * constants for their intents and extras to match.
 */
package com.normevik.modulebase.config;

/**
 * Broadcast actions and extras shared by the app and its modules.
 */
public class BroadcastConfig {
    public static final String APP_LOGIN = "com.normevik.elink.APP_LOGIN";
    public static final String REFRESH_DEVICE_DATA = "com.normevik.elink.REFRESH_DEVICE_DATA";
    public static final String REFRESH_FAMILY_LIST = "com.normevik.elink.REFRESH_FAMILY_LIST";
    public static final String REFRESH_DEVICE_LIST = "com.normevik.elink.REFRESH_DEVICE_LIST";
    public static final String REFRESH_DEVICE_KEY = "refresh_device_key";
    public static final int REFRESH_NOW = 1;
    public static final int LAZY_LOADING_REFRESH = 2;
}
