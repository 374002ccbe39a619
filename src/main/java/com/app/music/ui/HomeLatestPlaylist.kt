/*
 * Opens SongListActivity for the latest playlist, passing the fragment's latestId as the "subid"
 * extra and a fixed display name as "name".
 */
package com.app.music.ui

import android.content.Intent

class HomeLatestPlaylist(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke(): Unit {

        fragment.apply {
            val intent = Intent(requireContext(), SongListActivity::class.java)
            intent.putExtra("subid", latestId)
            intent.putExtra("name", "最新歌单")
            startActivity(intent)
        }
    }
}
