/*
 * A dialog that reads a playlist name from a text field and, on confirm, hands the trimmed name to
 * a listener.
 */
package app.playlist.dialog

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.solvora.singing.yindong.R

/** Asks for the name of a new playlist. */
class NameInputDialog(activity: Activity) : BaseDialog(activity) {
    interface OnConfirmListener {
        fun onConfirm(name: String)
    }

    private var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.dialog_name_input

    override fun initViews() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Trimmed, so a name made only of spaces counts as empty.
            val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
            if (name.isEmpty()) {
                // The dialog stays open so a name can still be typed.
                Toast.makeText(context, "请输入歌单名称", Toast.LENGTH_SHORT).show()
            } else {
                // The listener fires before dismiss; with no listener set, the dialog just closes.
                listener?.onConfirm(name)
                dismiss()
            }
        }
    }
}
