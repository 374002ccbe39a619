package common.library.core.util.media

object TimeUtils {
    /** Milliseconds as m:ss, for example 75000 gives "01:15". */
    fun formatTime(ms: Long): String {
        val seconds = ms / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
