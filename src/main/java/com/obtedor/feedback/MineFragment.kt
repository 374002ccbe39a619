/*
 * Builds the "mine" tab. Each row click builds an action object around this fragment and invokes
 * it. The push checkbox starts from the stored push flag and hands changes to PushSwitchAction,
 * and version-check answers from StatusViewModel show as toasts. onDestroy removes exitRunnable
 * from handler, so a pending exit does not run after the fragment is gone.
 */
package com.obtedor.feedback

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import app.playlist.dialog.RevokeAgreementDialog
import app.util.common.KeyValueStore
import com.app.viewmodel.StatusViewModel
import com.music.ui.base.BaseFragment
import com.solvora.singing.yindong.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The "mine" tab: one entry per action of this package. */
class MineFragment : BaseFragment() {
    var revokeDialog: RevokeAgreementDialog? = null
    val handler = Handler(Looper.getMainLooper())

    /** Ends the app once the agreement is revoked. */
    val exitRunnable = Runnable { requireActivity().finishAffinity() }
    /**
     * Resolved through Koin for this fragment, and updateMessage comes from the FeedbackStatus it
     * wraps.
     */
    val versionChecker: StatusViewModel by viewModel()

    override fun getLayoutId() = R.layout.fragment_mine

    override fun initView() {
        val view = requireView()
        view.findViewById<View>(R.id.tv_about).setOnClickListener { AboutAction(this)() }
        view.findViewById<View>(R.id.tv_feedback).setOnClickListener { FeedbackAction(this)() }
        view.findViewById<View>(R.id.tv_user_agreement).setOnClickListener { UserAgreementAction(this)() }
        view.findViewById<View>(R.id.tv_privacy_agreement).setOnClickListener { PrivacyAgreementAction(this)() }
        view.findViewById<View>(R.id.tv_sdk_list).setOnClickListener { SdkListAction(this)() }
        view.findViewById<View>(R.id.tv_check_update).setOnClickListener { VersionCheckAction(this)() }
        view.findViewById<View>(R.id.tv_revoke).setOnClickListener { RevokeAgreementAction(this)() }
        val cbPush = view.findViewById<CheckBox>(R.id.cb_push)
        cbPush.isChecked = KeyValueStore.getBoolean("push")
        cbPush.setOnCheckedChangeListener { _, isChecked -> PushSwitchAction(this, isChecked)() }
        // The answer is kept by a shared holder: one left from an earlier check is not shown again.
        var earlier = versionChecker.updateMessage.value != null
        // Tied to viewLifecycleOwner, so the observer goes away with the view. Example: an answer
        // left from an earlier check makes earlier true, so the value redelivered on observing is
        // skipped and only the next answer shows.
        versionChecker.updateMessage.observe(viewLifecycleOwner) { message ->
            if (!earlier) Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
            earlier = false
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(exitRunnable)
        super.onDestroy()
    }
}
