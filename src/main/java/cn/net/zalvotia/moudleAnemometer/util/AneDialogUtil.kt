/*
 * Shows the module's popups through one shared Dialog kept in mDialog. Each public show method
 * first calls build, which dismisses any earlier dialog and puts the given layout into a new one.
 * It then wires the layout's views, has openKeyboard register a show listener, and ends by calling
 * show, which displays and sizes the window. This order is required: build must come first because
 * the other steps act on mDialog, and the listener must be set before show or it never fires.
 * Confirm results go back through DialogListener, and confirming does not close the dialog.
 */
package cn.net.zalvotia.moudleAnemometer.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import cn.net.zalvotia.moudleAnemometer.R

/**
 * <p>
 * 描述: 公用弹窗
 * <p>
 */
object AneDialogUtil {

    /**
     * Holds only the most recent dialog. Each build overwrites it, so at most one dialog is
     * tracked.
     */
    private var mDialog: Dialog? = null

    /**
     * 创建Dialog
     */
    private fun build(activity: Activity, @LayoutRes contentViewRes: Int): Boolean {
        // Building or showing on a finishing or destroyed activity would fail with a bad window
        // token, so nothing is created and false is returned.
        if (activity.isFinishing || activity.isDestroyed)
            return false
        // Closes the previous dialog before its reference is replaced, since afterwards it could
        // no longer be dismissed.
        dismissAllDialog(activity)
        mDialog = Dialog(activity)
        mDialog!!.setContentView(contentViewRes)
        val id =
            activity.resources.getIdentifier("android:id/titleDivider", null, null)
        //颜色
        val titleDivider = mDialog!!.findViewById<View>(id)
        // The lookup can yield no view when the theme has no title divider, so only an existing
        // one is made transparent.
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT)
        }
        if (mDialog!!.window != null) {
            mDialog!!.window!!.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.colorTrans))
            mDialog!!.window!!.setWindowAnimations(R.style.DialogSlideAnimation)
        }
        return true
    }

    /**
     * 显示dialog
     */
    private fun show(activity: Activity) {
        if (mDialog != null && !activity.isFinishing && !activity.isDestroyed) {
            mDialog!!.show()
            // Set after show, so tapping outside closes every dialog built here.
            mDialog!!.setCanceledOnTouchOutside(true) // Touch outside to close
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (mDialog!!.window != null) {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val lp = mDialog!!.window!!.attributes
                // Example: on a display 1080 px wide, the dialog gets (1080 * 0.85).toInt() = 918
                // px.
                lp.width = (displayMetrics.widthPixels * 0.85).toInt()  // 85% of the screen width
                mDialog!!.window!!.attributes = lp
            }
        }
    }

    /**
     * 打开输入法
     */
    private fun openKeyboard(activity: Activity, editText: EditText) {
        if (mDialog != null) {
            mDialog!!.setOnShowListener {
                // Posting defers focus and the keyboard request until the view has been laid out
                // in the shown window. The flag 1 equals InputMethodManager.SHOW_IMPLICIT.
                editText.post {
                    editText.requestFocus()
                    val imm =
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editText, 1)
                }
            }
        }
    }

    /**
     * Dismiss the current dialog
     */
    fun dismissAllDialog(activity: Activity) {
        // When the activity is finishing or destroyed, nothing is dismissed.
        if (mDialog != null && !activity.isFinishing && !activity.isDestroyed) {
            mDialog!!.dismiss()
        }
    }

    /******************* 修改设备名  *******************/
    fun showRenameDialog(activity: Activity, hint: String, listener: DialogListener?) {
        if (!build(activity, R.layout.dialog_ane_rename))
            return
        //重命名
        val etRename: EditText = mDialog!!.findViewById(R.id.et_text)
        //确认
        val tvConfirm: TextView = mDialog!!.findViewById(R.id.tv_confirm)
        //取消
        val tvCancel: TextView = mDialog!!.findViewById(R.id.tv_cancel)
        // Passes the text even when it is empty and leaves the dialog open; the listener decides
        // whether to close it.
        tvConfirm.setOnClickListener { listener?.onString(etRename.text.toString()) }
        tvCancel.setOnClickListener {
            dismissAllDialog(activity)
        }
        etRename.hint = hint
        openKeyboard(activity, etRename)
        show(activity)
    }

    /******************* 自动关机时间设置  *******************/
    fun showAutoShutdownDialog(activity: Activity, time: Int, listener: DialogListener?) {
        if (!build(activity, R.layout.dialog_ane_shutdown))
            return
        //自动关机
        val etRename: EditText = mDialog!!.findViewById(R.id.et_text)
        //确认
        val tvConfirm: TextView = mDialog!!.findViewById(R.id.tv_confirm)
        //取消
        val tvCancel: TextView = mDialog!!.findViewById(R.id.tv_cancel)
        tvConfirm.setOnClickListener {
            // Empty input and negative numbers are ignored, so only 0 or more reaches onInt; for
            // example, "30" gives onInt(30).
            if (etRename.text.toString().isEmpty()) return@setOnClickListener
            val parseInt = Integer.parseInt(etRename.text.toString())
            if (parseInt < 0) return@setOnClickListener
            listener?.onInt(parseInt)
        }
        tvCancel.setOnClickListener {
            dismissAllDialog(activity)
        }
        // The current value appears only as a hint, so confirming without typing sends nothing.
        etRename.hint = time.toString()
        openKeyboard(activity, etRename)
        show(activity)
    }

    /**
     * The empty default bodies let callers override only the callbacks they need.
     */
    interface DialogListener {
        fun onString(str: String) {}

        fun onInt(time: Int) {}

        fun onConfirm() {}

        fun onCancel() {}
    }
}
