package com.normevik.elink.activity.friend;

/**
 * Extras of the friend screens, and the unread-request flag behind the red dots.
 */
public class FriendConfig {
    public static boolean SHOWREDCOUNT = false;
    public static final String ACTIVITY_NICKNAME = "nickname";
    public static final String ACTIVITY_APPID = "appUserId";
    public static final String ACTIVITY_SUDID = "subUserId";
    public static final String ACTIVITY_PHOTO = "photo";
    public static final String ACTIVITY_SEX = "sex";
    public static final String ACTIVITY_AGE = "age";
    public static final String ACTIVITY_FRIENDID = "friendId";
    public static final String ACTIVITY_MAINUSER = "mainUser";
    /** Request code of the friend screens, and their result code when the friend list must reload. */
    public static final int ACTIVITY_REFRESH = 201;
}
