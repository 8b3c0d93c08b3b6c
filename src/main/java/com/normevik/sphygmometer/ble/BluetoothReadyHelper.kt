/*
 * A windowless Fragment that walks the user through three steps in order: location permission,
 * then the system location service, then Bluetooth. It calls the caller's ready callback once all
 * three are on. The companion's ready overloads pick a FragmentManager and attach a fresh
 * instance, replacing any earlier one. onCreate registers a Bluetooth state receiver and runs the
 * first check. Each later step resumes from onRequestPermissionsResult or onActivityResult, keyed
 * by request code. The callbacks sit in plain fields set before the add and are cleared in
 * onDestroy.
 */
package com.normevik.sphygmometer.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.normevik.modulebase.utils.L
import com.normevik.sphygmometer.JsConfirmDialog
import com.normevik.sphygmometer.R

/**
 * 等待蓝牙处于可用的工具类
 * - 1. 处理定位授权
 * - 2. 处理定位服务
 * - 3. 打开蓝牙
 */
class BluetoothReadyHelper : Fragment() {

    companion object {
        /**
         * attach uses this tag to find and remove the helper added by an earlier call.
         */
        @JvmStatic
        private val fragmentTag = "BluetoothReadyHelper"

        /**
         * 使用Activity,当定位+打开蓝牙成功后执行 [bluetoothReadyAction]
         *
         * @param bluetoothReadyAction 蓝牙准备可用的时相应
         * @param bluetoothOffAction 蓝牙不可用时的响应
         * @param permissionDeniedAction 定位权限丢失时的响应
         */
        fun ready(
            activity: FragmentActivity,
            bluetoothReadyAction: () -> Unit,
            bluetoothOffAction: () -> Unit,
            permissionDeniedAction: () -> Unit = {}
        ) {
            // The activity's manager ties the helper's lifetime to the activity.
            val fm = activity.supportFragmentManager
            attach(
                fm,
                bluetoothReadyAction,
                bluetoothOffAction,
                permissionDeniedAction
            )
        }

        /**
         * 使用Fragment,当定位+打开蓝牙成功后执行 [bluetoothReadyAction]
         *
         * @param bluetoothReadyAction 蓝牙准备可用的时相应
         * @param bluetoothOffAction 蓝牙不可用时的响应
         * @param permissionDeniedAction 定位权限丢失时的响应
         */
        fun ready(
            fragment: Fragment,
            bluetoothReadyAction: () -> Unit,
            bluetoothOffAction: () -> Unit,
            permissionDeniedAction: () -> Unit = {}
        ) {
            // A fragment that is not added has no usable child manager, so the call is dropped and
            // none of the callbacks will ever fire.
            if (!fragment.isAdded) return
            val fm = fragment.childFragmentManager
            attach(
                fm,
                bluetoothReadyAction,
                bluetoothOffAction,
                permissionDeniedAction
            )
        }

        private fun attach(
            fm: FragmentManager,
            bluetoothReadyAction: () -> Unit,
            bluetoothOffAction: () -> Unit,
            permissionDeniedAction: () -> Unit
        ) {
            //使用全新的Fragment替换原有的
            val transaction = fm.beginTransaction()
            // The callbacks are set before the add, so they are in place when onCreate runs the
            // first check. They are plain fields, not arguments, so an instance that the system
            // re-creates starts with all three null.
            BluetoothReadyHelper().apply {
                this.bluetoothReadyAction = bluetoothReadyAction
                this.bluetoothOffAction = bluetoothOffAction
                this.permissionDeniedAction = permissionDeniedAction
            }.also {
                // Remove and add share one transaction, so the old helper's onDestroy (unregister
                // and clear callbacks) runs as the new one starts. commitAllowingStateLoss lets
                // this commit even after the host has saved its state.
                fm.findFragmentByTag(fragmentTag)?.run {
                    transaction.remove(this)
                }
                transaction.add(it, fragmentTag).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Caller callbacks; nullable so onDestroy can drop them and late broadcasts or dialog clicks
     * call nothing.
     */
    private var bluetoothReadyAction: (() -> Unit)? = null
    private var bluetoothOffAction: (() -> Unit)? = null
    private var permissionDeniedAction: (() -> Unit)? = null

    /**
     * 动态请求权限用的Code
     */
    private val permissionRequestCode = 1530
    /**
     * onActivityResult switches on these: settingCode returns from the app details page, localCode
     * from the location settings page.
     */
    private val settingCode = 1532
    private val localCode = 1531

    /**
     * Acts only when both permission and location service are on. STATE_ON fires the ready
     * callback and STATE_TURNING_OFF fires the off callback. Other states, and a missing extra
     * (-1), are ignored. Since openBluetooth does not wait for a result, this broadcast is the
     * only way ready fires after the user enables Bluetooth.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!checkLocalPermission(context)) return //无定位权限直接返回
            if (!locationIsEnable(context)) return // 定位服务未开启
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                BluetoothAdapter.STATE_ON -> {
                    L.i("TAG", "蓝牙开启------------------------------- ")
                    bluetoothReadyAction?.invoke()
                }
                BluetoothAdapter.STATE_TURNING_OFF -> {
                    L.i("TAG", "蓝牙正在关闭------------------------------- ")
                    bluetoothOffAction?.invoke()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * No layout is supplied, so the helper adds no view of its own.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a context nothing is registered and no check runs.
        val context = this.context ?: return
        IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }.also {
            // Registered before any check, so Bluetooth changes during the permission or settings
            // steps still reach the receiver, which rechecks permission and location itself.
            context.registerReceiver(bluetoothReceiver, it)
        }
        // The chain is permission, then location service, then Bluetooth; the first missing one
        // starts its own prompt and ends this pass.
        if (!checkLocalPermission(context)) {
            //没权限则动态请求授权
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                permissionRequestCode
            )
            // The flow continues in onRequestPermissionsResult once the user answers.
            return
        }
        if (locationIsEnable(context)) {
            //权限正常，有定位服务
            if (bluetoothIsEnabled()) {
                //权限正常，本机定位服务开启，蓝牙开启, 则执行响应[bluetoothReadyAction]
                bluetoothReadyAction?.invoke()
            } else {
                //权限正常，本机定位服务开启，但蓝牙未开启, 那就让用户打开蓝牙
                openBluetooth()
            }
        } else {
            //权限正常，但本机定位服务未开启，请用户开启服务
            goToLocationService()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty result (an interrupted request) leaves the flow waiting with no callback fired.
        if (requestCode != permissionRequestCode) return
        if (grantResults.isEmpty()) return
        val context = this.context ?: return
        // Only one permission was requested, so index 0 is its result.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //授权通过
            if (locationIsEnable(context)) {
                if (bluetoothIsEnabled()) {
                    //授权通过，本机定位服务开启，蓝牙开启, 则执行响应[bluetoothReadyAction]
                    bluetoothReadyAction?.invoke()
                } else {
                    //授权通过，本机定位服务开启，但蓝牙未开启, 那就让用户打开蓝牙
                    openBluetooth()
                }
            } else {
                // Permission granted but location off: the same dialog as in onCreate.
                goToLocationService()
            }
        } else {
            //授权失败, 则请求用户在设置页重新授权
            goToAppSetting()
        }
    }

    /**
     * resultCode is ignored; each branch rereads permission, location and Bluetooth from the
     * system.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val context = this.context ?: return
        when (requestCode) {
            // Back from app details: if permission is still missing, the denied callback fires and
            // the user is not asked again.
            settingCode -> {
                if (checkLocalPermission(context)) {
                    if (locationIsEnable(context)) {
                        if (bluetoothIsEnabled()) {
                            //授权通过，本机定位服务开启，蓝牙开启, 则执行响应[bluetoothReadyAction]
                            bluetoothReadyAction?.invoke()
                        } else {
                            openBluetooth()
                        }
                    } else {
                        goToLocationService()
                    }
                } else {
                    permissionDeniedAction?.invoke()
                }
            }
            // Back from location settings: location still off is reported through the same denied
            // callback as declining the dialog.
            localCode -> {
                if (locationIsEnable(context)) {
                    if (bluetoothIsEnabled()) {
                        //授权通过，本机定位服务开启，蓝牙开启, 则执行响应[bluetoothReadyAction]
                        bluetoothReadyAction?.invoke()
                    } else {
                        openBluetooth()
                    }
                } else {
                    permissionDeniedAction?.invoke()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in onCreate, so a view destroyed and made again keeps it.
        context?.unregisterReceiver(bluetoothReceiver)
        // Cleared after unregistering, so a dialog button pressed afterwards invokes nothing.
        bluetoothOffAction = null
        bluetoothReadyAction = null
        permissionDeniedAction = null
    }

    /**
     * 引导用户到应用设置里给被拒的权限授权.
     */
    private fun goToAppSetting() {
        // With no manager, or with state already saved, no dialog is shown and the flow ends
        // without any callback.
        val fm = fragmentManager ?: return
        if (fm.isStateSaved) return
        JsConfirmDialog.newInstance()
            .setMessage(getString(R.string.open_local_permission))
            .positiveAction { _, _ ->
                //前往引导用户到应用设置里给被拒的权限授权.
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package URI opens this app's own details page.
                    data = Uri.parse("package:${context?.packageName}")
                }
                // If nothing handles the intent, the positive button does nothing further and no
                // callback fires.
                val resolveInfo = context?.packageManager?.run {
                    resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                }
                if (resolveInfo != null) {
                    startActivityForResult(intent, settingCode)
                }
            }
            .negativeAction { _, _ ->
                //无权限则执行 缺失定位权限响应
                permissionDeniedAction?.invoke()
            }
            .show(this.childFragmentManager, null)
    }

    /**
     * 引导用户到本机定位服务设置并开启
     */
    private fun goToLocationService() {
        val fm = fragmentManager ?: return
        // Same guard as goToAppSetting: no dialog after state is saved.
        if (fm.isStateSaved) return
        JsConfirmDialog.newInstance()
            .setMessage(getString(R.string.open_location))
            .positiveAction { _, _ ->
                //前往引导用户到本机定位服务
                val intent = Intent().apply {
                    action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                }
                // Same resolve check as goToAppSetting; an unresolvable intent leaves the flow
                // waiting.
                val resolveInfo = activity?.packageManager?.run {
                    resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                }
                if (resolveInfo != null) {
                    startActivityForResult(intent, localCode)
                }
            }
            .negativeAction { _, _ ->
                //无定位服务则执行 缺失定位权限响应
                permissionDeniedAction?.invoke()
            }
            .show(this.childFragmentManager, null)
    }

    /**
     * 打开蓝牙
     */
    private fun openBluetooth() {
        // Started without a request code; the result arrives only through bluetoothReceiver's
        // STATE_ON broadcast.
        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).also {
            startActivity(it)
        }
    }


    /**
     * 定位服务是否有效开启
     * @return true 可以使用
     */
    private fun locationIsEnable(context: Context): Boolean {
        // Below API 23 this returns true without asking LocationManager, so location counts as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val locationService = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationService == null) return false
        // Either the GPS or the network provider being enabled is enough.
        return locationService.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * 权限是否已经有了
     * @return true 有权限
     */
    private fun checkLocalPermission(context: Context): Boolean {
        // Below API 23 permissions are granted at install, so this returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 蓝牙是否开启
     */
    private fun bluetoothIsEnabled(): Boolean =
        BluetoothAdapter.getDefaultAdapter().isEnabled

}
