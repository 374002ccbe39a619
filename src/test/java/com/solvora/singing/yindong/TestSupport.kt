package com.solvora.singing.yindong

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.common.MusicMapper
import com.data.model.PlaylistResponse
import com.obtedor.music.ui.MainActivity
import com.obtedor.smfndmtgg.mudajsnkdg.player.MusicPlayerService
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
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

/** The service the last launchMain bound. */
lateinit var playerBinder: MusicPlayerService.PlayerBinder

/** The main screen as the splash opens it, its playback service bound (any song url plays for one second). */
fun launchMain(): MainActivity {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    val app = RuntimeEnvironment.getApplication()
    playerBinder = Robolectric.buildService(MusicPlayerService::class.java).create().get().onBind(Intent()) as MusicPlayerService.PlayerBinder
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicPlayerService::class.java), playerBinder)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

/** Unregisters what earlier tests left on the event bus: their activities and fragments are never destroyed. */
fun clearEventBus() {
    val bus = EventBus.getDefault()
    val field = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
    (field.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
}
