package com.normevik.modulebase;

/**
 * Which share targets the app offers.
 */
public class HelpAppConfig {
    public static boolean SUPPORT_WECHAT = true;
    public static boolean SUPPORT_FACE_BOOK = true;
}
