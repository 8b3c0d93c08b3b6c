/*
 * Base screen for a height and body-fat scale module that handles the Bluetooth setup steps and
 * the shared chrome. onCreate loads the device by id from the intent, applies the stored theme
 * colour to the toolbar, status bar and a three-tab bottom bar, then hands off to subclass hooks.
 * Tab clicks and theme-change broadcasts repaint the bar through the shared whoselect index.
 * initPermissions runs a loop that re-enters itself: location permission, then the location
 * service, then a BLE scan for mMac. Results from the permission dialog and the settings screen
 * come back into that loop. Messages posted to mHandler reach uiHandlerMessage.
 */
package com.solretro.moduleweightheightscale.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solretro.moduleweightheightscale.R;
import com.solretro.moduleweightheightscale.Util.HBFSConfig;
import com.solretro.moduleweightheightscale.Util.SPHBFS;
import com.normevik.bluetoothlib.BleBaseActivity;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.ChangeIconColorUtil;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseBleActivity extends BleBaseActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener {
    /**
     * Keeps its initial value when no Device matches the intent's id. onPermissionsOk uses it to
     * ask the Bluetooth service whether the device is connected.
     */
    protected String mMac = "00:00:00:00:00:00";
    //API的回调Handler
    protected Handler mHandler = new MyHandler(this);
    /**
     * Passed to startScanBle in onPermissionsOk when a scan starts.
     */
    private long mTimeOut = 30000;
    private ImageView tab_bottom_measure_iv, tab_bottom_history_iv, tab_bottom_personal_iv;
    private TextView tab_bottom_measure_tv, tab_bottom_history_tv, tab_bottom_personal_tv;
    protected LinearLayout tab_bottom_measure_ll, tab_bottom_personal_ll, tab_bottom_history_ll;
    /**
     * Palette read from a resource array. The stored theme index selects one entry, so an index
     * past the array's end throws ArrayIndexOutOfBoundsException.
     */
    protected int[] mycolor;
    protected int Theme_color;
    protected long deviceid;
    /**
     * Selected tab: 0 measure, 1 history, 2 personal. It starts at 0 to match the tab
     * findBottomView highlights by default.
     */
    private int whoselect = 0;


    private Toolbar tb_public_title;
    public Device mDevice;
    private HintDataDialog mHintDataDialog;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the saved language before any resources load, so every string
        // in this screen resolves in that language.
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().getLanguageId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPHBFS.init(this);
        setContentView(getLayoutId());
        // Defaults to 0 when the extra is missing. findDevice then decides whether mDevice is
        // null.
        deviceid = getIntent().getLongExtra("device_id", 0);
        mDevice = DBHelper.getInstance().findDevice(deviceid);
        if (mDevice != null) {
            mMac = mDevice.getMac();
            SPHBFS.getInstance().setDeviceId(deviceid);
        }
        initWindows();
        mycolor = getResources().getIntArray(R.array.hbfs_theme_color);
        // Must run before findTopView and findBottomView, because both paint with Theme_color.
        Theme_color = mycolor[SPHBFS.getInstance().getThemeColor()];
        // findTopView must come before findBottomView, which sets the navigation icon on
        // tb_public_title.
        findTopView();
        findBottomView();
        initView();
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerBroadcast();
        initData();
    }

    private void findTopView() {
        tb_public_title = findViewById(R.id.tb_public_title);
        tb_public_title.setTitle("");
        // Installing the toolbar as the action bar makes its navigation icon arrive in
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(tb_public_title);
        tb_public_title.setBackgroundColor(Theme_color);
        changstatusBar(Theme_color);
    }

    private void findBottomView() {
        tab_bottom_history_ll = findViewById(R.id.tab_bottom_history_ll);
        tab_bottom_personal_ll = findViewById(R.id.tab_bottom_personal_ll);
        tab_bottom_measure_ll = findViewById(R.id.tab_bottom_measure_ll);
        tab_bottom_history_iv = findViewById(R.id.tab_bottom_history_iv);
        tab_bottom_measure_iv = findViewById(R.id.tab_bottom_measure_iv);
        tab_bottom_personal_iv = findViewById(R.id.tab_bottom_personal_iv);
        tab_bottom_history_tv = findViewById(R.id.tab_bottom_history_tv);
        tab_bottom_measure_tv = findViewById(R.id.tab_bottom_measure_tv);
        tab_bottom_personal_tv = findViewById(R.id.tab_bottom_personal_tv);
        tab_bottom_measure_ll.setOnClickListener(this);
        tab_bottom_personal_ll.setOnClickListener(this);
        tab_bottom_history_ll.setOnClickListener(this);
        //默认选中第一个
        tb_public_title.setNavigationIcon(R.drawable.back_white);
        tab_bottom_measure_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.height_body_fat_scale_measure_on, Theme_color));
        tab_bottom_measure_tv.setTextColor(Theme_color);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onClick(View v) {
        // Each branch clears all tabs, tints only the chosen one and calls the subclass hook. A
        // click on the tab already selected does nothing. Only the measure tab shows the back
        // arrow, so only there can the toolbar close the screen.
        if (v.getId() == R.id.tab_bottom_measure_ll) {//测量
            if (whoselect != 0) {
                initBottom();
                tb_public_title.setNavigationIcon(R.drawable.back_white);
                tab_bottom_measure_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.height_body_fat_scale_measure_on, Theme_color));
                tab_bottom_measure_tv.setTextColor(Theme_color);
                bottomMeasureClick();//待实现
                whoselect = 0;
            }
        } else if (v.getId() == R.id.tab_bottom_history_ll) {//历史
            if (whoselect != 1) {
                initBottom();
                tb_public_title.setNavigationIcon(null);
                tab_bottom_history_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.height_body_fat_scale_history_on, Theme_color));
                tab_bottom_history_tv.setTextColor(Theme_color);
                bottomHistoryClick();//待实现
                whoselect = 1;
            }
        } else if (v.getId() == R.id.tab_bottom_personal_ll) {//个人
            if (whoselect != 2) {
                initBottom();
                tb_public_title.setNavigationIcon(null);
                tab_bottom_personal_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.height_body_fat_scale_setting_on, Theme_color));
                tab_bottom_personal_tv.setTextColor(Theme_color);
                bottomPersonalClick();//待实现
                whoselect = 2;
            }
        }
    }

    /**
     * Paints all three tabs as unselected. Callers then re-tint the selected tab.
     */
    private void initBottom() {
        tab_bottom_personal_iv.setImageResource(R.mipmap.height_body_fat_scale_setting_off);
        tab_bottom_history_iv.setImageResource(R.mipmap.height_body_fat_scale_history_off);
        tab_bottom_measure_iv.setImageResource(R.mipmap.height_body_fat_scale_measure_off);
        tab_bottom_measure_tv.setTextColor(getResources().getColor(R.color.grayTextColor));
        tab_bottom_history_tv.setTextColor(getResources().getColor(R.color.grayTextColor));
        tab_bottom_personal_tv.setTextColor(getResources().getColor(R.color.grayTextColor));
    }

    protected abstract void bottomMeasureClick();

    protected abstract void bottomHistoryClick();

    protected abstract void bottomPersonalClick();


    public void changstatusBar(int color) {
        Window window = getWindow();
        // Clearing the translucent flag and asking the window to draw system bar backgrounds lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour is the integer sum of an alpha-221 black and the theme colour.
            window.setStatusBarColor(Color.argb(221, 0, 0, 0) + color);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar back arrow and the hardware back key both exit through myFinish, so a
            // subclass can override one method to change how the screen closes.
            myFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero means a held back key finishes the screen only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void myFinish() {
        finish();
    }

    private void registerBroadcast() {
        // The receiver object is built only once. Each broadcast re-reads the stored theme index
        // and repaints the screen through changeTheme.
        if (chageThemeBroadcast == null) {
            chageThemeBroadcast = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //下面是改变主题颜色
                    Theme_color = mycolor[SPHBFS.getInstance().getThemeColor()];
                    changeTheme(Theme_color);
                }
            };
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(HBFSConfig.Broad_THEME_COLOR_CHAGE);
        if (Build.VERSION.SDK_INT >= 33) {
            // From Android 14 a receiver of the app's own broadcast must say it is not exported.
            registerReceiver(chageThemeBroadcast, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chageThemeBroadcast, mFilter);
        }
    }

    private void unregisterBroadcast() {
        unregisterReceiver(chageThemeBroadcast);
    }

    private BroadcastReceiver chageThemeBroadcast;

    protected void changeTheme(int Theme_color) {
        //底部导航栏颜色
        initBottom();
        // Re-tints whichever tab is selected, using the new colour. An out-of-range whoselect
        // leaves every tab grey.
        switch (whoselect) {
            case 0://测量
                tab_bottom_measure_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.height_body_fat_scale_measure_on, Theme_color));
                tab_bottom_measure_tv.setTextColor(Theme_color);
                break;
            case 1://历史
                tab_bottom_history_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.height_body_fat_scale_history_on, Theme_color));
                tab_bottom_history_tv.setTextColor(Theme_color);
                break;
            case 2://个人
                tab_bottom_personal_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.height_body_fat_scale_setting_on, Theme_color));
                tab_bottom_personal_tv.setTextColor(Theme_color);
                break;
        }
        //顶部
        tb_public_title.setBackgroundColor(Theme_color);
        changstatusBar(Theme_color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every BLE connection the inherited service holds, so none outlives the screen.
        if (mBluetoothService != null) {
            mBluetoothService.disconnectAll();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That never happens here, because onCreate always calls registerBroadcast.
        unregisterBroadcast();
    }

    /**
     * 横竖屏设置竖屏
     */
    protected void initWindows() {
        //方法设置为手机竖屏，不受手机重力影响而改变。
        //    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT：指定为竖屏
        //    ActivityInfo.SCREEN_ORIENTATION_SENSOR：根据手机的重力自动切换横竖屏
        //    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE：指定为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // setSystemUiVisibility replaces the whole flag set, so this leaves the light status
            // bar flag as the only one set.
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Called by MyHandler for every message posted to mHandler. The handler is bound to the looper
     * of the thread that constructed the activity.
     */
    protected abstract void uiHandlerMessage(android.os.Message msg);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //将结果转发给 EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }



    /**
     * Request code that onPermissionsDenied matches for the location permission request.
     */
    private static final int PERMISSION = 101;
    private String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 检测权限和定位服务，定位服务未开启时进入定位页面
     */
    protected void initPermissions() {
        // The check runs in three stages. A missing permission starts a request, a switched-off
        // location service opens a dialog pointing to settings, and only when both pass does a
        // scan begin. Both the grant callback and onActivityResult call back here, so the check
        // repeats until it reaches the final stage or the user stops.
        if (!EasyPermissions.hasPermissions(this, LOCATION_PERMISSION)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.open_local_permission), PERMISSION, LOCATION_PERMISSION);
        } else if (!AppStart.isLocServiceEnable(this)) {
            //没打开定位服务
            mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title), getResources().getString(R.string.open_location), new HintDataDialog.DialogListener() {
                @Override
                public void tvSucceedListener(View view) {
                    // Opens the location settings with request code LOCATION_SERVER, so
                    // onActivityResult repeats the check on return. Cancel leaves the screen open
                    // without scanning.
                    AppStart.startLocationActivity(BaseBleActivity.this, LOCATION_SERVER);
                }

                @Override
                public void tvCancelListener(View view) {
                }
            });
            mHintDataDialog.show();
        } else {
            onPermissionsOk();
        }
    }

    /**
     * Requires the all permissions
     */
    private void onPermissionsOk() {
        // Scans only when the inherited Bluetooth service exists and mMac is not connected yet, so
        // a second pass through initPermissions does not restart a scan on a live link.
        if (mBluetoothService != null && !mBluetoothService.getConnectStatus(mMac)) {
            startScanBle(mTimeOut);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        //当有权限的时候会回调的该方法
        initPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Only the location request code is handled. Other codes are ignored.
        switch (requestCode) {
            case PERMISSION:
                //用户拒绝了权限，但是没有点选"以后不再询问"
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION[0])) {
                    Toast.makeText(this, getResources().getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
                } else {//用户点选了"以后不再询问"
                    mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title), getResources().getString(R.string.open_local_permission), new HintDataDialog.DialogListener() {
                        @Override
                        public void tvCancelListener(View view) {
                            // With never ask again chosen, cancelling ends the screen, because
                            // scanning cannot proceed without the permission.
                            finish();
                        }

                        @Override
                        public void tvSucceedListener(View view) {
                            AppStart.startUseSetActivity(BaseBleActivity.this);
                        }
                    });
                    mHintDataDialog.show();
                }
                break;
        }
    }

    /**
     * 定位服务回调
     */
    protected final int LOCATION_SERVER = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCATION_SERVER:
                // The result code is ignored, and the check simply runs again to see what the user
                // changed in settings.
                initPermissions();
                break;
        }
    }

    /**
     * Static, and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BaseBleActivity> mActivity;

        MyHandler(BaseBleActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null)
                return;
            mActivity.get().uiHandlerMessage(msg);
        }
    }
}
