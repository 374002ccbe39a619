package com.solvora.singing.yindong

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.common.MusicMapper
import com.data.model.PlaylistResponse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** A song as the content server sends it. */
fun song(id: String): PlaylistResponse.Data = MusicMapper.fromJson(
    """{"id":"$id","title":"title $id","singer":"singer $id","audiourl":"http://127.0.0.1/$id.mp3"}""",
    PlaylistResponse.Data::class.java
)

/** Lets Robolectric's MediaPlayer play the url: one second long, prepared at once. */
fun addMedia(url: String) =
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main looper until the condition holds (server answers arrive on other threads). */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** The latest toast's text, whether made by Toast.makeText or by blankj's ToastUtils (which shows its own view). */
fun toastText(): String? = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { textIn(it) }

private fun textIn(view: View): String? = when (view) {
    is TextView -> view.text.toString()
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textIn(view.getChildAt(it)) }
    else -> null
}
