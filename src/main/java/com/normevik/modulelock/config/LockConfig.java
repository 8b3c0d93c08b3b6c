package com.normevik.modulelock.config;

/**
 * Names the lock's screens share.
 */
public class LockConfig {
    /** The extra holding the key being added (a LockKeyBean). */
    public static final String LOCK_KEY_DATA = "lock_key_data";
}
