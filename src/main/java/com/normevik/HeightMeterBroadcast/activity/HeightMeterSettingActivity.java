/*
 * Shows and edits the settings of one stored height-meter device. initData loads the device named
 * by the "device_id" extra from the local database and closes the screen if the id or the row is
 * missing. It then fills the name and MAC line, the firmware version, the image and a height-unit
 * switch. initListener wires back, rename, delete and a hidden VID/PID toast; rename and delete
 * call the server first and change local data only on code 200. Leaving through myFinish writes
 * the device back and returns its height unit as the activity result.
 */
package com.normevik.HeightMeterBroadcast.activity;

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

import com.normevik.HeightMeterBroadcast.HeightAppBaseActivity;
import com.normevik.HeightMeterBroadcast.R;
import com.normevik.moduleheightmeter.util.HeightMeterUtil;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 设置
 */


public class HeightMeterSettingActivity extends HeightAppBaseActivity {

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_height_meter_setting_broadcast;
    }

    TextView mTvMac;
    private ImageView mIvBack;
    private TextView mTvFirmware;
    private TextView mTvRemove;

    /**
     * Set to -1 when the launching intent has no "device_id" extra; initData treats -1 as no
     * device and finishes.
     */
    long mDeviceId;
    private UnitSwitchView height_device_unit;//身高单位
    private ImageView iv_height_meter;

    /**
     * Loaded once in initData and shared by rename, delete and myFinish; a successful rename
     * changes it in place before it is saved.
     */
    Device mDevice;
    DeviceHttpUtils mDeviceHttpUtils;
    /**
     * Read from the device's unit1, or 0 when that is null; it preselects the unit switch and is
     * returned under "unit" by myFinish.
     */
    private int mHeightUnit = 0;//设备上传的单位
    /**
     * Read from the device's unit2, or 0 when that is null.
     */
    private int mWeightUnit = 0;//设备上传的单位
    private HintDataDialog mHintDataDialog;
    MoveDataDialog mMoveDataDialog;
    long mAppUserId;
    String mToken;
    String mMac;

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvMac = findViewById(R.id.tv_mac);
        mTvFirmware = findViewById(R.id.tv_firmware);
        mTvRemove = findViewById(R.id.tv_remove_device);
        height_device_unit = findViewById(R.id.height_device_unit);
        iv_height_meter = findViewById(R.id.iv_height_meter);
    }

    /**
     * Counts taps on the firmware row and is never reset, so the fifth tap and every later tap
     * show the VID/PID toast.
     */
    private int versionShow = 0;

    @Override
    protected void initData() {
        mDeviceHttpUtils = new DeviceHttpUtils();
        // The early returns below keep the rest of initData from running without a loaded device.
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
        String deviceName = mDevice.getDeviceName() == null ? "" : mDevice.getDeviceName(),
                deviceVersion = mDevice.getVersion() == null ? "" : mDevice.getVersion();
        // Asks BleUnitUtils for the height units this device supports, passing "2" and the
        // device's supported-unit value; a null result is treated as an empty list.
        List<Integer> units = BleUnitUtils.getUnits("2", mDevice.getSupportUnit());
        if (units == null) {
            units = new ArrayList<>();
        }
        // Default height units when the device reports none
        if (units.size() <= 0) {
            // For example, a device that reports no units gets a switch with two entries, values 0
            // and 2.
            units.add(0);
            units.add(2);
        }

        // Pairs each unit value with its label from getHeightUnitStr, keeping the order of the
        // units list, so the switch shows its options in that order.
        List<Pair<Integer, String>> heightUnits = new ArrayList<>();
        for (Integer item : units) {
            heightUnits.add(new Pair<Integer, String>(item, HeightMeterUtil.getInstance().getHeightUnitStr(item)));
        }
        height_device_unit.setUnits(heightUnits);
        height_device_unit.setColorTextSelect(mContext.getResources().getColor(R.color.public_white));
        height_device_unit.setColorTextUnSelect(mContext.getResources().getColor(R.color.blackTextColor));
        // Selects the stored unit. The switch's behaviour when this value is not among the offered
        // units is not shown here.
        height_device_unit.setSelectValue(mHeightUnit);
        // The title joins the device name, drawn in colorFont1 at size 14, with the MAC. An empty
        // name is used when the stored name is null.
        mTvMac.setText(TextUtils.setTitleText(this, deviceName, getResources().getColor(R.color.colorFont1), 14, mMac));
        mTvFirmware.setText(deviceVersion);
        GlideShowImgUtil.showDefaultImgDevice(mContext, DeviceTypeUtils.getDeviceImage(mDevice.getType()), mDevice.getBindUrl(), iv_height_meter);
        new CustomizeLayoutUtils().init(this, iv_height_meter, mAppUserId, mToken, mDevice.getType(), mDevice.getVid(), mDevice.getPid());
    }

    @Override
    protected void initListener() {
        // Back goes through myFinish rather than finish, so the device is saved and the result
        // intent is set.
        mIvBack.setOnClickListener(v ->
                myFinish()
        );
        height_device_unit.setOnSwitchListener((value, position) -> {
        });//切换单位
        mTvRemove.setOnClickListener(v -> {
            // The confirm dialog is built on the first tap and reused for every later tap.
            if (mHintDataDialog == null) {
                mHintDataDialog = new HintDataDialog(mContext, " ",
                        getResources().getString(R.string.delete_device_tips_title), true,
                        getResources().getString(R.string.ok_bt),
                        getResources().getString(R.string.cancel_bt),
                        new HintDataDialog.DialogListener() {
                            @Override
                            public void tvCancelListener(View view) {
                                // The delete request is sent from the tvCancelListener callback.
                                // It carries the user id, the token and the device id.
                                mDeviceHttpUtils.postDeleteDevice(mAppUserId, mToken, mDeviceId, new DeviceHttpUtils.OnDeleteDeviceListener() {
                                    @Override
                                    public void onSuccess(DeleteDeviceBean bean) {
                                        int code = bean.getCode();
                                        // Only code 200 counts as success. The local row is
                                        // removed, then REFRESH_DEVICE_DATA is broadcast so
                                        // listeners reload their device lists, and then the app
                                        // routes to "/app/MainActivity".
                                        if (code == 200) {
                                            DBHelper.getInstance().deleteDevice(mDevice);//删除本地数据库
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                                            ARouter.getInstance().build("/app/MainActivity").navigation();
                                        } else {
                                            // Any code other than 200 leaves local data unchanged
                                            // and passes the code to HttpCodeIm.
                                            HttpCodeIm.getInstance().onCode(code);
                                        }
                                    }

                                    @Override
                                    public void onFailed(DeleteDeviceBean bean) {
                                        L.e("身高仪：删除设备：网络异常");
                                        // A failed request is reported to HttpCodeIm as code 400,
                                        // the same as a server-side 400.
                                        HttpCodeIm.getInstance().onCode(400);
                                    }
                                });
                            }
                        });
            }
            mHintDataDialog.show();
        });//删除设备
        mTvMac.setOnClickListener(v -> {
            // Built once, on the first tap on the name line. Its prefilled text is the device name
            // at that moment.
            if (mMoveDataDialog == null) {
                mMoveDataDialog = new MoveDataDialog(mContext, new MoveDataDialog.DialogListener() {
                    @Override
                    public void etModifyName(EditText view) {
                    }

                    @Override
                    public void tvSucceedListener(View view, String name) {
                        // An empty or null name cancels the dialog and sends no request.
                        if (android.text.TextUtils.isEmpty(name)) {
                            if (mMoveDataDialog != null) {
                                mMoveDataDialog.cancel();
                            }
                            return;
                        }
                        // Only the name changes. The room id, MAC, type, VID and PID are sent as
                        // they are stored in mDevice.
                        mDeviceHttpUtils.postUpdateDevice(mAppUserId, mToken, mDeviceId, mDevice.getRoomId(), name
                                , mDevice.getMac(), mDevice.getType(), mDevice.getVid(), mDevice.getPid(), new DeviceHttpUtils.OnUpdateDeviceListener() {
                                    @Override
                                    public void onSuccess(UpdateDeviceBean bean) {
                                        int code = bean.getCode();
                                        if (code == 200) {
                                            // On 200 the label, the entity and the database are
                                            // all updated and the refresh broadcast is sent. The
                                            // dialog is dismissed only in this branch.
                                            mTvMac.setText(TextUtils.setTitleText(HeightMeterSettingActivity.this, name, getResources().getColor(R.color.colorFont1), 14, mMac));
                                            mDevice.setDeviceName(name);
                                            DBHelper.getInstance().updateDevice(mDevice);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                                            if (mMoveDataDialog != null) {
                                                mMoveDataDialog.dismiss();
                                            }
                                        } else {
                                            // Other codes go to HttpCodeIm, and the device keeps
                                            // its old name both locally and on screen.
                                            HttpCodeIm.getInstance().onCode(code);
                                        }
                                    }

                                    @Override
                                    public void onFailed(UpdateDeviceBean bean) {
                                        L.e("身高仪：重命名设备：网络异常");
                                        // A failed request is reported to HttpCodeIm as code 400.
                                        HttpCodeIm.getInstance().onCode(400);
                                    }
                                });

                    }
                }, getResources().getString(R.string.rename_input), mDevice.getDeviceName());
            }
            mMoveDataDialog.show();
        });//修改名字
        findViewById(R.id.constraint_firmware).setOnClickListener(v -> {
            versionShow++;
            // For example, on the fifth tap versionShow becomes 5 and the toast shows "VID=<vid>
            // PID=<pid>".
            if (versionShow >= 5) {
                MyToast.makeText(mContext, "VID=" + mDevice.getVid() + " PID=" + mDevice.getPid(), Toast.LENGTH_SHORT);
            }
        });//显示VID和PID
    }

    @Override
    protected void myFinish() {
        // Saves mDevice on every exit through myFinish, even when nothing was edited.
        DBHelper.getInstance().updateDevice(mDevice);
        // Reuses the launching intent, so its original extras, including "device_id", go back to
        // the caller along with "unit".
        Intent intent = getIntent();
        intent.putExtra("unit", mHeightUnit);
        setResult(RESULT_OK, intent);
        super.myFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
