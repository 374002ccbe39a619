package com.data.model

/** The list to play and the index of the chosen song in it. */
data class PlaylistPosition(val position: Int, val mList: List<PlaylistResponse.Data>)
