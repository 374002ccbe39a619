/*
 * Fetches hot words for the given key and rebuilds the fl_jishenyiqu flow layout with one
 * clickable tag per word. Each tag gets a SearchHistoryClickListener that holds the whole response
 * and the tag's index, so a click later reads its word from that response. Any exception is passed
 * to handleNetworkError, including a null data list or a missing fragment view.
 */
package com.obtedor.datalist

import android.view.LayoutInflater
import android.widget.TextView
import app.network.api.ApiClient
import com.solvora.singing.yindong.R
import java.util.UUID
import app.permission.ui.setClickListener

class FlowTagsLoader(
    private val key: String,
    private val ringFragment: RingFragment
) {

    suspend fun load() {
        try {
            val requestBody: MutableMap<String, Any> = HashMap()
            requestBody["a"] = key
            // Each call sends a fresh 32-character hex value, which is a UUID with its dashes
            // removed.
            requestBody["tc"] = UUID.randomUUID().toString().replace("-", "")
            val hotWords = ApiClient(2).service.fetchHotWords(requestBody)
            // The layout is cleared only after the fetch succeeds, so a failed request leaves the
            // old tags in place.
            ringFragment.requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
            (0 until hotWords.data!!.size).forEach { i: Int ->
                val tagView = LayoutInflater.from(ringFragment.requireActivity())
                    .inflate(R.layout.item_hot_search, null, false)
                tagView.findViewById<TextView>(R.id.bt_item_search).text =
                    hotWords.data!![i]
                ringFragment.requireView()
                    .findViewById<FlowLayout>(R.id.fl_jishenyiqu)
                    .addView(tagView)
                tagView.findViewById<TextView>(R.id.bt_item_search).setClickListener(
                    SearchHistoryClickListener(ringFragment, hotWords, i)
                )
            }
        } catch (e: Exception) {
            ringFragment.handleNetworkError(e)
        }
    }
}
