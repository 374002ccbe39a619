/*
 * Opens SongDetailActivity for the second of two stored playlists, passing its songs as JSON and
 * index 1, then checks a row tap and a deletion. The test object itself subscribes to PlayEvent,
 * registered only around the click, so just that event is recorded. A deletion must rewrite the
 * stored playlist at that index and leave the other one unchanged.
 */
package com.music.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.permission.ui.getSongListString
import app.permission.ui.setSongListString
import app.util.common.MusicMapper
import com.data.model.PlayEvent
import com.data.model.PlaylistResponse
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.obtedor.smfndmtgg.mudajsnkdg.player.row
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.song
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.solvora.singing.yindong.clearEventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SongDetailActivityTest {
    private val events = mutableListOf<PlayEvent>()

    @Subscribe
    fun onPlay(event: PlayEvent) {
        events.add(event)
    }

    @Test
    fun tapPlaysAndOpensThePlayerAndDeleteSavesThePlaylistAtItsIndex() {
        clearEventBus()
        val songs = listOf(song("b0"), song("b1"))
        setSongListString(listOf(PlaylistResponse(arrayListOf(song("a0")), "A", "", "", 0, "", "", 1L),
            PlaylistResponse(songs, "B", "", "", 0, "", "", 2L)))
        val intent = Intent(RuntimeEnvironment.getApplication(), SongDetailActivity::class.java)
            .putExtra("title", "B").putExtra("type", "song").putExtra("index", 1).putExtra("songList", MusicMapper.toJson(songs))
        val activity = Robolectric.buildActivity(SongDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_song_list)
        EventBus.getDefault().register(this)
        try {
            list.row(1).performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // Row 1 plays b1, within the whole list b0, b1.
        assertEquals("b1", events.single().current.id)
        assertEquals(listOf("b0", "b1"), events.single().musicNewList.map { it.id })
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Lets queued view work finish so the delete button's visibility is final when checked.
        idle()
        val delete = list.row(0).findViewById<View>(R.id.tvDelete)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        assertEquals(1, list.adapter!!.itemCount)
        val stored = MusicMapper.stringToList(getSongListString(), PlaylistResponse::class.java)
        assertEquals(listOf("a0"), stored[0].data.map { it.id })
        // Playlist A at index 0 keeps a0, and playlist B at index 1 loses b0.
        assertEquals(listOf("b1"), stored[1].data.map { it.id })
    }
}
