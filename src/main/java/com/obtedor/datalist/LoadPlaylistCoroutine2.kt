package com.obtedor.datalist

import android.annotation.SuppressLint
import app.network.api.ApiClient
import com.obtedor.ringtone.ui.adapter.SongListAdapter2
import com.solvora.singing.yindong.R
import com.data.model.PlaylistResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.UUID
import app.permission.ui.onActivityCallback

/**
 * 메인 선곡 목록을 불러와 어댑터에 반영하고 재생/설정 클릭 리스너를 등록
 */
@SuppressLint("NotifyDataSetChanged", "SetTextI18n")
suspend fun RingFragment.loadPlaylist(value: String) {
    try {
        val params = HashMap<String, Any>()
        params["a"] = value
        // A null searchResults throws here, and the catch below passes that to handleNetworkError
        // like a failed request.
        params["id"] = searchResults!!
        params["px"] = ringPage
        params["ps"] = 10
        // A fresh 32-character hex value for every request.
        params["tc"] = UUID.randomUUID().toString().replace("-", "")

        val api = ApiClient(2).create()

        val response = api.getPlaylist(params)

        // Runs before the null check on data, so this call happens even when the response has no
        // list.
        if (ringPage == 0) {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.ッ체ネラネ인ララ천ネ()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.ネ인천체ッラ천()
        }

        val list = response.data ?: return

        // Fewer items than the page size of 10 passes false; a full page passes true.
        if (list.size < 10) {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.인체ネッ체(false)
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.인체ネッ체(true)
        }
        if (ringPage == 0) {
            // Page 0 replaces the list; later pages append to this same list.
            songListAdapter = list as MutableList<PlaylistResponse.Data>
            listHolder?.체인ッ천(songListAdapter)
        } else {
            songListAdapter.addAll(list)
            listHolder?.ッネ천천ラ(songListAdapter)
        }

        // 播放/设置点击事件
        listHolder?.setListener(object :
            SongListAdapter2.OnSongActionListener {
            override fun onSetClick(bean: PlaylistResponse.Data) {
                selectRing(bean)
            }

            override fun onPlayClick(position: Int, bean: PlaylistResponse.Data) {
                requireActivity().onActivityCallback { }
                // A second tap on the position in newIndex pauses; any other tap plays that item.
                if (!newRings || newIndex != position) {
                    setPlayState(0)
                    playAudioUrl(songListAdapter[position].audiourl)
                    for (g in songListAdapter) {
                        g.playing = g.id == songListAdapter[position].id
                    }
                    listHolder?.notifyDataSetChanged()
                    // Clears the other lists so only one item shows as playing.
                    for (h in hotRings) {
                        h.playing = false
                    }
                    pendingList?.notifyDataSetChanged()
                    for (k in hotRingList) {
                        k.playing = false
                    }
                    mediaPlayer?.notifyDataSetChanged()
                } else {
                    // 暂停当前播放
                    pausePlayer()
                    for (i in songListAdapter) {
                        i.playing = false
                    }
                    listHolder?.notifyDataSetChanged()
                }
                newIndex = position
            }
        })
    } catch (e: Exception) {
        // Mirrors the success path so the layout gets the same call when the request fails.
        if (ringPage == 0) {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.ッ체ネラネ인ララ천ネ()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.ネ인천체ッラ천()
        }
        handleNetworkError(e)
    }
}
