/*
 * Shows a non-cancelable dialog that asks for one line of text. newInstance stores the title and
 * hint text in the arguments bundle. onCreateDialog reads them to build a centered title view and
 * a single-line EditText. Pressing OK passes the typed text to the action set by positiveAction,
 * while Cancel just closes the dialog.
 */
package com.normevik.sphygmometer

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/**
 * @ClassName JsPromptDialog
 * @Description js提示弹窗
 */
open class JsPromptDialog : DialogFragment() {


    private var positiveAction: ((String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        isCancelable = false

        // The title and the input field share one text color and a 10dp padding.
        val textColor = resources.getColor(R.color.blackTextColor)
        // 10dp converted to pixels
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, resources.displayMetrics).toInt()

        val titleTv = TextView(context)
        titleTv.text = arguments?.getString("title")
        titleTv.textSize = 20f
        titleTv.setTextColor(textColor)
        titleTv.setPadding(0, padding, 0, padding)
        titleTv.gravity = Gravity.CENTER

        val editText = EditText(context)
        editText.setPadding(padding, padding, padding, padding)
        editText.textSize = 16f
        editText.setTextColor(textColor)
        editText.setSingleLine()
        // The "content" argument is shown as a hint, not as prefilled text, so an untouched field
        // yields an empty string.
        editText.setHint(arguments?.getString("content"))


        return AlertDialog.Builder(context)
            .setCustomTitle(titleTv)
            .setView(editText)
            .setPositiveButton(getString(R.string.ok_bt),
                object : DialogInterface.OnClickListener {

                    override fun onClick(p0: DialogInterface, p1: Int) {
                        // The field is read at click time. If no action was set, the press only
                        // closes the dialog.
                        positiveAction?.invoke(editText.text.toString())
                    }
                })
            .setNegativeButton(getString(R.string.cancel_bt), null)
            .create()
    }

    fun positiveAction(action: (String) -> Unit): JsPromptDialog {
        positiveAction = action
        return this
    }


    companion object {
        fun newInstance(title: String, content: String): JsPromptDialog {
            val fragment = JsPromptDialog()
            val shpArgs = Bundle()
            shpArgs.putString("title", title)
            shpArgs.putString("content", content)
            fragment.arguments = shpArgs
            return fragment
        }
    }

}
