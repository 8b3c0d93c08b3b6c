/*
 * Settings tab of the infrared thermometer module: it loads the current device from the local
 * database and lets the user tune emissivity, sampling period and auto shutdown, rename or delete
 * the device, clear stored records and add a desktop shortcut. initView resolves mDevice from the
 * id kept in SPInfraredTemp. initData then fills the widgets and wires the listeners, and it
 * returns early when no device was found. Emissivity and shutdown changes are saved to
 * SPInfraredTemp and sent to the device through the HpInfraredTempBleDeviceData singleton, while
 * sampling changes are saved and reported to the host through activityCallback. Rename and delete
 * go through DeviceHttpUtils and, on code 200, update the local database and broadcast
 * REFRESH_DEVICE_DATA.
 */
package zalvotia.net.moduleinfraredtemp.Fragment

import zalvotia.net.moduleinfraredtemp.Activity.AlarmActivity
import zalvotia.net.moduleinfraredtemp.Activity.InfraredMainActivity
import zalvotia.net.moduleinfraredtemp.Ble.BleDataCmdUtils
import zalvotia.net.moduleinfraredtemp.Ble.HpInfraredTempBleDeviceData
import zalvotia.net.moduleinfraredtemp.Callback.ActivityCallback
import zalvotia.net.moduleinfraredtemp.R
import zalvotia.net.moduleinfraredtemp.ShutDownDialog
import zalvotia.net.moduleinfraredtemp.Utils.SPInfraredTemp

import android.content.Intent
import android.graphics.Bitmap
import android.os.Message
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.net.zalvotia.modulecustomize.CustomizeLayoutUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.normevik.greendaolib.db.DBHelper
import com.normevik.httplib.device.DeviceHttpUtils
import com.normevik.httplib.device.bean.DeleteDeviceBean
import com.normevik.httplib.device.bean.UpdateDeviceBean
import com.normevik.greendaolib.bean.Device
import com.normevik.modulebase.config.BroadcastConfig
import com.normevik.modulebase.dialog.DesktopShortcutDialogFragment
import com.normevik.modulebase.dialog.HintDataDialogFragment
import com.normevik.modulebase.dialog.MoveDataDialogFragment
import com.normevik.modulebase.dialog.MyToast
import com.normevik.modulebase.listener.HttpCodeIm
import com.normevik.modulebase.utils.AppStart
import com.normevik.modulebase.utils.GlideShowImgUtil
import com.normevik.modulebase.utils.SP
import com.normevik.modulebase.utils.TextUtils

class InfraredSetFragment : InfraredBaseFragment() {
    /**
     * Sampling period, read from SPInfraredTemp in initData and changed live by the sampling seek
     * bar, whose progress is used as the value unchanged.
     */
    var mSampling = 0
    /**
     * Auto shutdown value; 0 is shown as the "not set" text rather than as a number.
     */
    var mShutdown = 0
    /**
     * Emissivity as a fraction; the seek bar holds it offset by 10 hundredths, so progress 40
     * means 0.5.
     */
    var mEms = 0f
    /**
     * Assigned only in initView, when the database has a device for the stored id; initData checks
     * isInitialized before using it.
     */
    lateinit var mDevice: Device
    /**
     * Created on first use by delDevice or reName and reused afterwards.
     */
    var mDeviceHttpUtils: DeviceHttpUtils? = null
    /**
     * Whether device-dependent controls are usable; written by setEventEnAble and checked again
     * when the shutdown row is tapped.
     */
    var enable = false
    private var showpidvie = 0 //点击版本次数计数.

    override fun getLayoutId(): Int {
        return R.layout.fragment_infrared_temp_set
    }

    /**
     * Applies the stored enable flag first, then looks up the device whose id SPInfraredTemp
     * holds; the custom layout and the clear-cache listener are set up only when that lookup
     * returns a device.
     */
    override fun initView(view: View?) {
        setEventEnAble(enable)
        val device = DBHelper.getInstance().findDevice(SPInfraredTemp.instance.getDeviceId())
        if (device != null) {
            mDevice = device
            //获取自定义ui数据,用于更换界面
            val customizeLayoutUtils = CustomizeLayoutUtils()
            customizeLayoutUtils.init(view, requireView().findViewById<ImageView>(R.id.iv_temp),
                    SP.getInstance().appUserId, SP.getInstance().token,
                    mDevice.type, mDevice.vid, mDevice.pid)
            requireView().findViewById<TextView>(R.id.tv_clear_cache)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        delAllData()
                    }
                })
        }
    }

    override fun initListener() {}
    override fun initData() {
        // No device was found in initView, so there is nothing to show and no listener is
        // attached.
        if (!this::mDevice.isInitialized) {
            return
        }
        mSampling = SPInfraredTemp.instance.getSampling()
        requireView().findViewById<TextView>(R.id.tv_sampling).text = resources.getString(
            R.string.hp_infrared_temp_time_min, mSampling.toString() + ""
        )
        // On the first call the sampling listener is not attached yet, because viewSetOnClick runs
        // at the end of this method, so this only moves the thumb.
        requireView().findViewById<SeekBar>(R.id.sb_sampling).progress =
            mSampling
        requireView().findViewById<TextView>(R.id.tv_version).text = mDevice.version
        val tvMac = requireView().findViewById<TextView>(R.id.tv_mac)
        // Name and MAC are combined into one styled title by TextUtils.setTitleText; reName
        // rebuilds the title the same way after a successful rename.
        tvMac.text = TextUtils.setTitleText(
            context,
            mDevice.deviceName,
            context!!.resources.getColor(R.color.blackTextColor),
            14,
            mDevice.mac
        )
        // Emissivity and shutdown are filled from storage before any listener is attached.
        updataView()
        viewSetOnClick()
    }

    /**
     * Re-reads shutdown and emissivity from SPInfraredTemp into the fields and pushes them to the
     * widgets, null-checking each widget lookup.
     */
    fun updataView() {
        // Before the tab is first shown there is no view yet; initData shows the values then.
        if (view == null) return
        mShutdown = SPInfraredTemp.instance.getShutDown()
        mEms = SPInfraredTemp.instance.getEMS()
        if (requireView().findViewById<TextView>(R.id.tv_emissivity) != null) requireView().findViewById<TextView>(
            R.id.tv_emissivity
        ).text = mEms.toString() + ""
        if (requireView().findViewById<SeekBar>(R.id.sb_emissivity) != null) requireView().findViewById<SeekBar>(
            R.id.sb_emissivity
        ).progress = (mEms * 100).toInt() - 10
        if (requireView().findViewById<TextView>(R.id.tv_auto_shutdown) != null) requireView().findViewById<TextView>(
            R.id.tv_auto_shutdown
        ).text =
            if (mShutdown == 0) resources.getText(R.string.hp_infrared_temp_no_set)
            else mShutdown.toString() + ""
    }

    /**
     * Attaches every click and seek-bar listener; it runs from initData, so only after a device
     * was found.
     */
    fun viewSetOnClick() {
        //删除设备事件
        requireView().findViewById<TextView>(R.id.tv_remove_device)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    delDevice()
                }
            })
        //快捷方式
        requireView().findViewById<TextView>(R.id.tv_hss).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                showShorCutDialog()
            }
        })
        requireView().findViewById<TextView>(R.id.tv_mac).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                reName()
            }
        })
        requireView().findViewById<TextView>(R.id.shut_down).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The shutdown dialog opens only while enable is true; otherwise a toast says that
                // no device is connected.
                if (enable) {
                    setShutDown()
                } else {
                    MyToast.makeText(
                        context,
                        R.string.hp_infrared_temp_dont_connected_device_tip,
                        Toast.LENGTH_SHORT
                    )
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tv_alarm).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, AlarmActivity::class.java)
                startActivity(intent)
            }
        })
        requireView().findViewById<TextView>(R.id.version)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The counter is never reset, so the sixth tap and every tap after it show the
                    // pid and vid toast.
                    showpidvie++
                    if (showpidvie > 5) {
                        MyToast.makeText(
                            context,
                            "pid=" + mDevice.pid + " vid=" + mDevice.vid,
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            })
        requireView().findViewById<SeekBar>(R.id.sb_emissivity)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Maps progress to emissivity with a 10-hundredths offset, so progress 0 gives
                    // 0.1 and progress 40 gives 0.5; only the label changes while dragging.
                    mEms = (progress + 10) / 100f
                    requireView().findViewById<TextView>(R.id.tv_emissivity).text =
                        mEms.toString() + ""
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                // Storage and the device are updated once, when the finger is lifted, not on every
                // progress step.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    SPInfraredTemp.instance.saveEMS(mEms)
                    //将校准数据下发给设备
                    val bleDevice: HpInfraredTempBleDeviceData? =
                        HpInfraredTempBleDeviceData.getInstance()
                    // Emissivity is sent in hundredths, so 0.5 goes out as 50; the safe call skips
                    // sending when getInstance returns null.
                    bleDevice?.sendData(
                        BleDataCmdUtils.setEmissivity(
                            (mEms * 100).toInt()
                        )
                    ) //设置发射系数值
                }
            })
        requireView().findViewById<SeekBar>(R.id.sb_sampling).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The raw progress is taken as the sampling period and shown in the minutes
                // string.
                mSampling = progress
                requireView().findViewById<TextView>(R.id.tv_sampling).text =
                    resources.getString(
                        R.string.hp_infrared_temp_time_min, mSampling.toString() + ""
                    )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                //保存采样周期
                SPInfraredTemp.instance.saveSampling(mSampling)
                // After saving, the host is notified with code 4 and no payload; nothing is sent
                // when no callback is set.
                if (activityCallback != null) {
                    activityCallback!!.onToActivity(4, null)
                }
            }
        })
        //设置回调
        val hpInfraredTempBleDeviceData = HpInfraredTempBleDeviceData.getInstance()
        // Registers a new InfraredSetBleResultCallBack on the BLE singleton each time this method
        // runs; the safe call skips registration when getInstance returns null.
        hpInfraredTempBleDeviceData?.setBleResultCallBack(InfraredSetBleResultCallBack())
    }

    /**
     * 设置控件事件生效和不生效
     */
    fun setEventEnAble(`is`: Boolean) {
        // Only the emissivity seek bar is toggled here; the shutdown row checks enable when it is
        // tapped, and the sampling seek bar is not touched.
        enable = `is`
        // Before the tab is first shown there is no view yet; initView applies enable then.
        if (view == null) return
        if (requireView().findViewById<SeekBar>(R.id.sb_emissivity) != null) requireView().findViewById<SeekBar>(
            R.id.sb_emissivity
        ).isEnabled = enable
        if (requireView().findViewById<SeekBar>(R.id.sb_emissivity) != null) requireView().findViewById<SeekBar>(
            R.id.sb_emissivity
        ).isClickable = enable
        if (requireView().findViewById<SeekBar>(R.id.sb_emissivity) != null) requireView().findViewById<SeekBar>(
            R.id.sb_emissivity
        ).isSelected = enable
        if (requireView().findViewById<SeekBar>(R.id.sb_emissivity) != null) requireView().findViewById<SeekBar>(
            R.id.sb_emissivity
        ).isFocusable = enable
    }

    /**
     * Receives code 4 after a sampling change and code 6 after clearing records; each call is
     * skipped while it is null.
     */
    var activityCallback: ActivityCallback? = null

    /**
     * Opens ShutDownDialog with the current value as the hint; on confirm the entry is parsed as
     * an integer, shown, sent to the device and then saved.
     */
    fun setShutDown() {
        ShutDownDialog.newInstance().setOk(
            "",
            0
        ).setCancel(
            "",
            resources.getColor(R.color.public_can_press)
        ).setEditContentHint(mShutdown.toString() + "")
            .setOnDialogListener(object : ShutDownDialog.OnDialogListener {
                override fun tvSucceedListener(tvSucceed: View, content: String) {
                    // 0 shows the "not set" text and any other number is shown as is; for example,
                    // entering 30 shows 30 and sends setShutDown(30).
                    mShutdown = Integer.valueOf(content)
                    requireView().findViewById<TextView>(R.id.tv_auto_shutdown).text =
                        if (mShutdown == 0) resources.getText(R.string.hp_infrared_temp_no_set) else mShutdown.toString() + ""
                    //将关机数据下发给设备
                    val bleDevice: HpInfraredTempBleDeviceData =
                        HpInfraredTempBleDeviceData.getInstance()
                    bleDevice.sendData(
                        BleDataCmdUtils.setShutDown(
                            mShutdown
                        )
                    )

                    //保存关机数据
                    SPInfraredTemp.instance.saveShutDown(mShutdown)
                }

                override fun etModifyName(etModifyName: EditText) {}
                override fun tvCancelListener(tvCancel: View) {}
            }).show(fragmentManager!!)
    }

    /**
     * Asks for confirmation, then deletes every record from the infrared temperature table and
     * notifies the host with code 6.
     */
    fun delAllData() {
        HintDataDialogFragment.newInstance()
            .setContent(getString(R.string.hp_infrared_setting_clear_cache_tip_str), true)
            .setTitle(null).setOnDialogListener(object : HintDataDialogFragment.OnDialogListener {
                override fun tvSucceedListener(v: View) {
                    DBHelper.getDbhpInfraredTempHelper().DelALLRecord()
                    if (activityCallback != null) {
                        activityCallback!!.onToActivity(6, null)
                    }
                }

                override fun tvCancelListener(v: View) {
                }
            }).show(fragmentManager!!)
    }

    /**
     * This dialog is shown on childFragmentManager, while the other dialogs in this class use
     * fragmentManager.
     */
    fun delDevice() {
        HintDataDialogFragment.newInstance().setTitle(" ").setContent(
            mContext!!.getString(R.string.delete_device_tips_title),
            true,
            0
        ).setOk(
            resources.getString(R.string.cancel_bt),
            resources.getColor(R.color.public_white)
        ).setCancel(
            resources.getString(R.string.ok_bt),
            resources.getColor(R.color.publicWarningRed)
        ).setOnDialogListener(object : HintDataDialogFragment.OnDialogListener {
            override fun tvSucceedListener(v: View) {}
            //按钮位置对调,取消按钮显示的是确定
            override fun tvCancelListener(v: View) {
                //删除设备事件
                if (mDeviceHttpUtils == null) {
                    mDeviceHttpUtils = DeviceHttpUtils()
                }
                // Deletes on the server first; the local row is removed only on code 200, after
                // which REFRESH_DEVICE_DATA is broadcast and the app navigates to the main
                // activity route.
                mDeviceHttpUtils!!.postDeleteDevice(SP.getInstance().appUserId,
                    SP.getInstance().token,
                    mDevice.deviceId,
                    object : DeviceHttpUtils.OnDeleteDeviceListener {
                        override fun onSuccess(t: DeleteDeviceBean) {
                            val code = t.code
                            if (code == 200) {
                                DBHelper.getInstance().deleteDevice(mDevice)
                                //发送广播刷新设备
                                LocalBroadcastManager.getInstance(mContext!!)
                                    .sendBroadcast(Intent(BroadcastConfig.REFRESH_DEVICE_DATA))
                                ARouter.getInstance().build("/app/MainActivity").navigation()
                            } else {
                                // Any other server code is handed to HttpCodeIm, and onFailed is
                                // reported to it as code 400.
                                HttpCodeIm.getInstance().onCode(code)
                            }
                        }

                        override fun onFailed(t: DeleteDeviceBean) {
                            //网络错误
                            HttpCodeIm.getInstance().onCode(400)
                        }
                    })
            }
        }).show(childFragmentManager)
    }

    //添加到桌面快捷方式
    fun showShorCutDialog() {
        // The shortcut request is issued before the dialog is shown; with a remote icon, the
        // bitmap download may still be running when the dialog appears.
        createShortCut()
        DesktopShortcutDialogFragment.newInstance().show(fragmentManager!!)
    }

    //创建桌面快捷方式
    private fun createShortCut() {
        if (mDevice != null) {
            // Without an icon URL the bundled thermometer drawable is used; otherwise the image is
            // downloaded, and the drawable is used only if the bitmap comes back null.
            if (mDevice.getIconUrl() == null) {
                AppStart.createShortCut(
                    activity,
                    InfraredMainActivity::class.java,
                    mDevice.deviceId,
                    mDevice.type,
                    R.drawable.thermometer_add_equipment_icon,
                    mDevice.deviceName
                )
            } else {
                GlideShowImgUtil.downloadImg(
                    context,
                    mDevice.iconUrl,
                    object : GlideShowImgUtil.onDownImgCallback<Bitmap?>() {
                        override fun success(bitmap: Bitmap?) {
                            if (bitmap != null) {
                                AppStart.createShortCut(
                                    activity,
                                    InfraredMainActivity::class.java,
                                    mDevice.deviceId,
                                    mDevice.type,
                                    bitmap,
                                    mDevice.deviceName
                                )
                            } else {
                                AppStart.createShortCut(
                                    activity,
                                    InfraredMainActivity::class.java,
                                    mDevice.deviceId,
                                    mDevice.type,
                                    R.drawable.thermometer_add_equipment_icon,
                                    mDevice.deviceName
                                )
                            }
                        }
                    })
            }
        }
    }

    /**
     * Prefills the current name and ignores an empty entry; otherwise it sends the server the
     * device's id, room, MAC, type, vid and pid along with the new name.
     */
    fun reName() {
        if (mDeviceHttpUtils == null) {
            mDeviceHttpUtils = DeviceHttpUtils()
        }
        MoveDataDialogFragment.newInstance().setTitle(getString(R.string.rename_input), "")
            .setOk("", 0)
            .setContent(
                mDevice.deviceName,
                "",
                InputType.TYPE_CLASS_TEXT
            ).setCancel(
                "",
                resources.getColor(R.color.public_can_press)
            ).setOnDialogListener(object : MoveDataDialogFragment.OnDialogListener {
                override fun tvSucceedListener(v: View, data: String) {
                    if (data == "") {
                        return
                    }
                    // The new name is kept so that the success callback can show and store it.
                    val name = data
                    mDeviceHttpUtils!!.postUpdateDevice(SP.getInstance().appUserId,
                        SP.getInstance().token,
                        mDevice.deviceId,
                        mDevice.roomId,
                        data,
                        mDevice.mac,
                        mDevice.type,
                        mDevice.vid,
                        mDevice.pid,
                        object : DeviceHttpUtils.OnUpdateDeviceListener {
                            override fun onSuccess(t: UpdateDeviceBean) {
                                val code = t.code
                                if (code == 200) {
                                    //更新成功
                                    val textView = view?.findViewById<TextView>(
                                        R.id.tv_mac
                                    )
                                    // The view may be gone when the response arrives, so the safe
                                    // calls skip the label update while the name is still written
                                    // to the database.
                                    textView?.text = TextUtils.setTitleText(
                                        context,
                                        name,
                                        resources.getColor(R.color.blackTextColor),
                                        14,
                                        mDevice.mac
                                    )
                                    // The local record changes only after the server accepts the
                                    // rename; other screens are then told through
                                    // REFRESH_DEVICE_DATA.
                                    mDevice.deviceName = (name)
                                    DBHelper.getInstance().updateDevice(mDevice)

                                    //发送广播刷新设备
                                    LocalBroadcastManager.getInstance(
                                        mContext!!
                                    ).sendBroadcast(Intent(BroadcastConfig.REFRESH_DEVICE_DATA))
                                } else {
                                    HttpCodeIm.getInstance().onCode(code)
                                }
                            }

                            // A failed request is reported as code 400, and the stored name stays
                            // unchanged.
                            override fun onFailed(t: UpdateDeviceBean) {
                                HttpCodeIm.getInstance().onCode(400)
                            }
                        })
                }

                override fun tvCancelListener(v: View) {}
            }).show(fragmentManager!!)
    }

    override fun uiHandlerMessage(message: Message?) {}
}
