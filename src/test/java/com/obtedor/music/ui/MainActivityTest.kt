/*
 * Tests the main screen under Robolectric with the local ApiServer. Tab fragments are made once,
 * then shown or hidden, and come back after recreation. Back must be pressed twice to exit. The
 * youth-mode hint is limited to the first starts. The mini player bar follows the song played from
 * home. The last stored song is restored without playing. Each test clears the event bus and
 * starts the server first. The player state is read through the shared playerBinder.
 */
package com.obtedor.music.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.playlist.dialog.AdHintDialog
import app.playlist.dialog.MusicListDialog
import app.util.common.KeyValueStore
import com.app.music.ui.HomeFragment
import com.app.music.ui.tap
import com.obtedor.datalist.RingFragment
import com.obtedor.feedback.YoungModeActivity
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.clearEventBus
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.launchMain
import com.solvora.singing.yindong.playerBinder
import com.solvora.singing.yindong.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun startServer() {
        clearEventBus()
        ApiServer.start()
    }

    /**
     * Idles after the click so fragment transactions and posted work finish. It differs by
     * receiver from the imported RecyclerView.tap.
     */
    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    @Test
    fun tabsAreMadeOnceThenShownOrHiddenAndBackTwiceExits() {
        val main = launchMain()
        assertTrue(main.homeFragment!!.isVisible)
        main.tap(R.id.ll_two)
        // Each tab fragment is made on its first tap and kept. Coming back to the second tab shows
        // the same instance while the others are hidden.
        val ring = main.ringFragment!!
        assertTrue(ring.isVisible && main.homeFragment!!.isHidden)
        main.tap(R.id.ll_four)
        main.tap(R.id.ll_five)
        assertTrue(main.mineFragment!!.isVisible && main.songListFragment!!.isHidden && ring.isHidden)
        main.tap(R.id.ll_two)
        assertSame(ring, main.ringFragment)
        assertTrue(ring.isVisible && main.mineFragment!!.isHidden)
        // The first back only toasts; the second finishes the activity.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRecreatedMainScreenTakesBackItsTabs() {
        launchMain()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().tap(R.id.ll_two)
        // After recreation the fragment manager holds exactly one HomeFragment and one
        // RingFragment. The new activity's fields point at those. Home is shown again even though
        // the second tab was selected before.
        controller.recreate()
        idle()
        val main = controller.get()
        val fragments = main.supportFragmentManager.fragments
        assertSame(main.homeFragment, fragments.filterIsInstance<HomeFragment>().single())
        assertSame(main.ringFragment, fragments.filterIsInstance<RingFragment>().single())
        assertTrue(main.homeFragment!!.isVisible && main.ringFragment!!.isHidden)
        main.tap(R.id.ll_two)
        assertTrue(main.ringFragment!!.isVisible && main.homeFragment!!.isHidden)
    }

    @Test
    fun youthHintShowsOnTheFirstThreeStartsOnlyAndNeverInYouthMode() {
        // The hint shows on each of the first three launches. reset() clears it, so the next null
        // check sees only a new dialog.
        repeat(3) {
            launchMain()
            assertTrue(ShadowDialog.getLatestDialog() is AdHintDialog)
            ShadowDialog.reset()
        }
        launchMain()
        assertNull(ShadowDialog.getLatestDialog())
        // With the count back at 0 but youth mode on, there is still no hint. With the mode off
        // again it returns, and its open button starts the youth-mode screen.
        KeyValueStore.put("youngCount", 0)
        KeyValueStore.put("youngMode", true)
        launchMain()
        assertNull(ShadowDialog.getLatestDialog())
        KeyValueStore.put("youngMode", false)
        val main = launchMain()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_open).performClick()
        assertEquals(YoungModeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun miniPlayerFollowsThePlayedSong() {
        val main = launchMain()
        val home = main.homeFragment as HomeFragment
        // Waits up to 20000 ms for the home list to fill from the server.
        waitUntil(20000) { home.items.isNotEmpty() }
        val bar = main.findViewById<View>(R.id.rl_music_info)
        assertEquals(View.GONE, bar.visibility)
        // the cover turns for ever while a song plays: its frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true)
        home.requireView().findViewById<RecyclerView>(R.id.rv_hot).tap(1)
        idle(100)
        // Read after the tap: row 1 of the hot list is the song the bar and the binder must show.
        val song = home.items[1]
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(song.title, main.findViewById<TextView>(R.id.tv_music_name).text.toString())
        assertTrue(playerBinder.isPlaying && playerBinder.currentData.id == song.id)
        // Each tap on the state button toggles playback. The list button shows MusicListDialog. A
        // click on the bar opens the player screen.
        main.tap(R.id.im_state)
        assertFalse(playerBinder.isPlaying)
        main.tap(R.id.im_state)
        assertTrue(playerBinder.isPlaying)
        main.tap(R.id.im_list)
        assertTrue(ShadowDialog.getLatestDialog() is MusicListDialog)
        bar.performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theLastSongIsRestoredAtStartWithoutPlaying() {
        // as the service stored it when it last played
        val song = """{"id":"330001_03","title":"星光下的约定","singer":"唐果乐队","audiourl":"http://127.0.0.1:18080/content/file/330001_03.wav"}"""
        // Stored as JSON under currentMusic before launch, so startup restores it.
        KeyValueStore.put("currentMusic", song)
        val main = launchMain()
        waitUntil(20000) { main.findViewById<View>(R.id.rl_music_info).visibility == View.VISIBLE }
        assertEquals("星光下的约定", main.findViewById<TextView>(R.id.tv_music_name).text.toString())
        assertEquals("330001_03", playerBinder.currentData.id)
        // The restored playlist holds 20 songs, and nothing plays until asked.
        assertEquals(20, playerBinder.playlist.size)
        assertFalse(playerBinder.isPlaying)
    }
}
