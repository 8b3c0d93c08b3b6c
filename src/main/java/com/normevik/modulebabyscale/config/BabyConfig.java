package com.normevik.modulebabyscale.config;

/**
 * Names the baby scale's screens share.
 */
public class BabyConfig {
    /** The local broadcast of records deleted. */
    public static final String BABY_RECORD_DELETE = "com.normevik.modulebabyscale.BABY_RECORD_DELETE";
}
