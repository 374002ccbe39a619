/*
 * Starts SongListActivity with subid 330001 and the name 热门歌单 against ApiServer, then checks
 * paging and tap-to-play. The list property builds the activity lazily, and start() reads it in
 * its wait, so the first page is loaded before each test. Events records the posted PlayEvent.
 */
package com.app.music.ui

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import apiserver.ApiServer
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.waitUntil
import org.greenrobot.eventbus.EventBus
import com.solvora.singing.yindong.clearEventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SongListActivityTest {
    private val events = Events()
    private val activity by lazy {
        val intent = Intent(RuntimeEnvironment.getApplication(), SongListActivity::class.java)
            .putExtra("subid", "330001").putExtra("name", "热门歌单")
        Robolectric.buildActivity(SongListActivity::class.java, intent).setup().get()
    }
    private val list by lazy { activity.findViewById<RecyclerView>(R.id.rv_song_list) }

    @Before
    fun start() {
        clearEventBus()
        ApiServer.start()
        EventBus.getDefault().register(events)
        waitUntil(20000) { list.adapter!!.itemCount > 0 }
    }

    @After
    fun stop() = EventBus.getDefault().unregister(events)

    @Test
    fun showsTheFirstPageAndLoadsTheNextOnLoadMore() {
        assertEquals("热门歌单", activity.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(20, list.adapter!!.itemCount)
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // idle runs queued main-thread work on each poll, so the appended rows can reach the
        // adapter.
        waitUntil(20000) { idle(50); list.adapter!!.itemCount > 20 }
        idle(1000)
        // The second page adds 4 rows, so 20 + 4 = 24; the idle before the check lets further work
        // settle.
        assertEquals(24, list.adapter!!.itemCount)
    }

    @Test
    fun aTapPlaysTheListFromThatSongAndOpensThePlayer() {
        list.tap(3)
        val play = events.plays().single()
        // Position 3 is the fourth row, so its id ends in _04.
        assertEquals("330001_04", play.current.id)
        assertEquals(20, play.musicNewList.size)
        // The current song is the very object at index 3 of the posted list, so the player starts
        // from the tapped row.
        assertSame(play.current, play.musicNewList[3])
        assertTrue(play.current.isPlaying)
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
