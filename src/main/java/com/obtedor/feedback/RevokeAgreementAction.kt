/*
 * Shows the revoke-agreement dialog held in the fragment, so the dialog's lifetime follows the
 * fragment rather than this action.
 */
package com.obtedor.feedback

import app.playlist.dialog.RevokeAgreementDialog

class RevokeAgreementAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        // The dialog is created lazily and reused afterwards
        if (owner.revokeDialog == null) {
            owner.revokeDialog = RevokeAgreementDialog(owner.requireActivity())
        }
        // A new callback is attached on every invocation, replacing any earlier one on the reused
        // dialog.
        owner.revokeDialog!!.setCallback(RevokeAgreementCallback(owner))
        owner.revokeDialog!!.show()
    }
}
