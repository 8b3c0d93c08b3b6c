/*
 * Base activity for the anemometer screens: it initialises SPAne, lays the window out under a
 * transparent or translucent status bar, and binds to the ELinkBleServer Bluetooth service only
 * when the activity is an AneMainActivity. The ServiceConnection stores the service in
 * mBluetoothService and reports through the onServiceSuccess, onServiceError and onServiceUnbind
 * hooks, which subclasses override. Broadcasts that reach the shared receiver are passed to
 * aneBroadcastReceiver. onDestroy unbinds the service and unregisters that receiver from
 * LocalBroadcastManager. The scan and connect helpers do nothing until the service has connected.
 */
package cn.net.zalvotia.moudleAnemometer.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.WindowManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.net.zalvotia.moudleAnemometer.util.SPAne
import com.normevik.bluetoothlib.server.ELinkBleServer
import com.normevik.bluetoothlib.utils.BleLog
import com.normevik.modulebase.BaseLanguageActivity

import java.math.BigDecimal

abstract class BaseActivity : BaseLanguageActivity() {
    //所有子类共用的broadcastReceiver对象
    protected val mAneBroadcastReceiver = AneBroadcastReceiver()

    /**
     * 用来保存连接服务的intent;
     */
    private var mBindIntent: Intent? = null

    /**
     * 蓝牙服务
     */
    protected var mBluetoothService: ELinkBleServer? = null

    /**
     * 声明一个与蓝牙服务连接的类
     */
    private val mFhrSCon: ServiceConnection = object : ServiceConnection {
        // The binder is cast to ELinkBleServer.BluetoothBinder, so a binder of any other type
        // would throw ClassCastException here.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            BleLog.i("Tag1", "服务与界面建立连接成功")
            //获取蓝牙服务对象
            mBluetoothService = (service as ELinkBleServer.BluetoothBinder).service
            // Runs after mBluetoothService is assigned, so overrides can use the service
            // immediately.
            onServiceSuccess()
        }

        // The system calls this when the service connection is lost, not after a normal unbind;
        // clearing the field makes the null-checked helpers skip their calls.
        override fun onServiceDisconnected(name: ComponentName) {
            BleLog.e("Tag1", "服务与界面连接断开")
            mBluetoothService = null
            onServiceError()
        }
    }

    /**
     * 供子类使用的context
     */
    protected lateinit var mContext: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mContext is lateinit, so it must be assigned here before subclass code or onDestroy
        // reads it.
        mContext = this
        SPAne.init(this)
        hideStateBar()
        // Only the main activity binds, so in every other subclass mBluetoothService stays null
        // and scanning and connecting do nothing.
        if (this is AneMainActivity) {
            bindService()
        }
    }

    override fun onDestroy() {
        // Runs before super.onDestroy so the service can still stop scanning and disconnect
        // devices while the activity is alive.
        unbindService()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAneBroadcastReceiver)
        super.onDestroy()
    }

    /***
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    protected open fun dp2px(dpValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5 dp at density 2.75
        // gives 13.75 + 0.5 = 14.25, which becomes 14 px.
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * On API 23+ content is drawn under a transparent status bar with a stable layout; on API
     * 19–22 the status bar is made translucent instead; below 19 nothing changes.
     */
    protected open fun hideStateBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            val window = window
            // statusBarColor only takes effect with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so these lines are paired.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    protected open fun getStatusHeight(context: Context): Int {
        // Stays -1 if the reflection below fails for any reason.
        var statusHeight = -1
        try {
            // Reads the resource id of the internal status_bar_height dimen by reflection, then
            // resolves that id to pixels.
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val height = clazz.getField("status_bar_height")[`object`].toString().toInt()
            statusHeight = context.resources.getDimensionPixelSize(height)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return statusHeight
    }

    /**
     * LIGHT_STATUS_BAR switches the status bar icons to dark for light backgrounds; below API 23
     * nothing changes.
     */
    protected open fun setBlackStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
        }
    }

    /**
     * Uses the same flags as hideStateBar without LIGHT_STATUS_BAR, which switches the icons back
     * to light.
     */
    protected open fun setWhiteStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
        }
    }

    protected open fun getPreFloat(f: Float): Float {
        // BigDecimal keeps the float's exact binary value, so 2.25f rounds half-up to 2.3, and
        // 0.15f (about 0.15000000596) rounds to 0.2.
        val bigDecimal = BigDecimal(f.toDouble())
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    /**
     * 绑定服务, 蓝牙数据通信
     */
    private fun bindService() {
        // mBindIntent guards against binding a second time.
        if (mBindIntent == null) {
            val intent = Intent(this, ELinkBleServer::class.java)
            mBindIntent = intent
            bindService(intent, mFhrSCon, BIND_AUTO_CREATE)
        }
    }

    /**
     * 关闭服务
     */
    private fun unbindService() {
        // The unbind runs only after onServiceConnected has set the service; first scanning stops
        // and all connections are dropped, then the binding is released.
        if (mBluetoothService != null) {
            mBluetoothService?.stopScan()
            mBluetoothService?.disconnectAll()
            mBindIntent = null
            unbindService(mFhrSCon)
            onServiceUnbind()
        }
    }

    /**
     * 当绑定服务成功后需要启动的事件由子类实现
     */
    protected open fun onServiceSuccess() {}

    /**
     * 当服务连接断开的时候调用的方法
     */
    protected open fun onServiceError() {}

    /**
     * 服务解绑的时候需要处理的逻辑
     */
    protected open fun onServiceUnbind() {}

    /**
     * 用来连接设备，连接前先停止扫描
     */
    protected open fun connectBle(mac:String) {
        // If the service is not connected, nothing happens and the mac is ignored.
        val eLinkBleServer = mBluetoothService
        if (eLinkBleServer != null) {
            eLinkBleServer.stopScan()
            mBluetoothService!!.connectDevice(mac)

        }
    }



    /**
     * 广播接收器，收到的广播交给aneBroadcastReceiver处理
     */
    inner class AneBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            aneBroadcastReceiver(context, intent)
        }
    }

    /**
     * By default every broadcast is ignored; subclasses override this to handle them.
     */
    open fun aneBroadcastReceiver(context: Context, intent: Intent?) {}

    fun startScanBle() {
        // Passes 30 * 1000L = 30000 to scanLeDevice; nothing happens while the service is null.
        mBluetoothService?.scanLeDevice(30 * 1000L);
    }
}
