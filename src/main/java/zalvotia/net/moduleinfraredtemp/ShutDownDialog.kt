/*
 * Sets up the base move-data dialog as a numeric prompt. Each setter returns this ShutDownDialog,
 * so calls can be chained without losing the subtype.
 */
package zalvotia.net.moduleinfraredtemp

import android.text.InputType
import com.normevik.modulebase.dialog.MoveDataDialogFragment

/**
 * Asks the auto-shutdown time: minutes, typed as a number (0 never).
 */
class ShutDownDialog : MoveDataDialogFragment() {

    interface OnDialogListener : MoveDataDialogFragment.OnDialogListener

    override fun setOk(ok: String?, color: Int): ShutDownDialog = apply { super.setOk(ok, color) }

    override fun setCancel(cancel: String?, color: Int): ShutDownDialog = apply { super.setCancel(cancel, color) }

    /**
     * The content starts empty, so only the hint shows until the user types, and the number input
     * type brings up a digit keyboard.
     */
    fun setEditContentHint(hint: String): ShutDownDialog = apply { setContent("", hint, InputType.TYPE_CLASS_NUMBER) }

    fun setOnDialogListener(listener: OnDialogListener): ShutDownDialog = apply { super.setOnDialogListener(listener) }

    companion object {
        fun newInstance() = ShutDownDialog()
    }
}
