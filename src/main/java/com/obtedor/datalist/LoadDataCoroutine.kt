/*
 * Fetches one playlist page with the activity's key, sub id and page, then updates the activity's
 * refresh layout and ring list. The activity holds the shared state (page, ringList, ringAdapter),
 * which this call reads and replaces. On success it stops the spinner, toggles load-more by page
 * size and attaches a ListUpdateListener; on any exception it stops the spinner and shows the
 * no-network view.
 */
package com.obtedor.datalist

import android.view.View
import android.widget.LinearLayout
import app.network.api.ApiClient
import com.solvora.singing.yindong.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.UUID

/**
 * Loads one page of 20 items. A page of 0 means a fresh load that replaces the list;
 * any other value appends.
 */
class LoadDataCoroutine(val key: String, val activity: RingtoneDetailActivity) {
    suspend operator fun invoke() {
        try {
            // "tc" is a fresh UUID with its dashes stripped, so each request carries a new
            // 32-character hex token.
            val fetchParamMap = mutableMapOf(
                "a" to key,
                "id" to activity.subId!!,
                "px" to activity.page,
                "ps" to 20,
                "tc" to UUID.randomUUID().toString().replace("-",""),
            )
            val response = ApiClient(2).service.fetchPlaylist(fetchParamMap)
            // The spinner stops before the data is checked, so it also ends when the response or
            // its data is null.
            if (activity.page==0) {
                activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }else {
                activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
            // A short page, such as 12 rings, disables load-more because no further page is
            // expected, while exactly 20 keeps it on.
            response?.data?.let { rings ->
                if (rings?.size!!<20){
                    activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                }else{
                    activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }
                if (activity.page == 0) {
                    activity.ringList = rings as MutableList
                    activity.ringAdapter?.setNewData(activity.ringList)
                } else {
                    activity.ringList.addAll(rings as MutableList)
                    activity.ringAdapter?.notifyDataSetChanged()
                }
                activity.ringAdapter?.setOnSongActionListener(ListUpdateListener(activity))
            }
        } catch (e: Exception) {
            if (activity.page==0) {
                activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }else {
                activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
            activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }
}
