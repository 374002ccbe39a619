/*
 * Hosts SongListFragment in a bare FragmentActivity over one stored playlist, then walks through
 * creating, opening and deleting playlists. Each step checks both the adapter count and the stored
 * string read back through MusicMapper. The list on screen and the saved playlists must therefore
 * stay in step.
 */
package com.music.ui.activity

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.permission.ui.getSongListString
import app.permission.ui.setSongListString
import app.util.common.MusicMapper
import com.data.model.PlaylistResponse
import com.obtedor.smfndmtgg.mudajsnkdg.player.row
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.song
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SongListFragmentTest {
    @Test
    fun createsOpensAndDeletesPlaylists() {
        setSongListString(listOf(PlaylistResponse(arrayListOf(song("a")), "old", "", "", 0, "", "", 1L)))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the fragment at once, so its views can be found right after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SongListFragment()).commitNow()
        idle()
        val list = host.findViewById<RecyclerView>(R.id.rv_song_list)
        host.findViewById<View>(R.id.rl_add).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_name).setText("road trip")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        assertEquals(2, list.adapter!!.itemCount)
        fun stored() = MusicMapper.stringToList(getSongListString(), PlaylistResponse::class.java).map { it.desc }
        // The new playlist is stored after the existing one: old, then road trip.
        assertEquals(listOf("old", "road trip"), stored())

        list.row(0).findViewById<View>(R.id.llContent).performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(SongDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("old", opened.getStringExtra("title"))
        assertEquals("song", opened.getStringExtra("type"))
        // The -1 default makes a missing index extra fail the check; the first playlist gives 0.
        assertEquals(0, opened.getIntExtra("index", -1))
        assertEquals("a", MusicMapper.stringToList(opened.getStringExtra("songList"), PlaylistResponse.Data::class.java).single().id)

        // Deleting row 0 removes old from both storage and the screen, leaving road trip.
        list.row(0).findViewById<View>(R.id.tvDelete).performClick()
        idle()
        assertEquals(listOf("road trip"), stored())
        assertEquals(1, list.adapter!!.itemCount)
    }
}
