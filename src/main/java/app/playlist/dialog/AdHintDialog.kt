/*
 * Shows a hint dialog from the dialog_young_mode layout and fills its container through the
 * activity's showGroup extension. It has two buttons, and both close the dialog. The open button
 * first notifies openListener.
 */
package app.playlist.dialog

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.solvora.singing.yindong.R
import app.permission.ui.showGroup

class AdHintDialog(val activity: Activity) : BaseDialog(activity) {

    private val layoutId = R.layout.dialog_young_mode

    interface OpenListener {
        fun onOpen()
    }

    /**
     * Read when the open button is tapped, so it may be set any time before then; if it is null,
     * the tap only closes the dialog.
     */
    var openListener: OpenListener? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate() {
        activity.showGroup(findViewById<FrameLayout>(R.id.fl_mp_show_container), 1)
        findViewById<TextView>(R.id.tv_know).setOnClickListener(this@AdHintDialog::handleKnowClick)
        findViewById<TextView>(R.id.tv_open).setOnClickListener(this@AdHintDialog::handleOpenClick)
    }

    private fun handleKnowClick(view: View) {
        dismiss()
    }

    private fun handleOpenClick(view: View) {
        // The listener runs before dismiss, so it still sees the dialog showing.
        openListener?.onOpen()
        dismiss()
    }

    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }
}
