package app.ringtone.ui.dialog

import android.app.Activity
import app.common.dialog.StoragePermissionDialog

/** Type 0: the ringtone is set, confirm also uses it for the call show; type 1: write-settings was refused. */
class SetRingtoneDialog(activity: Activity, type: Int = 0) : StoragePermissionDialog(
    activity,
    if (type == 1) "无法设置铃声" else "设置成功",
    if (type == 1) "设置铃声需要允许修改系统设置，请在设置页面中开启。" else "已设为来电铃声，是否同时设为来电秀铃声？"
) {
    interface RingtoneCallback {
        fun onSetRingtone()
    }

    private var callback: RingtoneCallback? = null

    fun setCallback(callback: RingtoneCallback) {
        this.callback = callback
    }

    override fun onConfirm() {
        callback?.onSetRingtone()
    }
}
