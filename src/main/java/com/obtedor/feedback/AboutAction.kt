/*
 * Logs an analytics event, then starts AboutActivity from the fragment's host activity with no
 * extras; requireActivity throws if the fragment is detached.
 */
package com.obtedor.feedback

import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.internals.AnkoInternals

class AboutAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(owner.requireActivity(), "gywm")
        val activity = owner.requireActivity()
        AnkoInternals.internalStartActivity(activity, AboutActivity::class.java, arrayOf<Pair<String, Any?>>())
    }
}
