/*
 * Logs an analytics event, then opens the web page keyed "user_agreement" with a display title,
 * using the fragment's activity.
 */
package com.obtedor.feedback

import com.umeng.analytics.MobclickAgent
import app.web.common.page.WebPageOpener

class UserAgreementAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(owner.requireActivity(), "yhxy")
        WebPageOpener.openWeb(owner.requireActivity(), "user_agreement", "用户协议")
    }
}
