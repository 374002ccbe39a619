/*
 * Opens a web page for this ringtone when invoked, passing its id as the wno query value, so it
 * can be handed over as a no-argument callback.
 */
package com.evnelia.main.datalist

import app.web.common.page.WebPageOpener
import com.obtedor.datalist.RingtoneDetailActivity
import com.data.model.PlaylistResponse

class ShareLinkAction(
    private val activity: RingtoneDetailActivity,
    private val ringtoneDetail: PlaylistResponse.Data
) : () -> Unit {

    override fun invoke() {
        WebPageOpener.open(
            activity,
            "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + ringtoneDetail.id,
            "szcl"
        )
    }

}
