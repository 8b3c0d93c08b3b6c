/*
 * Shows and edits the settings of one height-measuring Bluetooth device, loaded from the local
 * database by the "device_id" extra. The screen shows the name and MAC, the firmware version and a
 * unit selector. A unit change is sent to the device through HeightDevice while it is reachable,
 * and getUnit later commits or rolls it back; with no connection, the Device record is changed
 * directly. Rename and delete go through DeviceHttpUtils, then update the local database and
 * broadcast REFRESH_DEVICE_DATA. myFinish saves the Device record and returns the chosen unit, and
 * the disconnect listener added in initData is removed in onDestroy.
 */
package com.normevik.moduleheightmeter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;

import cn.net.zalvotia.modulecustomize.CustomizeLayoutUtils;

import com.normevik.bluetoothlib.device.BleDevice;
import com.normevik.bluetoothlib.listener.CallbackDisIm;
import com.normevik.bluetoothlib.listener.OnCallbackDis;
import com.normevik.bluetoothlib.listener.OnSettingUnit;
import com.normevik.bluetoothlib.utils.BleUnitUtils;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.device.DeviceHttpUtils;
import com.normevik.httplib.device.bean.DeleteDeviceBean;
import com.normevik.httplib.device.bean.UpdateDeviceBean;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MoveDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.utils.GlideShowImgUtil;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TextUtils;
import com.normevik.modulebase.widget.UnitSwitchView;
import com.normevik.moduleheightmeter.HeightBleAppBaseActivity;
import com.normevik.moduleheightmeter.R;
import com.normevik.moduleheightmeter.ble.HeightDevice;
import com.normevik.moduleheightmeter.util.HeightMeterUtil;
import com.normevik.moduleheightmeter.util.SPHeightMeter;

import java.util.ArrayList;
import java.util.List;

public class HeightMeterSettingActivity extends HeightBleAppBaseActivity implements OnSettingUnit, OnCallbackDis {
    private UnitSwitchView height_device_unit;
    /**
     * Selected height unit code, seeded from unit1 (0 when null). switchUnit changes it before any
     * device reply, getUnit restores it on rejection, and myFinish returns it as the "unit" extra.
     */
    private int mHeightUnit = 0;
    /**
     * Read from unit2 only so it can go with the height unit in setUnit; nothing in this class
     * changes it.
     */
    private int mWeightUnit = 0;
    /**
     * Non-null only while the device with mMac is reachable through the Bluetooth service;
     * switchUnit uses it to choose between sending the unit to the device and writing it straight
     * into the record.
     */
    private HeightDevice mHeightDevice;
    String mToken;
    long mAppUserId;
    long mDeviceId;
    Device mDevice;
    private ImageView mIvBack;
    TextView mTvMac;
    private TextView mTvFirmware;
    String mMac;
    DeviceHttpUtils mDeviceHttpUtils;
    private TextView mTvRemove;
    private HintDataDialog mHintDataDialog;
    MoveDataDialog mMoveDataDialog;
    private ImageView iv_height_meter;

    /**
     * Counts taps on the firmware row and is never reset, so every tap from the fifth onward shows
     * the toast.
     */
    private int versionShow = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_height_meter_setting;
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvMac = findViewById(R.id.tv_mac);
        mTvFirmware = findViewById(R.id.tv_firmware);
        mTvRemove = findViewById(R.id.tv_remove_device);
        height_device_unit = findViewById(R.id.height_device_unit);
        iv_height_meter = findViewById(R.id.iv_height_meter);

    }

    @Override
    protected void initData() {
        mDeviceHttpUtils = new DeviceHttpUtils();
        // -1 marks a missing extra. A missing id or a missing database record ends the screen, so
        // the code below can assume mDevice is non-null.
        mDeviceId = getIntent().getLongExtra("device_id", -1);
        if (mDeviceId == -1) {
            finish();
            return;
        }
        mDevice = DBHelper.getInstance().findDevice(mDeviceId);
        if (mDevice == null) {
            finish();
            return;
        }
        mMac = mDevice.getMac();
        mAppUserId = SP.getInstance().getAppUserId();
        mToken = SP.getInstance().getToken();
        mHeightUnit = mDevice.getUnit1() == null ? 0 : mDevice.getUnit1();
        mWeightUnit = mDevice.getUnit2() == null ? 0 : mDevice.getUnit2();
        String name = mDevice.getDeviceName() == null ? "" : mDevice.getDeviceName();
        String version = mDevice.getVersion() == null ? "" : mDevice.getVersion();
        // A null or empty list from BleUnitUtils falls back to unit codes 0 and 2, so the selector
        // always has choices.
        List<Integer> unitss = BleUnitUtils.getUnits("2", mDevice.getSupportUnit());
        List<Integer> units1;
        if (unitss != null) {
            units1 = unitss;
        } else {
            units1 = new ArrayList<>();
        }
        if (units1.size() <= 0) {
            units1.add(0);
            units1.add(2);
        }
        // Each unit code is paired with its label from HeightMeterUtil. The selector hands that
        // code back to the switch listener, which casts it to int for switchUnit.
        List<Pair<Integer, String>> units = new ArrayList<>();
        for (Integer unitx : units1) {
            Pair<Integer, String> unit = new Pair<>(unitx, HeightMeterUtil.getInstance().getHeightUnitStr(unitx));
            units.add(unit);
        }
        height_device_unit.setUnits(units);
        height_device_unit.setColorTextSelect(mContext.getResources().getColor(R.color.public_white));
        height_device_unit.setColorTextUnSelect(mContext.getResources().getColor(R.color.blackTextColor));
        // Set after setUnits so the stored unit can be matched against the list just given.
        height_device_unit.setSelectValue(mHeightUnit);
        mTvMac.setText((TextUtils.setTitleText(this, name, getResources().getColor(R.color.colorFont1), 14
                , mMac)));
        mTvFirmware.setText(version);
        // Registers for disconnect and Bluetooth-close callbacks, which clear mHeightDevice;
        // onDestroy removes the registration.
        CallbackDisIm.getInstance().addListListener(this);
        GlideShowImgUtil.showDefaultImgDevice(mContext, DeviceTypeUtils.getDeviceImage(mDevice.getType())
                , mDevice.getBindUrl(), iv_height_meter);
        // Receives the device image view together with the user id, token and the device's type,
        // vid and pid.
        new CustomizeLayoutUtils().init(this,iv_height_meter,mAppUserId,mToken,mDevice.getType(),
                mDevice.getVid(),mDevice.getPid());
    }


    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(v -> myFinish());
        height_device_unit.setOnSwitchListener((index, unit) -> {
            switchUnit((int)unit);
        });
        mTvRemove.setOnClickListener(v -> {
            // Built on the first tap and reused afterward.
            if (mHintDataDialog == null) {
                mHintDataDialog = new HintDataDialog(mContext
                        , " "
                        , getResources().getString(R.string.delete_device_tips_title), true, getResources().getString(R.string.ok_bt), getResources().getString(R.string.cancel_bt), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvCancelListener(View v) {
                        mDeviceHttpUtils.postDeleteDevice(mAppUserId, mToken, mDeviceId
                                , new DeviceHttpUtils.OnDeleteDeviceListener() {
                                    @Override
                                    public void onSuccess(DeleteDeviceBean bean) {
                                        int code = bean.getCode();
                                        // On code 200 the local record is deleted, other screens
                                        // are told to refresh, and the app goes to the main route.
                                        // Any other code, or a network failure (reported as 400),
                                        // goes to HttpCodeIm, and the record is kept.
                                        if (code == 200) {
                                            DBHelper.getInstance().deleteDevice(mDevice);
                                            LocalBroadcastManager.getInstance(mContext)
                                                    .sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                                            ARouter.getInstance().build("/app/MainActivity").navigation();
                                        } else {
                                            HttpCodeIm.getInstance().onCode(code);
                                        }
                                    }

                                    @Override
                                    public void onFailed(DeleteDeviceBean bean) {
                                        L.e("身高仪：删除设备：网络异常");
                                        HttpCodeIm.getInstance().onCode(400);
                                    }
                                });
                    }
                });
            }
            mHintDataDialog.show();
        });
        mTvMac.setOnClickListener(v -> {
            // Built on the first tap with the device name at that moment and reused afterward, so
            // later opens keep that first text.
            if (mMoveDataDialog == null) {
                mMoveDataDialog = new MoveDataDialog(mContext, new MoveDataDialog.DialogListener() {
                    @Override
                    public void etModifyName(EditText etModifyName) {
                        //不用处理
                    }

                    @Override
                    public void tvSucceedListener(View v, final String name) {
                        // An empty name closes the dialog without sending a request.
                        if (android.text.TextUtils.isEmpty(name)) {
                            if (mMoveDataDialog != null) {
                                mMoveDataDialog.cancel();
                            }
                            return;
                        }
                        mDeviceHttpUtils.postUpdateDevice(mAppUserId, mToken, mDeviceId, mDevice.getRoomId(),
                                name
                                , mDevice.getMac(), mDevice.getType(), mDevice.getVid(), mDevice.getPid()
                                , new DeviceHttpUtils.OnUpdateDeviceListener() {
                                    @Override
                                    public void onSuccess(UpdateDeviceBean bean) {
                                        int code = bean.getCode();
                                        // Only on code 200 do the label, the record, the database
                                        // and the refresh broadcast change and the dialog close.
                                        // Otherwise the dialog stays open with the typed name.
                                        if (code == 200) {
                                            mTvMac.setText(TextUtils.setTitleText(HeightMeterSettingActivity
                                                    .this, name, getResources()
                                                    .getColor(R.color.colorFont1), 14, mMac));
                                            mDevice.setDeviceName(name);
                                            DBHelper.getInstance().updateDevice(mDevice);
                                            LocalBroadcastManager.getInstance(mContext)
                                                    .sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                                            if(mMoveDataDialog!=null){
                                                mMoveDataDialog.dismiss();
                                            }
                                        } else {
                                            HttpCodeIm.getInstance().onCode(code);
                                        }
                                    }

                                    @Override
                                    public void onFailed(UpdateDeviceBean bean) {
                                        L.e("身高仪：重命名设备：网络异常");
                                        HttpCodeIm.getInstance().onCode(400);
                                    }
                                });
                    }
                }, getResources().getString(R.string.rename_input), mDevice.getDeviceName());
            }
            mMoveDataDialog.show();
        });
        findViewById(R.id.constraint_firmware).setOnClickListener(v ->{
            versionShow++;
            if (versionShow>=5){
                // Shows the vid and pid stored in the record.
                MyToast.makeText(mContext,"VID="+mDevice.getVid()+" PID="+mDevice.getPid(),Toast.LENGTH_SHORT);
                //vid,pid
            }
        });
    }

    /**
     * The parameter shadows the field and is copied into it first. When connected, unit1 is left
     * for getUnit to commit after the device replies; when not, unit1 is set here. SPHeightMeter
     * receives the new unit right away in both cases, before any device reply.
     */
    private void switchUnit(int mHeightUnit) {
        this.mHeightUnit = mHeightUnit;
        if (mHeightDevice != null) {
            mHeightDevice.setUnit(mHeightUnit, mWeightUnit);
        } else {
            mDevice.setUnit1(mHeightUnit);
        }
        SPHeightMeter.getInstance().setHeightUnit(mHeightUnit);
    }

    @Override
    public void onServiceSuccess() {
        // Runs once the Bluetooth service is bound. If the device with mMac is already known to
        // it, it is wrapped in HeightDevice and this screen is registered for its unit replies.
        if (mBluetoothService != null) {
            BleDevice bleDevice = mBluetoothService.getBleDevice(mMac);
            if (bleDevice != null) {
                mHeightDevice = HeightDevice.getInstance(bleDevice);
                mHeightDevice.setOnSettingUnit(this);
            }
        }
    }

    @Override
    public void onServiceErr() {

    }

    @Override
    public void unbindServices() {

    }

    @Override
    public void onServicesDiscovered(String mac) {
        // Covers a device that becomes ready after the screen opened; the MAC is compared
        // case-insensitively, the same way as in onDisConnected.
        if (mac.equalsIgnoreCase(mMac)) {
            BleDevice bleDevice = mBluetoothService.getBleDevice(mMac);
            if (bleDevice != null) {
                mHeightDevice = HeightDevice.getInstance(bleDevice);
                mHeightDevice.setOnSettingUnit(this);
            }
        }
    }

    @Override
    public void onDisConnected(String mac, int status) {
        if (mac.equalsIgnoreCase(mMac)) {
            // With the reference cleared, later unit switches are written only into the record.
            mHeightDevice = null;
        }
    }

    @Override
    public void bleClose() {
        // Closing Bluetooth drops the device reference whatever its MAC.
        mHeightDevice = null;
    }

    @Override
    public void getUnit(byte unit) {
        // Code 0 means the device accepted the unit, 1 means it rejected it, and any other value
        // means it is not supported. On rejection or an unsupported unit, the selector and the
        // unit returned on leaving go back to the last stored unit1.
        if (unit == 0) {
            L.i(TAG, "设置单位成功");
            // Commits to the in-memory record only; the database write happens in myFinish.
            mDevice.setUnit1(mHeightUnit);
        } else if (unit == 1) {
            L.i(TAG, "设置单位失败");
            mHeightUnit = mDevice.getUnit1() == null ? 0 : mDevice.getUnit1();
            height_device_unit.setSelectValue(mHeightUnit);
        } else {
            L.e(TAG, "设置单位不支持");
            mHeightUnit = mDevice.getUnit1() == null ? 0 : mDevice.getUnit1();
            height_device_unit.setSelectValue(mHeightUnit);
        }
    }

    @Override
    protected void uiHandlerMessage(Message msg) {

    }

    @Override
    protected void myFinish() {
        // The database is written here, so unit1 changes from switchUnit and getUnit are saved
        // only when the screen leaves this way.
        DBHelper.getInstance().updateDevice(mDevice);
        // The starting intent is reused as the result, so the caller gets its own extras back plus
        // "unit".
        Intent intent = getIntent();
        intent.putExtra("unit", mHeightUnit);
        setResult(Activity.RESULT_OK, intent);
        super.myFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addListListener call in initData, so the singleton stops calling back into
        // this finished screen.
        CallbackDisIm.getInstance().removeListener(this);
    }
}
