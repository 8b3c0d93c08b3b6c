/*
 * Runs the settings screen for one forehead-thermometer device, which it loads from the local
 * database by the "device_id" extra. It shows the device's name, MAC, firmware and picture, and
 * lets the user rename or delete the device over HTTP, switch the temperature unit, set high and
 * low alert limits and turn the alert sound on or off. initData fills the views that initView
 * looked up, so initView has to run first. A unit change goes through switchUnit: if a
 * TempGunDevice is bound it is sent to the device and getUnit later confirms it, otherwise it is
 * written to the Device row at once. The BLE callbacks set or clear that device. Alert limits are
 * kept in SPTempGun in Celsius and are converted only to display or pick them, and leaving through
 * myFinish saves the row and returns the unit to the caller.
 */
package com.normevik.moduleforeheadthermometer.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.net.zalvotia.modulecustomize.CustomizeLayoutUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;
import com.normevik.modulebase.dialog.MoveDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.utils.GlideShowImgUtil;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TextUtils;
import com.normevik.modulebase.widget.RulerSelectView;
import com.normevik.modulebase.widget.UnitSwitchView;
import com.normevik.moduleforeheadthermometer.R;
import com.normevik.moduleforeheadthermometer.TempGunBleAppBaseActivity;
import com.normevik.moduleforeheadthermometer.ble.TempGunDevice;
import com.normevik.moduleforeheadthermometer.util.SPTempGun;
import com.normevik.moduleforeheadthermometer.util.TempGunUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnCallbackDis to hear BLE connection events, and OnSettingUnit so the device can
 * report through getUnit whether it accepted a unit change.
 */
public class TempGunSettingActivity extends TempGunBleAppBaseActivity implements OnCallbackDis, OnSettingUnit {
    private HintDataDialog mHintDataDialog;
    MoveDataDialog mMoveDataDialog;
    private ImageView mIvBack;
    private TextView mTvRemove;
    TextView mTvMac;
    private TextView mTvFirmware;
    private UnitSwitchView mUnitSwitchView;
    /**
     * Set by onServiceSuccess or onServicesDiscovered once the BLE device for mMac is found, and
     * cleared by onDisConnected and bleClose. switchUnit takes null to mean there is no device to
     * send the unit to.
     */
    private TempGunDevice mTempGunDevice;
    private ConstraintLayout cons_alert_high;
    private ConstraintLayout cons_alert_low;
    private Switch switch_sound_remind;
    private TextView tv_alert_high;
    private TextView tv_alert_low;
    Device mDevice;
    long mDeviceId;
    /**
     * The unit this screen shows: 0 is shown as Celsius and any other value as Fahrenheit. It
     * stays 0 when the stored Device has no unit.
     */
    private int mUnit = 0;
    DeviceHttpUtils mDeviceHttpUtils;
    long mAppUserId;
    String mToken;
    String mMac;
    /**
     * Counts taps on the firmware row; the fifth tap and every later one shows the VID and PID.
     */
    private int versionShow = 0;
    private BottomSheetDialog mBottomDialog;
    private ImageView iv_temp_gun;
    private LoadingIosDialogFragment mDialogFragment;//耗时等待loading

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temp_gun_setting;
    }

    @Override
    protected void initData() {
        mDeviceHttpUtils = new DeviceHttpUtils();
        // -1 means the extra is missing, and in that case all view setup is skipped and the screen
        // closes.
        mDeviceId = getIntent().getLongExtra("device_id", -1);
        if (mDeviceId != -1) {
            mDevice = DBHelper.getInstance().findDevice(mDeviceId);
            mAppUserId = SP.getInstance().getAppUserId();
            mToken = SP.getInstance().getToken();

            //设置单位
            if (mDevice.getUnit1() == null) {
                // A null unit is written to the row as 0 while mUnit keeps its default 0, so the
                // row and the screen both start on Celsius.
                mDevice.setUnit1(0);
            } else {
                mUnit = mDevice.getUnit1();
            }
            String deviceName = mDevice.getDeviceName();
            mMac = mDevice.getMac();
            String version = (mDevice.getVersion() == null) ? "" : mDevice.getVersion();
            // The units offered come from the device's supportUnit field. A null or empty result
            // falls back to the two units 0 and 1, so the switch is never left with no choices.
            List<Integer> units = BleUnitUtils.getUnits("3", mDevice.getSupportUnit());
            if (units == null) {
                units = new ArrayList<>();
            }
            if (units.size() <= 0) {
                units.add(0);
                units.add(1);
            }
            ArrayList<Pair<Integer, String>> unitList = new ArrayList<Pair<Integer, String>>();
            for (Integer unit : units) {
                // Pairs each unit code with its label from TempGunUtil.getUnitString for display
                // in the switch view.
                unitList.add(new Pair<>(unit, TempGunUtil.getUnitString(unit)));
            }

            mUnitSwitchView.setUnits(unitList);
            mUnitSwitchView.setColorTextSelect(mContext.getResources().getColor(R.color.public_white));
            mUnitSwitchView.setColorTextUnSelect(mContext.getResources().getColor(R.color.blackTextColor));
            mUnitSwitchView.setSelectValue(mUnit);
            // The device name becomes the title, with the MAC shown on a second line after "Mac:
            // ".
            mTvMac.setText(TextUtils.setTitleText(this, deviceName, getResources().getColor(R.color.blackTextColor), 14, "Mac: " + mMac));
            mTvFirmware.setText(version);

            //图片
            GlideShowImgUtil.showDefaultImgDevice(mContext,
                    DeviceTypeUtils.getDeviceImage(mDevice.getType()),
                    mDevice.getBindUrl(),
                    iv_temp_gun);
            CustomizeLayoutUtils customizeLayoutUtils = new CustomizeLayoutUtils();
            customizeLayoutUtils.init(TempGunSettingActivity.this, iv_temp_gun,
                    SP.getInstance().getAppUserId(),
                    SP.getInstance().getToken(),
                    mDevice.getType(), mDevice.getVid(), mDevice.getPid());
            //报警开关
            switch_sound_remind.setChecked(SPTempGun.isTempAlertEnable());
            //警报温度
            refreshAlertTemp();
        } else {
            finish();
        }
        // Registers for BLE connection callbacks. Both myFinish and onDestroy remove this
        // registration.
        CallbackDisIm.getInstance().addListListener(this);
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvMac = findViewById(R.id.tv_mac);
        mTvFirmware = findViewById(R.id.tv_firmware);
        mTvRemove = findViewById(R.id.tv_remove_device);
        mUnitSwitchView = findViewById(R.id.temp_gun_device_unit);
        iv_temp_gun = findViewById(R.id.iv_temp_gun);
        cons_alert_high = findViewById(R.id.constraint_alert_high);
        cons_alert_low = findViewById(R.id.constraint_alert_low);
        tv_alert_high = findViewById(R.id.tv_alert_high);
        tv_alert_low = findViewById(R.id.tv_alert_low);
        switch_sound_remind = findViewById(R.id.switch_sound_remind);
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(v -> myFinish());

        // The alert labels are redrawn after the switch because their text depends on mUnit.
        mUnitSwitchView.setOnSwitchListener((index, value) -> {
            switchUnit(value);
            refreshAlertTemp();
        });

        //删除设备
        mTvRemove.setOnClickListener(v -> {
            // The dialog is built once on first tap and shown again on later taps.
            if (mHintDataDialog == null) {
                mHintDataDialog = new HintDataDialog(mContext,
                        " ",
                        getResources().getString(R.string.delete_device_tips_title),
                        true,
                        getResources().getString(R.string.ok_bt),
                        getResources().getString(R.string.cancel_bt),
                        new HintDataDialog.DialogListener() {
                            @Override
                            public void tvCancelListener(View view) {
                                // The delete request is sent from this callback, while
                                // tvSucceedListener below is left empty.
                                showLoading();
                                mDeviceHttpUtils.postDeleteDevice(mAppUserId, mToken, mDeviceId, new DeviceHttpUtils.OnDeleteDeviceListener() {
                                    @Override
                                    public void onSuccess(DeleteDeviceBean data) {
                                        dismissLoading();
                                        int code = data.getCode();
                                        // Only code 200 deletes the local row, broadcasts
                                        // REFRESH_DEVICE_DATA so device lists reload, and goes to
                                        // the main route. Any other code is passed to HttpCodeIm.
                                        if (code == 200) {
                                            DBHelper.getInstance().deleteDevice(mDevice);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                                            ARouter.getInstance().build("/app/MainActivity").navigation();
                                        } else {
                                            HttpCodeIm.getInstance().onCode(code);
                                        }
                                    }

                                    @Override
                                    public void onFailed(DeleteDeviceBean data) {
                                        L.e("额温枪：删除设备：网络异常");
                                        dismissLoading();
                                        // A network failure is reported to HttpCodeIm as code 400.
                                        HttpCodeIm.getInstance().onCode(400);
                                    }
                                });
                            }

                            @Override
                            public void tvSucceedListener(View view) {

                            }

                        });
            }
            mHintDataDialog.show();
        });
        //重命名设备
        mTvMac.setOnClickListener(v -> {
            // Built once, so its initial text is the device name at the first tap.
            if (mMoveDataDialog == null) {
                mMoveDataDialog = new MoveDataDialog(mContext,
                        new MoveDataDialog.DialogListener() {
                            @Override
                            public void tvSucceedListener(View view, final String name) {
                                // An empty name closes the dialog without sending a request.
                                if (android.text.TextUtils.isEmpty(name)) {
                                    if (mMoveDataDialog != null) {
                                        mMoveDataDialog.cancel();
                                    }
                                    return;
                                }
                                showLoading();
                                //发送网络请求，修改设备名称
                                mDeviceHttpUtils.postUpdateDevice(mAppUserId, mToken, mDeviceId, mDevice.getRoomId(), name, mDevice.getMac(), mDevice.getType(), mDevice.getVid(), mDevice.getPid(), new DeviceHttpUtils.OnUpdateDeviceListener() {
                                    @Override
                                    public void onSuccess(UpdateDeviceBean data) {
                                        dismissLoading();
                                        int code = data.getCode();
                                        // On 200 the title, the stored row and the device lists
                                        // are updated and the dialog closes. On any other code the
                                        // dialog stays open for another try.
                                        if (code == 200) {
                                            mTvMac.setText(TextUtils.setTitleText(TempGunSettingActivity.this, name, getResources().getColor(R.color.blackTextColor),
                                                    14, mMac));
                                            mDevice.setDeviceName(name);
                                            DBHelper.getInstance().updateDevice(mDevice);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                                            if (mMoveDataDialog != null) {
                                                mMoveDataDialog.dismiss();
                                            }
                                        } else {
                                            HttpCodeIm.getInstance().onCode(code);
                                        }
                                    }

                                    @Override
                                    public void onFailed(UpdateDeviceBean data) {
                                        dismissLoading();
                                        L.e("额温枪：重命名设备：网络异常");
                                        HttpCodeIm.getInstance().onCode(400);
                                    }
                                });
                            }
                        }, getResources().getString(R.string.rename_input), mDevice.getDeviceName());
            }
            mMoveDataDialog.show();
        });
        findViewById(R.id.constraint_firmware).setOnClickListener(v -> {
            ++versionShow;
            // The check is >= rather than ==, so the toast keeps appearing on every tap after the
            // fifth.
            if (versionShow >= 5)
                MyToast.makeText(mContext, "VID=" + mDevice.getVid() + " PID=" + mDevice.getPid(), 0);
        });
        cons_alert_high.setOnClickListener(v -> {
            showBottomAlertSheet(true);
        });
        cons_alert_low.setOnClickListener(v -> {
            showBottomAlertSheet(false);
        });
        // Saves the switch state first, then broadcasts TEMP_ALERT_ENABLE so local receivers can
        // read the new value.
        switch_sound_remind.setOnClickListener(v -> {
            SPTempGun.setTempAlertEnable(switch_sound_remind.isChecked());
            Intent intent = new Intent("TEMP_ALERT_ENABLE");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        });
    }

    /**
     * Builds a fresh bottom sheet on each call, with a ruler for either the high or the low limit.
     * In Celsius the high ruler spans 36.5 to 42.2 and the low ruler 32.0 to 36.5. In Fahrenheit
     * the same bounds are passed through getFByC. Confirming reads the number shown in tv_temp and
     * stores it in Celsius.
     */
    private void showBottomAlertSheet(boolean isAlertHigh) {
        mBottomDialog = new BottomSheetDialog(mContext);
        mBottomDialog.setContentView(R.layout.dialog_temp_gun_bottom_alert);
        mBottomDialog.setCancelable(false);
        mBottomDialog.setCanceledOnTouchOutside(true);
        mBottomDialog.show();

        ImageView btn_cancel = mBottomDialog.findViewById(R.id.btn_pop_cancel);
        TextView tv_alert_title = mBottomDialog.findViewById(R.id.tv_pop_title);
        ImageView btn_query = mBottomDialog.findViewById(R.id.btn_pop_query);
        RulerSelectView rulerView = mBottomDialog.findViewById(R.id.tv_bottom_sheet_ruler);
        TextView tv_temp = mBottomDialog.findViewById(R.id.tv_bottom_sheet_temp);
        TextView tv_temp_unit = mBottomDialog.findViewById(R.id.tv_bottom_sheet_temp_unit);

        if (isAlertHigh) {
            tv_alert_title.setText(getResources().getString(R.string.forehead_thermometer_alert_high));
        } else {
            tv_alert_title.setText(getResources().getString(R.string.forehead_thermometer_alert_low));
        }
        if (mUnit == 0) {
            //摄氏度
            tv_temp_unit.setText("℃");
            if (isAlertHigh) {
                rulerView.setRulerRange(36.5f, 42.2f);
                // The position is the number of 0.1 steps above the lower bound, and Math.round
                // turns the float quotient into a whole step. For example, a limit 1.5 above 36.5
                // gives 1.5 / 0.1 = step 15.
                rulerView.setSelectedPosition(Math.round(TempGunUtil.getPreFloat((TempGunUtil.getPreFloat(SPTempGun.getTempAlertHigh()) - 36.5f) / 0.1f)));
            } else {
                rulerView.setRulerRange(32.0f, 36.5f);
                rulerView.setSelectedPosition(Math.round(TempGunUtil.getPreFloat((TempGunUtil.getPreFloat(SPTempGun.getTempAlertLow()) - 32.0f) / 0.1f)));
            }

        } else {
            //华氏度
            tv_temp_unit.setText("℉");
            if (isAlertHigh) {
                rulerView.setRulerRange(TempGunUtil.getPreFloat(TempGunUtil.getFByC(36.5f)), TempGunUtil.getPreFloat(TempGunUtil.getFByC(42.2f)));
                // Both the stored Celsius limit and the 36.5 bound are converted with getFByC
                // before subtracting, so the position counts 0.1-degree Fahrenheit steps up from
                // the converted bound.
                rulerView.setSelectedPosition(Math.round((TempGunUtil.getPreFloat(TempGunUtil.getFByC(TempGunUtil.getPreFloat(SPTempGun.getTempAlertHigh()))) - TempGunUtil.getPreFloat(TempGunUtil.getFByC(36.5f))) / 0.1f));
            } else {
                rulerView.setRulerRange(TempGunUtil.getPreFloat(TempGunUtil.getFByC(32.0f)), TempGunUtil.getPreFloat(TempGunUtil.getFByC(36.5f)));
                rulerView.setSelectedPosition(Math.round((TempGunUtil.getPreFloat(TempGunUtil.getFByC(TempGunUtil.getPreFloat(SPTempGun.getTempAlertLow()))) - TempGunUtil.getPreFloat(TempGunUtil.getFByC(32.0f))) / 0.1f));
            }
        }

        // tv_temp is only changed in this listener, so the confirm button parses whatever value
        // the ruler last reported.
        rulerView.setRulerSelectChangeListener((view, position, value) -> {
            tv_temp.setText(value + "");

        });
        btn_cancel.setOnClickListener(v -> {
            mBottomDialog.dismiss();
        });
        btn_query.setOnClickListener(v -> {
            float value = Float.parseFloat(tv_temp.getText().toString());
            if (mUnit == 0) {
                if (isAlertHigh) {
                    // A new limit equal to the other stored limit is refused with a toast, and the
                    // sheet stays open. The comparison is exact float equality on Celsius values.
                    if (SPTempGun.getTempAlertLow() == value) {
                        Toast.makeText(mContext, getResources().getString(R.string.forehead_thermometer_alert_cant_same), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SPTempGun.setTempAlertHigh(value);
                } else {
                    if (SPTempGun.getTempAlertHigh() == value) {
                        Toast.makeText(mContext, getResources().getString(R.string.forehead_thermometer_alert_cant_same), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SPTempGun.setTempAlertLow(value);
                }
            } else {
                if (isAlertHigh) {
                    // Limits are stored in Celsius, so a Fahrenheit pick is converted with getCByF
                    // before both the equality check and the save.
                    if (SPTempGun.getTempAlertLow() == TempGunUtil.getPreFloat(TempGunUtil.getCByF(value))) {
                        Toast.makeText(mContext, getResources().getString(R.string.forehead_thermometer_alert_cant_same), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SPTempGun.setTempAlertHigh(TempGunUtil.getCByF(value));
                } else {
                    if (SPTempGun.getTempAlertHigh() == TempGunUtil.getPreFloat(TempGunUtil.getCByF(value))) {
                        Toast.makeText(mContext, getResources().getString(R.string.forehead_thermometer_alert_cant_same), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SPTempGun.setTempAlertLow(TempGunUtil.getCByF(value));
                }
            }

            // The sheet closes and the labels are redrawn only after a value has been saved.
            mBottomDialog.dismiss();
            refreshAlertTemp();
        });
    }

    /**
     * Reuses one loading fragment for every request on this screen.
     */
    final void showLoading() {
        if (mDialogFragment == null) {
            mDialogFragment = new LoadingIosDialogFragment();
        }
        mDialogFragment.show(getSupportFragmentManager());

    }

    final void dismissLoading() {
        // Does nothing if showLoading has never run.
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
        }
    }

    @Override
    public void onServiceSuccess() {
        // mBluetoothService may be null at this point. When the BLE device for mMac is found, this
        // screen is attached as its unit callback.
        if (mBluetoothService != null) {
            BleDevice bleDevice = mBluetoothService.getBleDevice(mMac);
            if (bleDevice != null) {
                mTempGunDevice = TempGunDevice.getInstance(bleDevice);
                mTempGunDevice.setOnSettingUnit(this);
            }
        }
    }

    @Override
    public void onServiceErr() {

    }

    @Override
    public void onServicesDiscovered(String mac) {
        // Events for other MACs are ignored; only this screen's device is rebound.
        if (mac.equalsIgnoreCase(mMac)) {
            BleDevice bleDevice = mBluetoothService.getBleDevice(mMac);
            if (bleDevice != null) {
                mTempGunDevice = TempGunDevice.getInstance(bleDevice);
                mTempGunDevice.setOnSettingUnit(this);
            }
        }
    }

    @Override
    public void onDisConnected(String mac, int connectStatus) {
        if (mac.equalsIgnoreCase(mMac)) {
            // After a disconnect, switchUnit writes unit changes straight to the Device row.
            mTempGunDevice = null;
        }
    }

    @Override
    protected void uiHandlerMessage(Message msg) {

    }

    @Override
    public void bleClose() {
        // As with a disconnect, later unit changes skip the device and go straight to the row.
        mTempGunDevice = null;
    }

    @Override
    public void unbindServices() {

    }

    /**
     * When the device is connected, the new unit is sent to it and the device row takes it when
     * getUnit hears it accepted; otherwise the row takes it right away. SPTempGun takes it either way.
     */
    private void switchUnit(int value) {
        mUnit = value;
        if (mTempGunDevice != null) {
            mTempGunDevice.setUnit(mUnit);
        } else {
            mDevice.setUnit1(mUnit);
        }
        // SPTempGun takes the new unit at once, even if the device later refuses it, in which case
        // getUnit resets only mUnit and the switch.
        SPTempGun.setTempUnit(mUnit);
    }

    @Override
    public void getUnit(byte value) {
        // 0 means the device accepted, so the row takes mUnit. 1 or any other value puts mUnit and
        // the switch back to the row's unit, which switchUnit did not touch while a device was
        // connected.
        if (value == 0) {
            L.i(TAG, "设置单位成功");
            mDevice.setUnit1(mUnit);
        } else if (value == 1) {
            L.i(TAG, "设置单位失败");
            mUnit = mDevice.getUnit1();
            mUnitSwitchView.setSelectValue(mUnit);
        } else {
            L.e(TAG, "设置单位不支持");
            mUnit = mDevice.getUnit1();
            mUnitSwitchView.setSelectValue(mUnit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener here as well covers ways of leaving the screen that do not pass
        // through myFinish.
        CallbackDisIm.getInstance().removeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is taken, so the row save and the result in myFinish
        // happen instead of a plain finish. Repeated key events fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //拦截事件
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void myFinish() {
        // Saves the row so that unit changes persist, whether they were written directly or
        // confirmed by getUnit.
        DBHelper.getInstance().updateDevice(mDevice);
        CallbackDisIm.getInstance().removeListener(TempGunSettingActivity.this);
        Intent intent = getIntent();
        // The launching intent is reused, so the caller gets its original extras back along with
        // the current unit under "unit".
        intent.putExtra("unit", mUnit);//单位
        setResult(RESULT_OK, intent);//返回数据并刷新
        finish();
    }

    private void refreshAlertTemp() {
        // Both limits are read in Celsius. With mUnit 0 they are shown after getPreFloat with a ℃
        // sign; otherwise they go through getFByC, then getPreFloat, and get a ℉ sign.
        float alertHigh = SPTempGun.getTempAlertHigh();
        float alertLow = SPTempGun.getTempAlertLow();
        if (mUnit == 0) tv_alert_high.setText(TempGunUtil.getPreFloat(alertHigh) + "℃");
        else tv_alert_high.setText(TempGunUtil.getPreFloat(TempGunUtil.getFByC(alertHigh)) + "℉");
        if (mUnit == 0) tv_alert_low.setText(TempGunUtil.getPreFloat(alertLow) + "℃");
        else tv_alert_low.setText(TempGunUtil.getPreFloat(TempGunUtil.getFByC(alertLow)) + "℉");
    }
}
