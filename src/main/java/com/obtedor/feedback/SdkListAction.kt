package com.obtedor.feedback

import app.ui.web.agreement.AgreementPage

class SdkListAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        // Unlike the other agreement actions, this one logs no analytics event.
        AgreementPage.openAgreement(owner.requireActivity(), "sdk_list_agreement", "第三方SDK列表")
    }
}
