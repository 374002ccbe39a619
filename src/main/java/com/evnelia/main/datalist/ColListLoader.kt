/*
 * Fetches the column list for a key, drops two named columns, stores the rest on
 * RingtoneDetailActivity, selects the first and loads its rings, then routes column taps to
 * onItemClick. load writes the activity's colList, subId and adapter data; onItemClick later reads
 * and updates those along with selectedColumn and page. subId is set to the chosen column before
 * either loadRingList or refreshContent runs. Timeouts and I/O errors swap the content for the
 * no-network view.
 */
package com.evnelia.main.datalist

import android.view.View
import android.widget.LinearLayout
import app.network.api.ApiClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.data.model.ChannelResponse
import com.solvora.singing.yindong.R
import java.util.UUID
import app.permission.ui.onActivityCallback
import com.obtedor.datalist.NoOpAction
import com.obtedor.datalist.RingtoneDetailActivity

class ColListLoader(
    private val key: String,
    private val activity: RingtoneDetailActivity
) {
    suspend fun load() {
        try {
            val api = ApiClient(2).service
            // tc gets a fresh 32-character hex token on each call, a UUID with its dashes removed.
            val params = hashMapOf<String, Any>(
                "a" to key,
                "id" to "324821",
                "px" to 0,
                "ps" to 20,
                "tc" to UUID.randomUUID().toString().replace("-", "")
            )
            val data = api.fetchCols(params).data
            // A null data or cols leaves the activity unchanged and attaches no click listener.
            data?.cols?.let { list ->
                // Drop the carousel and Douyin hot-song columns
                activity.colList = list.filter { it.name != "\u8f6e\u64ad\u56fe" }
                activity.colList = activity.colList!!.filter { it.name != "\u6296\u97f3\u70ed\u6b4c" }
                // Expects at least one column to survive both filters; an empty list throws here,
                // and the catch ignores that error.
                activity.colList!![0].isSelected = true
                // The first column's id must be set before the ring list is loaded.
                activity.subId = activity.colList!![0].id
                activity.classifyAdapter?.setNewData(activity.colList as MutableList<ChannelResponse.Data.Col>?)
                activity.loadRingList()
                activity.classifyAdapter?.setOnItemClickListener { adapter, view, position ->
                    onItemClick(activity, adapter, view, position)
                }
            }
        } catch (e: Exception) {
            // Only timeouts and I/O failures (no connection, socket timeout, SSL handshake) switch
            // to the no-network view; other errors are ignored.
            if (e is java.util.concurrent.TimeoutException || e is java.io.IOException) {
                activity.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Example: with column 0 selected, tapping position 2 sets selectedColumn to 2, subId to
         * colList[2].id and page to 0, then reloads.
         */
        fun onItemClick(
            activity: RingtoneDetailActivity,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Runs before the early return, so even a tap on the current column triggers it.
            activity.onActivityCallback(NoOpAction)
            if (activity.selectedColumn == position) return
            if (activity.isAudioPlaying()) activity.pauseAudio()
            activity.selectedColumn = position
            val selectedColId = activity.colList!![position].id
            activity.subId = selectedColId
            // Flags are matched by id, so any column sharing the tapped column's id is also
            // marked.
            activity.colList!!.forEach { it.isSelected = it.id == activity.subId }
            activity.page = 0
            activity.refreshContent()
            activity.classifyAdapter?.notifyDataSetChanged()
        }
    }
}
