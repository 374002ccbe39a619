/*
 * Fetches playlist items for a key and puts them in a RingFragment's hot-grid list and adapter,
 * then attaches the adapter's set and play click handlers. load is a suspend function, so it must
 * be called from a coroutine. It reads the fragment's hotColumnId and ringPage and replaces
 * hotGridRings. The play handler later toggles playback by comparing the clicked position with
 * hotGridIndex. Starting a hot item also clears the playing flags in the search and new lists, so
 * only the hot list marks an item as playing.
 */
package com.obtedor.datalist

import app.network.api.ApiClient
import com.obtedor.ringtone.ui.adapter.RingListAdapter
import com.data.model.PlaylistResponse
import java.util.UUID
import app.permission.ui.onActivityCallback

/**
 * 协程加载播放列表
 */
class LoadPlaylistCoroutine(
    private val key: String,
    private val ringFragment: RingFragment
) {
    suspend fun load() {
        // Any failure, including a null hotColumnId, goes to handleNetworkError; item clicks run
        // later, outside this catch.
        try {
            // The request sends the key, the column id, the current page, a fixed 3 and a fresh
            // UUID with its dashes removed, so tc differs on every call.
            val params = hashMapOf<String, Any>().apply {
                put("a", key)
                put("id", ringFragment.hotColumnId!!)
                put("px", ringFragment.ringPage)
                put("ps", 3)
                put("tc", UUID.randomUUID().toString().replace("-", ""))
            }
            val response = ApiClient(2).service.fetchPlaylist(params)
            // With no data, the fragment's list, adapter contents and click listener stay as they
            // were.
            if (response.data == null) return

            // The list is replaced rather than appended, so the grid shows only the latest
            // response.
            ringFragment.hotGridRings = response.data as MutableList<PlaylistResponse.Data>
            ringFragment.hotRingAdapter?.setNewData(ringFragment.hotGridRings)

            ringFragment.hotRingAdapter!!.setOnSongActionListener(object : RingListAdapter.OnSongActionListener {
                override fun onSetClick(bean: PlaylistResponse.Data) {
                    ringFragment.showDownloadDialog(bean)
                }

                override fun onPlayClick(position: Int, bean: PlaylistResponse.Data) {
                    ringFragment.requireActivity().onActivityCallback(EmptyPlayAction)
                    // A click on the row that is already playing pauses playback and clears every
                    // flag in this list. A click on another row, or on any row while nothing
                    // plays, starts that row's audio.
                    if (ringFragment.isPlaying() && ringFragment.hotGridIndex == position) {
                        ringFragment.pausePlaying()
                        ringFragment.hotGridRings.forEach { it.setPlaying(false) }
                        ringFragment.hotRingAdapter?.notifyDataSetChanged()
                    } else {
                        ringFragment.playState = 2
                        ringFragment.playAudioUrl(ringFragment.hotGridRings[position].getAudiourl())
                        ringFragment.hotGridRings
                            .forEach {
                                // Matching by id marks only the clicked item: clicking position 1
                                // sets item 1 playing and every other item false.
                                it.setPlaying(it.id == ringFragment.hotGridRings[position].id)
                            }
                        ringFragment.hotRingAdapter?.notifyDataSetChanged()

                        ringFragment.searchRings.forEach { it.setPlaying(false) }
                        ringFragment.searchRingAdapter?.notifyDataSetChanged()

                        ringFragment.newRings.forEach { it.setPlaying(false) }
                        ringFragment.newRingAdapter?.notifyDataSetChanged()
                    }
                    // Set after both branches, so a second click on the same position while audio
                    // plays is treated as a pause.
                    ringFragment.hotGridIndex = position
                }
            })
        } catch (e: Exception) {
            ringFragment.handleNetworkError(e)
        }
    }
}
