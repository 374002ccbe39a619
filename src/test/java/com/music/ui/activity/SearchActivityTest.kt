/*
 * Drives SearchActivity against ApiServer. A keyword fills a TrackAdapter-backed list and load
 * more appends to it, while a new keyword starts again from its own first page. No match shows the
 * empty view, and a tap posts a PlayEvent and opens the player. Setup stores a callshow_key value
 * before any search.
 */
package com.music.ui.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.util.common.KeyValueStore
import com.app.music.ui.Events
import com.app.music.ui.tap
import com.data.model.PlayStateEvent
import com.solvora.singing.yindong.song
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.player.adapter.TrackAdapter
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private val events = Events()
    private val activity by lazy { Robolectric.buildActivity(SearchActivity::class.java).setup().get() }
    private val list by lazy { activity.findViewById<RecyclerView>(R.id.rv_search_list) }
    /**
     * A getter, so each read sees the adapter's current data after a search replaces it.
     */
    private val rows get() = (list.adapter as TrackAdapter).data

    @Before
    fun start() {
        clearEventBus()
        ApiServer.start()
        KeyValueStore.put("callshow_key", "key")
        EventBus.getDefault().register(events)
    }

    @After
    fun stop() = EventBus.getDefault().unregister(events)

    /**
     * Sets the text, then fires the search IME action as the keyboard's search key would.
     */
    private fun search(word: String) {
        activity.findViewById<EditText>(R.id.edt_search).setText(word)
        activity.findViewById<EditText>(R.id.edt_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun aKeywordShowsTheMatchesLoadMoreAppendsAndANewKeywordStartsAtItsFirstPage() {
        search("苏沐晴")
        waitUntil(20000) { rows.isNotEmpty() }
        assertEquals(20, rows.size)
        assertTrue(rows.all { it.singer == "苏沐晴" })
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout2).autoLoadMore()
        waitUntil(20000) { idle(50); rows.size > 20 }
        idle(1000)
        // The second page adds 10 rows, giving 30, all with distinct ids, so load more appends
        // without repeating any row.
        assertEquals(30, rows.size)
        assertEquals(30, rows.map { it.id }.distinct().size)
        // typed over the old word, the box never empty
        search("晚风")
        // Exactly 7 rows shows the list was replaced rather than appended to the singer's 30.
        waitUntil(20000) { rows.size == 7 }
        assertTrue(rows.all { "晚风" in it.title + it.singer })
    }

    @Test
    fun noMatchShowsTheEmptyViewAndAnEmptyBoxToasts() {
        search("火星探险")
        val empty = activity.findViewById<View>(R.id.ll_search_empty)
        waitUntil(20000) { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.refreshLayout2).visibility)
        search("")
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTapPlaysAndOpensThePlayerAndThePlayerStateMovesTheMarks() {
        search("晚风")
        waitUntil(20000) { rows.isNotEmpty() }
        list.tap(2)
        val play = events.plays().single()
        assertSame(rows[2], play.current)
        assertEquals(rows, play.musicNewList)
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The event carries a new song object with row 4's id, yet row 4 alone must be marked, so
        // the match does not need the same object.
        EventBus.getDefault().post(PlayStateEvent(song(rows[4].id), true))
        assertEquals(listOf(rows[4]), rows.filter { it.isPlaying })
    }
}
