/*
 * Shows one recorded anemometer session, chosen by the startTime extra, as two pages: a data list
 * and a chart. From either page the user can share or save what is in view. On the data page, a
 * share choice writes the fragment's readings to a timestamped .xls file on a worker thread. On
 * the chart page, it captures the title, chart content and footer views into a Bitmap. Both paths
 * end by sending a message to MHandler, which on the main thread hands the file or picture to the
 * chosen target or saves it; saving the picture first asks for storage write access through
 * EasyPermissions.
 */
package cn.net.zalvotia.moudleAnemometer.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.adapter.BaseViewPagerAdapter
import cn.net.zalvotia.moudleAnemometer.fragment.AneHistoryChartFragment
import cn.net.zalvotia.moudleAnemometer.fragment.AneHistoryDataFragment

import com.solretro.excellib.ExcelUtil
import com.solretro.excellib.ProjectBean
import com.google.android.material.tabs.TabLayout
import com.normevik.modulebase.HelpAppConfig
import com.normevik.modulebase.dialog.HintDataDialog
import com.normevik.modulebase.dialog.MyToast
import com.normevik.modulebase.dialog.SharePopDialog
import com.normevik.modulebase.utils.AppStart
import com.normevik.modulebase.utils.BitmapScreenUtils
import com.normevik.modulebase.utils.ShareSaveUtils
import com.normevik.modulethird.ThirdLoginShare

import kotlinx.android.synthetic.main.activity_ane_history.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the click and permission callbacks itself, so taps on iv_back and iv_share and the
 * EasyPermissions results all come back into this same instance.
 */
class AneHistoryActivity : BaseActivity(), View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Page order matters: index 0 holds the data fragment and index 1 the chart, which is how
     * currentType is compared with xls.
     */
    private val mFragments: MutableList<Fragment> = ArrayList(0)
    private val mTitles: MutableList<String> = ArrayList(0)
    private lateinit var mAdapter: BaseViewPagerAdapter
    private lateinit var mAneHistoryDataFragment: AneHistoryDataFragment
    private lateinit var mAneHistoryChartFragment: AneHistoryChartFragment
    /**
     * Rebuilt on every share tap, so each tap gets a listener bound to the current page's export
     * path.
     */
    var sharePopDialog: SharePopDialog? = null
    private var mHintDataDialog: HintDataDialog? = null
    //文件导出相关
    var xlstitle: Array<String>? = null
    /**
     * Shared by every export: it is cleared and refilled on each worker thread run rather than
     * recreated.
     */
    var projectBeanList: ArrayList<ProjectBean>? = null
    var xlsname: String? = null   //文件名称
    var filePath: String? = null //文件路径
    var excelFileName: String? = null
    //分享方式
    var currentShareWay: Int = 0
    val charLine = 1
    val xls = 0
    //当前类型
    var currentType = 0
    /**
     * Created while the activity is being constructed on the main thread, so messages from the
     * worker thread are handled on the main thread.
     */
    val handler = MHandler()
    var picbitMap: Bitmap? = null
    /**
     * -1 marks a missing extra; onCreate closes the activity in that case.
     */
    private var mStartTime: Long = -1
    var mSavePath: String? = null

    /**
     * Turns a finished export into an action. For the spreadsheet, item 1 shares the file and item
     * 3 only reports the saved path. For the picture, item 1 or 2 shares the bitmap and item 3
     * goes through the storage permission before saving it.
     */
    inner class MHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // excelFileName and xlsname were set on the worker thread before this message was
                // sent, so they already name the new file.
                CREATEXLXRSUCCESS -> when (currentShareWay) {
                    1 -> if (ThirdLoginShare.getInstance().isWXAppInstalled) {
                        ThirdLoginShare.getInstance().ShareFileToWeiXin(excelFileName, xlsname)
                    } else {
                        MyToast.makeText(this@AneHistoryActivity, resources.getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT)
                    }
                    3 -> MyToast.makeText(this@AneHistoryActivity, resources.getString(R.string.save_success) + excelFileName, Toast.LENGTH_SHORT)
                }
                CREATECharLineRSUCCESS -> when (currentShareWay) {
                    1 -> if (ThirdLoginShare.getInstance().isWXAppInstalled) {
                        ThirdLoginShare.getInstance().wxBitmapShare(picbitMap, 0)
                    } else {
                        MyToast.makeText(this@AneHistoryActivity, resources.getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT)
                    }
                    2 -> if (ThirdLoginShare.getInstance().isFacebookInstalled(this@AneHistoryActivity)) {
                        ThirdLoginShare.getInstance().fbBitmapShare(picbitMap, this@AneHistoryActivity)
                    } else {
                        MyToast.makeText(this@AneHistoryActivity, resources.getString(R.string.not_install_facebook_tips), Toast.LENGTH_SHORT)
                    }
                    // Saving to the gallery needs write access, so the save waits on the
                    // permission flow instead of writing here.
                    3 -> initPermissions()
                    else -> {
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ane_history)
        setBlackStateBar()
        // Pushes the top bar down by the status bar height, because the layout sits under a status
        // bar styled by setBlackStateBar.
        val layout = cons_top.layoutParams as ConstraintLayout.LayoutParams
        layout.topMargin = getStatusHeight(mContext)
        cons_top.layoutParams = layout
        iv_back.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        mStartTime = intent.getLongExtra("startTime", -1)
        // Without a session start time neither fragment can load anything, so the activity closes
        // before it builds the pager.
        if (mStartTime == -1L) {
            finish()
            return
        }
        mAneHistoryDataFragment = AneHistoryDataFragment(mStartTime)
        mAneHistoryChartFragment = AneHistoryChartFragment(mStartTime)
        mFragments.add(mAneHistoryDataFragment)
        mFragments.add(mAneHistoryChartFragment)
        mTitles.add(getString(R.string.anemometer_data))
        mTitles.add(getString(R.string.anemometer_chart))
        mAdapter = BaseViewPagerAdapter(supportFragmentManager, mFragments, mTitles)
        view_pager.adapter = mAdapter
        tab_layout.setupWithViewPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentType = position
            }

        })

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.iv_share -> {
                // The data page (xls) offers only the WeiXin and save options, passing false for
                // the second target; any other page gets the picture path with that second target
                // enabled.
                if (currentType == xls) {
                    sharePopDialog = SharePopDialog(this, HelpAppConfig.SUPPORT_WECHAT, false, true, object : SharePopDialog.OnItemListener {
                        override fun onItem(item: Int) {
                            currentShareWay = item
                            initXls()
                        }
                    })
                } else {
                    sharePopDialog = SharePopDialog(this, HelpAppConfig.SUPPORT_WECHAT, HelpAppConfig.SUPPORT_FACE_BOOK, true, object : SharePopDialog.OnItemListener {
                        override fun onItem(item: Int) {
                            currentShareWay = item
                            initPic()
                        }
                    })
                }
                // Dims the window while the popup is open; the dismiss listener below restores it
                // whichever way the popup closes.
                isShowPop(true)
                sharePopDialog!!.setOnDismissListener(PopupWindow.OnDismissListener {
                    isShowPop(false)
                })
                sharePopDialog!!.showAtLocation(view_pager, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            }
            else -> {
            }
        }
    }

    /**
     * 设置pop打开窗体的透明度
     */
    private fun isShowPop(status: Boolean) {
        if (status) {
            val lp = window.attributes
            lp.alpha = 0.6f
            window.attributes = lp
        } else {
            val lp = window.attributes
            lp.alpha = 1f
            window.attributes = lp
        }
    }

    /**
     * 初始化excel
     */
    private fun initXls() {

        // Exports go under an app-specific external directory, so writing them needs no runtime
        // storage permission.
        filePath = getExternalFilesDir(null).toString() + "/" + "Ailink"
        val file = File(filePath!!)
        if (!file.exists()) {
            file.mkdirs()
        }
        if (xlstitle == null) {
            xlstitle = arrayOf(
                    "序号",
                    "时间",
                    "风速(km/h)",
                    "温度(℃)",
                    "气压(inHg)",
                    "湿度(%)",
                    "露点温度(℃)",
                    "风寒值(℃)",
                    "海拔高度(m)"
            )
        }
        if (projectBeanList == null) {
            projectBeanList = ArrayList<ProjectBean>()
        }
        createXls()
    }

    /**
     * 创建excel
     */
    private fun createXls() {
        // Reads the list reference on the main thread; the worker thread then iterates it, so rows
        // added while the thread runs may or may not be included.
        val mListData = mAneHistoryDataFragment.mListData
        Thread(Runnable {
            val sdf = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
            // Names the file by the current time, pattern yyyy-MM-dd_HH-mm-ss.xls, so each export
            // gets a new file.
            xlsname = String.format("%1\$s.xls", sdf.format(Date()))
            excelFileName = filePath + "/" + xlsname
            ExcelUtil.initExcel(excelFileName, xlstitle, "sheet1")
            if (null != projectBeanList) {
                projectBeanList!!.clear()
            }
            // 序号
            var index = 0
            val size = mListData.size
            while (index < size) {
                val projectBean = ProjectBean()
                // Row numbers start at 1: the item at index 0 is written as "1".
                projectBean.value = "" + (index + 1).toString()
                projectBean.value1 = getTimeSDF(mListData[index].stamp)
                projectBean.value2 = mListData[index].wind.toString()
                projectBean.value3 = mListData[index].temp.toString()
                projectBean.value4 = mListData[index].pressure.toString()
                projectBean.value5 = mListData[index].humidity.toString()
                projectBean.value6 = mListData[index].dewTemp.toString()
                projectBean.value7 = mListData[index].chill.toString()
                projectBean.value8 = mListData[index].altitude.toString()
                projectBeanList?.add(projectBean)
                ++index
            }
            ExcelUtil.writeObjListToExcel(projectBeanList, excelFileName)
            // Only reached after writeObjListToExcel returns, so the handler never sees a
            // half-written file.
            handler.sendEmptyMessage(CREATEXLXRSUCCESS)
        }).start()
    }

    /**
     * 根据时间戳 返回 时间字符串
     *
     * @param time 时间戳
     * @return
     */
    fun getTimeSDF(time: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // DateFormat.format(Object) reads a Long as epoch milliseconds and formats it in the
        // device's default time zone.
        return sdf.format(time)
    }

    /**
     * 开始生成图片
     */
    private fun initPic() {
        // Puts the measured duration into the title view first, so the captured image shows it.
        ane_history_tv_title.text = resources.getString(R.string.anemoneter_measure_the_length, mAneHistoryChartFragment.testTime)
        if (null != picbitMap) {
            // Frees the previous capture before the new one replaces it.
            picbitMap!!.recycle()
        }
        picbitMap = null
        if (null == mSavePath) {
            mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
        }
        createPic()
    }

    /**
     * 生成图片
     */
    private fun createPic() {
        // Posting waits for the next layout pass, so the title text set in initPic appears in the
        // capture.
        ane_history_ll_title.post {
            // Assumes the chart fragment's view has been created; view!! throws if it has not.
            val content = mAneHistoryChartFragment.view!!.findViewById<ConstraintLayout?>(R.id.ane_scrollView)
            picbitMap = BitmapScreenUtils.getScreenBitmap(
                    ane_history_ll_title, content,ane_history_ll_end)

            // A failed capture sends no message, so the user gets no share and no error.
            if (picbitMap != null) {
                handler.sendEmptyMessage(CREATECharLineRSUCCESS)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops pending export messages so none is handled after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * The messages that createXls and createPic send. PERMISSION is also 101, but it is a
     * permission request code, not a message code, so the two never meet.
     */
    val CREATEXLXRSUCCESS = 101
    val CREATECharLineRSUCCESS = 102

    ///*******************************************************权限设置 begin*************************************************************///
    private val PERMISSION = 101

    private val WRITE_STORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * With access already granted the image is saved at once. Otherwise the request's outcome
     * comes back through onRequestPermissionsResult into onPermissionsGranted or
     * onPermissionsDenied.
     */
    fun initPermissions() {
        if (!EasyPermissions.hasPermissions(this, *WRITE_STORAGE)) {
            EasyPermissions.requestPermissions(this, resources.getString(R.string.write_stroge_permission), PERMISSION, *WRITE_STORAGE)
        } else {
            onPermissionsOk()
        }
    }

    private fun onPermissionsOk() {
        // Saves whatever picbitMap holds at the moment, and the listener reports the result with a
        // toast.
        ShareSaveUtils.saveImageToGallery(this, picbitMap, object : ShareSaveUtils.OnSaveListener {
            override fun onSuccess() {
                Toast.makeText(this@AneHistoryActivity, resources.getString(R.string.save_success), Toast.LENGTH_SHORT).show()
            }

            override fun onFailure() {
                Toast.makeText(this@AneHistoryActivity, resources.getString(R.string.save_failer), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        onPermissionsOk()
    }

    /**
     * If the system can still show a rationale the user only refused, so a toast says why it is
     * needed; otherwise
     * "don't ask again" is set and the dialog offers the settings screen or closes the activity.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == PERMISSION) {
            //判断是否勾选禁止后不再询问
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE[0])) {
                Toast.makeText(this, resources.getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show()
            } else {
                mHintDataDialog = HintDataDialog(this,
                    resources.getString(R.string.warm_reminder_title),
                        resources.getString(R.string.request_permission_storage, resources.getString(R.string.app_name)),
                        object : HintDataDialog.DialogListener {
                            override fun tvSucceedListener(v: View) {
                                AppStart.startUseSetActivity(this@AneHistoryActivity)
                            }

                            override fun tvCancelListener(v: View) {
                                // Cancelling closes the whole history screen, not just the dialog.
                                finish()
                            }

                        })
                mHintDataDialog?.show()

            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)


    }

    protected val WRITE_SERVER = 102

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code WRITE_SERVER runs the permission check again, so the picture
        // is saved if access has since been granted.
        if (requestCode == WRITE_SERVER) {
            initPermissions()
        }
    }


    ///*******************************************************权限设置 end*************************************************************///


}
