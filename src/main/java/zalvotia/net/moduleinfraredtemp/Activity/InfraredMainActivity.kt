/*
 * Hosts a three-tab screen (home, data, settings) and keeps one Bluetooth LE link to the device
 * held in mDevice. Tab selection hides the current fragment and shows the chosen one, so each
 * fragment is created once and keeps its state. Bluetooth setup follows a fixed order: service
 * bound, then a scan posted through mHandler, then a MAC match and connect, then service
 * discovery, then timed wake-up and parameter commands. Status text is cached in bleStatusStr and
 * offLineStatus, so the home title can be restored when its tab is picked again. Fragments report
 * back through onToActivity, which passes each event to the fragment that should react.
 */
package zalvotia.net.moduleinfraredtemp.Activity

import zalvotia.net.moduleinfraredtemp.Bean.TabLayotBean
import zalvotia.net.moduleinfraredtemp.Ble.BleDataCmdUtils
import zalvotia.net.moduleinfraredtemp.Ble.HpInfraredTempBleDeviceData
import zalvotia.net.moduleinfraredtemp.Callback.ActivityCallback
import zalvotia.net.moduleinfraredtemp.Fragment.InfraredBaseFragment
import zalvotia.net.moduleinfraredtemp.Fragment.InfraredDataFragmentNew
import zalvotia.net.moduleinfraredtemp.Fragment.InfraredHomeFragment
import zalvotia.net.moduleinfraredtemp.Fragment.InfraredSetFragment
import zalvotia.net.moduleinfraredtemp.R

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.google.android.material.tabs.TabLayout
import com.normevik.bluetoothlib.bean.BleValueBean
import com.normevik.bluetoothlib.device.SendDataBean
import com.normevik.greendaolib.bean.HpInfraredTemp
import com.normevik.modulebase.dialog.HintDataDialog

class InfraredMainActivity : BaseBleActivity(), ActivityCallback, View.OnClickListener {
    var tabLayout: TabLayout? = null
    var tabLayoutlist: List<TabLayotBean>? = null
    /**
     * What codes for mHandler messages, handled in uiHandlerMessage; each must stay distinct.
     */
    val ScanBle = 1
    val DeviceStatus = 2
    val WakeUp = 3
    /**
     * The fragment now shown in frame_layout; it is null until the first addFragment call, and
     * hideFragment hides it before another fragment is shown.
     */
    var currentFragment: InfraredBaseFragment? = null
    var homeFragment: InfraredHomeFragment? = null
    var dataFragment: InfraredDataFragmentNew? = null
    var setFragment: InfraredSetFragment? = null

    /**
     * Latest connection status text. Scan and Bluetooth callbacks change the title only while home
     * is shown, but they always store the text here so tab 0 can show it later.
     */
    var bleStatusStr: String = ""
    /**
     * 0 while connecting or connected, 1 after a scan timeout, 2 when Bluetooth is off; any
     * non-zero value is passed to setTittle both as a flag and as the code.
     */
    var offLineStatus: Int = 0

    /**
     * Created on the first requestOpenBle call and reused after that.
     */
    var bleopneDialog: HintDataDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_infrare_temp_main
    }

    override fun initView() {
        tabLayout = findViewById(R.id.tab_layout)
        initTabLayout()
    }

    fun initTabLayout() {
        // Order must match tabFragment below, because a tab's position is used as the index into
        // that list.
        tabLayoutlist = listOf(TabLayotBean(R.drawable.hp_infrared_temp_home, resources.getString(R.string.hp_infrared_temp_home)),
                TabLayotBean(R.drawable.hp_infrared_temp_data, resources.getString(R.string.hp_infrared_temp_data)),
                TabLayotBean(R.drawable.hp_infrared_temp_set, resources.getString(R.string.hp_infrared_temp_set)))
        homeFragment = InfraredHomeFragment()
        // Only home and settings get the callback; dataFragment is left without one here.
        homeFragment?.activityCallback = this
        dataFragment = InfraredDataFragmentNew()
        setFragment = InfraredSetFragment()
        setFragment?.activityCallback = this
        val tabFragment = listOf(homeFragment, dataFragment, setFragment)
        // Custom tab views are built in a posted block, so they are added after this method
        // returns; the home fragment is shown at once below without waiting for them.
        tabLayout?.post{
            tabLayoutlist!!.forEachIndexed { index, _ ->
                val view: View = LayoutInflater.from(this).inflate(R.layout.item_hp_infrared_temp_tab_layout, null)
                val tittle = view.findViewById<TextView>(R.id.tv_title)
                val img = view.findViewById<ImageView>(R.id.iv_img)
                tabLayoutlist?.get(index)?.name?.let { tittle.text = it }
                tabLayoutlist?.get(index)?.let { img.setImageResource(it.icon) }
                tabLayout?.addTab(tabLayout?.newTab()?.setCustomView(view)!!)
            }
        }
        addFragment(tabFragment[0]!!)
        tabLayout?.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Each branch sets the history bar, the title colours and CurrentIconType for the
                // chosen tab; then the fragment at the same index is shown.
                when(tab!!.position){
                    0 -> {
                        findViewById<LinearLayoutCompat>(R.id.history_ll_layout).visibility = View.GONE
                        // CurrentIconType decides what a tap on the right title icon does in
                        // onClickRight.
                        CurrentIconType = Test
                        setTittle(bleStatusStr, R.color.public_white, offLineStatus != 0, offLineStatus)
                        showTitleIcon(true, true, Test)
                        setTittleBackGround(R.color.infrared_them_color)
                    }
                    1 -> {
                        findViewById<LinearLayoutCompat>(R.id.history_ll_layout).visibility = View.VISIBLE
                        CurrentIconType = History
                        setTittle("", R.color.blackTextColor, false, 0)
                        setTittleBackGround(R.color.public_white)
                        showTitleIcon(false, dataFragment?.showShare!!, History)
                    }
                    2 -> {
                        findViewById<LinearLayoutCompat>(R.id.history_ll_layout).visibility = View.GONE
                        CurrentIconType = Test
                        CurrentIconType = Setting
                        setTittle("", R.color.blackTextColor, false, 0)
                        setTittleBackGround(R.color.public_white)
                        showTitleIcon(false, false, 0)
                    }
                }
                addFragment(tabFragment[tab.position]!!)
            }
            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Hides the current fragment, then shows the given one if it is already attached, or adds it
     * to frame_layout the first time. Each step commits its own transaction, and fragments are
     * never removed.
     */
    fun addFragment(infraredBaseFragment: InfraredBaseFragment){
        hideFragment()
        if (infraredBaseFragment.isAdded){
            supportFragmentManager.beginTransaction().show(infraredBaseFragment).commit()
        }else{
            supportFragmentManager.beginTransaction().add(R.id.frame_layout, infraredBaseFragment).commit()
        }
        currentFragment = infraredBaseFragment
    }

    fun hideFragment(){
        // No-op on the first call, when nothing has been shown yet.
        if (currentFragment != null){
            supportFragmentManager.beginTransaction().hide(currentFragment!!).commit()
        }
    }

    override fun initData() {
        // These two buttons switch the data tab between its two child views; see onClick.
        findViewById<TextView>(R.id.tv_char).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_data).setOnClickListener(this)
    }

    /**
     * Only Test and History have an action; any other type, including Setting, does nothing.
     */
    override fun onClickRight(type: Int) {
        if (type == Test){
            homeFragment?.updataParamet()
        }else if (type == History){
            dataFragment?.shareDialog()
        }
    }

    /**
     * 1 retries the scan path through initPermission; 2 forces the Bluetooth-off dialog to show.
     * Other values are ignored.
     */
    override fun titleOnClick(whoClick: Int) {
        when(whoClick){
            1 -> {
                initPermission()
            }
            2 -> {
                requestOpenBle(false)
            }
        }
    }



    override fun uiHandlerMessage(msg: Message) {
        when(msg.what){
            ScanBle -> {
                initPermission()
            }
            DeviceStatus -> {
                // Reads the device parameters; the builder result is cast to SendDataBean before
                // it is sent.
                HpInfraredTempBleDeviceData.getInstance().sendData(BleDataCmdUtils.getDeviceParameter() as SendDataBean)
            }
            WakeUp -> {
                // Wake-up command; onServicesDiscovered posts it twice before the parameter
                // request.
                HpInfraredTempBleDeviceData.getInstance().sendData(BleDataCmdUtils.setCmd(1) as SendDataBean)
            }
        }
    }

    override fun onServiceSuccess() {
        mBluetoothService.setOnCallback(this)
        // The scan starts 500 ms after the service binds, through the ScanBle handler case.
        mHandler.sendEmptyMessageDelayed(ScanBle, 500)
    }

    override fun unbindServices() {

    }

    override fun onServiceErr() {

    }

    override fun onStartScan() {
        super.onStartScan()
        // A new scan clears any earlier timeout or Bluetooth-off code.
        offLineStatus = 0
        if (currentFragment is InfraredHomeFragment){
            setTittle(resources.getString(R.string.hp_infrared_temp_connecting), 0, false,  0)
        }
        bleStatusStr = resources.getString(R.string.hp_infrared_temp_connecting)
    }

    override fun onScanning(data: BleValueBean?) {
        super.onScanning(data)
        Log.e("debuglog", "onScanning")
        // Matches the scanned MAC to the target without regard to case; the scan stops before
        // connecting.
        if (data!!.mac.equals(mDevice!!.mac, true)){
            stopScanBle()
            mBluetoothService.connectDevice(mDevice!!.mac)
        }
    }

    /**
     * The title changes only when home is shown, but offLineStatus and bleStatusStr are always
     * updated for later tab switches.
     */
    override fun onScanTimeOut() {
        super.onScanTimeOut()
        if (currentFragment is InfraredHomeFragment)
            setTittle(getString(R.string.hp_infrared_temp_connect_time_out), 0, true, 1)
        offLineStatus = 1
        bleStatusStr = getString(R.string.hp_infrared_temp_connect_time_out)
    }

    override fun onDisConnected(mac: String?, code: Int) {
        super.onDisConnected(mac, code)
        // Disconnects from other MACs are ignored. For the target device the fragments are told
        // and initPermission runs again, which restarts the connect cycle.
        if (mac!!.equals(mDevice!!.mac, true)){
            homeFragment?.onDisConnect()
            setFragment?.setEventEnAble(false)
            initPermission()
        }
    }

    override fun onServicesDiscovered(mac: String?) {
        super.onServicesDiscovered(mac)
        if (mac!!.equals(mDevice!!.mac, true)){
            stopScanBle()
            if (currentFragment is InfraredHomeFragment)
                setTittle(mDevice!!.deviceName, 0, false, 0)
            bleStatusStr = mDevice!!.deviceName
            // The device-data singleton must be set up before getInstance is given to homeFragment
            // and before any handler command uses it.
            HpInfraredTempBleDeviceData.init(mBluetoothService!!.getBleDevice(mac))
            homeFragment?.deviceData = HpInfraredTempBleDeviceData.getInstance()
            homeFragment?.onConnect()
            setFragment?.setEventEnAble(true)
            // Delays count from now, so the commands run in order: wake-up at 100 ms, wake-up at
            // 300 ms, then the parameter request at 900 ms.
            mHandler.sendEmptyMessageDelayed(WakeUp, 100)
            mHandler.sendEmptyMessageDelayed(WakeUp, 300)
            mHandler.sendEmptyMessageDelayed(DeviceStatus, 900)
        }
    }

    override fun bleOpen() {
        super.bleOpen()
        // Once Bluetooth is back on, the scan path starts again.
        initPermission()
    }

    override fun bleClose() {
        super.bleClose()
        // The title, the status fields and the dialog are all updated inside runOnUiThread.
        runOnUiThread {
            if (currentFragment is InfraredHomeFragment){

                setTittle(getString(R.string.hp_infrared_temp_ble_close), 0, true, 2)
            }
            bleStatusStr = getString(R.string.hp_infrared_temp_ble_close)
            offLineStatus = 2
            requestOpenBle(true)
        }
    }


    /**
     * On the first call the dialog is always built and shown. After that it is shown again only
     * when isshowOne is false. For example, repeated bleClose calls pass true and do not show it
     * again, while titleOnClick(2) passes false and shows it every time.
     */
    fun requestOpenBle(isshowOne:Boolean) {
        if (bleopneDialog==null){
            bleopneDialog = HintDataDialog(this,null,
                    resources.getString(R.string.bluetooth_off_tips_txt),true,
                    resources.getString(R.string.cancel_bt),
                    resources.getString(R.string.turn_on_bt_txt),
                    object : HintDataDialog.DialogListener{
                        override fun tvSucceedListener(v: View) {
                            // Opens the system prompt that asks the user to turn Bluetooth on.
                            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            startActivity(intent)
                        }

                        override fun tvCancelListener(v: View) {

                        }
                    },
                    resources.getColor(R.color.lightGrayTextColor),
                    resources.getColor(R.color.public_white))
            bleopneDialog!!.setBottom(true)
            bleopneDialog!!.show()
        }

        if (!isshowOne) {
            bleopneDialog!!.show()
        }
    }

    /**
     * Event codes from the fragments: 1 refreshes automatic data, 3 refreshes settings, 4 reloads
     * home parameters, 5 adds a manual record (o must be an HpInfraredTemp), and 6 clears the data
     * cache. Code 2 and unknown codes are ignored.
     */
    override fun onToActivity(event: Int, o: Any?) {
        when(event){
            1 -> {
                dataFragment?.upAutoData()
            }
            3 -> {
                setFragment?.updataView()
            }
            4 -> {
                homeFragment?.updataParamet()
            }
            5 -> {
                dataFragment?.upManualData(o as HpInfraredTemp)
            }
            6 -> {
                dataFragment?.clearCache()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Home parameters are reloaded each time the activity resumes, as well as through event 4
        // and the Test icon.
        homeFragment?.updataParamet()
    }


    /**
     * Highlights the tapped button, clears the other one and swaps the data fragment's child view.
     * The share icon shows only for the tv_data (manual) view.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tv_data -> {
                showTitleIcon(false, true, History)
                findViewById<TextView>(R.id.tv_data).setBackgroundResource(R.drawable.hp_infrared_temp_bg_cir_blue_1)
                findViewById<TextView>(R.id.tv_data).setTextColor(resources.getColor(R.color.public_white))
                findViewById<TextView>(R.id.tv_char).background = null
                findViewById<TextView>(R.id.tv_char).setTextColor(resources.getColor(R.color.blackTextColor))
                dataFragment?.addManualFragment()
            }
            R.id.tv_char -> {
                showTitleIcon(false, false, History)
                findViewById<TextView>(R.id.tv_data).background = null
                findViewById<TextView>(R.id.tv_data).setTextColor(resources.getColor(R.color.blackTextColor))
                findViewById<TextView>(R.id.tv_char).setBackgroundResource(R.drawable.hp_infrared_temp_bg_cir_blue_1)
                findViewById<TextView>(R.id.tv_char).setTextColor(resources.getColor(R.color.public_white))
                dataFragment?.addContinueFragment()
            }
        }
    }
}
