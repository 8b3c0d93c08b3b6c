/*
 * Base activity for Bluetooth infrared thermometer screens. onCreate looks up the Device for the
 * "device_id" intent extra, loads the stored alarm setting, inflates the subclass layout and sets
 * up the toolbar, then calls the subclass's initView and initData in that order. The toolbar's
 * right menu item can flip the alarm flag and save it before passing the tap to onClickRight.
 * initPermission checks the location permission and the location service, and only when both pass
 * does permissionOk start a BLE scan. A Handler that holds the activity weakly forwards each
 * message to the subclass's uiHandlerMessage.
 */
package zalvotia.net.moduleinfraredtemp.Activity

import zalvotia.net.moduleinfraredtemp.R
import zalvotia.net.moduleinfraredtemp.Utils.SPInfraredTemp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.normevik.bluetoothlib.BleBaseActivity
import com.normevik.bluetoothlib.listener.OnCallbackBle
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.HintDataDialog
import com.normevik.modulebase.utils.AppStart
import com.normevik.modulebase.utils.LanguageUtils
import com.normevik.modulebase.utils.SP

import java.lang.ref.WeakReference

import pub.devrel.easypermissions.EasyPermissions

abstract class BaseBleActivity : BleBaseActivity(), EasyPermissions.PermissionCallbacks, OnCallbackBle {
    /**
     * Created with the activity and never reassigned here; onDestroy clears its queue so no
     * message reaches uiHandlerMessage after destruction.
     */
    protected var  mHandler : Handler   =    MyHandler   (  this  )
    /**
     * Stays null when no stored device matches the id; onCreate then returns before
     * setContentView, so initView and initData never run.
     */
    var mDevice     : Device   ?    = null
    /**
     * Assigned in findTopView; showTitleIcon and setTittleBackGround throw if they are called
     * before onCreate reaches that step.
     */
    lateinit var  mToolbar   : Toolbar
    var mTvTopTitle  :  TextView   ? = null
    private var  mHintDataDialog      : HintDataDialog   ?   =   null
    // 是否开启了报警
    protected   var  isOpenWarm     : Boolean   ?   = true
    /**
     * Defaults to 0, which equals Test, so unless a subclass changes it the right menu item acts
     * as the alarm toggle.
     */
    protected var CurrentIconType : Int = 0
    /**
     * Stays -1 until setTittle stores a value; handed to titleOnClick when the title is tapped.
     */
    private   var   mWhoClick    = -1
    /**
     * Icon type 0, alongside History and Setting; showTitleIcon and onOptionsItemSelected treat it
     * as the alarm icon.
     */
    protected   var   Test       = 0
    /**
     * Toolbar右边的图标类型
     * 1 ->历史记录
     * 2 -> 设置
     */
    protected   var   History       = 1
    /**
     * No branch in this class matches Setting, so showTitleIcon leaves the right icon unchanged
     * for it.
     */
    protected   var    Setting       = 2
    /**
     * Set only in onCreateOptionsMenu; while it is null, showTitleIcon stops after setting the
     * navigation icon.
     */
    var  itme          : MenuItem   ? = null

    //权限相关-----------------
    val  PERMISSION       = 101
    /**
     * Request code for the location-settings screen; onActivityResult re-runs initPermission when
     * that screen returns.
     */
    val  LOCATION_SERVER      =    102
    /**
     * Holds a single permission; onPermissionsDenied reads element 0 for its rationale check.
     */
    private val    LOCATION_PERMISSION       : Array < String >   = arrayOf     (Manifest.permission.ACCESS_FINE_LOCATION    )


    /**
     * Called by MyHandler for each message, but only while the activity is still reachable.
     */
    protected abstract fun uiHandlerMessage(msg: Message)

    protected abstract fun getLayoutId(): Int


    protected abstract fun initView()
    protected abstract fun initData()

    /**
     * Receives the whoClick value last given to setTittle, or -1 if setTittle was never called
     * with one.
     */
    protected abstract fun titleOnClick(whoClick: Int)



    /**
     * Called after every right-item tap with CurrentIconType; for Test the alarm flag has already
     * been flipped and saved.
     */
    protected  abstract    fun    onClickRight   (  type   :  Int   )



    /**
     * Wraps the base context with the stored language before any resource is read, so strings and
     * dimensions resolve in that language.
     */
    protected  override    fun    attachBaseContext   (  newBase   :  Context   ) 
    {
                val sp     =    SP   .  getInstance   (  )
        super.attachBaseContext( LanguageUtils.setDefaultLanguage( newBase, sp.languageId))
    }

    
    override    fun    onCreate   (  savedInstanceState   :  Bundle   ?   )   
    {
        super.onCreate(savedInstanceState)
        initWindows()
        val intent = intent
        // Yields -1 when the extra is missing.
        val device_id :Long = (intent.getLongExtra("device_id", -1))
        //查询设备
        mDevice = DBHelper.getInstance().findDevice(device_id)
        if (mDevice == null) {
            return
        }
        // Initialised before the alarm status is read and the device id is saved, which both go
        // through the same instance.
        SPInfraredTemp.instance.initSPInfraredTemp(this)
        isOpenWarm = SPInfraredTemp.instance.isOpenWarmStatus()
        SPInfraredTemp.instance.saveDeviceId(device_id)
        Log.e("dev",Gson().toJson(mDevice))
        setContentView(getLayoutId())

        // Must run before setTittle, setTittleBackGround and showTitleIcon, which all use
        // mTvTopTitle or mToolbar.
        findTopView()
        setTittle("", R.color.public_white, false, 0)
        setTittleBackGround(R.color.infrared_them_color)

        // 初始化
        initView()

        initData()

        // If the options menu has not been created yet, itme is still null and only the back icon
        // is set here.
        showTitleIcon(true,true,Test)

    }

 
    
    override    fun    onResume   (  )    {
        super.onResume()
        // Re-reads the saved alarm flag each time the activity resumes.
        isOpenWarm = SPInfraredTemp.instance.isOpenWarmStatus()

    }

    private fun initWindows() { //保持屏幕常亮并固定竖屏
        getWindow().addFlags(                 WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON                 )
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT                 )

        // android6.0以后可以对状态栏文字颜色和图标进行修改
        if( Build.VERSION.SDK_INT >=  Build.VERSION_CODES. M) 
        {
            // Light status bar mode draws dark status bar icons; the flag exists only from API 23,
            // hence the version check.
            getWindow().getDecorView()
                    .setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

    }

    private fun findTopView() {
        mTvTopTitle = findViewById(R.id.tv_public_title)
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        mTvTopTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.hp_infrared_temp_title_size))

        mToolbar = findViewById(R.id.tb_public_title)

        // Blanks the toolbar's own title so that only the custom TextView shows text.
        mToolbar.setTitle("")
        setSupportActionBar(mToolbar)


        // Reads mWhoClick when the tap happens, so later setTittle calls change the value that is
        // passed.
        mTvTopTitle!!.setOnClickListener{ titleOnClick(mWhoClick) }
    }


    /**
     * textcolor is a color resource id; 0 keeps the current color. whoClick is stored for
     * titleOnClick.
     */
    fun    setTittle   (  title      :  String      ,  textcolor  :  Int    ,  isClick   :  Boolean      ,   whoClick  :  Int  ) 
    {
        mTvTopTitle?.text  = title
        if( textcolor  !=  0) 
        {
            mTvTopTitle?.setTextColor( resources.getColor(textcolor)) 
        }
        mTvTopTitle!!.isClickable       = isClick
        mWhoClick       =    whoClick
    }


    /**
     * With isshowR true, Test picks the alarm icon based on isOpenWarm, History picks the share
     * icon, and any other type leaves the icon as it is; with isshowR false the icon is cleared.
     */
    fun    showTitleIcon   (  isshowL      :  Boolean      ,     isshowR      :  Boolean      ,   iconType  :  Int  ) 
    {

        if ( isshowL  ) 
        {
            mToolbar.setNavigationIcon(R.drawable.back_white)
        } else {
            mToolbar.setNavigationIcon(null)
        }
        if (itme == null) {
            return
        }
        if (isshowR) {
            if (iconType == Test) { //查询是否打开报警,并用图标区分
                if (isOpenWarm!!) {
                    itme?.setIcon(R.mipmap.thermometer_home_alarm_icon2)
                } else {
                    itme?.setIcon(R.mipmap.thermometer_home_alarm_icon)
                }
            } else if (iconType == History) {
                if (itme != null) {
                    itme!!.setIcon(R.mipmap.thermometer_date_share_icon)
                }
            }
        } else {
            itme!!.setIcon(null)
        }
    }

    /**
     * 设置标题背景
     *
     * @param backgroundcolor 背景色
     */
    fun setTittleBackGround(backgroundcolor: Int) {
        // A 0 resource id leaves the toolbar background unchanged.
        if (backgroundcolor != 0) {
            mToolbar.setBackgroundColor(resources.getColor(backgroundcolor))
        }
    }


    protected    fun    myFinish   (  )    {
        finish()
    }

    override    fun    onOptionsItemSelected   (  item      :  MenuItem  ) 
    :     Boolean   {
        // The home item is the toolbar's back arrow.
        return if (item.itemId == android.R.id.home) {
            myFinish()
            true
        } else if (item.itemId == R.id.img_public_right) {
            // For example, with isOpenWarm true a tap sets it to false, shows
            // thermometer_home_alarm_icon, saves false, and then calls onClickRight(0).
            if (CurrentIconType == Test) {
                isOpenWarm = !isOpenWarm!!
                if (isOpenWarm!!) {
                    item.setIcon(R.mipmap.thermometer_home_alarm_icon2)
                } else {
                    item.setIcon(R.mipmap.thermometer_home_alarm_icon)
                }
                SPInfraredTemp.instance.saveWarmStatus(isOpenWarm!!)
            }
            onClickRight(CurrentIconType)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    override    fun    onCreateOptionsMenu   (  menu      :  Menu   ?  ) 
    :     Boolean   {
        // Stores the right item in itme and matches its icon to the current alarm flag; returning
        // true shows the menu.
        menuInflater.inflate(R.menu.public_toolbar_menu, menu)

        itme         = menu?.findItem( R.id.img_public_right   )
        if (isOpenWarm!!) {
            itme?.setIcon(R.mipmap.thermometer_home_alarm_icon2)
        } else {
            itme?.setIcon(R.mipmap.thermometer_home_alarm_icon)
        }
        return true
    }
    


    override    fun    onKeyDown(keyCode: Int    , event  : KeyEvent   ?   )
    :     Boolean    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handles only the first press, so repeat events from a held key go to super.
            if (event!!.getRepeatCount() == 0) {
                myFinish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }



    /**
     * des 蓝牙地理位置获取弹窗
     */
    fun    initPermission   (  )    {
        // There are three outcomes: permission granted with the location service on starts the
        // scan; permission granted with the service off shows a dialog that opens location
        // settings under LOCATION_SERVER; no permission sends a request under PERMISSION.
        if (EasyPermissions. hasPermissions(
                        this, * LOCATION_PERMISSION)) { //已经授权过了
            if (!AppStart. isLocServiceEnable(this)) {
                mHintDataDialog = HintDataDialog(this,resources.getString(R.string.warm_reminder_title),
                        resources.getString(R.string.open_location),
                        object : HintDataDialog.DialogListener {
                            override fun tvSucceedListener(v: View) {
                                AppStart. startLocationActivity(this@BaseBleActivity, LOCATION_SERVER)
                            }
                            override fun tvCancelListener(v: View) {

                            }
                        })
                mHintDataDialog?.show()
            } else {
                permissionOk()
            }
        } else { //没有授权
            EasyPermissions.requestPermissions(this,
                    resources.getString(R.string.open_local_permission),
                    PERMISSION, * LOCATION_PERMISSION)
        }
    }

    /**
     * des
     * 判断蓝牙地理位置权限成功
     */
    fun    permissionOk   (  )
    :     Unit    {
        // This is the point where the checks in initPermission end in a BLE scan with the value
        // 30000.
        startScanBle ( 30000)
    }

    /**
     * @param perms       请求成功的权限group
     * @param requestCode 我们自定义的权限请求码
     * 权限申请成功
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Re-runs the full check so that, after the grant, a disabled location service still shows
        // the settings dialog.
        initPermission()
    }

    /**
     * 权限申请失败
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Denials for other request codes are ignored.
        if (PERMISSION == requestCode) {
            // If a rationale may still be shown, a toast says why it is needed. Otherwise the dialog
            // offers the app settings, and Cancel closes this activity.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            LOCATION_PERMISSION[0])) {
                Toast.makeText(this, resources.getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show()
            } else {
                mHintDataDialog = HintDataDialog(this, resources.getString(R.string.warm_reminder_title),
                        resources.getString(R.string.open_local_permission),
                        object : HintDataDialog.DialogListener {
                            override fun tvCancelListener(v: View) {
                                // Declining to open the settings closes the activity.
                                finish()
                            }
                            override fun tvSucceedListener(v: View) {
                                AppStart. startUseSetActivity(this@BaseBleActivity)
                            }
                        })
                mHintDataDialog!!.show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 这个方法是将结果回调到了onPermissionsGranted（）和onPermissionsDenied（）
        EasyPermissions. onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override    fun    onActivityResult   (  requestCode   :  Int   ,  resultCode   :  Int   ,  data      :  Intent   ?   ) 
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-checks whatever the resultCode, because the user may have turned location on whether
        // or not the screen reports success.
        if (requestCode == LOCATION_SERVER) { //是否打开了地理位置
            initPermission()
        }
    }


    override    fun    onDestroy   (  )    
    {
        super.onDestroy()
        // A null token removes every pending message and callback.
        mHandler. removeCallbacksAndMessages(null)
    }


    /**
     * A nested, non-inner class that holds only a WeakReference, so queued messages do not keep
     * the activity in memory.
     */
    private class MyHandler    (  activity      :  BaseBleActivity ) 
            :  Handler    () 
    {
        var mActivity  :  WeakReference < BaseBleActivity >
        
        override    fun    handleMessage   (  msg      :  Message   ) 
        {
            // Drops the message if the activity has already been collected.
            if( mActivity . get () ==  null)     return
            mActivity . get ()!!. uiHandlerMessage(msg)
        }


        init {
            mActivity = WeakReference(activity)
        }
    }
}
