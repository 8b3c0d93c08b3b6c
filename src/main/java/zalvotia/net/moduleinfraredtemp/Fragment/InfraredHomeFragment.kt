/*
 * Shows live readings from a Bluetooth infrared thermometer, turns taps on the key page into
 * device commands, and records readings to the database and a line chart. initData must run first,
 * because it builds the two child pages and fills the lateinit fields that the callbacks use.
 * After onConnect registers this fragment with deviceData, each onDeviceStatus packet may create a
 * pending HpInfraredTemp in needSaveData, and the next onDeviceStatus1 packet adds dew, ambient
 * and humidity values to it. Between a measure tap and a stop tap, startTime is positive, readings
 * are throttled by sampling and gathered in recordList, and the list is saved on stop, reset and
 * onDestroy. At other times each qualifying reading goes to activityCallback instead.
 */
package zalvotia.net.moduleinfraredtemp.Fragment

import zalvotia.net.moduleinfraredtemp.Adapter.TabAdapter
import zalvotia.net.moduleinfraredtemp.Ble.BleDataCmdUtils
import zalvotia.net.moduleinfraredtemp.Ble.BleUICallback
import zalvotia.net.moduleinfraredtemp.Ble.HpInfraredTempBleDeviceData
import zalvotia.net.moduleinfraredtemp.Callback.ActivityCallback
import zalvotia.net.moduleinfraredtemp.R
import zalvotia.net.moduleinfraredtemp.Utils.SPInfraredTemp
import zalvotia.net.moduleinfraredtemp.View.HomeView

import android.os.Message
import android.view.View
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.normevik.greendaolib.bean.HpInfraredTemp
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.utils.SP
import com.normevik.modulebase.utils.TimeUtils
import com.normevik.modulebase.utils.WarmSoundUnit

import java.lang.ref.WeakReference

/**
 * Serves as the BLE UI callback for deviceData and as the click listener for the key page's
 * buttons.
 */
class InfraredHomeFragment : InfraredBaseFragment(), BleUICallback, View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_infrared_temp_home
    }

    override fun initView(view: View?) {
    }

    override fun initListener() {}


    /**
     * Last emissivity and shutdown values seen. They start from stored settings so that
     * onDeviceStatus only saves and notifies on a real change.
     */
    var mEms = 0f
    var mShutdown = 0
    /**
     * Loads the user, device and cached settings, then builds the pager. sampling is reset to -1
     * here and changes only through updataParamet.
     */
    override fun initData() {
        appUserId = SP.getInstance().appUserId
        deviceId =
            SPInfraredTemp.instance.getDeviceId()
        sampling = -1
        mShutdown = SPInfraredTemp.instance.getShutDown()
        mEms = SPInfraredTemp.instance.getEMS()
        WarmSoundUnit.getInstance().init(context)
        recordList = ArrayList()
        infraredHomeBottomKey = WeakReference(InfraredHomeBottomKey()).get()!!
        // Clicks on the key page's buttons come back to onClick here, which is why onClick handles
        // ids that live in that page's view.
        infraredHomeBottomKey.setOnClickListener(this)
        infraredHomeBottomLine = WeakReference(InfraredHomeBottomLine()).get()!!
        // The list order fixes the page order: the key page is index 0 and the chart page is index
        // 1.
        fragmentList = listOf(infraredHomeBottomKey, infraredHomeBottomLine)
        requireView().findViewById<ViewPager>(R.id.home_vp).adapter =
            TabAdapter(fragmentManager!!, fragmentList)
        requireView().findViewById<TabLayout>(R.id.tablayout)
            .addTab(requireView().findViewById<TabLayout>(R.id.tablayout).newTab())
        requireView().findViewById<TabLayout>(R.id.tablayout)
            .addTab(requireView().findViewById<TabLayout>(R.id.tablayout).newTab())
        // setupWithViewPager rebuilds the tabs from the pager's adapter, so the icons are set
        // after it, on the tabs it created for the two pages.
        requireView().findViewById<TabLayout>(R.id.tablayout)
            .setupWithViewPager(requireView().findViewById(R.id.home_vp))
        requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(0)
            ?.setIcon(R.drawable.hp_infrared_temp_tab_layout)
        requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(1)
            ?.setIcon(R.drawable.hp_infrared_temp_tab_layout)
        requireView().findViewById<ViewPager>(R.id.home_vp).currentItem = 0
    }

    /**
     * Readings of the current measure session. The same objects are also drawn on the chart.
     */
    lateinit var recordList: MutableList<HpInfraredTemp>
    /**
     * Time in milliseconds of the last reading passed to needSaveData, used with sampling to
     * throttle session records.
     */
    var recordTime: Long = 0
    var isOpenWarm = false
    /**
     * Alarm thresholds, truncated to whole degrees in the unit held in mTempUnit.
     */
    var warmH = 0
    var warmL = 0
    /**
     * Starts at 0, so a first packet reporting unit 0 does not trigger updataParamet.
     */
    var mTempUnit = 0
    lateinit var infraredHomeBottomKey: InfraredHomeBottomKey
    lateinit var infraredHomeBottomLine: InfraredHomeBottomLine
    lateinit var fragmentList: List<InfraredBaseFragment>
    /**
     * Enabling measure needs the key page's view to exist; requireView throws if it has not been
     * created yet.
     */
    fun onConnect() {
        deviceData?.setBleUICallback(this)
        requireView().findViewById<HomeView>(R.id.home_view).setBlue(true)
        infraredHomeBottomKey.requireView().findViewById<Button>(R.id.tv_measure)?.setEnabled(true)
    }

    /**
     * Only resets the display and disables measure; this fragment stays registered as the
     * callback.
     */
    fun onDisConnect() {
        requireView().findViewById<HomeView>(R.id.home_view).close()
        infraredHomeBottomKey.requireView().findViewById<Button>(R.id.tv_measure)?.setEnabled(false)
    }

    /**
     * Reloads the sampling and alarm settings. Thresholds are stored in warmTempUnit and converted
     * to mTempUnit, so mTempUnit must be updated before this is called. toInt drops any fraction
     * toward zero.
     */
    fun updataParamet() {
        sampling =
            SPInfraredTemp.instance.getSampling()
        isOpenWarm =
            SPInfraredTemp.instance.isOpenWarmStatus()
        val warmTempUnit = SPInfraredTemp.instance.getWarmTempUnit()
        warmH = (BleDataCmdUtils.UnitConversion(
            SPInfraredTemp.instance.getWarmH(),
            warmTempUnit, mTempUnit
        )).toInt()
        warmL = (BleDataCmdUtils.UnitConversion(
            SPInfraredTemp.instance.getWarmL(),
            warmTempUnit, mTempUnit
        )).toInt()
    }

    /**
     * -1 means no session is running; a positive value is the session start time in milliseconds.
     */
    var startTime: Long = -1
    /**
     * Compared with a millisecond difference. While it is -1 that difference is always at least as
     * large, so every qualifying session packet is recorded.
     */
    var sampling = -1
    /**
     * Maps each view id to a command code built by setCmd. When deviceData is null, the tap sends
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_wakeup -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(1))
                // Sends the same command a second time 200 ms later, posted on the button's UI
                // thread.
                requireView().findViewById<Button>(R.id.tv_wakeup).postDelayed({
                    deviceData?.sendData(
                        BleDataCmdUtils.setCmd(1)
                    )
                }, 200)
            }
            // Starts a session: the old list is cleared, startTime is set, the buttons change
            // state and the chart is emptied.
            R.id.tv_measure -> {
                recordList.clear()
                startTime = System.currentTimeMillis()
                infraredHomeBottomKey.requireView().findViewById<Button>(R.id.tv_stop).isEnabled = true
                infraredHomeBottomKey.requireView().findViewById<Button>(R.id.tv_reset).isEnabled = true
                infraredHomeBottomKey.requireView().findViewById<Button>(R.id.tv_measure).isEnabled = false
                deviceData?.sendData(BleDataCmdUtils.setCmd(2))
                infraredHomeBottomLine.clearLineChar()
            }
            R.id.tv_stop -> {
                startTime = -1
                // Dropping the pending record stops the next onDeviceStatus1 from forwarding it
                // with code 5, now that startTime is -1 again.
                hpInfraredTemp = null
                infraredHomeBottomKey.requireView().findViewById<Button>(R.id.tv_stop).isEnabled = false
                infraredHomeBottomKey.requireView().findViewById<Button>(R.id.tv_reset).isEnabled = false
                infraredHomeBottomKey.requireView().findViewById<Button>(R.id.tv_measure).isEnabled = true
                deviceData?.sendData(BleDataCmdUtils.setCmd(3))
                // With three records created at 1000, 2000 and 3000, both the first and the last
                // get endTime 3000. A single record gets no endTime.
                if (recordList.size > 1) {
                    recordList[0].endTime = recordList[recordList.size - 1].createTime
                    recordList[recordList.size - 1].endTime = recordList[recordList.size - 1].createTime
                }
                DBHelper.getDbhpInfraredTempHelper().addRecord(recordList)
                if (activityCallback != null) {
                    activityCallback!!.onToActivity(1, null)
                }
            }
            // Saves the finished session and starts a new one at once; the button states stay as
            // they are.
            R.id.tv_reset -> {
                if (recordList.size > 1) {
                    recordList[0].endTime = recordList[recordList.size - 1].createTime
                    recordList[recordList.size - 1].endTime = recordList[recordList.size - 1].createTime
                }
                DBHelper.getDbhpInfraredTempHelper().addRecord(recordList)
                recordList.clear()
                startTime = System.currentTimeMillis()
                deviceData?.sendData(BleDataCmdUtils.setCmd(4))
                infraredHomeBottomLine.clearLineChar()
                if (activityCallback != null) {
                    activityCallback!!.onToActivity(1, null)
                }
            }
            R.id.iv_laser_lamp -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(5))
            }
            R.id.iv_mode -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(8))
            }
            R.id.iv_emissivity -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(9))
            }
            R.id.iv_back_lamp -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(6))
            }
            R.id.iv_flashlight -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(7))
            }
            R.id.iv_up -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(10))
            }
            R.id.iv_down -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(11))
            }
            R.id.tv_f -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(13))
            }
            R.id.tv_c -> {
                deviceData?.sendData(BleDataCmdUtils.setCmd(12))
            }
            else -> {
            }
        }
    }

    protected override fun uiHandlerMessage(msg: Message?) {
        TODO("Not yet implemented")
    }

    /**
     * Saves whatever recordList still holds. Stop and the default path do not clear it.
     */
    override fun onDestroy() {
        super.onDestroy()
        DBHelper.getDbhpInfraredTempHelper().addRecord(recordList)
        WarmSoundUnit.getInstance().clear()
    }

    override fun onDeviceStatus(
       scanOrHold: Int,
        tempUnit: Int,    //c/f
        laser: Int,      //是否激光
        backlamp: Int,    //是否开启背光
        lowbattery: Int,  //是否低电量
        alarmH: Int,       //是否有高温报警
        alarmL: Int,       //是否有低温报警
        flashlight: Int,  //是否打开手电筒
        mode: Int,
        mainTag: Int,    //是否有主温
        mainSign: Int,   //主温是否有负号
        mainDecimal: Int,     //主温小数点位数
        subTag: Int,      //是否有副温
        subSign: Int,      //副温是否有负号
        subDecimal: Int,    //副温小数点位数
        mainValue: Int, //主温数值
        subValue: Int,   //副温数值
        ems: Int,
        shutdown: Int
    ) {
        // requireView itself throws when the fragment has no view; this check only covers a
        // missing HomeView.
        if (requireView().findViewById<HomeView>(R.id.home_view) == null) return
        requireView().findViewById<HomeView>(R.id.home_view).scanOrHold(scanOrHold)
        requireView().findViewById<HomeView>(R.id.home_view).cOrF(tempUnit)
        requireView().findViewById<HomeView>(R.id.home_view).setTriangle(laser != 0)
        requireView().findViewById<HomeView>(R.id.home_view).setBulb(backlamp != 0)
        requireView().findViewById<HomeView>(R.id.home_view).setBattery(lowbattery != 0)
        requireView().findViewById<HomeView>(R.id.home_view).setHI(alarmH != 0)
        requireView().findViewById<HomeView>(R.id.home_view).setLOW(alarmL != 0)
        requireView().findViewById<HomeView>(R.id.home_view).setFlashlight(flashlight != 0)
        requireView().findViewById<HomeView>(R.id.home_view).mode(mode)
        requireView().findViewById<HomeView>(R.id.home_view).setTemp(mainTag != 0)
        requireView().findViewById<HomeView>(R.id.home_view).setTempMinus(mainSign != 0)
        // A nonzero decimal flag divides by 10, so 253 with flag 1 gives 25.3. The sign is applied
        // later, in needSaveData, and is shown separately through setTempMinus.
        val myTempValue =
            if (mainDecimal == 0) mainValue.toFloat() else mainValue / 10.0f
        requireView().findViewById<HomeView>(R.id.home_view).setTempValue(myTempValue, mainDecimal
        )
        requireView().findViewById<HomeView>(R.id.home_view).setSub(subTag != 0)
        requireView().findViewById<HomeView>(R.id.home_view).setSubMinus(subSign != 0)

        val mySubValue =
            if (subDecimal == 0) subValue.toFloat() else subValue / 10.0f
        requireView().findViewById<HomeView>(R.id.home_view).setSubValue(mySubValue, subDecimal
        )
        // Emissivity arrives in hundredths, so 95 becomes 0.95.
        val eGather = (ems / 100.0f)
        requireView().findViewById<HomeView>(R.id.home_view).seteGather(eGather)
        requireView().findViewById<HomeView>(R.id.home_view).updata()
        if (mEms != eGather) {
            mEms = eGather
            SPInfraredTemp.instance.saveEMS(mEms)
            if (activityCallback != null) {
                activityCallback!!.onToActivity(3, null)
            }
        }
        if (shutdown != mShutdown) {
            mShutdown = shutdown
            SPInfraredTemp.instance.saveShutDown(shutdown)
            if (activityCallback != null) {
                activityCallback!!.onToActivity(3, null)
            }
        }
        // The new unit is stored before updataParamet runs, so the thresholds are converted into
        // it.
        if (mTempUnit != tempUnit) {
            mTempUnit = tempUnit
            SPInfraredTemp.instance.saveTempUnit(mTempUnit)
            updataParamet()
        }
        // In a session, with sampling 1000 and the last record at 5000 ms, a packet at 5600 is
        // skipped and one at 6000 is recorded. Outside a session, every packet with scanOrHold 0
        // and a nonzero mode is recorded.
        if (startTime > 0) {
            if (scanOrHold == 0 && mode != 0 && System.currentTimeMillis() - recordTime >= sampling) {
                recordTime = System.currentTimeMillis()
                needSaveData(mainSign, mainDecimal, myTempValue, mode, tempUnit)
            }
        } else {
            if (scanOrHold == 0 && mode != 0) {
                needSaveData(mainSign, mainDecimal, myTempValue, mode, tempUnit)
            }
        }
    }

    /**
     * The record being built. needSaveData creates it and onDeviceStatus1 fills in extra fields.
     * In a session the same object is already in recordList, so those later changes reach the
     * saved entry too.
     */
    var hpInfraredTemp: HpInfraredTemp? = null
    var appUserId: Long = -1
    var deviceId: Long = -1
    /**
     * A mainSign other than 0 negates the value, so 25.3 becomes -25.3. Outside a session the
     * record is only charted and kept pending; in a session it is also appended to recordList.
     */
    fun needSaveData(mainSign: Int, mainDecimal: Int, myTempValue: Float, mode: Int, tempUnit: Int) {
        //记录时间
        recordTime = System.currentTimeMillis()
        hpInfraredTemp = HpInfraredTemp()
        hpInfraredTemp!!.createTime = recordTime
        hpInfraredTemp?.appUserId = appUserId
        hpInfraredTemp?.deviceId = deviceId
        hpInfraredTemp?.starTime = startTime
        hpInfraredTemp?.temp = if (mainSign == 0) myTempValue else 0 - myTempValue
        hpInfraredTemp?.tempDecimal = mainDecimal
        hpInfraredTemp?.tempStatus = BleDataCmdUtils.ModeStr(mode)
        hpInfraredTemp?.tempUnit = tempUnit
        if (startTime == -1L) {
            hpInfraredTemp?.timeAllDate = TimeUtils.getTimeDayAll(0)
        } else {
            hpInfraredTemp?.timeAllDate = TimeUtils.getTimeDayAll(startTime)
            recordList.add(hpInfraredTemp!!)
        }
        infraredHomeBottomLine.addLineCharData(hpInfraredTemp!!)
        // With warmH 40 and warmL 10, readings of 40.0 and 10.0 both sound the alarm, while 25.3
        // does not.
        if (isOpenWarm) {
            if (warmH <= hpInfraredTemp!!.temp) {
                WarmSoundUnit.getInstance().speaktext()
            } else if (warmL >= hpInfraredTemp!!.temp) {
                WarmSoundUnit.getInstance().speaktext()
            }
        }
    }


    override fun onDeviceStatus1(
        scanOrHold: Int,
        dewTempSigin: Int,
        dewTempDecimal: Int,
        dewTemp: Int,
        humidity: Int,
        envTempSigin: Int,
        envTempDecimal: Int,
        envTemp: Int
    ) {
        if (requireView().findViewById<HomeView>(R.id.home_view) == null) return
        requireView().findViewById<HomeView>(R.id.home_view).scanOrHold(scanOrHold)
        // A dew value of 65535 hides the field and leaves the record unchanged. The env check
        // below uses 65535 and the humidity check uses 255 the same way. A nonzero sign flag
        // negates the scaled value, as the main temperature's does.
        if (dewTemp != 65535) {
            requireView().findViewById<HomeView>(R.id.home_view).setDewTemp(true)
            val myDewTemp =
                (if (dewTempDecimal == 0) dewTemp.toFloat() else dewTemp / 10.0f).let { if (dewTempSigin == 0) it else 0 - it }
            requireView().findViewById<HomeView>(R.id.home_view).setDewTempValue(
                myDewTemp,
                dewTempDecimal
            )
            // Only readings with scanOrHold 0 are written into the pending record.
            if (hpInfraredTemp != null && scanOrHold == 0) {
                hpInfraredTemp?.dewTemp = myDewTemp
                hpInfraredTemp?.dewTempDecimal = dewTempDecimal
            }

        } else {
            requireView().findViewById<HomeView>(R.id.home_view).setDewTemp(false)
        }

        if (envTemp != 65535) {
            requireView().findViewById<HomeView>(R.id.home_view).setEnvTemp(true)
            val myEnvTemp =
                (if (envTempDecimal == 0) envTemp.toFloat() else envTemp / 10.0f).let { if (envTempSigin == 0) it else 0 - it }
            requireView().findViewById<HomeView>(R.id.home_view).setEnvTempValue(
                myEnvTemp,
                envTempDecimal
            )
            if (hpInfraredTemp != null && scanOrHold == 0) {
                hpInfraredTemp?.envTemp = myEnvTemp
                hpInfraredTemp?.envTempDecimal = envTempDecimal
            }

        } else {
            requireView().findViewById<HomeView>(R.id.home_view).setEnvTemp(false)
        }
        if (humidity != 255) {
            requireView().findViewById<HomeView>(R.id.home_view).setHumidity(true)
            requireView().findViewById<HomeView>(R.id.home_view).setHumidityValue(humidity)
            if (hpInfraredTemp != null && scanOrHold == 0) {
                hpInfraredTemp?.humidity = humidity
            }

        } else {
            requireView().findViewById<HomeView>(R.id.home_view).setHumidity(false)
        }
        // Outside a session the finished record goes to the activity once with code 5 and is then
        // cleared. In a session it stays pending until the next needSaveData replaces it.
        if (startTime == -1L && hpInfraredTemp != null) {
            if (activityCallback != null) {
                activityCallback!!.onToActivity(5, hpInfraredTemp)
            }
            hpInfraredTemp = null
        }
        requireView().findViewById<HomeView>(R.id.home_view).updata()
    }

    /**
     * Only saves the device's parameters to settings. mEms, mShutdown and the converted thresholds
     * keep their old values until their own update paths run.
     */
    override fun onDeviceParameter(
        emissivity: Int,
        shutdown: Int,
        alarmHSigin: Int,
        alarmHUnit: Int,
        alarmLSigin: Int,
        alarmLUnit: Int,
        alarmH: Int,
        alarmL: Int
    ) {
        val saveEnus = emissivity / 100.0f
        val saveTime = shutdown
        // A sign flag of 1 negates the threshold, so 30 becomes -30.
        val saveWarmHSigin = if (alarmHSigin == 1) (0 - alarmH) else alarmH
        val saveWarmUint = alarmHUnit
        val saveWarmLSigin = if (alarmLSigin == 1) (0 - alarmL) else alarmL
        SPInfraredTemp.instance.saveEMS(saveEnus)
        SPInfraredTemp.instance.saveShutDown(saveTime)
        // Only the high alarm's unit is stored, and updataParamet converts both thresholds from
        // it.
        SPInfraredTemp.instance.saveWarmTempUnit(saveWarmUint)
        SPInfraredTemp.instance.saveWarmH(saveWarmHSigin)
        SPInfraredTemp.instance.saveWarmL(saveWarmLSigin)
    }

    /**
     * Both are set from outside. While either is null, its notifications or commands are skipped.
     */
    var activityCallback: ActivityCallback? = null
    var deviceData: HpInfraredTempBleDeviceData? = null



}
