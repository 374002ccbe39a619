/*
 * Opens the web page keyed "sdk_list_agreement"; unlike the other actions in this package, it logs
 * no analytics event.
 */
package com.obtedor.feedback

import app.web.common.page.WebPageOpener

class SdkListAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        WebPageOpener.openWeb(owner.requireActivity(), "sdk_list_agreement", "第三方SDK列表")
    }
}
