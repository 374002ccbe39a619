package com.obtedor.datalist

import app.ringtone.ui.dialog.SetRingtoneDialog

/**
 * Empty listener, so passing it to SetRingtoneDialog makes its confirm do nothing.
 */
class NoOpCallback : SetRingtoneDialog.RingtoneCallback {
    override fun onSetRingtone() {}
}
