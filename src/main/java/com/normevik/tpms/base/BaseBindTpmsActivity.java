/*
 * Base activity for binding tyre-pressure sensors. A subclass fills mTpmsDeviceArr and calls
 * showAddType, which offers three ways to add a tyre. The first is manual entry of a hex ID. The
 * second is automatic Bluetooth pairing through TpmsScan, behind a loading dialog that times out
 * after 60 seconds. The third is QR scanning, which starts TpmsScanCodeActivity once the camera
 * permission is held. Scanning needs the fine-location permission. Granting it restarts startScan,
 * and a broadcast receiver, registered in onCreate and unregistered in onDestroy, stops the scan
 * and shows failure when Bluetooth turns off. Subclasses get sensor readings through onGetData and
 * scanned codes through onScanCodeResult.
 */
package com.normevik.tpms.base;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulebase.dialog.DialogStringImageAdapter;
import com.normevik.modulebase.dialog.HintDataDialogFragment;
import com.normevik.modulebase.dialog.MoveDataDialogFragment;
import com.normevik.modulebase.dialog.OpenPhotoDialogFragment;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.tpms.R;
import com.normevik.tpms.dialog.BindDeviceLoadingFragment;
import com.normevik.tpms.qr.TpmsScanCodeActivity;
import com.normevik.tpmslibrary.TpmsScan;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BaseBindTpmsActivity extends BaseLanguageActivity implements MoveDataDialogFragment.OnDialogListener, TpmsScan.TpmsScanListener, EasyPermissions.PermissionCallbacks  {
    private static String TAG = BaseBindTpmsActivity.class.getName();
    /**
     * Same value as RC_CAMERA. The scanner started with RC_CAMERA is therefore matched by this
     * code in onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 0X01;
    /**
     * Request code shared by the EasyPermissions camera request and the scanner activity launch.
     */
    public static final int RC_CAMERA = 0X01;

    //蓝牙搜索工具
    private TpmsScan tpmsScan;
    /**
     * Colour for the manual-entry dialog's OK button; grayColor colours its Cancel button.
     */
    protected int themeColor;
    protected int grayColor;
    private BluetoothReceiver bluetoothReceiver;

    private MoveDataDialogFragment mMoveDataDialogFragment;

    /**
     * Location request code. EasyPermissions ignores it in onPermissionsDenied, and a grant
     * starts the scan in onPermissionsGranted.
     */
    private int permissionRequestCode = 110;

    /**
     * Runs on the main looper, so the delayed dismissals below run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BindDeviceLoadingFragment mBindDeviceLoadingFragment = null;

    /**
     * Labels picked by index in showDialog; subclasses must fill this before showAddType is used.
     */
    protected String[] mTpmsDeviceArr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceiver();
        themeColor = getResources().getColor(R.color.colorPrimary);
        grayColor = getResources().getColor(R.color.grayTextColor);
    }


    /**
     * 显示添加轮胎方式
     *
     * @param position mTpmsDeviceArr 中的下标
     */
    protected void showAddType(final int position, final String deviceName) {
        List<DialogStringImageAdapter.DialogStringImageBean> mList = new ArrayList<>();
        mList.add(new DialogStringImageAdapter.DialogStringImageBean(getString(R.string.smart_tpms_add_manully), 0));
        mList.add(new DialogStringImageAdapter.DialogStringImageBean(getString(R.string.smart_tpms_automatic_pairing), 1));
        mList.add(new DialogStringImageAdapter.DialogStringImageBean(getString(R.string.smart_tpms_scan_pairing), 2));

        OpenPhotoDialogFragment
                .newInstance()
                .setBackground(true)
                .setBottom(true)
                .setCancel("", 0)
                .setList(mList)
                .setOnDialogListener(index -> {
                    // The choice goes by each entry's type tag rather than its list index; here
                    // both are the same.
                    switch (mList.get(index).getType()) {
                        case 0:
                            showDialog(position, deviceName);
                            break;
                        case 1:
                            showScanDialog();
                            break;
                        case 2:
                            checkCameraPermissions();
                            break;
                    }
                }).show(getSupportFragmentManager());
    }


    private void showDialog(int deviceType, String device) {
        // An extra tap while the dialog is showing is ignored, so a second copy is not stacked.
        if (mMoveDataDialogFragment != null && mMoveDataDialogFragment.isShow()) {
            return;
        }
        mMoveDataDialogFragment = MoveDataDialogFragment
                .newInstance()
                .setFilters("[^a-fA-F0-9]")
                .setTitle(getString(R.string.motorcycle_tpms_id_description_txt), getString(R.string.motorcycle_tpms_id_composition_txt))
                .setContent(mTpmsDeviceArr[deviceType], device, 1)
                .setCancel("", grayColor)
                .setOk("", themeColor)
                .setOnDialogListener(this)
                .setNameLength(6);
        mMoveDataDialogFragment.show(getSupportFragmentManager());
    }

    @Override
    public void tvCancelListener(View view) {

    }

    @Override
    public void tvSucceedListener(View view, String s) {
        // Confirming only dismisses the dialog; this class does nothing with the entered string s.
        if (mMoveDataDialogFragment != null) {
            mMoveDataDialogFragment.dismiss();
        }
    }


    public void showScanDialog() {
        // If location is not yet granted, startScan only requests it, and the loading dialog still
        // opens; the scan starts later from onPermissionsGranted.
        startScan();
        mBindDeviceLoadingFragment = BindDeviceLoadingFragment.newInstance();
        mBindDeviceLoadingFragment.setCancelBlank(true);
        mBindDeviceLoadingFragment.show(getSupportFragmentManager());
        mBindDeviceLoadingFragment.showScanLoading(60);
        // When the 60-second countdown ends, Bluetooth scanning stops.
        mBindDeviceLoadingFragment.setOnTimeUpDismiss(() -> {
            stopScan();
        });
    }

    public void showScanFailureDialog() {
        // Reuses the loading fragment if one exists, and otherwise creates one so the failure
        // state can still show.
        if (mBindDeviceLoadingFragment == null) {
            mBindDeviceLoadingFragment = BindDeviceLoadingFragment.newInstance();
            mBindDeviceLoadingFragment.setCancelBlank(true);
            mBindDeviceLoadingFragment.show(getSupportFragmentManager());
        }
        mBindDeviceLoadingFragment.showScanFailure();
        mHandler.postDelayed(() -> {
            mBindDeviceLoadingFragment.dismiss();
        }, 1500);
        // Scanning stops right away; only the dialog stays up for 1.5 s.
        stopScan();
    }

    public void showScanSuccessDialog() {
        if (mBindDeviceLoadingFragment == null) {
            mBindDeviceLoadingFragment = BindDeviceLoadingFragment.newInstance();
            mBindDeviceLoadingFragment.setCancelBlank(true);
            mBindDeviceLoadingFragment.show(getSupportFragmentManager());
        }
        mBindDeviceLoadingFragment.showScanSuccess();
        mHandler.postDelayed(() -> {
            mBindDeviceLoadingFragment.dismiss();
        }, 1500);
        stopScan();
    }


    public void initReceiver() {
        IntentFilter filter = new IntentFilter();
        //蓝牙状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothReceiver = new BluetoothReceiver();
        registerReceiver(bluetoothReceiver, filter);
    }

    protected void startScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            return;
        }
        // Each call creates a new scanner with this activity as its listener, so results arrive in
        // onGetData.
        tpmsScan = new TpmsScan(this);
        tpmsScan.startScan();
    }

    protected void stopScan() {
        if (tpmsScan != null) {
            tpmsScan.stopScan();
        }
    }

    /**
     * 检测动态权限 相机
     */
    @AfterPermissionGranted(RC_CAMERA)
    private void checkCameraPermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.in, R.anim.out);
            Intent intent = new Intent(this, TpmsScanCodeActivity.class);
            ActivityCompat.startActivityForResult(this, intent, RC_CAMERA, activityOptionsCompat.toBundle());
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.tpms_shooting_permission),
                    RC_CAMERA, perms);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Camera grants are not handled here; checkCameraPermissions is re-run through
        // @AfterPermissionGranted instead.
        if (requestCode == permissionRequestCode) {
            startScan();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case RC_CAMERA:
                // If the rationale can still be shown, a toast explains why the permission is
                // needed. Otherwise a dialog offers to open settings through
                // AppStart.startUseSetActivity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getString(R.string.tpms_shooting_permission), Toast.LENGTH_SHORT).show();
                } else {//已经永久禁止了，直接弹启动应用的详情
                    HintDataDialogFragment.newInstance()
                            .setTitle(getString(R.string.warm_reminder_title))
                            .setContent(getString(R.string.tpms_shooting_permission), true, 0)
                            .setBackground(true)
                            .setCancelBlank(false)
                            .setOk(getString(R.string.ok_bt), 0)
                            .setCancel(getString(R.string.cancel_bt), 0)
                            .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                                @Override
                                public void tvSucceedListener(View view) {
                                    AppStart.startUseSetActivity(BaseBindTpmsActivity.this);
                                }
                            }).show(getSupportFragmentManager());
                }
                break;
            default:
                return;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //调用EasyPermission的onRequestPermissionsResult方法，并接收requestCode、当前授权集合(perms)、回调接口（this）
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描二维码/条码回传
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SCAN) {
                // The string may be null if the scanner did not set "SCAN_RESULT"; it is passed on
                // as is.
                String result = data.getStringExtra("SCAN_RESULT");
                onScanCodeResult(result);
            }
        }
    }


    /**
     * Hook for subclasses; the base class ignores the scanned text.
     */
    protected void onScanCodeResult(String result) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initReceiver; it runs on every destroy, because onCreate
        // always registers.
        unregisterReceiver(bluetoothReceiver);
        if (tpmsScan != null) {
            tpmsScan.stopScan();
            tpmsScan.destroy();
        }
    }

    @Override
    public void onGetData(String name, String address, int id, float electricQuantity, float electricQuantityVoltage, int rssi, int battery, float tempAlarm, int pressureAlarm, int speed, int sensorStatus, float temp) {
    }


    class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state gives -1, which matches no case.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (blueState) {
                case BluetoothAdapter.STATE_ON:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    if (tpmsScan != null) {
                        tpmsScan.stopScan();
                    }
                    // A failure is shown whenever Bluetooth turns off, even if no scan was
                    // running.
                    showScanFailureDialog();
                    break;
            }
        }
    }


}
