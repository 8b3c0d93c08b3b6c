/*
 * Runs one live blood pressure measurement for a single BLE device and hands the finished reading
 * on. After the view is created it loads the stored device record, takes the BLE server from the
 * parent TestContainerFragment, and registers with both the shared callback hub and the device's
 * notify hook. Live readings drive the ECG and value views and may persist a unit change. A final
 * reading is sent to the presenter and opens the report screen. Disconnects, Bluetooth turning
 * off, an exit command from the device, or a return from the report all end in closePage, which
 * asks the parent to swap back to the scan screen.
 */
package com.normevik.sphygmometer.test.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.normevik.bluetoothlib.listener.CallbackDisIm
import com.normevik.bluetoothlib.listener.OnCallback
import com.normevik.bluetoothlib.server.ELinkBleServer
import com.normevik.bluetoothlib.utils.BleDensityUtil
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.HintDataDialog
import com.normevik.modulebase.utils.L
import com.normevik.modulebase.utils.SP
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyMainActivity
import com.normevik.sphygmometer.ble.SphyDevice
import com.normevik.sphygmometer.ble.SphyUnitUtil
import com.normevik.sphygmometer.log_i
import com.normevik.sphygmometer.record.view.SphyReportActivity
import com.normevik.sphygmometer.test.contract.SphyAddDataContract
import com.normevik.sphygmometer.test.presenter.SphyAddDataPresenter
import com.normevik.sphygmometer.widget.ECGView
import com.normevik.sphygmometer.widget.SphyValueView

class SphyTestFragment : Fragment(), SphyAddDataContract.View, SphyDevice.onNotifyData, OnCallback,
    HintDataDialog.DialogListener {
    private val TAG = "SphyTestFragment"
    private var sphyAddDataPresenter: SphyAddDataContract.Presenter? = null
    private var mBleDevice: SphyDevice? = null
    /**
     * Request code for the report screen; onActivityResult closes the page only when this same
     * value comes back.
     */
    private val requestCode = 12
    private var mAddress: String? = null
    private var mContext: Context? = null
    private var mBluetoothService: ELinkBleServer? = null
    /**
     * Unit currently shown; it starts at 0 until the stored unit1 replaces it, and sphyDataNow
     * compares every live reading against it.
     */
    private var mOldUnit: Int = 0
    /**
     * True while the ECG animation runs, so start and stop are each called once per measurement.
     */
    private var startStatus: Boolean = false
    /**
     * Created on the first error and then reused, so repeated errors refill one dialog instead of
     * stacking new ones.
     */
    private var mHintDataDialog: HintDataDialog? = null
    private var mDevice: Device? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sphy_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mContext = view.context
        // If there are no arguments, nothing is bound and the stop button gets no listener. A
        // missing key in a present Bundle makes getLong return 0, which then fails the lookup
        // below.
        mAddress = arguments?.getString("address") ?: return
        val deviceId = arguments?.getLong("device_id") ?: return
        DBHelper.getInstance().findDevice(deviceId)?.let {
            mDevice = it
            // This must run after mAddress is set, because bindServerListener looks the device up
            // by that address.
            bindServerListener()
            requireView().findViewById<Button>(R.id.stop_btn).setOnClickListener {
                mBleDevice?.stopMeasuring()
            }
            val tipsTxt = getString(R.string.measuring_tips_txt)
            val content = getString(R.string.measuring_tips_content)
            // For example, with a 5-character tips text and a 10-character content, both spans
            // cover 5 to 15, so only the appended content is grayed and shrunk to 0.8 size.
            val start = tipsTxt.length
            val color = resources.getColor(R.color.lightGrayTextColor)
            val spannableString = SpannableString(tipsTxt + content)
            val kg = start + content.length
            spannableString.setSpan(ForegroundColorSpan(color), start, kg, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(RelativeSizeSpan(0.8f), start, kg, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            requireView().findViewById<TextView>(R.id.tip_tv).text = spannableString
            // A null stored unit leaves mOldUnit at 0.
            mDevice?.unit1?.let { mOldUnit = it }
            requireView().findViewById<TextView>(R.id.sphy_unit).text = SphyUnitUtil.getBloodPressureUnitStr(mOldUnit)
        }
    }

    private fun bindServerListener() {
        CallbackDisIm.getInstance().addListListener(this)
        // The cast throws unless this fragment sits inside TestContainerFragment, whose bindServer
        // must already have supplied the server.
        val fragment = parentFragment as TestContainerFragment
        mBluetoothService = fragment.mBluetoothService
        // If the server or the device is missing, mBleDevice stays null, so the stop button and
        // the notify hook do nothing.
        val bleDevice = mBluetoothService?.getBleDevice(mAddress)
        bleDevice?.let {
            mBleDevice = SphyDevice.getInstance(it)
            mBleDevice?.setOnNotifyData(this)
        }
    }

    /**
     * This is called from onDestroy so that device and hub callbacks stop reaching this fragment.
     */
    private fun unbindListener() {
        mBleDevice?.setOnNotifyData(null)
        CallbackDisIm.getInstance().removeListener(this)
    }

    override fun onServicesDiscovered(address: String) {

    }

    /**
     * Disconnects of other devices are ignored.
     */
    override fun onDisConnected(mac: String?, code: Int) {
        if (mac == mAddress) {
            closePage()
        }
    }

    override fun bleOpen() {

    }

    override fun bleClose() {
        closePage()
    }

    /**
     * Only command 1 exits; every other command value is ignored.
     */
    override fun getSphyCmd(cmd: Byte) {
        if (cmd.toInt() == 1) {
            //退出测试
            closePage()
        }
    }

    override fun sphyDataNow(dia: Int, sys: Int, decimal: Int, pul: Int, unit: Int) {
        L.i(TAG, "舒张压:$dia ,心率:$pul")
        // diaStr is parsed back with toFloat for the mmHg conversion, so it must be a numeric
        // string.
        val diaStr = BleDensityUtil.getInstance().holdDecimals(dia, decimal)
        requireView().findViewById<ECGView>(R.id.ecgView)?.ecgValue = pul
        requireView().findViewById<SphyValueView>(R.id.sphyValueView)?.setValue(
            diaStr,
            SphyUnitUtil.getToMmhg(diaStr.toFloat(), decimal, unit)
        )
        // A unit change is persisted once and flagged for SphyMainActivity, so other screens
        // reload with the new unit.
        if (mOldUnit != unit) {
            mOldUnit = unit
            requireView().findViewById<TextView>(R.id.sphy_unit).text = SphyUnitUtil.getBloodPressureUnitStr(unit)
            SphyMainActivity.sphyUnitIsChanged = true
            mDevice?.unit1 = unit
            DBHelper.getInstance().updateDevice(mDevice)
        }

        // The ECG starts on the first live reading only; sphyData and getErr stop it again.
        if (!startStatus) {
            requireView().findViewById<ECGView>(R.id.ecgView)?.start()
            startStatus = true
        }
    }

    override fun sphyData(dia: Int, sys: Int, decimal: Int, pul: Int, unit: Int) {
        L.i(TAG, "舒张压:$dia ,收缩压:$sys ,心率:$pul")
        val time = System.currentTimeMillis()
        // Clearing the flag lets a later live reading restart the ECG.
        if (startStatus) {
            requireView().findViewById<ECGView>(R.id.ecgView)?.stop()
            startStatus = false
        }

        val mmHgSlowStr = BleDensityUtil.getInstance().holdDecimals(dia, decimal)
        val mmHgFastStr = BleDensityUtil.getInstance().holdDecimals(sys, decimal)
        // Without arguments or a saved token, nothing is stored and the report is not opened, so
        // the page stays on the test screen.
        arguments?.run {
            val subUserId = getLong("subUserID")
            log_i("TAG", "SphyTestFragment onTestSuccess 上传数据 subUserId $subUserId")
            val token = SP.getInstance().token
            token?.let {
                val appUserId: Long = SP.getInstance().appUserId
                val device: Long = getLong("device_id")
                // The presenter is created lazily on the first result and then reused; onDestroy
                // detaches it.
                if (sphyAddDataPresenter == null) {
                    sphyAddDataPresenter = SphyAddDataPresenter(this@SphyTestFragment)
                }
                sphyAddDataPresenter?.addSphyDataToDb(
                    appUserId,//用户id
                    it,//token
                    device,//deviceId
                    subUserId,// subUserId
                    mmHgSlowStr,//低压
                    mmHgFastStr,//高压
                    pul,//心率
                    unit,//单位
                    decimal,//小数点
                    time//时间
                )
                // Tells SphyMainActivity that stored readings changed, so other screens can
                // reload.
                SphyMainActivity.sphyDataIsChanged = true
                //开始跳转查看报告
                val intent = Intent(context, SphyReportActivity::class.java)
                intent.putExtra("create_time", time)
                intent.putExtra("subUserID", subUserId)
                // When the report returns, onActivityResult sees requestCode 12 and closes this
                // page.
                startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun getErr(status: Byte) {
        //错误码
        val err_status: String = when (status.toInt()) {
            0 -> {
                "未找到高压"
            }
            1 -> {
                "无法正常加压，请检查是否插入袖带，或者重新插拔袖带气管"
            }
            2 -> {
                "电量低"
            }
            3 -> {
                "传感器信号异常"
            }
            4 -> {
                "测量结果异常"
            }
            5 -> {
                "腕带过紧或气路堵塞"
            }
            6 -> {
                "测量中压力干扰严重"
            }
            7 -> {
                "压力超 290"
            }
            8 -> {
                "标定数据异常或存储 IC 异常"
            }
            else -> {
                ""
            }
        }
        requireView().findViewById<ECGView>(R.id.ecgView).stop()
        val getErrTxt = getString(R.string.error_tips)
        val ssTip = SpannableStringBuilder(getErrTxt)
        val color = resources.getColor(R.color.publicWarningRed)
        ssTip.setSpan(
            ForegroundColorSpan(color), 0,
            getErrTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (mHintDataDialog == null) {
            mHintDataDialog = HintDataDialog(
                context!!, ssTip, err_status, true, null, "", this
            )
            mHintDataDialog?.show()
        } else {
            mHintDataDialog?.initData(ssTip, err_status, true, null, "")
            mHintDataDialog?.show()
        }
    }

    /**
     * Confirming the error dialog reuses the stop button's handler, which tells the device to stop
     * measuring.
     */
    override fun tvSucceedListener(v: View?) {
        requireView().findViewById<Button>(R.id.stop_btn)?.performClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        log_i("TAG", "SphyTestFragment onActivityResult requestCode $requestCode ")
        // Other request codes are ignored, and resultCode is not checked.
        when (requestCode) {
            this.requestCode -> {
                closePage()
            }
        }
    }

    private fun closePage() {
        parentFragment?.let {
            // Request code 10 with RESULT_OK selects the parent's exit branch; the parent returns
            // early for any other result code.
            it.onActivityResult(10, Activity.RESULT_OK, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ECGView>(R.id.ecgView)?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detach the presenter first, then unregister the listeners, so no late callbacks arrive
        // after destruction.
        sphyAddDataPresenter?.detachView()
        unbindListener()
        log_i("TAG", "SphyTestFragment onDestroy ")
    }

    companion object {

        /**
         * The argument keys must match the ones read in onViewCreated and sphyData.
         */
        fun newInstance(address: String, subUserId: Long, deviceId: Long): SphyTestFragment {
            val fragment = SphyTestFragment()
            val args = Bundle()
            args.putString("address", address)
            args.putLong("subUserID", subUserId)
            args.putLong("device_id", deviceId)
            fragment.arguments = args
            return fragment
        }
    }
}
