/*
 * Reacts to row clicks in the search result list. Play toggles playback of a row, and set opens
 * the download dialog. Starting a row clears the playing flag in the hot and new lists, so only
 * one list shows a playing row.
 */
package com.obtedor.datalist

import com.obtedor.ringtone.ui.adapter.SongListAdapter
import com.data.model.PlaylistResponse

class SongPlayListener(
    private val fragment: RingFragment
) : SongListAdapter.OnSongActionListener {
    override fun onPlayClick(position: Int, bean: PlaylistResponse.Data) {
        // A second tap on the row that is already playing pauses it instead of restarting it.
        if (fragment.isPlaying() && fragment.searchRingIndex == position) {
            fragment.pausePlaying()
            fragment.searchRings.forEach { it.playing = false }
            fragment.searchRingAdapter?.notifyDataSetChanged()
        } else {
            fragment.playState = 1
            fragment.playAudioUrl(fragment.searchRings[position].audiourl)
            fragment.searchRings.forEach { it.playing = it.id == fragment.searchRings[position].id }
            fragment.searchRingAdapter?.notifyDataSetChanged()

            // Clear the play state in the other lists
            fragment.hotGridRings.forEach { it.playing = false }
            fragment.hotRingAdapter?.notifyDataSetChanged()
            fragment.newRings.forEach { it.playing = false }
            fragment.newRingAdapter?.notifyDataSetChanged()
        }
        // Stored in both branches, so the next tap on this row can be recognised.
        fragment.searchRingIndex = position
    }

    override fun onSetClick(bean: PlaylistResponse.Data) {
        fragment.showDownloadDialog(bean)
    }

}
