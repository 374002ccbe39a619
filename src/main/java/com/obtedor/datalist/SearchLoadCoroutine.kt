/*
 * Loads one page of search results and merges them into the fragment's search list. The page index
 * searchPage picks the path. Page 0 ends a pull-to-refresh and either replaces the list or shows a
 * not-found message. Later pages end a load-more and append. Any exception stops the spinner and
 * goes to handleNetworkError.
 */
package com.obtedor.datalist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvora.singing.yindong.R
import com.data.model.PlaylistResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.network.api.ApiClient
import java.util.HashMap
import java.util.UUID

suspend fun RingFragment.searchLoad(
    key: String
) {
    try {
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        val params = HashMap<String, Any>()
        params["a"] = key
        // A null searchKeyword throws here, which lands in the catch block.
        params["w"] = searchKeyword!!

        params["px"] = searchPage
        params["ps"] = 20
        val uuid = UUID.randomUUID().toString()
        // Random UUID with its dashes removed, leaving 32 hex characters.
        params["tc"] = uuid.replace("-","")
        val response = ApiClient(2).service.search(params)
        // Stops the spinner before the data is checked, so an empty result also ends it.
        if (searchPage == 0) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
        }
        if (searchPage == 0) {
            if (response.data==null){
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.wss).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.wss).text ="未搜索到"+searchKeyword+"铃声"
                return
            }
        }
        val newRings = response.data!!
        val smartFresh = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
        // Fewer than the 20 requested, say 13, means there is no further page, so load-more is
        // turned off.
        if (newRings.size < 20) {
            smartFresh?.setEnableLoadMore(false)
        } else {
            smartFresh?.setEnableLoadMore(true)
        }
        if (searchPage == 0) {
            // Page 0 replaces the list object; later pages append to it.
            searchRings = response.data as MutableList<PlaylistResponse.Data>
            searchRingAdapter?.setNewData(searchRings)
        } else {
            searchRings.addAll(response.data as MutableList<PlaylistResponse.Data>)
            searchRingAdapter?.notifyDataSetChanged()
        }
        searchRingAdapter?.setOnSongActionListener(SongPlayListener(this))
    } catch (e: Exception) {
        // Mirrors the normal path so that a failed request does not leave the spinner running.
        if (searchPage == 0) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
        }
        handleNetworkError(e)
    }
}
