/*
 * Opens SongListActivity for pure music, passing the fragment's pureMusicId as the "subid" extra
 * and a fixed display name as "name".
 */
package com.app.music.ui

import android.content.Intent

class HomePureMusic(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke() {

        fragment.apply {
            val intent = Intent(requireContext(), SongListActivity::class.java)
            intent.putExtra("subid", pureMusicId)
            intent.putExtra("name", "纯音乐")
            startActivity(intent)
        }
    }
}
