package com.app.music.ui

import com.data.model.PlaylistResponse
import com.view.adapter.PlaylistAdapter
import app.permission.ui.onActivityCallback

class HomePlayItemListener(private val fragment: HomeFragment) : PlaylistAdapter.PlayClickListener {

    override fun onPlayClick(position: Int, bean: PlaylistResponse.Data, isGoPlaying: Boolean) {

        fragment.apply {
            // Nothing plays here directly; the position, bean and flag go to AdLoader in a
            // HomePlayItemAction callback.
            requireActivity().onActivityCallback(
                    HomePlayItemAction(
                            fragment = this,
                            bean = bean,
                            isGoPlaying = isGoPlaying,
                            position = position,
                    )
            )
        }
    }
}
