/*
 * Logs an analytics event, then builds an update-status request and passes it to the fragment's
 * versionChecker.
 */
package com.obtedor.feedback

import com.data.model.UpdateStatusRequest
import com.umeng.analytics.MobclickAgent
import app.util.common.ChannelUtil

class VersionCheckAction(private val owner: MineFragment) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(owner.requireActivity(), "jcgx")
        val request = UpdateStatusRequest()
        request.setAppSource("ydxq")
        // The channel is read from the activity on each invocation, while the source and config
        // key are fixed strings.
        request.setChannelName(ChannelUtil.getChannel(owner.requireActivity()))
        request.setConfigKey("version_message_info")
        owner.versionChecker.checkVersion(request)
    }
}
