/*
 * Lets the user choose which installed apps forward notifications to the watch whose address
 * arrives in the deviceMac extra; without that extra the screen closes. Rows are built from the
 * stored notification list starting at entry 2, with icon and name looked up among installed
 * packages. A master switch is saved as 1 or 0. Each row toggle updates its row and is sent to the
 * watch at once when the Bluetooth service has supplied the device. The whole list is written back
 * when the service unbinds, and each resume checks notification access and offers the settings
 * page if it is off.
 */
package com.solretro.modulehsdwatch.activity;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solretro.modulehsdwatch.R;
import com.solretro.modulehsdwatch.WatchBleAppBaseActivity;
import com.solretro.modulehsdwatch.activity.adapter.AppInfoImgBean;
import com.solretro.modulehsdwatch.activity.adapter.AppListAdapter;
import com.solretro.modulehsdwatch.bean.AppInfoBean;
import com.solretro.modulehsdwatch.service.WatchBleDevice;
import com.solretro.modulehsdwatch.utils.PackNameUtils;
import com.solretro.modulehsdwatch.utils.SPWatch;
import com.normevik.bluetoothlib.listener.CallbackDisIm;
import com.normevik.bluetoothlib.listener.OnCallbackDis;
import com.normevik.modulebase.dialog.HintDataDialogFragment;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.widget.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * app通知
 */
public class WatchNotificationActivity extends WatchBleAppBaseActivity implements View.OnClickListener,AppListAdapter.OnItemClickListener , OnCallbackDis {

    private RecyclerView rv_notification_app_list;
    private SwitchCompat sw_notification_all;
    private TextView tv_notification_help;
    private List<AppInfoImgBean> mList;
    private AppListAdapter mAdapter;
    private HintDataDialogFragment mHintDataDialogFragment;

    /**
     * Mirrors the master switch; it is loaded from SPWatch, where 1 means on.
     */
    private boolean mNotificationAll = false;
    private String mDeviceMac;
    /**
     * Holds the row toggled most recently; onItemClick reads its config and status for the device
     * call.
     */
    private AppInfoBean mAppInfoBean;
    /**
     * Null until onServiceSuccess finds the device, and null again after it disconnects. Row
     * toggles then change only mList, which is saved on unbind.
     */
    private WatchBleDevice mWatchBleDevice;
    private HintDataDialogFragment mNotificationDialog = null;

    private String[] PERMISSIONS_CALL = new String[]{Manifest.permission.READ_CALL_LOG};
    /**
     * The first entry is the one used for the rationale check in onPermissionsDenied.
     */
    private String[] PERMISSIONS_SMS_CALL = new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS};


    @Override
    protected int getLayoutId() {
        return R.layout.activity_watch_notification;
    }

    @Override
    protected void initListener() {

        tv_notification_help.setOnClickListener(v -> {
            // Opens the system notification access settings.
            AppStart.startNotificationSetting(this);
        });

        sw_notification_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves 1 for on and 0 for off, and redraws every row with the new master state.
                // setResult marks the setting as changed for the caller.
                mNotificationAll = isChecked;
                mAdapter.setSwAll(mNotificationAll);
                mAdapter.notifyDataSetChanged();
                SPWatch.getInstance().setWatchNotificationAll(mNotificationAll ? 1 : 0);
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    protected void initData() {
        if (mTvTopTitle != null) {
            mTvTopTitle.setText(R.string.watch_notification);
        }
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        // Without a device address nothing can be sent, so the screen closes before any list is
        // built.
        if (TextUtils.isEmpty(mDeviceMac)) {
            myFinish();
            return;
        }
        mNotificationAll = SPWatch.getInstance().getWatchNotificationAll() == 1;
        mList = new ArrayList<>();
        List<AppInfoBean> appInfoBeans = SPWatch.getInstance().getWatchNotificationData();
        List<PackageInfo> allInstallApps = AppStart.getAllInstallApps(mContext);
        PackNameUtils instance = PackNameUtils.getInstance(mContext);
        if (appInfoBeans != null) {
            for (int i = 0; i < appInfoBeans.size(); i++) {
                // Entries 0 and 1 of the stored list are left out of the rows.
                // saveNotificationStatus puts them back unchanged ahead of the rows.
                if (i > 1) {
                    AppInfoBean appInfoBean = appInfoBeans.get(i);
                    // Icon and label are looked up against the installed package list fetched once
                    // above, not once per row.
                    Drawable appInfoDrawable = instance.getAppInfoDrawable(mContext, appInfoBean.getPackageNames(), allInstallApps);
                    String appInfoName = instance.getAppInfoName(mContext, appInfoBean.getPackageNames(), allInstallApps);
                    mList.add(new AppInfoImgBean(appInfoDrawable, appInfoName, appInfoBean));
                }
            }
        }

        // This activity is passed as the row click listener, so toggles arrive in onItemClick.
        mAdapter = new AppListAdapter(mContext, mList, this);
        mAdapter.setSwAll(mNotificationAll);
        rv_notification_app_list.setAdapter(mAdapter);
        // Runs before initListener attaches the change listener, so restoring the saved state
        // neither writes it back nor calls setResult.
        sw_notification_all.setChecked(mNotificationAll);

    }

    @Override
    public void onItemClick(int position,boolean status) {
        // position indexes mList, which the adapter shows as its rows.
        mAppInfoBean = mList.get(position);
        mAppInfoBean.setStatus(status);
        if (mWatchBleDevice!=null){
            // Sent only while a device object is held; the row's new status stays in mList either
            // way and is saved on unbind.
            mWatchBleDevice.setNotification(mAppInfoBean.getNotificationConfig(),mAppInfoBean.isStatus());
        }
    }

    @Override
    public void onClick(View v) {

    }


    protected void initPermissionsSms() {
        // Requests all three SMS and call permissions together under request code 100.
        if (!EasyPermissions.hasPermissions(mContext, PERMISSIONS_SMS_CALL)) {
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.watch_weather_permission_notification_sms_call), PERMISSION, PERMISSIONS_SMS_CALL);
        } else {
            onPermissionsOk();
        }
    }

    protected void initPermissionsCall() {
        if (!EasyPermissions.hasPermissions(mContext, PERMISSIONS_CALL)) {
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.watch_weather_permission_notification_sms_call), PERMISSION, PERMISSIONS_CALL);
        } else {
            onPermissionsOk();
        }
    }

    @Override
    protected void onPermissionsOk() {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Calls the hook directly, skipping the base's re-run of the location-switch check.
        onPermissionsOk();
    }

    /**
     * Separate from the base's private code 101; denials here are matched on 100 only.
     */
    private static final int PERMISSION = 100;

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case PERMISSION:
                // The rationale is checked for the first permission only, and a toast explains the
                // need while the system can still ask again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS_SMS_CALL[0])) {
                    Toast.makeText(this, mContext.getString(R.string.watch_weather_permission_notification_sms_call), Toast.LENGTH_SHORT).show();
                } else {
                    // Built once and reused on later denials.
                    if (mHintDataDialogFragment == null) {
                        mHintDataDialogFragment = HintDataDialogFragment.newInstance().setTitle(getString(R.string.watch_weather_tips)).setContent(getString(R.string.watch_weather_permission_notification_sms_call), true).setCancel(getString(R.string.cancel_bt), 0).setOk(getString(R.string.watch_weather_permission_open), 0).setCancelBlank(false).setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                            @Override
                            public void tvSucceedListener(View view) {
                                AppStart.startUseSetActivity(mContext);
                            }
                        });
                    }
                    mHintDataDialogFragment.show(getSupportFragmentManager());
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * The stored list is replaced by its entries 0 and 1, which are not listed, then one entry per non-null row, in
     * row order.
     */
    private void saveNotificationStatus() {
        // Needs at least two stored entries, or subList throws. The ArrayList copy detaches those
        // two entries from the stored list before the rows are appended.
        List<AppInfoBean> list = new ArrayList<>(SPWatch.getInstance().getWatchNotificationData().subList(0, 2));
        for (AppInfoImgBean appInfoImgBean : mList) {
            if(appInfoImgBean!=null){
                // Each row is copied into a fresh AppInfoBean with its status, packages and
                // config.
                list.add(new AppInfoBean(appInfoImgBean.isStatus(), appInfoImgBean.getPackageNames(), appInfoImgBean.getNotificationConfig()));
            }
        }
        SPWatch.getInstance().setWatchNotificationData(list);

    }

    @Override
    protected void uiHandlerMessage(Message message) {

    }

    @Override
    protected void initView() {
        rv_notification_app_list = findViewById(R.id.rv_notification_app_list);
        sw_notification_all = findViewById(R.id.sw_notification_all);
        tv_notification_help = findViewById(R.id.tv_notification_help);
        rv_notification_app_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_notification_app_list.addItemDecoration(new MyItemDecoration(mContext, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.btnDisenableColor)));
    }

    @Override
    public void onServiceSuccess() {
        // Registers for disconnect events before the device lookup, so onDisConnected can clear
        // the device later.
        CallbackDisIm.getInstance().addListListener(this);
        if (mBluetoothService!=null){
            // The device is looked up by the address from the intent, so the result depends on
            // what the service holds for that address.
            mWatchBleDevice = mBluetoothService.getBleDevice(mDeviceMac);
        }
    }

    @Override
    public void onServiceErr() {

    }

    @Override
    public void unbindServices() {
        // The toggles are written once here, as the service connection ends, rather than on each
        // tap.
        saveNotificationStatus();
        CallbackDisIm.getInstance().removeListener(this);
    }

    @Override
    public void onDisConnected(String mac, int type) {
        // Compared ignoring case, so the same address in upper or lower case matches.
        if (mac.equalsIgnoreCase(mDeviceMac)) {
            mWatchBleDevice = null;
            myFinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from settings without granting access shows the
        // dialog again; cancel closes the screen.
        if (!AppStart.isNotificationStatus(mContext.getApplicationContext())) {
            // Built once and reused on later resumes.
            if (mNotificationDialog == null) {
                mNotificationDialog = HintDataDialogFragment.newInstance().setTitle(getString(R.string.watch_weather_tips)).setContent(getString(R.string.watch_weather_permission_notification), true).setCancelBlank(false).setOk(getString(R.string.watch_weather_permission_open), 0).setCancel(getString(R.string.watch_btn_title_cancel), 0).setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                    @Override
                    public void tvCancelListener(View view) {
                       myFinish();
                    }

                    @Override
                    public void tvSucceedListener(View view) {
                        AppStart.startNotificationSetting(WatchNotificationActivity.this);
                    }
                });
            }

            mNotificationDialog.show(getSupportFragmentManager());
        }
    }

}
