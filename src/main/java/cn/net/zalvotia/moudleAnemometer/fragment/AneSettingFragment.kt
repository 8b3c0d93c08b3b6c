/*
 * Shows and edits the settings of one anemometer device, whose record is looked up from the id
 * saved in SPAne. onViewCreated loads that record into mDevice, fills the labels, wires the
 * sampling SeekBar and the click targets, and must run before any handler, because every handler
 * and callback reads mDevice. onClick routes taps to a dialog or screen. Rename and delete go
 * through one lazily created DeviceHttpUtils, and only a response code of 200 changes the local
 * database and broadcasts REFRESH_DEVICE_DATA.
 */
package cn.net.zalvotia.moudleAnemometer.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.net.zalvotia.modulecustomize.CustomizeLayoutUtils
import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.activity.AneAlertActivity
import cn.net.zalvotia.moudleAnemometer.util.AneDialogUtil
import cn.net.zalvotia.moudleAnemometer.util.SPAne
import com.alibaba.android.arouter.launcher.ARouter
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.db.DBHelper
import com.normevik.httplib.device.DeviceHttpUtils
import com.normevik.httplib.device.bean.DeleteDeviceBean
import com.normevik.httplib.device.bean.UpdateDeviceBean
import com.normevik.modulebase.config.BroadcastConfig
import com.normevik.modulebase.dialog.HintDataDialogFragment
import com.normevik.modulebase.listener.HttpCodeIm
import com.normevik.modulebase.utils.SP

class AneSettingFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned once in onViewCreated; a successful rename writes the new deviceName back into this
     * object before it is persisted.
     */
    lateinit var mDevice: Device
    /**
     * Created on the first rename or delete and reused for later requests.
     */
    var deviceHttpUtils: DeviceHttpUtils? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_ane_setting
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceId = SPAne.getDeviceId()
        val device = DBHelper.getInstance().findDevice(deviceId)
        // If no stored device matches the saved id, the fragment throws instead of showing an
        // empty screen.
        if (device != null) {
            mDevice = device
        } else {
            throw NullPointerException()
        }

        // Pushes the top bar down by the status bar height. getStatusHeight returns -1 when its
        // lookup fails, and that value is used as the margin unchanged.
        val layoutparams: ConstraintLayout.LayoutParams =
            requireView().findViewById<ConstraintLayout>(R.id.cons_top).layoutParams as ConstraintLayout.LayoutParams
        layoutparams.topMargin = getStatusHeight(mContext)
        requireView().findViewById<ConstraintLayout>(R.id.cons_top)
            .layoutParams = layoutparams

        requireView().findViewById<TextView>(R.id.tv_name).text = mDevice.deviceName
        requireView().findViewById<TextView>(R.id.tv_mac).text = mDevice.mac
        requireView().findViewById<TextView>(R.id.tv_version).text = mDevice.version

        val sampling = SPAne.getSampling()
        val minUnit = resources.getString(R.string.anemometer_time_min)
        // Label is the value, a slash, then the unit string, e.g. sampling 5 gives "5/" followed
        // by the unit.
        requireView().findViewById<TextView>(R.id.tv_sampling).text = "$sampling/$minUnit"
        requireView().findViewById<SeekBar>(R.id.sb_sampling).progress = sampling

        // Receives the root view, the device image view, the stored user id and token, and the
        // device's type, vid and pid.
        val customizeLayoutUtils = CustomizeLayoutUtils()
        customizeLayoutUtils.init(
            view,
            requireView().findViewById(R.id.iv_device),
            SP.getInstance().appUserId, SP.getInstance().token,
            mDevice.type, mDevice.vid, mDevice.pid
        )
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cons_device)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cons_shutdown)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cons_alert)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cons_remove_device)
            .setOnClickListener(this)

        // fromUser is not checked, so every progress change, whether from a drag or from code, is
        // shown in the label and saved to SPAne at once.
        requireView().findViewById<SeekBar>(R.id.sb_sampling)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    requireView().findViewById<TextView>(R.id.tv_sampling).text =
                        "$progress/$minUnit"
                    SPAne.setSampling(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        // Progress was already set from the same preference above, so this normally changes
        // nothing, and a SeekBar only notifies its listener when the progress actually changes.
        requireView().findViewById<SeekBar>(R.id.sb_sampling)
            .progress = SPAne.getSampling()
        // A stored value of 0 means no auto shutdown and shows the "not set" resource; any other
        // value is shown as the number followed by a unit suffix, e.g. 30 becomes "30" plus the
        // suffix.
        if (SPAne.getAutoShutdown() == 0) {
            requireView().findViewById<TextView>(R.id.tv_shutdown)
                .text = resources.getString(R.string.anemometer_no_set)
        } else {
            requireView().findViewById<TextView>(R.id.tv_shutdown)
                .text = SPAne.getAutoShutdown().toString() + "分"
        }
    }

    override fun onClick(v: View) {
        // Only the five ids wired in onViewCreated are handled; taps on any other view are
        // ignored.
        when (v.id) {
            R.id.iv_back -> {
                mActivity.finish()
            }
            R.id.cons_device -> {
                rename()
            }
            R.id.cons_shutdown -> {
                autoShutdown()
            }
            R.id.cons_alert -> {
                alertSetting()
            }
            R.id.cons_remove_device -> {
                delDevice()
            }
        }
    }

    /**
     * The dialog starts with the current name. onString closes every dialog, ignores an empty
     * string and otherwise sends the name to the server; the displayed name changes only after the
     * server accepts it.
     */
    private fun rename() {
        AneDialogUtil.showRenameDialog(
            mActivity,
            mDevice.deviceName,
            object : AneDialogUtil.DialogListener {
                override fun onCancel() {
                    super.onCancel()
                }

                override fun onConfirm() {
                    super.onConfirm()
                }

                override fun onString(str: String) {
                    AneDialogUtil.dismissAllDialog(mActivity)
                    if (str != "") {
                        httpRename(str)
                    }
                }

                override fun onInt(int: Int) {
                    super.onInt(int)
                }
            }
        )
    }

    /**
     * The dialog is seeded with the saved value. onInt saves the chosen number and refreshes the
     * label by the same 0 rule as onViewCreated, but uses literal text instead of the string
     * resource.
     */
    private fun autoShutdown() {
        AneDialogUtil.showAutoShutdownDialog(
            mActivity,
            SPAne.getAutoShutdown(),
            object : AneDialogUtil.DialogListener {
                override fun onCancel() {
                    super.onCancel()
                }

                override fun onConfirm() {
                    super.onConfirm()
                }

                override fun onString(str: String) {
                    super.onString(str)
                }

                override fun onInt(int: Int) {
                    AneDialogUtil.dismissAllDialog(mActivity)
                    SPAne.setAutoShutdown(int)
                    if (int == 0) {
                        requireView().findViewById<TextView>(R.id.tv_shutdown).text = "未设置"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_shutdown).text = "${int}分"
                    }
                }

            })

    }

    private fun alertSetting() {
        // Opens the alert settings screen; no result is read back.
        startActivity(Intent(mContext, AneAlertActivity::class.java))
    }

    private fun delDevice() {
        // Despite the local name, this is the fragment's own fragmentManager; if it is null, no
        // dialog is shown.
        val childFragmentManager = fragmentManager
        if (childFragmentManager != null) {
            // The cancel slot carries the OK label in warning red and its tvCancelListener starts
            // the deletion. The ok slot carries the cancel label and does nothing beyond its
            // default handler.
            HintDataDialogFragment.newInstance()
                .setTitle(" ")
                .setContent(resources.getString(R.string.delete_device_tips_title), true, 0)
                .setOk(
                    resources.getString(R.string.cancel_bt),
                    resources.getColor(R.color.public_white)
                )
                .setCancel(
                    resources.getString(R.string.ok_bt),
                    resources.getColor(R.color.publicWarningRed)
                )
                .setOnDialogListener(object : HintDataDialogFragment.OnDialogListener {
                    override fun tvSucceedListener(view: View?) {
                        super.tvSucceedListener(view)
                    }

                    override fun tvCancelListener(view: View?) {
                        super.tvCancelListener(view)
                        httpDelDevice()
                    }
                })
                .show(childFragmentManager)
        }
    }

    /**
     * Sends every device field unchanged except the name. On code 200, view?. updates the label
     * only while the view still exists, then the name is stored in mDevice and the database, and
     * the broadcast tells other listeners to reload devices. Any other code, including null, goes
     * to HttpCodeIm, and a failed request is reported as code 400.
     */
    fun httpRename(deviceName: String) {
        if (deviceHttpUtils == null) {
            deviceHttpUtils = DeviceHttpUtils()
        }
        if (deviceHttpUtils != null) {
            deviceHttpUtils!!.postUpdateDevice(
                SP.getInstance().appUserId,
                SP.getInstance().token,
                mDevice.deviceId,
                mDevice.roomId,
                deviceName,
                mDevice.mac,
                mDevice.type,
                mDevice.vid,
                mDevice.pid,
                object : DeviceHttpUtils.OnUpdateDeviceListener {
                    override fun onSuccess(data: UpdateDeviceBean?) {
                        val integer: Int? = data?.code
                        // A null body or code falls into the error branch together with any
                        // non-200 code.
                        if (integer != null && integer == 200) {
                            view?.findViewById<TextView>(R.id.tv_name)?.text = deviceName
                            mDevice.deviceName = deviceName
                            DBHelper.getInstance().updateDevice(mDevice)
                            LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(
                                    Intent(
                                        BroadcastConfig.REFRESH_DEVICE_DATA
                                    )
                                )
                        } else {
                            HttpCodeIm.getInstance().onCode(integer)
                        }
                    }

                    override fun onFailed(data: UpdateDeviceBean?) {
                        HttpCodeIm.getInstance().onCode(400)
                    }
                })
        }
    }

    /**
     * On code 200 the local record is removed, listeners are told to refresh, and the app
     * navigates to the "/app/MainActivity" route. Null or non-200 codes go to HttpCodeIm, and a
     * failed request is reported as 400.
     */
    fun httpDelDevice() {
        if (deviceHttpUtils == null) {
            deviceHttpUtils = DeviceHttpUtils()
        }
        if (deviceHttpUtils != null) {
            deviceHttpUtils!!.postDeleteDevice(
                SP.getInstance().appUserId,
                SP.getInstance().token,
                mDevice.deviceId,
                object : DeviceHttpUtils.OnDeleteDeviceListener {
                    override fun onSuccess(data: DeleteDeviceBean?) {
                        val code = data?.code
                        if (code == null || code != 200) {
                            HttpCodeIm.getInstance().onCode(code)
                        } else {
                            DBHelper.getInstance().deleteDevice(mDevice)
                            // This uses the stored context, so it still runs if the fragment is no
                            // longer attached when the response arrives.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent(BroadcastConfig.REFRESH_DEVICE_DATA))
                            // Navigation goes through ARouter's global instance; this fragment's
                            // activity is not finished here.
                            ARouter.getInstance().build("/app/MainActivity").navigation()
                        }
                    }

                    override fun onFailed(data: DeleteDeviceBean?) {
                        HttpCodeIm.getInstance().onCode(400)
                    }
                })
        }
    }
}
