package com.obtedor.datalist

import app.network.api.ApiClient
import com.obtedor.ringtone.ui.adapter.SongListAdapter2
import com.data.model.PlaylistResponse
import java.util.UUID
import app.permission.ui.onActivityCallback

/**
 * 协程加载播放列表
 */
class LoadPlaylistCoroutine(
    private val category: String,
    private val ringFragment: RingFragment
) {
    suspend fun loadPlaylist() {
        // Any failure, including a null searchText, goes to handleNetworkError; item clicks run
        // later, outside this catch.
        try {
            val params = hashMapOf<String, Any>().apply {
                put("a", category)
                put("id", ringFragment.searchText!!)
                put("px", ringFragment.ringPage)
                put("ps", 3)
                // Fresh 32-character hex token per request, UUID dashes removed.
                put("tc", UUID.randomUUID().toString().replace("-", ""))
            }
            val response = ApiClient(2).service.fetchPlaylist(params)
            // No data keeps the previous results and listener.
            if (response.data == null) return

            ringFragment.searchResults = response.data as MutableList<PlaylistResponse.Data>
            ringFragment.hotRingAdapter?.setNewData(ringFragment.searchResults)

            ringFragment.hotRingAdapter!!.setOnSongActionListener(object : SongListAdapter2.OnSongActionListener {
                override fun onSetClick(bean: PlaylistResponse.Data) {
                    ringFragment.showDownloadDialog(bean)
                }

                override fun onPlayClick(position: Int, bean: PlaylistResponse.Data) {
                    ringFragment.requireActivity().onActivityCallback(EmptyPlayAction)
                    // Tapping the row already playing pauses it; any other row starts playing and
                    // becomes the only one marked playing across all three lists.
                    if (ringFragment.isPlaying() && ringFragment.searchIndex == position) {
                        ringFragment.pausePlaying()
                        ringFragment.searchResults.forEach { it.setPlaying(false) }
                        ringFragment.hotRingAdapter?.notifyDataSetChanged()
                    } else {
                        ringFragment.playState = 2
                        ringFragment.playAudioUrl(ringFragment.searchResults[position].getAudiourl())
                        ringFragment.searchResults
                            .forEach {
                                it.setPlaying(it.id == ringFragment.searchResults[position].id)
                            }
                        ringFragment.hotRingAdapter?.notifyDataSetChanged()

                        ringFragment.hotRings.forEach { it.setPlaying(false) }
                        ringFragment.songListAdapter?.notifyDataSetChanged()

                        ringFragment.newRings.forEach { it.setPlaying(false) }
                        ringFragment.newRingAdapter?.notifyDataSetChanged()
                    }
                    // Recorded in both branches so the next tap can detect the same row.
                    ringFragment.searchIndex = position
                }
            })
        } catch (e: Exception) {
            ringFragment.handleNetworkError(e)
        }
    }
}
