/*
 * Opens SongListActivity for old songs, passing the fragment's oldSongsId as the "subid" extra and
 * a fixed display name as "name".
 */
package com.app.music.ui

import android.content.Intent

class HomeOldSongs(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke() {

        fragment.apply {
            val intent = Intent(requireContext(), SongListActivity::class.java)
            intent.putExtra("subid", oldSongsId)
            intent.putExtra("name", "怀旧老歌")
            startActivity(intent)
        }
    }
}
