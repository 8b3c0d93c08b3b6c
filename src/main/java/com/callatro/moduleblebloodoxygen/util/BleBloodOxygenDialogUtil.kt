/*
 * Keeps one Dialog per app in a singleton and shows bottom-animated, transparent-backed popups for
 * alerts and renaming. Each public show method calls build first, which dismisses any earlier
 * dialog and inflates the layout. It then looks up views and wires clicks, and calls show last,
 * which displays the dialog and sizes its width. The shared mDialog lets changeAlertDialog,
 * isShowing and dismissAllDialog act on whichever dialog was built most recently.
 */
package com.callatro.moduleblebloodoxygen.util

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.callatro.moduleblebloodoxygen.R

object BleBloodOxygenDialogUtil {

    interface DialogListener {
        fun onCancel() {}
        fun onConfirm() {}
        fun onInt(int: Int) {}
        fun onString(str: String) {}
    }

    /**
     * Holds the latest dialog; dismissing does not null it, so isShowing then reports false rather
     * than throwing.
     */
    private var mDialog: Dialog? = null

    private fun build(activity: Activity, view: Int) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Dismiss before replacing the reference, otherwise the old dialog would stay on screen
        // with nothing left able to close it.
        dismissAllDialog(activity)
        mDialog = Dialog(activity)
        mDialog!!.setContentView(view)
        // Resolves the platform title divider id at runtime; if it doesn't exist, divider is null
        // and the colour call is skipped.
        val identifier = activity
            .resources
            .getIdentifier("android:id/titleDivider", null, null)
        val divider = mDialog!!.findViewById<View>(identifier)
        divider?.setBackgroundColor(Color.TRANSPARENT)
        if (mDialog!!.window != null) {
            mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog!!.window!!.setWindowAnimations(R.style.BottomDialogAnimation)
        }
    }

    private fun show(activity: Activity) {
        if (mDialog == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        // The window attributes are changed after show(), once the dialog window has been set up.
        mDialog!!.show()
        mDialog!!.setCanceledOnTouchOutside(true)

        val wm = activity
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (mDialog!!.window != null) {
            val dm = DisplayMetrics()
            val d = wm.defaultDisplay
            d.getMetrics(dm)
            val attributes = mDialog!!.window!!.attributes
            // Width is 85% of the screen, e.g. 1080 px wide gives (1080 * 0.85).toInt() = 918 px.
            attributes.width = (dm.widthPixels * 0.85).toInt()
            mDialog!!.window!!.attributes = attributes
        }
    }

    private fun openKeyboard(activity: Activity, editView: EditText) {
        // Must be registered before show(), because the listener only fires on the next show.
        mDialog?.setOnShowListener {
            // Posting defers focus and the keyboard request until the view is attached and laid
            // out.
            editView.post {
                editView.requestFocus()
                // Puts the cursor after the prefilled text so typing appends.
                editView.setSelection(editView.text.toString().length)
                val manager = activity.getSystemService(
                    Service.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                manager.showSoftInput(editView, 1)
            }
        }
    }

    /**
     * 是否正在显示dialog
     */
    fun isShowing(): Boolean {
        return mDialog?.isShowing ?: false

    }

    /**
     * 隐藏所有dialog
     */
    fun dismissAllDialog(activity: Activity) {
        if (mDialog == null || activity.isFinishing) {
            return
        }
        // A dialog on a destroyed activity is left alone; dismissing it then could fail.
        if (!activity.isDestroyed) {
            mDialog!!.dismiss()
        }
    }

    /**
     * 显示一般提醒对话框
     *
     * @param alert    提醒内容
     */
    fun showAlertDialog(
        activity: Activity,
        alert: String,
        listener: DialogListener?
    ) {
        build(activity, R.layout.dialog_ble_bloodoxygen_alert)
        val tvAlert = mDialog!!.findViewById<TextView>(R.id.tv_alert)
        val tvClose = mDialog!!.findViewById<TextView>(R.id.tv_close)
        tvClose.setOnClickListener {
            dismissAllDialog(activity)
        }
        tvAlert.text = alert
        show(activity)
    }

    fun changeAlertDialog(alert: String) {
        // Does nothing when no dialog exists or the current layout has no tv_alert, so it only
        // affects an alert dialog.
        mDialog?.findViewById<TextView>(R.id.tv_alert)?.text = alert
    }

    /**
     * 显示重命名对话框
     */
    fun showRenameDialog(
        activity: Activity,
        hint: String,
        listener: DialogListener?
    ) {
        build(activity, R.layout.dialog_ble_bloodoxygen_rename)

        val etText = mDialog!!.findViewById<EditText>(R.id.et_text)
        val tvConfirm = mDialog!!.findViewById<TextView>(R.id.tv_confirm)
        val tvCancel = mDialog!!.findViewById<TextView>(R.id.tv_cancel)

        tvConfirm.setOnClickListener {
            // Confirm only hands the typed text to onString; the dialog stays open.
            listener?.onString(etText.text.toString())
        }
        tvCancel.setOnClickListener {
            dismissAllDialog(activity)
        }
        etText.setText(hint)
        // Called before show(activity) so the show listener is already in place.
        openKeyboard(activity, etText)
        show(activity)
    }
}
