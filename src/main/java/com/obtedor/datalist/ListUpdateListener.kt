package com.obtedor.datalist

import com.data.model.PlaylistResponse
import com.obtedor.ringtone.ui.adapter.RingListAdapter

/** Row taps of the ring list screen: play previews the ring (a second tap pauses), set offers the download dialog. */
class ListUpdateListener(private val activity: RingtoneDetailActivity) : RingListAdapter.OnSongActionListener {
    override fun onPlayClick(position: Int, data: PlaylistResponse.Data) {
        if (activity.isAudioPlaying() && activity.playingIndex == position) {
            activity.pauseAudio()
            activity.ringList.forEach { it.isPlaying = false }
        } else {
            activity.playAudio(activity.ringList[position].audiourl)
            activity.ringList.forEach { it.isPlaying = it.id == data.id }
        }
        activity.ringAdapter?.notifyDataSetChanged()
        activity.playingIndex = position
    }

    override fun onSetClick(data: PlaylistResponse.Data) {
        activity.startDownload(data)
    }
}
