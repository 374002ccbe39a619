package com.obtedor.feedback

import com.umeng.analytics.MobclickAgent
import app.ui.web.agreement.AgreementPage

class UserAgreementAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(owner.requireActivity(), "yhxy")
        // Opens the agreement page keyed user_agreement with a fixed title.
        AgreementPage.openAgreement(owner.requireActivity(), "user_agreement", "用户协议")
    }
}
