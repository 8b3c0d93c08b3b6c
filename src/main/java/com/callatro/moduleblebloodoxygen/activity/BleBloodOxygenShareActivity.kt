/*
 * Shows one blood-oxygen record for the current sub-user on a share screen and exports that screen
 * as an image to WeChat, to Facebook or to a local JPEG. onCreate loads the user and that user's
 * record list and closes the screen if either is missing; refreshData fills the readings for
 * whichever record id is held in mDataId. Tapping the "other" link opens a selection screen seeded
 * with the midnight of the shown record's day, and a returned dataId replaces mDataId and redraws.
 * All three export actions first capture the scroll view through getShareBitmap.
 */
package com.callatro.moduleblebloodoxygen.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen
import com.callatro.moduleblebloodoxygen.util.ScreenUtil
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.MyToast
import com.normevik.modulebase.utils.AvatarUtils
import com.normevik.modulebase.utils.TimeUtils
import com.normevik.modulebase.widget.RoundBgTextView
import com.normevik.modulethird.ThirdLoginShare

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BleBloodOxygenShareActivity : BaseActivity(), View.OnClickListener {
    /**
     * Id of the record on display; set from the first listed record in onCreate and replaced by
     * the selection screen's result, and every refreshData call and the selection launch read it.
     */
    private var mDataId: Long = 0
    private var mDevice: Device? = null
    /**
     * Request code that onActivityResult matches to recognise the reply from the selection screen.
     */
    private val REQUEST_OTHER_DATA: Int = 100


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_bloodoxygen_share)
        ScreenUtil.setBlackStateBar(this.window)
        ScreenUtil.setViewTopMargin(findViewById<ConstraintLayout>(R.id.cons_top), mContext)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_other).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wechat).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_facebook).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_download).setOnClickListener(this)

        val userId = SPBleBloodOxygen.getSubUserId() //获取用户Id
        val user = DBHelper.getInstance().findUserId(
            userId
        )
        // Closing before any view is filled means the avatar lambda below can use user without a
        // null check.
        if (user == null) {
            finish()
            return
        }

        refreshDevice()
        // Deferred with post so the avatar is sized from measuredHeight after layout, which is 0
        // before the view is measured; any failure is only logged.
        findViewById<RoundBgTextView>(R.id.head_pic).post(Runnable {
            try {
                AvatarUtils.showAvatar(
                    mContext, findViewById(R.id.head_pic), findViewById<RoundBgTextView>(
                        R.id.head_pic
                    ).measuredHeight, user.photo, user.sex, TimeUtils.getAge(user.birthday)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        findViewById<TextView>(R.id.tv_nick).text = user.nickname
        // Index 0 of this list sets the first record shown; an empty list closes the screen, since
        // there is nothing to share.
        val dataList = DBHelper.getBleBloodOxygenHelper().getListDesc(userId)
        if (dataList.size == 0) {
            finish()
            return
        }

        mDataId = dataList[0].id
        refreshData()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.iv_back) {
            finish()
        } else if (id == R.id.tv_other) {
            val intent = Intent(
                mContext,
                BleBloodOxygenShareSelectActivity::class.java
            )
            val recordById = DBHelper.getBleBloodOxygenHelper()
                .getRecordById(mDataId)
            // The selection screen gets the record's day at local midnight, not its exact time,
            // e.g. a record at 14:35 is sent as 00:00:00.000 of the same day.
            intent.putExtra("stamp", getZeroStamp(recordById.getStamp()))
            startActivityForResult(
                intent, REQUEST_OTHER_DATA
            )
        } else if (id == R.id.iv_wechat) {
            wechatShare()
        } else if (id == R.id.iv_facebook) {
            facebookShare()
        } else if (id == R.id.iv_download) {
            download()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result with an intent is used; a reply lacking "dataId" yields -1, and
        // refreshData changes nothing if that lookup returns null.
        if (requestCode == REQUEST_OTHER_DATA && resultCode == Activity.RESULT_OK && data != null) {
            mDataId = data.getLongExtra("dataId", -1)
            refreshData()
        }
    }

    /**
     * mDevice is stored for the screen, but the label is always the fixed oximeter string,
     * whatever device is found.
     */
    private fun refreshDevice() {
        mDevice = DBHelper.getInstance()
            .findDevice(SPBleBloodOxygen.getDeviceId());
        findViewById<TextView>(R.id.tv_device_name).text = getString(R.string.oximeter_oximeter);
    }

    /**
     * When the lookup returns null every view keeps its previous values, so an unknown id leaves
     * the last record shown.
     */
    private fun refreshData() {
        val recordById = DBHelper.getBleBloodOxygenHelper().getRecordById(mDataId)
        if (recordById != null) {
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
            findViewById<TextView>(R.id.tv_date).text =
                simpleDateFormat.format(recordById.getStamp())
            findViewById<TextView>(R.id.tv_oxygen_num).text = recordById.getSpo2().toInt().toString()
            // SpO2 is banded after toInt: 95 and up is normal, 90 to 94 mild, 80 to 89 moderate,
            // below 80 severe. A fractional reading such as 94.7 becomes 94 and lands in the
            // orange mild band, not normal.
            if (recordById.getSpo2().toInt() >= 95) {
                findViewById<TextView>(R.id.tv_oxygen_num).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.bleBloodOxygenColorBlack
                    )
                )
                findViewById<TextView>(R.id.tv_oxygen_eva).text =
                    "SpO2≥ 95%：" + getString(R.string.oximeter_normal)
                findViewById<TextView>(R.id.tv_oxygen_eva).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.bleBloodOxygenColorGreen
                    )
                )
            } else if (recordById.getSpo2().toInt() >= 90) {
                findViewById<TextView>(R.id.tv_oxygen_num).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.bleBloodOxygenColorOrange
                    )
                )
                findViewById<TextView>(R.id.tv_oxygen_eva).text =
                    "SpO2＜ 95%：" + getString(R.string.oximeter_mild_hypoxia)
                findViewById<TextView>(R.id.tv_oxygen_eva).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.bleBloodOxygenColorOrange
                    )
                )
            } else if (recordById.getSpo2().toInt() >= 80) {
                findViewById<TextView>(R.id.tv_oxygen_num).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.bleBloodOxygenColorRed
                    )
                )
                findViewById<TextView>(R.id.tv_oxygen_eva).text =
                    "SpO2＜ 90%：" + getString(R.string.oximeter_moderate_hypoxia)
                findViewById<TextView>(R.id.tv_oxygen_eva).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.bleBloodOxygenColorRed
                    )
                )
            } else {
                findViewById<TextView>(R.id.tv_oxygen_num).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.bleBloodOxygenColorRed
                    )
                )
                findViewById<TextView>(R.id.tv_oxygen_eva).text =
                    "SpO2＜ 80%：" + getString(R.string.oximeter_severe_hypoxia)
                findViewById<TextView>(R.id.tv_oxygen_eva).setTextColor(
                    ContextCompat.getColor(
                        mContext!!, R.color.bleBloodOxygenColorRed
                    )
                )
            }

            // Perfusion index and respiration rate keep their decimals, while pulse rate is shown
            // as a whole number.
            findViewById<TextView>(R.id.tv_perfusion_num).text =
                recordById.getPi().toFloat().toString()
            findViewById<TextView>(R.id.tv_heart_num).text = 
                recordById.getPr().toInt().toString()
            findViewById<TextView>(R.id.tv_breathe_num).text = 
                recordById.getRr().toFloat().toString()
        }
    }

    /**
     * The bitmap is captured before the install check, so it is built even when only the
     * not-installed toast follows.
     */
    private fun wechatShare() {
        val shareBitmap = getShareBitmap()
        if (ThirdLoginShare.getInstance().isWXAppInstalled) {
            ThirdLoginShare.getInstance().wxBitmapShare(shareBitmap, 0)
        } else {
            MyToast.makeText(
                mContext,
                mContext.getString(R.string.not_install_wechat_tips),
                Toast.LENGTH_SHORT
            )
        }
    }

    private fun facebookShare() {
        val shareBitmap = getShareBitmap()
        if (ThirdLoginShare.getInstance().isFacebookInstalled(mContext)) {
            ThirdLoginShare.getInstance().fbBitmapShare(shareBitmap, mActivity)
        } else {
            MyToast.makeText(
                mContext,
                mContext.getString(R.string.not_install_facebook_tips),
                Toast.LENGTH_SHORT
            )
        }
    }

    /**
     * Captures the screen and writes it to storage, reporting the outcome through the listener's
     * toasts.
     */
    private fun download() {
        val shareBitmap = getShareBitmap()
        saveImageToGallery(mContext, shareBitmap, object : OnSaveListener {
            override fun onSuccess() {
                MyToast.makeText(
                    mContext,
                    mContext.getString(R.string.oximeter_save_photo),
                    Toast.LENGTH_SHORT
                )
            }

            override fun onFailure() {
                MyToast.makeText(
                    mContext,
                    mContext.getString(R.string.oximeter_sharing_failed),
                    Toast.LENGTH_SHORT
                )
            }
        })
    }

    /**
     * The banner and link are toggled around a synchronous draw; INVISIBLE keeps its space, so no
     * relayout is needed and the live screen ends in its original state.
     */
    private fun getShareBitmap(): Bitmap {
        findViewById<ConstraintLayout>(R.id.cons_app).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_other).visibility = View.INVISIBLE
        val mResultBitmap: Bitmap = shotScrollView(findViewById(R.id.scroll_view))
        findViewById<ConstraintLayout>(R.id.cons_app).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_other).visibility = View.VISIBLE
        return mResultBitmap
    }

    /**
     * Height is summed over the children because the scroll view's own height covers only its
     * visible part. E.g. 1080 wide with 3000 of content gives a 1080×3000 RGB_565 bitmap at 2
     * bytes per pixel, about 6.5 MB. A view not yet laid out has width 0, which createBitmap
     * rejects.
     */
    private fun shotScrollView(scrollView: ScrollView): Bitmap {
        var h = 0
        for (i in 0 until scrollView.childCount) {
            h += scrollView.getChildAt(i).height
        }
        val bitmap = Bitmap.createBitmap(scrollView.width, 
            h, Bitmap.Config.RGB_565)
        scrollView.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Lets saveImageToGallery report the file write's outcome to the caller, which shows the
     * matching toast.
     */
    private interface OnSaveListener {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Writes a quality-100 JPEG into the app's external cache, then inserts it into the MediaStore
     * images and asks for a media scan. onSuccess fires once the file is written, before the
     * MediaStore insert, and the insert and broadcast run even after onFailure.
     */
    private fun saveImageToGallery(context: Context, bmp: Bitmap, listener: OnSaveListener) {
        val appDir = File(
            context.externalCacheDir!!.path
        )
        if (!appDir.exists()) {
            appDir.mkdirs()
        }
        // The leading slash supplies the path separator when joined to appDir.path; the same
        // string, slash included, becomes the MediaStore title. The millisecond time keeps names
        // distinct between saves.
        val fileName: String = "/AILink_" + System.currentTimeMillis() + ".jpg"
        val file = File(appDir.path + fileName)
        try {
            val fos = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            listener.onSuccess()
        } catch (e: FileNotFoundException) {
            Log.e("Tag1", e.toString())
            listener.onFailure()
        } catch (e: IOException) {
            Log.e("Tag1", e.toString())
            listener.onFailure()
        }

        // insertImage copies the file into the shared image collection; only FileNotFoundException
        // is caught here.
        try {
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                file.absolutePath, fileName, null
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // The scan request names the cache directory as a file URI rather than the saved file
        // itself.
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://$appDir")
            )
        )
    }

    /**
     * Clears hour, minute, second and millisecond in the device's default time zone, so every
     * stamp from one local day maps to the same value.
     */
    private fun getZeroStamp(stamp: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = stamp
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
