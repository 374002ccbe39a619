/*
 * Tests PlayerActivity against a real MusicPlayerService, whose binder Robolectric hands to the
 * activity's bindService. Taps on the screen therefore change the same service the test inspects.
 * setUp first clears subscribers that earlier tests left on the event bus. It then registers the
 * songs' media and starts p0 before the activity is built, so the screen opens on a song already
 * playing. The tap helper clicks a view and then runs the main looper, so posted playback and view
 * updates land before the checks. The last tests follow stored data beyond this screen to the
 * playlists tab, its detail page and the add sheet.
 */
package com.obtedor.smfndmtgg.mudajsnkdg.player

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.permission.ui.collectMusicString
import app.permission.ui.getSongListString
import app.permission.ui.setSongListString
import app.util.common.KeyValueStore
import app.util.common.MusicMapper
import com.data.model.PlaylistResponse
import com.music.ui.activity.SongDetailActivity
import com.music.ui.activity.SongListFragment
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.addMedia
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.song
import com.solvora.singing.yindong.toastText
import com.solvora.singing.yindong.clearEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A row of a list on screen. */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val songs = (0..2).map { song("p$it") }
    private lateinit var service: MusicPlayerService
    private lateinit var binder: MusicPlayerService.PlayerBinder
    private lateinit var activity: PlayerActivity

    @Before
    fun setUp() {
        clearEventBus()
        songs.forEach { addMedia(it.audiourl) }
        service = Robolectric.buildService(MusicPlayerService::class.java).create().get()
        binder = service.onBind(Intent()) as MusicPlayerService.PlayerBinder
        val app = RuntimeEnvironment.getApplication()
        // Any bindService for MusicPlayerService in this app now connects to this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicPlayerService::class.java), binder)
        binder.setPlaylistAndPlay(0, songs)
        activity = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        idle()
    }

    /**
     * Idling after the click lets the playback changes and view updates posted to the main looper
     * finish.
     */
    private fun tap(id: Int, root: View = activity.window.decorView) = root.findViewById<View>(id).performClick().also { idle() }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * createdFromResId is the resource the ImageView's drawable was loaded from, so icon checks
     * compare mipmap ids.
     */
    private fun icon(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * Returns the views of the most recently shown dialog, and fails with a null error if that
     * dialog has no window.
     */
    private fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun showsTheSongAndFollowsPreviousNextAndPlayPause() {
        assertEquals("title p0", text(R.id.tv_name))
        assertEquals("singer p0", text(R.id.tv_artist))
        tap(R.id.play_next)
        assertEquals("p1", binder.currentData.id)
        assertEquals("title p1", text(R.id.tv_name))
        // From p1, two previous taps go to p0 and then wrap to p2.
        tap(R.id.play_pre)
        tap(R.id.play_pre)
        assertEquals("p2", binder.currentData.id)
        assertEquals("singer p2", text(R.id.tv_artist))
        // Pausing swaps the button to the play icon, and resuming swaps it back to the pause icon.
        tap(R.id.play_or_pause)
        assertFalse(binder.isPlaying)
        assertEquals(R.mipmap.player_play, icon(R.id.play_or_pause))
        tap(R.id.play_or_pause)
        assertTrue(binder.isPlaying)
        assertEquals(R.mipmap.player_pause, icon(R.id.play_or_pause))
    }

    @Test
    fun withNoSongPlayPauseDoesNothingAndAClosedScreenLetsTheServiceGo() {
        // This second service never gets a playlist. Rebinding the component makes the new screen
        // connect to it instead of the setUp one.
        val idleService = Robolectric.buildService(MusicPlayerService::class.java).create().get()
        val empty = idleService.onBind(Intent()) as MusicPlayerService.PlayerBinder
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicPlayerService::class.java), empty)
        val screen = Robolectric.buildActivity(PlayerActivity::class.java).setup()
        idle()
        // The clicks run without idling. With no current song, none of the three buttons may start
        // playback or throw.
        for (id in listOf(R.id.play_or_pause, R.id.play_next, R.id.play_pre)) screen.get().findViewById<View>(id).performClick()
        assertFalse(empty.isPlaying)
        // Destroying the screen must remove its listener from the service and unbind its
        // connection.
        screen.destroy()
        assertTrue(idleService.listeners.isEmpty())
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
    }

    @Test
    fun modeButtonCyclesTheServiceModeAndStoresIt() {
        // Each tap moves to the next mode in this order. The mode is set on the service, stored
        // under play_mode, announced by a toast and shown as the button's icon.
        for ((mode, toast, image) in listOf(Triple(4313, "单曲循环", R.mipmap.mode_single_loop), Triple(4414, "随机播放", R.mipmap.mode_shuffle), Triple(4212, "列表循环", R.mipmap.mode_list_loop))) {
            tap(R.id.play_mode)
            assertEquals(mode, binder.playMode)
            assertEquals(mode, KeyValueStore.getInt("play_mode"))
            assertEquals(toast, toastText())
            assertEquals(image, icon(R.id.play_mode))
        }
    }

    @Test
    fun seekBarSeeksAndThePlayingListPlaysTheTappedSong() {
        val bar = activity.findViewById<SeekBar>(R.id.seekbar)
        // Setting progress does not seek by itself; the seek happens only when the listener
        // receives onStopTrackingTouch.
        bar.progress = 80
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        idle()
        // Here a bar progress of 80 puts the player at position 80.
        assertEquals(80, service.mediaPlayer.currentPosition)
        tap(R.id.playing_list)
        // Tapping the third row of the playing-list dialog plays p2, and the screen follows.
        dialogView().findViewById<RecyclerView>(R.id.rc_list).row(2).performClick()
        idle()
        assertEquals("p2", binder.currentData.id)
        assertTrue(binder.isPlaying)
        assertEquals("title p2", text(R.id.tv_name))
    }

    @Test
    fun collectStoresAndRemovesTheSongAndTheCollectionShowsIt() {
        // The first tap stores the current song, p0, as the collection's only entry.
        tap(R.id.im_collect)
        assertEquals(listOf("p0"), MusicMapper.stringToList(collectMusicString(), PlaylistResponse.Data::class.java).map { it.id })
        assertEquals(R.mipmap.player_collected, icon(R.id.im_collect))
        tap(R.id.im_collect)
        assertEquals("[]", collectMusicString())
        assertEquals(R.mipmap.player_uncollected, icon(R.id.im_collect))
        // A third tap collects p0 again, so the playlists tab below has one song to count.
        tap(R.id.im_collect)
        // the playlists tab counts it and opens the collection
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The playlists fragment runs in a plain FragmentActivity and reads the collection from
        // the same store.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SongListFragment()).commitNow()
        idle()
        assertEquals("1", host.findViewById<TextView>(R.id.tv_collect_number).text.toString())
        host.findViewById<View>(R.id.rl_collect).performClick()
        // The detail page is built from the intent that the collection row started, so it receives
        // that intent's extras.
        val detail = Robolectric.buildActivity(SongDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val row = detail.findViewById<RecyclerView>(R.id.rv_song_list).row(0)
        assertEquals("title p0", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("collect", detail.type)
    }

    @Test
    fun addSheetStoresTheSongOnceAndCreatesPlaylists() {
        // Seeds one saved playlist with no songs, so the add sheet shows exactly one row.
        setSongListString(listOf(PlaylistResponse(ArrayList(), "mine", "", "", 0, "", "", 1L)))
        fun stored() = MusicMapper.stringToList(getSongListString(), PlaylistResponse::class.java)
        // Adding p0 to the same playlist twice keeps it there once. The second add only raises the
        // toast that is checked afterwards.
        repeat(2) {
            tap(R.id.im_add)
            dialogView().findViewById<RecyclerView>(R.id.rv_song_list).row(0).performClick()
            idle()
            assertEquals(listOf("p0"), stored().single().data.map { it.id })
        }
        assertEquals("该歌曲已在歌单中", ShadowToast.getTextOfLatestToast())
        // rl_add inside the sheet opens a naming dialog, and from then on dialogView points at
        // that dialog.
        tap(R.id.rl_add, dialogView())
        dialogView().findViewById<EditText>(R.id.et_name).setText("new one")
        tap(R.id.tv_confirm, dialogView())
        // The new playlist is appended after the seeded one.
        assertEquals(listOf("mine", "new one"), stored().map { it.desc })
    }

    @Test
    fun shareOpensAnHttpUrlOrTheLocalFile() {
        // An http song url is opened unchanged with ACTION_VIEW.
        tap(R.id.im_share)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(songs[0].audiourl, web.dataString)
        val file = File(activity.filesDir, "local.wav").apply { writeText("x") }
        // Selects, without playing, a song whose audiourl is a file path under filesDir.
        binder.setPlaylistAndSelect(0, listOf(MusicMapper.fromJson("""{"id":"f","audiourl":"${file.path}"}""", PlaylistResponse.Data::class.java)))
        tap(R.id.im_share)
        val local = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, local.action)
        // A local file is shared through a content uri whose string ends with the file's path, not
        // through a file uri.
        assertEquals("content", local.data!!.scheme)
        assertTrue(local.dataString!!.endsWith(file.path))
    }
}
