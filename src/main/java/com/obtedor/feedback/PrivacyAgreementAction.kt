/*
 * Logs an analytics event, then opens the web page keyed "privacy_agreement" with a display title,
 * using the fragment's activity.
 */
package com.obtedor.feedback

import com.umeng.analytics.MobclickAgent
import app.web.common.page.WebPageOpener

class PrivacyAgreementAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(owner.requireActivity(), "ysxy")
        WebPageOpener.openWeb(owner.requireActivity(), "privacy_agreement", "隐私协议")
    }
}
