package com.normevik.httplib.userdata;

/**
 * The app's requests for a member's measurements; the blood-pressure upload holds one and sends its records
 * through SphyHttpUtils.
 */
public class UserDataHttpUtils {
}
