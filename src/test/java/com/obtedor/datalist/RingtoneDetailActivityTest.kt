/*
 * Drives the ringtone column screen under Robolectric against the local ApiServer. It covers
 * paging, the no-network view, switching columns, preview playback, setting a ring after the
 * permission grants, and sharing. The public top-level helpers serve these tests and other tab
 * tests. They read a list's adapter rows, tap a row or one of its child views, set the app-ops
 * grants, drop the network, fire the refresh listeners by reflection and fetch the newest dialog.
 * Each test opens the screen through open(), which keeps the controller for later lifecycle calls.
 * Each then waits with waitUntil for the rows to arrive before acting on them.
 */
package com.obtedor.datalist

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.dialog.ManageFilesDialog
import app.download.ui.RingtoneDownloader
import app.ringtone.ui.dialog.DownloadDialog
import app.ringtone.ui.dialog.SetRingtoneDialog
import app.util.common.KeyValueStore
import app.web.common.page.WebActivity
import apiserver.ApiServer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.data.model.ChannelResponse
import com.data.model.PlaylistResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.addMedia
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Ring lists of the detail screen; its helpers are shared with the ringtones tab. */
fun RecyclerView.rows(): List<PlaylistResponse.Data> = (adapter as BaseQuickAdapter<PlaylistResponse.Data, *>).data

/**
 * Idles first so the row is laid out and has a view holder; without one the !! throws. It idles
 * again afterwards so work posted by the click runs. An id of 0 clicks the whole row, and any
 * other id clicks that child view inside it.
 */
fun RecyclerView.tap(position: Int, id: Int = 0) {
    idle(100)
    findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == 0) it else it.findViewById<View>(id) }.performClick()
    idle(100)
}

/** Lets the app write settings (or not) and use all files. */
fun allow(writeSettings: Boolean, allFiles: Boolean = true) {
    // Both ops are set for the app's own uid and package, which is what a check through
    // AppOpsManager for this app reads. A refusal uses MODE_ERRORED. The sdcard external dir is
    // added on every call, so calling twice in one test, as the set-ringtone test does, is
    // expected.
    val app = RuntimeEnvironment.getApplication()
    val ops = app.getSystemService(AppOpsManager::class.java)
    val mode = { ok: Boolean -> if (ok) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED }
    ShadowEnvironment.addExternalDir("sdcard")
    ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode(allFiles))
    ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode(writeSettings))
}

/**
 * With no active network info, the app's connectivity check sees no network for the rest of this
 * test.
 */
fun offline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
    .setActiveNetworkInfo(null)

/** The pull-to-refresh gestures, run straight through their listeners. */
fun SmartRefreshLayout.field(name: String): Any =
    SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)!!

/**
 * Calls the private listener directly instead of simulating a drag. The name must match
 * SmartRefreshLayout's field, and field() throws through its !! when no listener is set.
 */
fun SmartRefreshLayout.loadMore() = (field("mLoadMoreListener") as OnLoadMoreListener).onLoadMore(this)

/**
 * Same as loadMore: invokes the stored refresh listener with this layout.
 */
fun SmartRefreshLayout.refresh() = (field("mRefreshListener") as OnRefreshListener).onRefresh(this)

/**
 * Idles first so a dialog shown from posted work has been shown before the lookup.
 */
fun latestDialog(): android.app.Dialog { idle(); return ShadowDialog.getLatestDialog() }

/** The screen's or the tab's preview player. */
fun player(owner: Any): MediaPlayer = owner.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(owner) as MediaPlayer

@RunWith(RobolectricTestRunner::class)
class RingtoneDetailActivityTest {
    @Before
    fun startServer() {
        // Runs before each test. Tests that stop the server restart it in a finally block, so the
        // server is up again for the later steps.
        ApiServer.start()
    }

    /**
     * Set by open(). It lets a test pause, stop and destroy the very activity it drives.
     */
    private lateinit var screen: ActivityController<RingtoneDetailActivity>

    /**
     * Both extras are always put, even a null id. With a null id the screen shows the column
     * strip; with an id it opens that single column. setup() takes the activity through create,
     * start and resume and makes it visible.
     */
    private fun open(id: String?, name: String): RingtoneDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, RingtoneDetailActivity::class.java).putExtra("subid", id).putExtra("name", name)
        return Robolectric.buildActivity(RingtoneDetailActivity::class.java, intent).setup().also { screen = it }.get()
    }

    private val Activity.list get() = findViewById<RecyclerView>(R.id.rcv_video)

    @Test
    fun showsTheColumnAndLoadsTheNextPageUntilAShortOne() {
        val activity = open("310301", "最新铃声")
        assertEquals("最新铃声", activity.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rcv_sub).visibility)
        // The first page holds 20 rows. One load-more brings 5 more, giving 25. The set of ids
        // also has 25 entries, so no row was added twice. Because 5 is short of a full page,
        // load-more is switched off.
        waitUntil { activity.list.rows().size == 20 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.loadMore()
        waitUntil { activity.list.rows().size == 25 }
        assertEquals(25, activity.list.rows().map { it.id }.toSet().size)
        assertEquals(false, refresh.field("mEnableLoadMore"))
        // a ring of the second page ends after a refresh brought the list back to one page
        activity.list.scrollToPosition(22)
        // The url is registered through addMedia before the tap that plays it, in the same order
        // as the playback test.
        addMedia(activity.list.rows()[22].audiourl)
        activity.list.tap(22, R.id.ll_play)
        // Refresh brings the list back to the first 20 rows, so row 22 is gone. The second of
        // clock time given by idle(1000) must not leave its preview playing.
        refresh.refresh()
        waitUntil { activity.list.rows().size == 20 }
        idle(1000)
        assertFalse(activity.isAudioPlaying())
    }

    @Test
    fun offlineOrAnUnansweredServerShowsTheNoNetworkViewAndTryAgainToasts() {
        // With the server stopped, the category request gets no answer. The no-network view only
        // appears once that request fails, hence the wait.
        ApiServer.stop()
        try {
            val categories = open(null, "分类")
            waitUntil { categories.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        } finally {
            ApiServer.start()
        }
        // Offline is detected before any request: the no-network view is visible and the list
        // hidden right after open, without waiting. Try again, still offline, only toasts.
        offline()
        val activity = open("310301", "最新铃声")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.refreshLayout).visibility)
        activity.findViewById<View>(R.id.tv_try_again).performClick()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun categoriesShowTheColumnStripAndSwitchColumns() {
        val activity = open(null, "分类")
        val strip = activity.findViewById<RecyclerView>(R.id.rcv_sub)
        // A lambda, so each call re-reads the strip adapter's current data.
        val cols = { (strip.adapter as BaseQuickAdapter<ChannelResponse.Data.Col, *>).data }
        waitUntil { activity.list.rows().size == 20 }
        assertEquals(listOf("最新铃声", "网络流行", "推荐歌曲", "影视金曲", "经典老歌"), cols().map { it.name })
        // The strip lists five columns, and the first is selected on opening. Tapping index 3
        // selects only that column and loads its rows, 15 of them.
        assertEquals(listOf(true, false, false, false, false), cols().map { it.isSelected })
        strip.tap(3)
        waitUntil { activity.list.rows().size == 15 }
        assertEquals(listOf(false, false, false, true, false), cols().map { it.isSelected })
    }

    @Test
    fun playPreviewsTheRowAndASecondTapPauses() {
        val activity = open("315497", "推荐歌曲")
        waitUntil { activity.list.rows().size == 9 }
        val row = activity.list.rows()[1]
        addMedia(row.audiourl)
        // The tap plays row 1. Only that row is flagged as playing, and its label changes. A
        // second tap pauses and clears every flag.
        activity.list.tap(1, R.id.ll_play)
        assertTrue(activity.isAudioPlaying())
        assertEquals(listOf(1), activity.list.rows().indices.filter { activity.list.rows()[it].isPlaying })
        assertEquals("暂停", activity.list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_play).text)
        activity.list.tap(1, R.id.ll_play)
        assertFalse(activity.isAudioPlaying())
        assertTrue(activity.list.rows().none { it.isPlaying })
        // leaving the screen while it plays frees the player
        activity.list.tap(1, R.id.ll_play)
        val player = player(activity)
        screen.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun setDownloadsOnceAndSetsTheRingtoneAfterTheGrants() {
        // Write-settings is granted but all-files access is not, so the download must first ask
        // for it.
        allow(writeSettings = true, allFiles = false)
        val activity = open("315497", "推荐歌曲")
        waitUntil { activity.list.rows().size == 9 }
        val ring = activity.list.rows()[0]
        // The path RingtoneDownloader derives from the url is where the file is expected to land.
        val file = File(RingtoneDownloader.fromUrl(ring.audiourl))
        activity.list.tap(0, R.id.tv_set)
        // On the first dialog after set, cancel leads toward setting the ring; its confirm button
        // shares instead, as the last test shows.
        latestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        // all-files access first: granted on its settings page, the download goes on
        latestDialog().also { assertTrue(it is ManageFilesDialog) }.findViewById<View>(R.id.tv_confirm).performClick()
        allow(writeSettings = true)
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        waitUntil { latestDialog() is SetRingtoneDialog }
        // The download ends at 100% with its panel hidden. Then the default ringtone uri reads
        // back exactly the downloaded file's text.
        assertEquals("100%", activity.findViewById<TextView>(R.id.tv_load_percent).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_download).visibility)
        assertTrue(file.length() > 44)
        val ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)
        assertEquals(file.readText(), activity.contentResolver.openInputStream(ringtone)!!.reader().readText())
        latestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the set dialog stores the file path under CallShowRing.
        assertEquals(file.path, KeyValueStore.getString("CallShowRing"))
        // a second set uses the file already there
        file.writeText("kept")
        val shown = ShadowDialog.getShownDialogs().size
        activity.list.tap(0, R.id.tv_set)
        latestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(latestDialog() is SetRingtoneDialog)
        // Exactly two more dialogs appear, the first one and SetRingtoneDialog. Neither the files
        // dialog nor a download comes in between, and the marker survives.
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size)
        assertEquals("kept", file.readText())
    }

    @Test
    fun refusedWriteSettingsShowsTheExplanation() {
        // Write-settings refused, with all-files access granted by default.
        allow(writeSettings = false)
        val activity = open("315497", "推荐歌曲")
        waitUntil { activity.list.rows().size == 9 }
        activity.list.tap(2, R.id.tv_set)
        latestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        // The request for the write-settings page comes from posted work, hence the wait.
        // Cancelling it while still refused shows the explanation dialog.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertEquals("无法设置铃声", latestDialog().findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun shareOpensTheRingsLink() {
        val activity = open("315497", "推荐歌曲")
        waitUntil { activity.list.rows().size == 9 }
        // Here the first dialog is the DownloadDialog. Its confirm opens the web page for this
        // ring, whose url ends with wno= and the ring's id.
        activity.list.tap(4, R.id.tv_set)
        latestDialog().also { assertTrue(it is DownloadDialog) }.findViewById<View>(R.id.tv_confirm).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra("url")!!.endsWith("wno=" + activity.list.rows()[4].id))
    }
}
