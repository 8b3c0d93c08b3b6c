/*
 * Shows one saved blood-pressure reading as a report and lets the user record medication and mood
 * before leaving. onCreate finds the record by the intent's user id and create time. It converts
 * systolic and diastolic values to mmHg to grade the reading with CalcSphy.status, then fills the
 * views and preselects the two radio groups. The toolbar share item stacks three report views into
 * one JPEG in the external cache and offers it through a chooser. onBackPressed reads the radio
 * groups back into the same record and uploads it, so it relies on mSphyRecord having been set in
 * onCreate.
 */
package com.normevik.sphygmometer.record.view

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.net.zalvotia.modulecustomize.CustomizeInfoUtils
import com.normevik.greendaolib.bean.CustomizeInfo
import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.config.BroadcastConfig
import com.normevik.modulebase.utils.BitmapScreenUtils
import com.normevik.modulebase.utils.DeviceTypeUtils
import com.normevik.modulebase.utils.GlideShowImgUtil
import com.normevik.modulebase.utils.L
import com.normevik.modulebase.utils.SP
import com.normevik.sphygmometer.CalcSphy
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyBaseActivity
import com.normevik.sphygmometer.ble.SphyUnitUtil
import com.normevik.sphygmometer.log_i
import com.normevik.sphygmometer.db.SPSphy
import com.normevik.sphygmometer.test.presenter.SphyAddDataPresenter
import com.normevik.sphygmometer.widget.SphyItemTextView
import com.normevik.sphygmometer.widget.SphyStatusView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

class SphyReportActivity : SphyBaseActivity() {

    /**
     * Assigned once in onCreate and changed and uploaded in onBackPressed; as a lateinit it throws
     * if read before that assignment.
     */
    private lateinit var mSphyRecord: SphyRecord
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sphy_report)
        // Sent on every opening of the report, before any view is filled.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(BroadcastConfig.REFRESH_DEVICE_DATA))

        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        //点击导航栏图标返回
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // The toolbar arrow goes through the overridden onBackPressed, so it also saves the
            // radio choices and uploads the record.
            onBackPressed()
        }
        //设置标题
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.test_report_txt)

        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.toolbar_menu)

        //获取右上角的按钮
        val sharingButton = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.toolbar_right_menu)
        sharingButton.setIcon(R.drawable.report_share_bt)

        val dbHelper = DBHelper.getInstance()
        val sp = SPSphy.getInstance()
        // The device comes from the id stored in SPSphy; customize info is looked up only when
        // that device and its type are both non-null.
        val device = dbHelper.findDevice(sp.sphyDeviceId)
        val deviceInfo: CustomizeInfo? = if(device != null && device.type != null) {
            DBHelper.getCustomize().getCustomizeInfo(device.type,device.vid,device.pid)
        }else{
            null
        }
        // The default name is kept unless customize info has a non-empty name, which is then
        // swapped for the client-bound name; the !! asserts that lookup is non-null.
        var  name = resources.getString(R.string.helth_blood_pressure_monitor)
        if(deviceInfo != null && !TextUtils.isEmpty(deviceInfo.name)){
            name =  CustomizeInfoUtils.getInstance(this).getDeviceBindNameByClient(deviceInfo.cid,deviceInfo.name)!!
        }
       // Newlines are removed so the device name stays on one line before it is combined with the
       // download-app text.
       findViewById<TextView>(R.id.tv_device_name).text = com.normevik.modulebase.utils.TextUtils.setTitleText(
            this,name.replace("\n",""),resources.getColor(R.color.blackTextColor),14,
            resources.getString(R.string.blood_presure_scan_donw_app,resources.getString(R.string.app_name)))

        if(device != null && device.type != null){
            // Without a known device type no image is loaded and the layout's default icon
            // remains.
            GlideShowImgUtil.showDefaultImg(this,DeviceTypeUtils.getDeviceImage(device.type),device.iconUrl,findViewById<ImageView>(R.id.iv_device_icon))
        }

        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when(it.itemId){
                R.id.toolbar_right_menu -> {
                    //截屏只需要分享的View在同一列
                    val height = findViewById<LinearLayout>(R.id.ll_share_title).height + findViewById<ConstraintLayout>(R.id.share_view).height+findViewById<LinearLayout>(R.id.history_ll_end).height
                    val titleHeight = findViewById<LinearLayout>(R.id.ll_share_title).height

                    if (height == 0 || titleHeight == 0){
                        // Returning true consumes the click without sharing, so tapping before
                        // layout does nothing.
                        return@setOnMenuItemClickListener true
                    }else{
                        //手机本地缓存路径(当前包名目录下,卸载后自动删除)
                        val cacheFile = externalCacheDir
                        if (cacheFile != null){
                            val path = cacheFile.absolutePath + File.separator + "share"
                            log_i("TAG", "share_cache path " + path)
                            //判断文件目录是否存在
                            val fileDire = File(path)
                            // Every old file in the share folder is deleted first, so at most the
                            // newest screenshot stays; a missing folder is created instead.
                            if (fileDire.exists()) {
                                val fileDirecotry = fileDire.listFiles()
                                //删除存在的历史文件
                                if (fileDirecotry != null) {
                                    for ((_, value) in fileDirecotry.withIndex()) {
                                        value.delete()
                                        log_i("TAG", "删除旧的文件------------------- ")
                                    }
                                }
                            }else{
                                log_i("TAG", "创建目录---------------------")
                                fileDire.mkdirs()
                            }
                            //使用系统当前时间命名不同的文件
                            val file = File(fileDire, "${System.currentTimeMillis()}.jpg")
                            val fos = FileOutputStream(file)

                            //需要截屏的View
                            val viewList = arrayListOf<View>()
                            // List order sets the stacking order in the image: title, report body,
                            // then footer.
                            viewList.add(findViewById<LinearLayout>(R.id.ll_share_title))
                            viewList.add(findViewById<ConstraintLayout>(R.id.share_view))
                            viewList.add(findViewById<LinearLayout>(R.id.history_ll_end))
                            // JPEG quality 50 keeps the shared file small at some cost to
                            // sharpness.
                            BitmapScreenUtils.getScreenBitmap(viewList).compress(Bitmap.CompressFormat.JPEG, 50, fos)
                            //开始分享操作
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            //这里也可以是其他格式的文件类型。例如(.image/*)
                            shareIntent.type = "image/jpeg"
                            val imgUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                //获取ContentUri 参数二为 此应用程序的包名加.fileProvider
                                FileProvider.getUriForFile(applicationContext,"$packageName.fileProvider", file)
                            }else{
                                //获取Uri
                                Uri.fromFile(file)//file-截屏的视图图片
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM,imgUri)

                            startActivity(Intent.createChooser(shareIntent, "AILINK"))
                        }
                    }
                }
            }
            // Every menu click is reported as handled, including ids other than the share item.
            true
        }
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        val mIntent = intent
        // Both extras default to 0 when absent; the record is then looked up by that user id and
        // create time.
        val communityTime = mIntent.getLongExtra("create_time", 0)
        val userID = mIntent.getLongExtra("subUserID", 0)
        mSphyRecord = DBHelper.getSphy().getSphyData(userID, communityTime)
        // The create time in milliseconds is formatted as yyyy/MM/dd HH:mm in the device locale.
        findViewById<TextView>(R.id.date).text = simpleDateFormat.format(communityTime)

        val high = mSphyRecord.sys
        // Only the grading uses mmHg values from SphyUnitUtil, which applies the record's decimal
        // point and unit; the numbers shown later stay in the record's own unit.
        val highToMmhg = SphyUnitUtil.getToMmhg(high, mSphyRecord.point, mSphyRecord.unit)
        val low = mSphyRecord.dia
        val lowToMmhg = SphyUnitUtil.getToMmhg(low, mSphyRecord.point, mSphyRecord.unit)
        //脉率
        val pul = mSphyRecord.pul
        //服药状态，-1：未记录， 0：未服药， 1：服药
        val medicine = mSphyRecord.medicine?:-1
        //心情状态，-1：未记录，0：好，1：一般，2：差
        val heartStatus = mSphyRecord.feel?:-1

        //几级血压
        val status = CalcSphy.status(Math.round(highToMmhg), Math.round(lowToMmhg))

        findViewById<SphyStatusView>(R.id.sphyReportStatusView).status = status
        //国内才显示提示说明
        if(this.resources.configuration.locale.country.endsWith("CN")){
            // Grades 0 to 6 run from hypotension to severe hypertension; any other grade clears
            // the tip with null.
            findViewById<TextView>(R.id.report_result_tip).text =
            when(status){
                0 -> getString(R.string.hypotension_evaluation)

                1 -> getString(R.string.ideal_blood_pressure_evaluation)

                2 -> getString(R.string.normal_blood_pressure_evaluation)

                3 -> getString(R.string.a_little_higher_blood_pressure_evaluation)

                4 -> getString(R.string.mild_hypertension_evaluation)

                5 -> getString(R.string.moderate_hypertension_evaluation)

                6 -> getString(R.string.severe_hypertension_evaluation)

                else -> {null}
            }
        }

        // Null, 0 and 255 are all treated as no pulse reading, and the pulse row is hidden.
        if(pul == null || pul == 0 || pul == 255){
            findViewById<SphyItemTextView>(R.id.heart_rate).visibility = View.GONE
        }else{
            findViewById<SphyItemTextView>(R.id.heart_rate).setNumber(pul.toString())
        }
        // Systolic and diastolic rows share the single grade from CalcSphy.status rather than one
        // grade each.
        findViewById<SphyItemTextView>(R.id.high_pressure).setStatus(status)
        findViewById<SphyItemTextView>(R.id.high_pressure).setNumber(mSphyRecord.sys)
        findViewById<SphyItemTextView>(R.id.high_pressure).setUnitString(SphyUnitUtil.getBloodPressureUnitStr(mSphyRecord.unit))

        findViewById<SphyItemTextView>(R.id.low_pressure).setStatus(status)
        findViewById<SphyItemTextView>(R.id.low_pressure).setNumber(mSphyRecord.dia)
        findViewById<SphyItemTextView>(R.id.low_pressure).setUnitString(SphyUnitUtil.getBloodPressureUnitStr(mSphyRecord.unit))

        // Only an unrecorded state (-1) makes the buttons clickable; 0 or 1 preselects a choice,
        // and other values leave the group as laid out.
        when(medicine){
            -1 -> {//未记录
                findViewById<RadioButton>(R.id.no).isClickable=true
                findViewById<RadioButton>(R.id.had).isClickable=true
            }
            0 -> {//未服药
                findViewById<RadioGroup>(R.id.medicine_radioGroup).check(R.id.no)

            }
            1 ->{//服药
                findViewById<RadioGroup>(R.id.medicine_radioGroup).check(R.id.had)

            }
            else->{

            }
        }
        // Mood follows the same rule: -1 enables the three buttons, while 0, 1 and 2 preselect
        // good, general or bad.
        when(heartStatus){
            -1 -> {//未记录
                findViewById<RadioButton>(R.id.good_mood).isClickable=true
                findViewById<RadioButton>(R.id.general_mood).isClickable=true
                findViewById<RadioButton>(R.id.bad_mood).isClickable=true
            }
            0 -> {//好
                findViewById<RadioGroup>(R.id.mood_radioGroup).check(R.id.good_mood)

            }
            1 ->{//一般
                findViewById<RadioGroup>(R.id.mood_radioGroup).check(R.id.general_mood)

            }
            2 ->{//差
                findViewById<RadioGroup>(R.id.mood_radioGroup).check(R.id.bad_mood)

            }
            else->{

            }
        }
        mIntent.getBooleanExtra("is_new_test",false)
    }

    /**
     * Maps the checked buttons back to the codes onCreate reads (medication: no 0, had 1; mood:
     * good 0, general 1, bad 2; nothing checked -1), so an untouched unrecorded choice is saved as
     * -1 again.
     */
    override fun onBackPressed() {
        val medicine = when(findViewById<RadioGroup>(R.id.medicine_radioGroup).checkedRadioButtonId){
            R.id.no -> {
                0
            }
            R.id.had -> {
                1
            }
            else->{
                -1
            }
        }
        val heartStatus = when(findViewById<RadioGroup>(R.id.mood_radioGroup).checkedRadioButtonId){
            R.id.good_mood -> {
                0
            }
            R.id.general_mood -> {
                1
            }
            R.id.bad_mood -> {
                2
            }
            else->{
                -1
            }
        }
        // Set on the in-memory record before upload so the upload carries the current selections.
        mSphyRecord.feel = heartStatus
        mSphyRecord.medicine = medicine
        L.i("SphyReportActivity", "测量完成,上传到服务器")
        // Runs on every back press, even with no change, using the app user id and token from SP;
        // the presenter gets a null view.
        SphyAddDataPresenter(null).uploadSphyData(SP.getInstance().appUserId,SP.getInstance().token,mSphyRecord)
        // The superclass call comes after the upload call so the activity closes only once the
        // upload has been started.
        super.onBackPressed()
    }
}
