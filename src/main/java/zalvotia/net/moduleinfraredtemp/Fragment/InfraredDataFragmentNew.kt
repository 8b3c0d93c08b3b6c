/*
 * Hosts two child fragments, one for manual and one for continuous temperature data, in a single
 * frame layout, and exports the manual records to an .xls file for sharing. Switching children
 * hides the current one and then shows or adds the new one, and currentShowFragment remembers
 * which is visible. An export runs in this order: shareDialog opens a share popup, the chosen item
 * sets shareType and runs initPermissions, and initShareXls writes the file on a worker thread.
 * That thread posts CREATESUCCESS to mHandler, and uiHandlerMessage then sends the file to WeChat
 * or shows its path. hpInfraredTempList, excelFileName and xlsname carry the export state between
 * these steps.
 */
package zalvotia.net.moduleinfraredtemp.Fragment

import zalvotia.net.moduleinfraredtemp.Ble.BleDataCmdUtils
import zalvotia.net.moduleinfraredtemp.R
import android.os.Build
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.solretro.excellib.ExcelUtil
import com.solretro.excellib.ProjectBean
import com.normevik.greendaolib.bean.HpInfraredTemp
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.HelpAppConfig
import com.normevik.modulebase.dialog.MyToast
import com.normevik.modulebase.dialog.SharePopDialog
import com.normevik.modulebase.utils.TimeUtils
import com.normevik.modulethird.ThirdLoginShare
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pub.devrel.easypermissions.EasyPermissions

class InfraredDataFragmentNew : InfraredBaseFragment(), View.OnClickListener,
    EasyPermissions.PermissionCallbacks {

    private var excelFileName: String? = null
    private var filePath: String? = null

    /**
     * 当前显示的Fragment
     */
    var currentShowFragment: InfraredBaseFragment? = null
    var infraredDataContinueFragment: InfraredDataContinueFragment? = null
    var infraredDataManualFragment: InfraredDataManualFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.ftagment_infrared_temp_history_data
    }

    override fun initListener() {
    }

    override fun initView(view: View?) {
    }

    /**
     * The manual fragment is the default child, so showShare keeps its initial true value here.
     */
    override fun initData() {
        infraredDataManualFragment = InfraredDataManualFragment()
        infraredDataManualFragment?.let { showFragment(it) }
    }

    override fun onClick(v: View?) {

    }

    /**
     * Hiding the previous child first keeps at most one child visible. A child is added only on
     * its first display and later just shown again, so its instance and state are reused. With no
     * fragmentManager, no transaction runs, but currentShowFragment is still updated.
     */
    private fun showFragment(fragment: InfraredBaseFragment) {
        hideFragment()
        if (fragment.isAdded) {
            fragmentManager?.beginTransaction()?.show(fragment)?.commit()
        } else {
            fragmentManager?.beginTransaction()?.add(R.id.frame_layout, fragment)?.commit()
        }
        currentShowFragment = fragment
    }

    /**
     * currentShowFragment is not cleared, so onHiddenChanged can show the same child again later.
     */
    fun hideFragment() {
        if (currentShowFragment != null) {
            fragmentManager?.beginTransaction()?.hide(currentShowFragment!!)?.commit()
        }
    }

    /**
     * When this parent is shown again, showFragment is given the current child itself, so it hides
     * and then re-shows that same fragment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            hideFragment()
        } else {
            currentShowFragment?.let { showFragment(it) }
        }
    }

    /**
     * Continuous data cannot be exported, so clearing showShare makes shareDialog show a toast
     * instead of the popup.
     */
    fun addContinueFragment() {
        if (infraredDataContinueFragment == null) {
            infraredDataContinueFragment = InfraredDataContinueFragment()
        }
        infraredDataContinueFragment?.let { showFragment(it) }
        showShare = false
    }

    fun addManualFragment() {
        if (infraredDataManualFragment == null) {
            infraredDataManualFragment = InfraredDataManualFragment()
        }
        infraredDataManualFragment?.let { showFragment(it) }
        showShare = true

    }

    var hpInfraredTempList: List<HpInfraredTemp>? = null
    var sharePopDialog: SharePopDialog? = null

    var showShare: Boolean = true
    /**
     * The list is taken from the manual fragment at call time. A null or empty list returns
     * silently without any popup. The popup is created once and reused, and its item callback
     * stores the index and starts the permission check.
     */
    fun shareDialog() {
        if (!showShare) {
            MyToast.makeText(
                context,
                getString(R.string.hp_infrared_temp_no_history_share),
                Toast.LENGTH_SHORT
            )
        } else {
            hpInfraredTempList = infraredDataManualFragment?.hpInfraredTempList
            if (hpInfraredTempList != null && hpInfraredTempList?.size!! > 0) {
                if (sharePopDialog == null) {
                    sharePopDialog = SharePopDialog(
                        context,
                        HelpAppConfig.SUPPORT_WECHAT, false, true,
                        object : SharePopDialog.OnItemListener {
                            override fun onItem(index: Int) {
                                shareType = index
                                initPermissions()
                            }
                        })
                }

                // The window is dimmed to 0.6 alpha while the popup shows, and the dismiss
                // listener restores it to 1.0.
                isShowPop(true)
                sharePopDialog?.setOnDismissListener { isShowPop(false) }
                sharePopDialog?.showAtLocation(
                    view!!.findViewById<FrameLayout>(R.id.frame_layout),
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                    0, 0
                )
            }
        }
    }

    /**
     * uiHandlerMessage acts only on 1 (WeChat) and 3 (path toast). Any other index still writes
     * the file but shares nothing.
     */
    var shareType = 0

    /**
     * 设置窗口是否显示
     *
     * @param isShow true 显示 ，false 不显示
     */
    private fun isShowPop(isShow: Boolean) {
        // The !! throws if the fragment is no longer attached to an activity.
        val lp: WindowManager.LayoutParams = activity?.getWindow()?.getAttributes()!!
        lp.alpha = if (isShow) 0.6f else 1.0f //0.0-1.0
        activity?.getWindow()?.setAttributes(lp)
    }

    fun upAutoData() {
        infraredDataContinueFragment?.getAllData()
    }

    fun upManualData(hpInfraredTemp: HpInfraredTemp) {
        infraredDataManualFragment?.addData(hpInfraredTemp)
        // The record goes to the manual list and is also stored through DBHelper, so it persists
        // beyond the list.
        DBHelper.getDbhpInfraredTempHelper().addRecord(hpInfraredTemp)
    }

    fun clearCache() {
        infraredDataContinueFragment?.clearCache()
        infraredDataManualFragment?.clearCache()
    }

    /**
     * Row counter for the export. It is reset to 0 at each export, so the first row is numbered
     * "0".
     */
    var no: Int = 0
    private var xlstitle: Array<String>? = null
    private var xlsname: String? = null
    var CREATESUCCESS = 200
    private fun initShareXls() {
        filePath = context?.getExternalFilesDir(null).toString() + "/Ailink"
        no = 0
        val file = File(filePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        // The header titles are built once per fragment instance and reused by later exports.
        if (xlstitle == null) {
            xlstitle = arrayOf(
                resources.getString(R.string.hp_infrared_temp_no),
                resources.getString(R.string.hp_infrared_temp_time),
                resources.getString(R.string.hp_infrared_temp_status),
                resources.getString(R.string.hp_infrared_temp_temp),
                resources.getString(R.string.hp_infrared_temp_dpt),
                resources.getString(R.string.hp_infrared_temp_ta),
                resources.getString(R.string.hp_infrared_temp_humidity),
                "",
            )
        }
        // Rows are built and the file is written off the main thread. Completion is reported only
        // through mHandler, so sharing happens later in uiHandlerMessage.
        Thread {
            var projectList: MutableList<ProjectBean> = ArrayList()
            for (ver in hpInfraredTempList!!) {
                val unitStr = BleDataCmdUtils.UnitStr(ver.tempUnit.toInt())
                val projectBean = ProjectBean()
                // Post-increment gives the first record "0", the second "1", and so on.
                projectBean.value = (no++).toString()
                projectBean.value1 = TimeUtils.getTimeSecondAll(ver.createTime)
                // Each optional field that is null becomes the nodata text "--" rather than being
                // left empty.
                projectBean.value2 = ver.tempStatus ?: nodata
                // The unit text for each row comes from that record's own tempUnit, so rows with
                // different units keep their own suffix.
                projectBean.value3 = ver.temp.toFloat().toString() + unitStr
                projectBean.value4 = ver.dewTemp?.let {
                    return@let it.toFloat().toString() + unitStr
                } ?: nodata
                projectBean.value5 = ver.envTemp?.let {
                    it.toFloat().toString() + unitStr

                } ?: nodata
                projectBean.value6 = ver.humidity?.let {
                    // Humidity is converted with toInt before "%" is appended.
                    it.toInt().toString() + "%"
                } ?: nodata
                projectBean.value7 = ""
                projectBean.value8 = ""
                projectList.add(projectBean)
            }
            // The name has one-second resolution, so two exports within the same second produce
            // the same file name.
            val sdf = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
            xlsname = String.format("%1\$s.xls", sdf.format(Date()))
            excelFileName = "$filePath/$xlsname"
            ExcelUtil.initExcel(excelFileName, xlstitle, "sheet1")
            ExcelUtil.writeObjListToExcel(projectList, excelFileName)
            // If mHandler is null, no message is sent and nothing is shared, although the file
            // already exists.
            mHandler?.sendEmptyMessage(CREATESUCCESS)
        }.start()
    }

    /**
     * shareType is read when the message arrives, so it reflects the latest popup choice.
     */
    override fun uiHandlerMessage(msg: Message?) {
        when (msg?.what) {
            CREATESUCCESS -> if (shareType == 1) {
                // 微信好友
                val instance = ThirdLoginShare.getInstance()
                if (instance.isWXAppInstalled) {
                    ThirdLoginShare.getInstance().ShareFileToWeiXin(excelFileName, xlsname)
                } else {
                    MyToast.makeText(
                        context,
                        getString(R.string.not_install_wechat_tips),
                        Toast.LENGTH_SHORT
                    )
                }
            } else if (shareType == 3) {
                //文件路径
                MyToast.makeText(context, excelFileName, Toast.LENGTH_SHORT)
            }

            else -> {}
        }
    }

    private val PERMISSION = 101
    private val WRITE_STORAGE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
    /**
     * The storage permission is requested only below Android Q; from Q onward the export starts
     * directly.
     */
    private fun initPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            !context?.let { EasyPermissions.hasPermissions(it, *WRITE_STORAGE) }!!
        ) {
            val string = resources.getString(R.string.write_stroge_permission)
            EasyPermissions.requestPermissions(
                this,
                string,
                PERMISSION,
                *WRITE_STORAGE
            )
        } else {
            onPermissionsOk()
        }
    }

    private fun onPermissionsOk() {
        initShareXls()
    }

    /**
     * Any grant starts the export, whatever the request code.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        onPermissionsOk()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == PERMISSION) {
            //勾选了不在提示按钮时
            val tip: Boolean = activity?.let {
                ActivityCompat.shouldShowRequestPermissionRationale(
                    it,
                    WRITE_STORAGE[0]
                )
            }!!
            if (tip) {
                val string = resources.getString(com.normevik.modulebase.R.string.write_stroge_permission)
                Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
            } else {
                MyToast.makeText(
                    context,
                    getString(R.string.request_permission_failed_result),
                    Toast.LENGTH_SHORT
                )
            }
        }
    }

    /**
     * The result is forwarded to EasyPermissions with this fragment as receiver, and
     * EasyPermissions then calls onPermissionsGranted or onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * Placeholder text written into export cells whose optional value is null.
     */
    var nodata = "--"
}
