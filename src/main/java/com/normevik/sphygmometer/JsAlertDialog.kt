/*
 * Shows a modal alert from values kept in fields. The chained setters fill those fields, and
 * onCreateDialog reads them once when the dialog is built, so every setter must run before the
 * fragment is shown. A non-empty title gets a centered, red, 20sp custom title view, followed by
 * the message and one positive button. The button label falls back to a string resource, and
 * cancelability is applied in onResume.
 */
package com.normevik.sphygmometer

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class JsAlertDialog : DialogFragment() {

    private var title: String? = null
    private var message: String? = null
    private var positive: String? = null
    private var cancel: Boolean = true
    private var positiveAction: ((DialogInterface, Int) -> Unit)? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(context)

        //判断提示信心是否为空
        if (!title.isNullOrEmpty()){
            val tv = TextView(context)
            tv.text = title
            tv.textSize = 20F
            // 10dp converted to pixels
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, resources.displayMetrics).toInt()
            tv.setPadding(0, padding, 0, padding)
            tv.gravity = Gravity.CENTER
            tv.setTextColor(resources.getColor(R.color.publicWarningRed))
            builder.setCustomTitle(tv)
        }

        builder.setTitle(title)
            .setMessage(message)

        // Without setPositive, the label comes from R.string.got_bt.
        val posText = positive ?: getString(R.string.got_bt)

        // With no action, a null listener is passed, so the button only closes the dialog.
        // Otherwise the lambda receives the dialog and the clicked button's id.
        val builder1 = builder.setPositiveButton(posText, positiveAction?.let {
            object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    it(p0!!, p1)
                }
            }
        })

        return builder1.create()
    }


    override fun onResume() {
        super.onResume()
        // This is applied on each resume rather than at build time, so the value given to
        // setCancel decides whether back presses and outside touches close the dialog.
        isCancelable = cancel
    }



    fun setTitle(title: String): JsAlertDialog{
        this.title = title
        return this
    }

    fun setMessage(message: String): JsAlertDialog{
        this.message = message
        return this
    }



    fun setPositive(positive: String): JsAlertDialog{
        this.positive = positive
        return this
    }




    fun setPositiveAction(action: (DialogInterface, Int) -> Unit): JsAlertDialog {
        positiveAction = action
        return this
    }


    fun setCancel(able: Boolean): JsAlertDialog{
        cancel = able
        return this
    }


}
