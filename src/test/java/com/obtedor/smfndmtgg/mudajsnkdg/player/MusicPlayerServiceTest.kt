/*
 * Drives MusicPlayerService through its PlayerBinder on Robolectric's MediaPlayer, where every
 * test song is a one-second track that prepares at once. setUp registers the song urls, creates
 * the service and takes the binder straight from onBind, so tests call the binder without any
 * service connection. Time passes only through idle, which runs the main looper for the given
 * milliseconds. Preparation, completion and listener callbacks happen only inside those idles. The
 * tests cover list wrapping, the other play modes, pause and resume, audio focus, load failures
 * and storing a selected song.
 */
package com.obtedor.smfndmtgg.mudajsnkdg.player

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import app.util.common.KeyValueStore
import app.util.common.MusicMapper
import com.data.model.PlaylistResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.solvora.singing.yindong.addMedia
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.song
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MusicPlayerServiceTest {
    private lateinit var service: MusicPlayerService
    private lateinit var binder: MusicPlayerService.PlayerBinder
    private val songs = (0..2).map { song("s$it") }

    @Before
    fun setUp() {
        // Each url gets its 1000 ms media info registered with ShadowMediaPlayer before the
        // service can set it as a data source.
        songs.forEach { addMedia(it.audiourl) }
        service = Robolectric.buildService(MusicPlayerService::class.java).create().get()
        binder = service.onBind(Intent()) as MusicPlayerService.PlayerBinder
    }

    @Test
    fun playsFromChosenSongAndWrapsInListLoop() {
        binder.setPlaylistAndPlay(1, songs)
        assertEquals("s1", binder.currentData.id)
        // the song loads off the main thread and starts once it is prepared
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(service.mediaPlayer).state)
        // Zero-delay preparation completes on this idle, and the service then starts the player.
        idle()
        assertTrue(binder.isPlaying)
        // From s1, two nexts go to s2 and then wrap to s0. No idle runs in between, so the current
        // song changes before the new one prepares.
        binder.playNext()
        binder.playNext()
        assertEquals("s0", binder.currentData.id)
        // Previous from s0 wraps back to the last song, s2.
        binder.playPrevious()
        idle()
        assertEquals("s2", binder.currentData.id)
        // completion in list loop moves on
        idle(1000)
        // After 1000 ms, the track's length, s2 completes and the list loop wraps forward to s0,
        // which is also loaded into the player.
        assertEquals("s0", binder.currentData.id)
        assertEquals(DataSource.toDataSource(songs[0].audiourl), shadowOf(service.mediaPlayer).dataSource)
    }

    @Test
    fun singleLoopReplaysAndShuffleStaysInList() {
        // The mode is set before the playlist, so it already governs how the first song completes.
        binder.setPlayMode(4313)
        binder.setPlaylistAndPlay(2, songs)
        // Running the looper to the 1000 ms length ends s2 once, yet it stays current and playing,
        // so this mode replays it.
        idle(1000)
        assertEquals("s2", binder.currentData.id)
        assertTrue(binder.isPlaying)
        binder.setPlayMode(4414)
        // Ten steps check only that every pick under 4414 comes from the list.
        repeat(10) {
            binder.playNext()
            assertTrue(songs.contains(binder.currentData))
        }
    }

    @Test
    fun pauseAndToggleResumeTheSameSongWhileAListenerHears() {
        // Progress entries keep only the duration, because positions depend on timing.
        val heard = mutableListOf<String>()
        binder.addListener(object : MusicPlayerService.PlaybackListener {
            override fun onTrackChanged(data: PlaylistResponse.Data) { heard.add("track " + data.id) }
            override fun onProgress(progress: Long, duration: Long) { heard.add("progress $duration") }
            override fun onPause() { heard.add("pause") }
        })
        binder.setPlaylistAndPlay(0, songs)
        // Half the track plays, which is enough for progress callbacks but short of completion.
        idle(500)
        assertEquals(listOf("track s0"), heard.filter { !it.startsWith("progress") })
        binder.togglePlayPause()
        assertFalse(binder.isPlaying)
        // Resuming must continue from this position rather than reload the song.
        val position = service.mediaPlayer.currentPosition
        binder.togglePlayPause()
        assertTrue(binder.isPlaying)
        assertEquals("s0", binder.currentData.id)
        assertEquals(position, service.mediaPlayer.currentPosition)
        assertEquals(listOf("track s0", "pause", "track s0"), heard.filter { !it.startsWith("progress") })
        // Progress reports carry the 1000 ms duration from the registered media info.
        assertTrue(heard.contains("progress 1000"))
        // a transient focus loss pauses, the gain resumes
        service.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(binder.isPlaying)
        service.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(binder.isPlaying)
        // a song that does not load is not started and shows as paused
        heard.clear()
        val dead = song("dead")
        // Setting this url as the data source now throws IOException, so the song never prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(dead.audiourl), IOException("not found"))
        binder.setPlaylistAndPlay(0, listOf(dead))
        idle(2000)
        assertFalse(binder.isPlaying)
        // The failed song reaches the listener only as a pause, with no track change and no
        // progress.
        assertEquals(listOf("pause"), heard)
        // a song that fails while it loads is not started either, and a tap loads it again
        binder.setPlaylistAndPlay(1, songs)
        // The error fires before any idle, while s1 is still preparing.
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        idle(2000)
        assertFalse(binder.isPlaying)
        assertEquals("s1", binder.currentData.id)
        // After that failure, a tap loads the current song again and starts it once it is
        // prepared.
        binder.togglePlayPause()
        idle()
        assertTrue(binder.isPlaying)
    }

    @Test
    fun selectWithoutPlayStoresTheCurrentSong() {
        binder.setPlaylistAndSelect(1, songs)
        assertFalse(binder.isPlaying)
        // The selection is kept as JSON under currentMusic and reads back through MusicMapper.
        val stored = MusicMapper.fromJson(KeyValueStore.getString("currentMusic"), PlaylistResponse.Data::class.java)
        assertEquals("s1", stored.id)
        assertEquals(songs[1].audiourl, stored.audiourl)
    }
}
