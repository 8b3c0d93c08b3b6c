/*
 * Shows a non-cancelable confirm dialog with a title, a message and two buttons, configured
 * through chained setters that store values in fields. onCreateDialog reads those fields once when
 * the dialog is built, so setters must be called before showing. newInstance only returns an empty
 * instance. Button labels fall back to the ok and cancel string resources, and each button runs
 * its stored action if one was set.
 */
package com.normevik.sphygmometer

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * @ClassName JsConfirmDialog
 * @Description js弹出确认对话框
 */
open class JsConfirmDialog : DialogFragment() {

    private var title: String? = null
    private var mesage: String? = null
    private var negativeText: String? = null
    private var positiveText: String? = null

    private var positiveAction: ((DialogInterface, Int) -> Unit)? = null
    private var negativeAction: ((DialogInterface, Int) -> Unit)? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Back presses and outside touches do not close the dialog, so the user must choose one of
        // the two buttons.
        isCancelable = false

        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(mesage)
            .setPositiveButton(positiveText ?: getString(R.string.ok_bt), positiveAction?.let {
                object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        it(p0!!, p1)
                    }
                }
            }).setNegativeButton(negativeText ?: getString(R.string.cancel_bt), negativeAction?.let {
                object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        it(p0!!, p1)
                    }
                }
            })
            .create()
    }


    /**
     * Unlike the other setters, this one accepts null, which leaves the dialog without a title.
     */
    fun setTitle(title: String?): JsConfirmDialog {
        this.title = title
        return this
    }


    fun setMessage(message: String): JsConfirmDialog {
        this.mesage = message
        return this
    }

    fun setPositiveText(text: String): JsConfirmDialog {
        this.positiveText = text
        return this
    }


    fun setNegativeText(text: String): JsConfirmDialog {
        this.negativeText = text
        return this
    }


    fun positiveAction(action: (DialogInterface, Int) -> Unit): JsConfirmDialog {
        this.positiveAction = action
        return this
    }


    fun negativeAction(action: (DialogInterface, Int) -> Unit): JsConfirmDialog {
        this.negativeAction = action
        return this
    }

    companion object {
        fun newInstance() : JsConfirmDialog {
            return JsConfirmDialog()
        }
    }


}
