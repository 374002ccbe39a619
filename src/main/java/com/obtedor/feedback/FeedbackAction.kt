/*
 * Logs an analytics event, then starts FeedbackActivity from the fragment's host activity with an
 * empty extras array; requireActivity throws if the fragment is detached.
 */
package com.obtedor.feedback

import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.internals.AnkoInternals

class FeedbackAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(owner.requireActivity(), "yjfk")
        val activity = owner.requireActivity()
        AnkoInternals.internalStartActivity(activity, FeedbackActivity::class.java, arrayOf<Pair<String, Any?>>())
    }
}
