package com.solretro.modulehsdwatch.activity.adapter;

import android.graphics.drawable.Drawable;

import com.solretro.modulehsdwatch.bean.AppInfoBean;

/**
 * A row of the notifications' list: the kind of notification with its app's icon and name.
 */
public class AppInfoImgBean extends AppInfoBean {
    private final Drawable icon;
    private final String name;

    public AppInfoImgBean(Drawable icon, String name, AppInfoBean info) {
        super(info.isStatus(), info.getPackageNames(), info.getNotificationConfig());
        this.icon = icon;
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
