package com.data.model

/** Plays musicNewList from current, or toggles play/pause when isStop is set. */
class PlayEvent(val current: PlaylistResponse.Data, val isStop: Boolean, val musicNewList: List<PlaylistResponse.Data>)

/** current is now playing (or paused); lists update their marks. */
class PlayStateEvent(val current: PlaylistResponse.Data, val isPlaying: Boolean)

/** The player's state changed; open lists redraw. */
class PlayStateChangedEvent

/** The stored collect list changed. */
class CollectListEvent

/** A list is loaded in which the last played song is restored. */
class CurrentMusicEvent(val mList: List<PlaylistResponse.Data>)
