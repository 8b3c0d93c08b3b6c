package com.normevik.modulethird.utils;

/**
 * A third-party platform that took what the app handed it: its app's package.
 */
public class ThirdBean {
    private final String platform;

    public ThirdBean(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
