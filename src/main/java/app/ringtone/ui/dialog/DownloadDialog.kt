package app.ringtone.ui.dialog

import android.app.Activity
import android.widget.TextView
import app.common.dialog.StoragePermissionDialog
import com.data.model.PlaylistResponse
import com.solvora.singing.yindong.R

/** Offered when a ring's "设置" is tapped: open its 彩铃 link (confirm) or set it as the ringtone (the other button). */
class DownloadDialog(activity: Activity, data: PlaylistResponse.Data?) :
    StoragePermissionDialog(activity, data?.title.orEmpty(), data?.singer.orEmpty()) {
    interface DialogCallback {
        fun onConfirm()
        fun onCancel()
    }

    private var callback: DialogCallback? = null

    fun setCallback(callback: DialogCallback) {
        this.callback = callback
    }

    override fun initViews() {
        super.initViews()
        findViewById<TextView>(R.id.tv_confirm).text = "设置彩铃"
        findViewById<TextView>(R.id.tv_cancel).text = "设为铃声"
    }

    override fun onConfirm() {
        callback?.onConfirm()
    }

    override fun onCancel() {
        callback?.onCancel()
    }
}
