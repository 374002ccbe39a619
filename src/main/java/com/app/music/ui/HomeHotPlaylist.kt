/*
 * Opens SongListActivity for the hot playlist, passing the fragment's hotId as the "subid" extra
 * and a fixed display name as "name".
 */
package com.app.music.ui

import android.content.Intent

class HomeHotPlaylist(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke() {

        fragment.apply {
            val intent = Intent(requireContext(), SongListActivity::class.java)
            intent.putExtra("subid", hotId)
            intent.putExtra("name", "热门歌单")
            startActivity(intent)
        }
    }
}
