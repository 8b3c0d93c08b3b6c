/*
 * Shows the settings screen for one blood-oxygen device and handles its actions: the device record
 * is looked up once in onViewCreated from the id kept in SPBleBloodOxygen, then fills the labels,
 * while both switches are restored from preferences. Clicks all arrive in onClick, which either
 * writes switch states back to preferences or starts the rename, delete or version-reveal flows.
 * Rename and delete first show a dialog, then call DeviceHttpUtils, and only on code 200 update
 * the local database and send REFRESH_DEVICE_DATA. The loaded record is the state these flows
 * share.
 */
package com.callatro.moduleblebloodoxygen.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.net.zalvotia.modulecustomize.CustomizeLayoutUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.activity.BleBloodOxygenMainActivity
import com.callatro.moduleblebloodoxygen.util.BleBloodOxygenDialogUtil
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen
import com.callatro.moduleblebloodoxygen.util.ScreenUtil
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.db.DBHelper
import com.normevik.httplib.device.DeviceHttpUtils
import com.normevik.httplib.device.bean.DeleteDeviceBean
import com.normevik.httplib.device.bean.UpdateDeviceBean
import com.normevik.modulebase.config.BroadcastConfig
import com.normevik.modulebase.dialog.HintDataDialogFragment
import com.normevik.modulebase.listener.HttpCodeIm
import com.normevik.modulebase.utils.SP

/**
 * 设置的fragment
 * */
class BleBloodOxygenSettingFragment : BaseFragment(), View.OnClickListener {
    /**
     * Found in onViewCreated by the stored device id; rename, delete and the version reveal read
     * it, several through !!, so they depend on that lookup having found a record.
     */
    private var mDevice: Device? = null

    /**
     * Created on the first rename or delete request and reused for later ones.
     */
    var deviceHttpUtils: DeviceHttpUtils? = null
    override fun getLayoutId(): Int = R.layout.fragment_ble_bloodoxygen_setting

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val consTop: ConstraintLayout = requireView().findViewById(R.id.cons_top)
        //设置头布局上方的高度
        ScreenUtil.setViewTopMargin(consTop, mContext);

        // Each view registered here sends its click to onClick, which picks the action by view id.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cons_device).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cons_remove_device)
            .setOnClickListener(this)
        requireView().findViewById<Switch>(R.id.sw_alert).setOnClickListener(this)
        requireView().findViewById<Switch>(R.id.sw_auto_shutdown).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cons_version).setOnClickListener(this)

        // The device shown is whichever id is stored in preferences, not one passed to the
        // fragment.
        val uuid = SPBleBloodOxygen.getDeviceId()
        mDevice = DBHelper.getInstance().findDevice(uuid)
        //进行数据的初始化等
        requireView().findViewById<TextView>(R.id.tv_name).text = mDevice?.deviceName
        // With no record found, the name and version come out empty and this label reads "Mac:
        // null", but the !! calls in the customize init below then throw.
        requireView().findViewById<TextView>(R.id.tv_mac).text = "Mac: ${mDevice?.mac}"
        requireView().findViewById<TextView>(R.id.tv_version).text = mDevice?.version

        // Switch states are read from preferences only here; later taps write them back in
        // onClick.
        requireView().findViewById<Switch>(R.id.sw_alert)
            .isChecked = SPBleBloodOxygen.getAlert()

        requireView().findViewById<Switch>(R.id.sw_auto_shutdown)
            .isChecked = SPBleBloodOxygen.getAutoShutdown()

        //设置自定义ui
        val customizeLayoutUtils = CustomizeLayoutUtils()
        // Passes the user id, token and the device's type, vid and pid along with the device image
        // view; this needs mDevice to be non-null.
        customizeLayoutUtils.init(
            view,
            requireView().findViewById(R.id.iv_device),
            SP.getInstance().appUserId, SP.getInstance().token,
            mDevice!!.type, mDevice!!.vid, mDevice!!.pid
        )
    }

    override fun onClick(v: View) {
        val i = v.id
        if (i == R.id.iv_back) {
            mActivity.finish()
        } else if (i == R.id.cons_device) {
            rename()
        } else if (i == R.id.cons_remove_device) {
            delDevice()
        } else if (i == R.id.sw_alert) {
            // A Switch has already flipped its checked state when its click listener runs, so the
            // value stored is the new state.
            SPBleBloodOxygen
                .setAlert(requireView().findViewById<Switch>(R.id.sw_alert).isChecked)
        } else if (i == R.id.sw_auto_shutdown) {
            SPBleBloodOxygen
                .setAutoShutdown(requireView().findViewById<Switch>(R.id.sw_auto_shutdown).isChecked)
        } else if (i == R.id.cons_version) {
            // Taps one to five raise the counter from 0 to 5; the sixth tap finds 5, resets it to
            // 0 and shows the ids, so every sixth tap repeats the reveal.
            if (mVersionCount < 5) {
                mVersionCount++;
            } else {
                mVersionCount = 0;
                Toast.makeText(
                    mContext,
                    "CID：${mDevice!!.type}\nVID：${mDevice!!.vid}\nPID：${mDevice!!.pid}",
                    Toast.LENGTH_LONG
                ).show();
                val activity = mActivity
                // Only when the host is BleBloodOxygenMainActivity is the firmware version
                // requested; other hosts just get the toast.
                if (activity is BleBloodOxygenMainActivity) {
                    activity.getBmVersion()
                }
            }
        }
    }

    /**
     * 改名
     */
    private fun rename() {
        BleBloodOxygenDialogUtil.showRenameDialog(
            mActivity,
            mDevice!!.deviceName,
            object : BleBloodOxygenDialogUtil.DialogListener {
                override fun onString(str: String) {
                    BleBloodOxygenDialogUtil.dismissAllDialog(mActivity)
                    // An empty name closes the dialog without a request; the text is not trimmed,
                    // so a name of only spaces is still sent.
                    if (!TextUtils.isEmpty(str)) {
                        httpRename(str)
                    }
                }
            })
    }

    fun httpRename(deviceName: String) {
        if (null == deviceHttpUtils) {
            deviceHttpUtils = DeviceHttpUtils()
        }
        if (null != deviceHttpUtils) {
            // Sends the record's current fields with only the name replaced; success means a
            // non-null response whose code is 200.
            deviceHttpUtils!!.postUpdateDevice(SP.getInstance()
                .getAppUserId(), SP.getInstance().getToken(),
                mDevice?.deviceId, mDevice?.roomId, deviceName, mDevice?.mac, mDevice?.type, mDevice?.vid, mDevice?.pid,
                object : DeviceHttpUtils.OnUpdateDeviceListener {
                    override fun onSuccess(updateDeviceBean: UpdateDeviceBean?) {
                        if (updateDeviceBean != null && updateDeviceBean.getCode() == 200) {
                            // The view may be gone when the response arrives; the label update is
                            // then skipped, but the record, database and broadcast updates still
                            // happen.
                            view?.findViewById<TextView>(R.id.tv_name)?.text = deviceName
                            mDevice?.setDeviceName(deviceName)
                            DBHelper.getInstance().updateDevice(mDevice)
                            LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(Intent(BroadcastConfig.REFRESH_DEVICE_DATA))
                        } else {
                            // A null response passes a null code on to the shared code handler.
                            HttpCodeIm.getInstance().onCode(updateDeviceBean?.code)
                        }
                    }

                    override fun onFailed(updateDeviceBean: UpdateDeviceBean?) {
                        // Any transport failure is reported as code 400, whatever the response
                        // holds.
                        HttpCodeIm.getInstance().onCode(400)
                    }
                })
        }
    }

    /**
     * 删除设备的弹框
     */
    private fun delDevice() {
        // No dialog appears when fragmentManager is null.
        val manager = fragmentManager
        if (manager != null) {
            HintDataDialogFragment.newInstance().setContent(
                resources.getString(R.string.delete_device_tips_title),
                true, 0
            )
                .setOk(
                    resources.getString(R.string.cancel_bt), resources.getColor(
                        R.color.public_white
                    )
                )
                .setCancel(
                    resources.getString(R.string.ok_bt),
                    resources.getColor(R.color.publicWarningRed)
                )
                .setOnDialogListener(object : HintDataDialogFragment.OnDialogListener {
                    // The button set through setCancel, labelled with ok_bt in warning red, is the
                    // one that starts deletion; the setOk button labelled cancel_bt does nothing
                    // beyond the default handling.
                    override fun tvCancelListener(v: View?) {
                        super.tvCancelListener(v)
                        httpDelDevice()
                    }

                    override fun tvSucceedListener(v: View?) {
                        super.tvSucceedListener(v)
                    }
                })
                .show(manager)
        }
    }

    /**
     * 删除设备的网络请求
     */
    fun httpDelDevice() {
        //调用删除设备接口
        if (null == deviceHttpUtils) {
            deviceHttpUtils = DeviceHttpUtils()
        }
        if (null != deviceHttpUtils) {
            deviceHttpUtils!!.postDeleteDevice(SP.getInstance()
                .getAppUserId(), SP.getInstance().getToken(), mDevice?.getDeviceId(),
                object : DeviceHttpUtils.OnDeleteDeviceListener {
                    override fun onSuccess(deleteDeviceBean: DeleteDeviceBean?) {
                        val code = deleteDeviceBean?.code
                        // A null response or any code other than 200 falls through to the error
                        // handler, leaving the local record in place.
                        if (code != null && code == 200) {
                            //调用删除本地数据代码
                            DBHelper.getInstance().deleteDevice(mDevice)
                            // The stored context sends the refresh broadcast even when the
                            // fragment is no longer attached.
                            LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(Intent(BroadcastConfig.REFRESH_DEVICE_DATA))
                            // After deletion the app navigates by route path to the main screen,
                            // since this device's settings no longer apply.
                            ARouter.getInstance().build("/app/MainActivity").navigation();
                        } else {
                            HttpCodeIm.getInstance().onCode(code)
                        }
                    }

                    override fun onFailed(deleteDeviceBean: DeleteDeviceBean?) {
                        HttpCodeIm.getInstance().onCode(400)
                    }
                })
        }
    }

    /**
     * Counts taps on the version row for the reveal in onClick; it stays in memory only.
     */
    private var mVersionCount = 0

    /**
     * A null version leaves the label unchanged; otherwise requireView needs the view to still
     * exist, or it throws.
     */
    fun setBmVersion(bmVersion: String?) {
        if (bmVersion != null) {
            requireView().findViewById<TextView>(R.id.tv_version).text = bmVersion
        }
    }
}
