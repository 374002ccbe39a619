/*
 * Drives HomeFragment inside the main activity against ApiServer, recording PlayEvent and
 * CurrentMusicEvent posts through Events. Setup clears the bus, starts the server and registers
 * Events before the fragment loads its data. It then waits until both lists are filled and pauses
 * the choreographer. The tests check the first page of each list, play taps against row taps, and
 * the screen each entry opens.
 */
package com.app.music.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.web.common.page.WebActivity
import com.data.model.CurrentMusicEvent
import com.data.model.PlayEvent
import com.music.ui.activity.SearchActivity
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.launchMain
import com.solvora.singing.yindong.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.solvora.singing.yindong.clearEventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Keeps the events posted while registered. */
class Events {
    /**
     * Filled only while registered; the tests pick one event type with filterIsInstance.
     */
    val posted = mutableListOf<Any>()

    @Subscribe
    fun on(e: PlayEvent) { posted += e }

    @Subscribe
    fun on(e: CurrentMusicEvent) { posted += e }

    fun plays() = posted.filterIsInstance<PlayEvent>()
}

/** Taps the play button (or the whole row) of a row of the list. */
fun RecyclerView.tap(position: Int, row: Boolean = false) {
    // Lets queued work run first so the holder for the position is bound; a row that is not laid
    // out makes the !! below throw.
    idle(100)
    val holder = findViewHolderForAdapterPosition(position)!!
    (if (row) holder.itemView else holder.itemView.findViewById<View>(R.id.ivPlay)).performClick()
}

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val events = Events()
    /**
     * Lazy, so the main activity is launched when start() first reads home.
     */
    private val activity by lazy { launchMain() }
    private val home by lazy { activity.homeFragment as HomeFragment }

    @Before
    fun start() {
        clearEventBus()
        ApiServer.start()
        // Registered before the wait, so the CurrentMusicEvent posted when the list loads is
        // caught.
        EventBus.getDefault().register(events)
        // Waits, with 20000 as the limit, until both the hot and the latest lists hold data from
        // the server.
        waitUntil(20000) { home.items.isNotEmpty() && home.otherItems.isNotEmpty() }
        // the main screen's cover turns for ever while a song plays: its frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun stop() = EventBus.getDefault().unregister(events)

    private fun list(id: Int) = home.requireView().findViewById<RecyclerView>(id)

    @Test
    fun showsTheFirstPageOfBothListsAndPostsTheCurrentList() {
        // The first page holds 20 ids, 330001_01 to 330001_20; %02d pads the number, so 1 gives
        // 01.
        assertEquals((1..20).map { "330001_%02d".format(it) }, home.items.map { it.id })
        assertEquals("330002_01", home.otherItems[0].id)
        assertEquals(20, list(R.id.rv_hot).adapter!!.itemCount)
        assertEquals(20, list(R.id.rv_latest).adapter!!.itemCount)
        // assertSame: the posted list is the fragment's own list object, not an equal copy.
        assertSame(home.items, events.posted.filterIsInstance<CurrentMusicEvent>().single().mList)
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.pb_loading).visibility)
    }

    @Test
    fun playButtonPlaysInPlaceAndTheRowOpensThePlayer() {
        val hot = home.items
        list(R.id.rv_hot).tap(1)
        // The play button plays in place: exactly one PlayEvent with the tapped song and the whole
        // hot list, and no screen is opened.
        val play = events.plays().single()
        assertSame(hot[1], play.current)
        assertSame(hot, play.musicNewList)
        assertFalse(play.isStop)
        assertTrue(hot[1].isPlaying)
        assertNull(shadowOf(activity).nextStartedActivity)

        // a song of the other list plays that list, and only it shows as playing
        val latest = home.otherItems
        list(R.id.rv_latest).tap(2, row = true)
        assertSame(latest[2], events.plays().last().current)
        assertSame(latest, events.plays().last().musicNewList)
        // Playing from the latest list takes the mark off the hot row, so only one song across
        // both lists is marked.
        assertEquals(listOf(latest[2]), (hot + latest).filter { it.isPlaying })
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun entriesOpenTheirScreens() {
        // Each category view is paired with its subid, and names gives the expected title extra in
        // the same order.
        val categories = listOf(R.id.tv_hot to "330001", R.id.tv_latest to "330002", R.id.tv_old_songs to "330003", R.id.tv_pure_music to "330004")
        val names = listOf("热门歌单", "最新歌单", "怀旧老歌", "纯音乐")
        categories.forEachIndexed { i, (view, id) ->
            home.requireView().findViewById<View>(view).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(SongListActivity::class.java.name, intent.component!!.className)
            assertEquals(id, intent.getStringExtra("subid"))
            assertEquals(names[i], intent.getStringExtra("name"))
        }
        home.requireView().findViewById<View>(R.id.ll_search).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The tv_icp entry opens WebActivity with a fixed url and title extra.
        home.requireView().findViewById<View>(R.id.tv_icp).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", web.getStringExtra("url"))
        assertEquals("ICP/IP地址/域名信息备案管理系统", web.getStringExtra("title"))
    }
}
