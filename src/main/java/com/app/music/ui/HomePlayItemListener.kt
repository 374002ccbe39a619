/*
 * Turns TrackAdapter's click callback into a HomePlayItemAction holding the tapped position, bean
 * and navigation flag. It then hands that action to onActivityCallback on the host activity
 * instead of running it here.
 */
package com.app.music.ui

import com.data.model.PlaylistResponse
import com.player.adapter.TrackAdapter
import app.permission.ui.onActivityCallback

class HomePlayItemListener(private val fragment: HomeFragment) : TrackAdapter.TrackClickListener {

    override fun onTrackClick(position: Int, bean: PlaylistResponse.Data, isGoPlaying: Boolean) {

        fragment.apply {
            // requireActivity throws if the fragment is not attached to an activity when the click
            // arrives.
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
