/*
 * Fetches one page of up to ten playlist entries, using the given key, newColumnId and the page
 * index ringPage, and feeds them into newRingAdapter. Page 0 replaces newRings and ends the
 * pull-to-refresh, while later pages are appended and end load-more. Play clicks also clear the
 * playing flags in searchRings and hotGridRings, so only this list shows a playing row. newIndex
 * keeps the last clicked row so that a second click on it pauses.
 */
package com.obtedor.datalist

import android.annotation.SuppressLint
import app.network.api.ApiClient
import com.obtedor.ringtone.ui.adapter.RingListAdapter
import com.solvora.singing.yindong.R
import com.data.model.PlaylistResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.UUID
import app.permission.ui.onActivityCallback

/**
 * 메인 선곡 목록을 불러와 어댑터에 반영하고 재생/설정 클릭 리스너를 등록
 */
@SuppressLint("NotifyDataSetChanged", "SetTextI18n")
suspend fun RingFragment.loadNewRings(key: String) {
    try {
        val params = HashMap<String, Any>()
        params["a"] = key
        // A null newColumnId throws here, and the catch below passes that to handleNetworkError
        // like a failed request.
        params["id"] = newColumnId!!
        params["px"] = ringPage
        params["ps"] = 10
        // A new random token is made for each request, as 32 hex characters with the dashes
        // removed.
        params["tc"] = UUID.randomUUID().toString().replace("-", "")

        val api = ApiClient(2).service

        val response = api.fetchPlaylist(params)

        if (ringPage == 0) {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishLoadMore()
        }

        // With null data the indicator has already finished, but the load-more setting and the
        // click listener are left unchanged.
        val list = response.data ?: return

        // A page shorter than the page size of 10 is taken as the last one, so load-more is turned
        // off; exactly 10 keeps it on.
        if (list.size < 10) {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.setEnableLoadMore(false)
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.setEnableLoadMore(true)
        }
        if (ringPage == 0) {
            newRings = list as MutableList<PlaylistResponse.Data>
            newRingAdapter?.setNewData(newRings)
        } else {
            newRingAdapter?.addData(list)
        }

        // 播放/设置点击事件
        newRingAdapter?.setOnSongActionListener(object :
            RingListAdapter.OnSongActionListener {
            override fun onSetClick(bean: PlaylistResponse.Data) {
                showDownloadDialog(bean)
            }

            override fun onPlayClick(position: Int, bean: PlaylistResponse.Data) {
                requireActivity().onActivityCallback { }
                // Example: with row 3 playing, clicking row 3 pauses it, while clicking row 5
                // starts row 5.
                if (!isPlaying() || newIndex != position) {
                    playState = 0
                    playAudioUrl(newRings[position].audiourl)
                    for (g in newRings) {
                        // Rows are matched by id, so only entries sharing the clicked id are
                        // flagged.
                        g.playing = g.id == newRings[position].id
                    }
                    newRingAdapter?.notifyDataSetChanged()
                    for (h in searchRings) {
                        h.playing = false
                    }
                    searchRingAdapter?.notifyDataSetChanged()
                    for (k in hotGridRings) {
                        k.playing = false
                    }
                    hotRingAdapter?.notifyDataSetChanged()
                } else {
                    // 暂停当前播放
                    pausePlaying()
                    for (i in newRings) {
                        i.playing = false
                    }
                    newRingAdapter?.notifyDataSetChanged()
                }
                // This is set in both branches, so the next click is compared against this row.
                newIndex = position
            }
        })
    } catch (e: Exception) {
        // This ends the same indicator as the success path, so the spinner does not stay on after
        // an error.
        if (ringPage == 0) {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishLoadMore()
        }
        handleNetworkError(e)
    }
}
