/*
 * Opens a web page for sharing one playlist entry, building the URL by appending the entry's id as
 * the wno query parameter.
 */
package com.obtedor.datalist

import app.web.common.page.WebPageOpener
import com.data.model.PlaylistResponse

class ShareRingAction(
    private val fragment: RingFragment,
    private val bean: PlaylistResponse.Data
) : () -> Unit {

    override fun invoke() {
        // requireContext throws if the fragment is detached when the action runs.
        val ctx = fragment.requireContext()

        WebPageOpener.open(
            ctx,
            "https://iring.diyring.cc/friend/YOUR_APP_ID?wno=" + bean.id,
            "szcl"
        )
    }
}
