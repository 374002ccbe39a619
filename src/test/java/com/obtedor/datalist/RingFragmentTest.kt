/*
 * Exercises RingFragment, the ring tab of the main activity, against ApiServer. It covers the hot
 * grid and new-ring list with refresh and paging, the banner carousel, the category entries and
 * preview playback across lists. It also covers keyword search with its stored history and tags,
 * the no-network view, and setting or sharing a ring. Before each test the bus is cleared, the
 * server started and the tab opened, then the test waits for 3 hot and 10 new rows.
 */
package com.obtedor.datalist

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.download.ui.RingtoneDownloader
import app.ringtone.ui.dialog.DownloadDialog
import app.ringtone.ui.dialog.SetRingtoneDialog
import app.util.common.KeyValueStore
import app.util.common.MusicMapper
import app.web.common.page.WebActivity
import apiserver.ApiServer
import appkit.widget.common.dialog.SearchHistory
import com.obtedor.ringtone.ui.adapter.RingHistoryAdapter
import com.obtedor.smfndmtgg.mudajsnkdg.player.row
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.launchMain
import com.solvora.singing.yindong.addMedia
import com.solvora.singing.yindong.waitUntil
import com.solvora.singing.yindong.clearEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RingFragmentTest {
    /**
     * Lazy, so the main activity launches when showTheTab first reads it.
     */
    private val activity by lazy { launchMain() }
    /**
     * Set in showTheTab once the tab is shown; reading it before then throws.
     */
    private lateinit var fragment: RingFragment

    /**
     * Looks up inside the fragment's view on every access, so each getter below sees the current
     * views.
     */
    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)
    private val hot get() = view<RecyclerView>(R.id.rcv_hot_ring)
    private val new get() = view<RecyclerView>(R.id.rcv_new_ring)
    private val found get() = view<RecyclerView>(R.id.re_ring_sslb)
    private val history get() = view<RecyclerView>(R.id.re_ring_ssls)
    /**
     * Marked ids of the hot, new and found lists in that order; after tapping hot row 0 it gives
     * [[315497_01], [], []].
     */
    private fun playing() = listOf(hot, new, found).map { list -> list.rows().filter { it.isPlaying }.map { it.id } }

    @Before
    fun showTheTab() {
        clearEventBus()
        ApiServer.start()
        activity.findViewById<View>(R.id.ll_two).performClick()
        idle()
        fragment = activity.ringFragment!!
        waitUntil { hot.rows().size == 3 && new.rows().size == 10 }
    }

    private fun search(word: String) {
        view<EditText>(R.id.ring_r).setText("")
        view<EditText>(R.id.ring_r).setText(word)
        view<EditText>(R.id.ring_r).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun loadsTheHotGridAndNewRingsThenRefreshesAndPages() {
        assertEquals(listOf("315497_01", "315497_02", "315497_03"), hot.rows().map { it.id })
        assertEquals("310301_01", new.rows()[0].id)
        val refresh = view<SmartRefreshLayout>(R.id.yc1)
        // loadMore appends page two, so 10 + 10 = 20 rows, in id order 310301_01 to 310301_20.
        refresh.loadMore()
        waitUntil { new.rows().size == 20 }
        assertEquals((1..20).map { "310301_%02d".format(it) }, new.rows().map { it.id })
        // refresh goes back to the first page alone, 10 rows.
        refresh.refresh()
        waitUntil { new.rows().size == 10 }
        assertEquals("310301_01", new.rows()[0].id)
    }

    @Test
    fun theCarouselShowsTheBannerColumnAndGoesOnToTheNextImage() {
        val pager = view<ViewPager>(R.id.vp_ring)
        assertTrue(pager.adapter is RingFragment.Myadapter)
        assertEquals(3, fragment.ringCols!!.size)
        idle(100)
        val first = pager.getChildAt(0) as ImageView
        // The first image has a size and sits at the pager's scroll position, so it is the page
        // showing.
        assertTrue(first.width > 0 && first.height > 0 && first.left == pager.scrollX)
        pager.setCurrentItem(1, false)
        idle(100)
        val next = pager.getChildAt(1) as ImageView
        // After the move to item 1 without animation, the second child sits at the scroll
        // position.
        assertEquals(pager.scrollX, next.left)
        // Waits until the image has been loaded into the view.
        waitUntil { next.drawable != null }
    }

    @Test
    fun aHotGridCellShowsItsTitleAndItsWholeSetButtonOpensTheDownloadDialog() {
        idle(100)
        val cell = hot.row(1) as ViewGroup
        val name = cell.findViewById<TextView>(R.id.tv_name)
        assertEquals(hot.rows()[1].title, name.text.toString())
        assertTrue(name.width > 0)
        val set = cell.findViewById<View>(R.id.tv_set)
        val box = Rect(0, 0, set.width, set.height).also { cell.offsetDescendantRectToMyCoords(set, it) }
        // The set button's bounds, mapped into the cell's coordinates, must lie inside the cell so
        // no part of it is clipped.
        assertTrue("$box in ${cell.width}x${cell.height}", box.left >= 0 && box.right <= cell.width && box.bottom <= cell.height)
        set.performClick()
        val dialog = latestDialog()
        assertTrue(dialog is DownloadDialog)
        assertEquals(hot.rows()[1].title, dialog.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun categoryEntriesOpenTheListScreenWithTheirColumn() {
        // Each view is paired with its expected subid and name extras; ll_ring_more sends no
        // subid, so getStringExtra gives null.
        val entries = listOf(
            R.id.ll_ring_new to ("310301" to "最新"), R.id.ll_ring_hot to ("315497" to "最热"),
            R.id.tv_new_song to ("310301" to "最新铃声"), R.id.tv_recommend_song to ("315497" to "推荐歌曲"),
            R.id.ll_ring_dy to ("317133" to "抖音热歌"), R.id.ll_ring_lx to ("317137" to "网络流行"),
            R.id.ll_ring_more to (null to "分类")
        )
        for ((id, extras) in entries) {
            view<View>(id).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(RingtoneDetailActivity::class.java.name, started.component!!.className)
            assertEquals(extras, started.getStringExtra("subid") to started.getStringExtra("name"))
        }
    }

    @Test
    fun previewPlaysOneRowAcrossTheListsAndStops() {
        listOf(hot.rows()[0], new.rows()[1]).forEach { addMedia(it.audiourl) }
        hot.tap(0, R.id.ll_play)
        assertEquals(listOf(listOf("315497_01"), listOf(), listOf()), playing())
        // Playing a row of another list takes the mark off the first row, so only one row is
        // marked across all three lists.
        new.tap(1, R.id.ll_play)
        assertEquals(listOf(listOf(), listOf("310301_02"), listOf()), playing())
        assertTrue(fragment.isPlaying())
        // Tapping the playing row again stops it and clears every mark.
        new.tap(1, R.id.ll_play)
        assertFalse(fragment.isPlaying())
        assertEquals(listOf(listOf<String>(), listOf(), listOf()), playing())
        new.tap(1, R.id.ll_play)
        assertTrue(fragment.isPlaying())
        // Switching to the ll_one tab must stop the preview and clear the marks.
        activity.findViewById<View>(R.id.ll_one).performClick()
        idle()
        assertFalse(fragment.isPlaying())
        assertEquals(listOf(listOf<String>(), listOf(), listOf()), playing())
    }

    @Test
    fun searchKeepsHistoryShowsTagsAndPagesResults() {
        view<View>(R.id.rr_ring).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.yc3).visibility)
        assertEquals(View.GONE, view<View>(R.id.ll_no_search_history).visibility)
        val tags = view<FlowLayout>(R.id.fl_jishenyiqu)
        // The server supplies 8 tags, and the first one reads 晚风.
        waitUntil { tags.childCount == 8 }
        assertEquals("晚风", (tags.getChildAt(0) as TextView).text)
        search("")
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())
        search("苏沐晴")
        waitUntil { found.rows().size == 20 }
        view<SmartRefreshLayout>(R.id.refreshLayout2).loadMore()
        // The second page brings the rows to 20 + 10 = 30, after which mEnableLoadMore is read as
        // false.
        waitUntil { found.rows().size == 30 }
        assertEquals(false, view<SmartRefreshLayout>(R.id.refreshLayout2).field("mEnableLoadMore"))
        search("火星探险")
        waitUntil { view<TextView>(R.id.wss).visibility == View.VISIBLE }
        assertEquals("未搜索到火星探险铃声", view<TextView>(R.id.wss).text)
        val rows = { (history.adapter as RingHistoryAdapter).data }
        // The newest word comes first, and the empty search added nothing.
        assertEquals(listOf("火星探险", "苏沐晴"), rows())
        tags.getChildAt(0).performClick()
        waitUntil { found.rows().size == 7 && found.visibility == View.VISIBLE }
        assertEquals(listOf("苏沐晴", "火星探险", "晚风"), SearchHistory().list)
        // At this point the adapter shows the stored list in reverse order; tapping the tag added
        // 晚风 too.
        assertEquals(SearchHistory().list.reversed(), rows())
        view<View>(R.id.tv_cancel).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.yc1).visibility)
        assertEquals(View.GONE, view<View>(R.id.yc2).visibility)
        view<View>(R.id.rr_ring).performClick()
        // Row 1 re-runs 火星探险, which moves it to the front: 火星探险, 晚风, 苏沐晴.
        history.tap(1)
        assertEquals("火星探险", view<EditText>(R.id.ring_r).text.toString())
        waitUntil { view<TextView>(R.id.wss).visibility == View.VISIBLE }
        assertEquals(listOf("火星探险", "晚风", "苏沐晴"), rows())
        view<View>(R.id.tv_cancel).performClick()
        view<View>(R.id.rr_ring).performClick()
        // Deleting row 2 removes 苏沐晴 from the stored ringSearchHistory.
        history.tap(2, R.id.iv_delete)
        assertEquals(listOf("晚风", "火星探险"), MusicMapper.stringToList(KeyValueStore.getString("ringSearchHistory"), String::class.java))
        assertEquals(listOf("晚风", "火星探险"), rows())
        // Clearing empties the stored history.
        view<View>(R.id.ll_ring_qkls).performClick()
        assertEquals(listOf<String>(), SearchHistory().list)
        assertEquals(View.GONE, view<View>(R.id.ll_no_search_history).visibility)
    }

    @Test
    fun aNewKeywordAfterPagingShowsItsFirstPage() {
        val box = view<EditText>(R.id.ring_r)
        // 晚风's first page: all its 7 matches
        val wanfeng = { waitUntil { found.rows().size == 7 }; assertTrue(found.rows().all { "晚风" in it.title + it.singer }) }
        // Leaves the singer's results at page two, 30 rows, before the next keyword is searched.
        fun pageThroughTheSinger() {
            box.setText("苏沐晴")
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitUntil { found.rows().size == 20 }
            view<SmartRefreshLayout>(R.id.refreshLayout2).loadMore()
            waitUntil { found.rows().size == 30 }
        }
        view<View>(R.id.rr_ring).performClick()
        val tags = view<FlowLayout>(R.id.fl_jishenyiqu)
        waitUntil { tags.childCount == 8 }
        pageThroughTheSinger()
        // typed over the old word, the box never empty
        box.setText("晚风")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        wanfeng()
        pageThroughTheSinger()
        // Tag 0 is 晚风, so a search started from a tag must also begin at the first page.
        tags.getChildAt(0).performClick()
        wanfeng()
    }

    @Test
    fun aSearchTheServerDoesNotAnswerShowsTheNoNetworkView() {
        // The finally restarts the server even if the wait fails, so later tests have it.
        ApiServer.stop()
        try {
            search("晚风")
            waitUntil { view<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        } finally {
            ApiServer.start()
        }
    }

    @Test
    fun leavingTheTabFreesThePlayerAndADownloadEndsQuietly() {
        allow(writeSettings = true)
        new.tap(1, R.id.ll_play)
        // Taken while the preview plays, so the final check sees this player after the fragment is
        // gone.
        val player = player(fragment)
        // The file that downloading row 3 is expected to write.
        val file = File(RingtoneDownloader.fromUrl(new.rows()[3].audiourl))
        new.tap(3, R.id.tv_set)
        latestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        // The fragment is removed while the download runs; the file must still appear and the
        // player end in state END.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        waitUntil { file.exists() }
        idle(100)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun setAndShareFromARowOfTheTab() {
        allow(writeSettings = true)
        new.tap(2, R.id.tv_set)
        latestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        // After the cancel, the set-ringtone dialog follows after a wait.
        waitUntil { latestDialog() is SetRingtoneDialog }
        latestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming stores the ring's file under CallShowRing; row 2 of the new list is
        // 310301_03.
        assertTrue(KeyValueStore.getString("CallShowRing").endsWith("310301_03.wav"))
        hot.tap(1, R.id.tv_set)
        latestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        // The hot ring's confirm opens WebActivity with a url ending in its id, 315497_02 for row
        // 1.
        assertTrue(started.getStringExtra("url")!!.endsWith("wno=315497_02"))
    }
}
