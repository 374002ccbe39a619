/*
 * Reacts to a confirmed revocation by showing a toast and scheduling the fragment's exitRunnable
 * on the fragment's handler.
 */
package com.obtedor.feedback

import android.widget.Toast
import app.playlist.dialog.RevokeAgreementDialog

class RevokeAgreementCallback(private val owner: MineFragment) : RevokeAgreementDialog.Callback {
    override fun onRevoked() {
        Toast.makeText(owner.requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
        // The 3000 ms delay matches the three seconds announced in the toast.
        owner.handler.postDelayed(owner.exitRunnable, 3000L)
    }
}
