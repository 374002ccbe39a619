package core.stats.common.playback.counter

object PlaybackStats {
    /** Tracks played to their end. */
    @JvmField
    var completedCount = 0
}
