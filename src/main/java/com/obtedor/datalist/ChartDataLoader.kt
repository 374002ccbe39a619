/*
 * Fetches the column list for key and fills the owning RingFragment: the carousel column's entries
 * feed the vp_ring pager, four known column ids are stored, then loadRingLists runs. Any exception
 * goes to handleNetworkError.
 */
package com.obtedor.datalist

import androidx.viewpager.widget.ViewPager
import app.network.api.ApiClient
import com.solvora.singing.yindong.R
import java.util.UUID

class ChartDataLoader(
    private val key: String,
    private val owner: RingFragment
) {
    suspend fun load() {
        try {
            val map = mutableMapOf<String, Any>().apply {
                put("a", key)
                put("id", "324821")
                put("px", 0)
                put("ps", 20)
                // Stripping the UUID's hyphens gives a new 32-character hex value on each call.
                put("tc", UUID.randomUUID().toString().replace("-", ""))
            }
            val response = ApiClient(2).service.fetchCols(map)
            // Null cols skips everything without error. A list with no carousel column throws at
            // the [0] lookup and lands in the catch.
            if (response.data?.cols != null) {
                // The carousel column holds the banner entries; every other column is a list section
                owner.ringCols = response.data?.cols!!.filter { it.name == "轮播图" }[0].cols
                owner.requireView().findViewById<ViewPager>(R.id.vp_ring).adapter = owner.Myadapter()
                response.data?.cols!!.filter { it.name != "轮播图" }.forEach {
                    // Ids outside these four leave the fields unchanged.
                    when(it.id) {
                        "310301" -> owner.newColumnId = it.id
                        "317133" -> owner.douyinColumnId = it.id
                        "317137" -> owner.popularColumnId = it.id
                        "315497" -> owner.hotColumnId = it.id
                    }
                }
                // Runs only after the id fields above are set.
                owner.loadRingLists()
            }
        } catch (e: Exception) {
            owner.handleNetworkError(e)
        }
    }
}
