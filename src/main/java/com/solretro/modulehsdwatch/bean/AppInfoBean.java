package com.solretro.modulehsdwatch.bean;

/**
 * A kind of notification the watch can show (notificationConfig: its number on the watch), the apps it comes from
 * (packageNames) and whether it is forwarded (status).
 */
public class AppInfoBean {
    private boolean status;
    private final String[] packageNames;
    private final int notificationConfig;

    public AppInfoBean(boolean status, String[] packageNames, int notificationConfig) {
        this.status = status;
        this.packageNames = packageNames;
        this.notificationConfig = notificationConfig;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String[] getPackageNames() {
        return packageNames;
    }

    public int getNotificationConfig() {
        return notificationConfig;
    }
}
