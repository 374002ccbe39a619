/*
 * Reuses the permission dialog layout to ask before privacy consent is revoked.
 */
package app.playlist.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.solvora.singing.yindong.R
import core.privacy.policy.PrivacyPolicy

/** Confirms revoking the privacy agreement; confirm clears the consent, then calls back. */
class RevokeAgreementDialog(activity: FragmentActivity) : BaseDialog(activity) {
    interface Callback {
        fun onRevoked()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun getLayoutId() = R.layout.dialog_permission

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "撤销隐私协议"
        findViewById<TextView>(R.id.tv_content).text = "撤销后将无法继续使用本应用，应用将自动退出。确定撤销吗？"
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Consent is cleared before the callback, so the callback already sees it revoked;
            // cancel leaves it unchanged.
            PrivacyPolicy.setAgreed(false)
            callback?.onRevoked()
            // Dismisses even when no callback is set, after consent has been cleared.
            dismiss()
        }
    }
}
