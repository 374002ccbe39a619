/*
 * Shows a list of ringtones, with a horizontal column strip only when the title extra equals the
 * literal checked in initView, plays previews through one MediaPlayer, and downloads a chosen
 * ringtone so it can be set as the system ringtone. initView reads the intent extras and builds
 * the adapters and the refresh listener, then initData calls updateNetworkView, which either shows
 * the no-network view or starts a column or list load in a Main-dispatcher coroutine.
 * startDownload stores currentData, and the download listener, setAsRingtone and the final dialog
 * all read it later. After a download the chain runs checkWriteSettings, requestWriteSettings,
 * optionally the system settings page and onActivityResult, then setAsRingtone and
 * showSetRingtoneDialog.
 */
package com.obtedor.datalist

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.DownloadListener
import app.download.ui.DownloadTask
import app.download.ui.RingtoneDownloader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.ringtone.ui.dialog.DownloadDialog
import app.ringtone.ui.dialog.DownloadDialog.DialogCallback
import app.ringtone.ui.dialog.SetRingtoneDialog
import app.ringtone.ui.dialog.SetRingtoneDialog.RingtoneCallback
import appkit.widget.common.dialog.RingtoneUtils
import app.util.common.KeyValueStore
import app.core.log.base.ErrorLogger
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.BarUtils
import com.music.ui.base.BaseActivity
import com.obtedor.ringtone.ui.adapter.ColumnAdapter
import com.obtedor.ringtone.ui.adapter.RingListAdapter
import com.solvora.singing.yindong.R
import com.data.model.ChannelResponse
import com.data.model.PlaylistResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evnelia.main.datalist.ColListLoader
import com.evnelia.main.datalist.ShareLinkAction
import com.evnelia.main.datalist.StoragePermissionAction
import android.os.Environment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import app.permission.ui.onActivityCallback
import app.permission.ui.showGroup
import app.permission.ui.checkPermission
import app.permission.ui.STORAGE_PERMISSIONS
import app.permission.ui.loadCallShow
import app.permission.ui.setClickListener

class RingtoneDetailActivity : BaseActivity(), MediaPlayer.OnCompletionListener {
    /**
     * Passed to startActivityForResult in requestWriteSettings and matched again in
     * onActivityResult, so both places must keep the same value.
     */
    private val writeSettingsRequestCode = 10001
    private val preparedListener = MediaPlayer.OnPreparedListener { onAudioPrepared(it) }

    /**
     * Both are read from the "subid" and "name" extras in initView. If the name extra is missing,
     * title becomes null, fails the column-strip comparison and takes the plain list path.
     */
    internal var subId: String? = null
    private var title: String? = ""
    internal var classifyAdapter: ColumnAdapter? = null
    internal var ringAdapter: RingListAdapter? = null
    internal var ringList: MutableList<PlaylistResponse.Data> = mutableListOf()

    /**
     * Internal visibility lets other code in the same module read and write these fields. Most of
     * them are not set anywhere in this class.
     */
    internal var selectedColumn = 0
    private var mediaPlayer: MediaPlayer? = null
    /**
     * -1 means no row is marked as playing. Example: with playingIndex -1, onCompletion's
     * getOrNull returns null and clears nothing.
     */
    internal var playingIndex: Int = -1
    /**
     * True from prepareAsync until onAudioPrepared runs. pauseAudio checks it so that pause is
     * never called on a player that is still preparing.
     */
    private var isPreparing: Boolean = false
    internal var page: Int = 0
    private var currentData: PlaylistResponse.Data? = null
    internal var colList: List<ChannelResponse.Data.Col>? = null

    private var listJob: Job? = null
    private var columnsJob: Job? = null
    private val logger = ErrorLogger()

    override fun getLayoutId(): Int {
        return R.layout.activity_ringtone_detail
    }

    override fun initData() {
        showGroup(findViewById<FrameLayout>(R.id.fl_native))
        updateNetworkView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are set to true every time this screen's views are built.
        KeyValueStore.put("isFirst", true)
        KeyValueStore.put("isFirst2", true)
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rl_classify_top))
        BarUtils.transparentStatusBar(this)
        val intent = getIntent()
        subId = intent.getStringExtra("subid")
        title = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_title).text = title
        
        // Only this exact title value gets the column strip and a column load in
        // updateNetworkView. Every other title hides the strip and loads the ring list directly.
        if (title == "分类") {
            findViewById<RecyclerView>(R.id.rcv_sub).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcv_sub).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            classifyAdapter = ColumnAdapter()
            findViewById<RecyclerView>(R.id.rcv_sub).adapter = classifyAdapter
        } else {
            findViewById<RecyclerView>(R.id.rcv_sub).visibility = View.GONE
        }
        // A single player is created here and reused for every preview. playAudio resets it before
        // each new source, and onDestroy releases it and sets it to null.
        mediaPlayer = MediaPlayer()
        findViewById<RecyclerView>(R.id.rcv_video).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ringAdapter = RingListAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = ringAdapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_try_again).setClickListener {
            updateNetworkView(true)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onActivityCallback(EmptyAction)
                // A pull-to-refresh starts again from page 0. Load-more increments the page before
                // loading, so after the first page, two load-mores request page 2.
                page = 0
                refreshContent()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onActivityCallback(EmptyCallback)
                page++
                refreshContent()
            }
        })
    }

    /**
     * Offline hides the list and the download panel and shows the no-network view. Online restores
     * the list and loads the current page.
     */
    internal fun refreshContent() {
        if (!NetworkUtils.isConnected()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            loadRingList()
        }
    }

    /**
     * Uses the same visibility rules as refreshContent, with two additions: the refresh flag adds
     * a toast when offline, and online it picks a column load or a list load based on title.
     * initData passes false, so no toast appears at startup, while the retry button passes true.
     */
    private fun updateNetworkView(refresh: Boolean? = false) {
        if (!NetworkUtils.isConnected()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (refresh!!) {
                Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (title != "分类") {
                refreshContent()
            } else {
                loadClassifyList()
            }
        }
    }

    private fun loadClassifyList() {
        // Runs on Dispatchers.Main in a new scope. The Job is kept in columnsJob so
        // onDestroy can cancel it.
        loadCallShow { key ->
            columnsJob = CoroutineScope(Dispatchers.Main).launch { ColListLoader(key, this@RingtoneDetailActivity).load() }
        }
    }

    /**
     * Each call replaces the stored Job, so onDestroy cancels only the most recent list load.
     */
    internal fun loadRingList() {
        // The Job is kept in listJob so onDestroy can cancel a load still in flight.
        loadCallShow { key ->
            listJob = CoroutineScope(Dispatchers.Main).launch { LoadDataCoroutine(key, this@RingtoneDetailActivity)() }
        }
    }

    /**
     * The player is reset first so that setDataSource is allowed on a player that already holds a
     * source. Only IOException is caught; it is printed and playback does not start.
     */
    fun playAudio(data: String?) {
        try {
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(data)
            mediaPlayer?.prepareAsync()
            isPreparing = true
            mediaPlayer?.setOnPreparedListener(preparedListener)
            mediaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Called through preparedListener once prepareAsync finishes. It clears the preparing flag
     * before starting playback.
     */
    private fun onAudioPrepared(mp: MediaPlayer) {
        isPreparing = false
        mediaPlayer?.start()
    }

    /**
     * Clears the playing mark at playingIndex and redraws the whole list. onPause calls this too,
     * so the list stops showing the track once playback is paused. A refresh may have replaced
     * the list with a shorter one, so an index past its end marks nothing.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        ringList.getOrNull(playingIndex)?.isPlaying = false
        ringAdapter?.notifyDataSetChanged()
    }

    /**
     * This is false when the player has been released and set to null, which is what onDestroy
     * does.
     */
    fun isAudioPlaying(): Boolean {
        if (mediaPlayer != null) {
            if (mediaPlayer?.isPlaying!!) {
                return true
            }
        }
        return false
    }

    fun isAudioPreparing(): Boolean {
        return mediaPlayer != null && isPreparing
    }

    /**
     * Returns without acting when the player is still preparing or is not playing.
     */
    fun pauseAudio() {
        if (isAudioPreparing() || !isAudioPlaying()) {
            return
        }
        mediaPlayer?.pause()
    }

    /**
     * Replaces currentData, which the later download, set-ringtone and final-dialog steps read.
     * Starting a second download before the first finishes switches those steps to the new item.
     */
    fun startDownload(data: PlaylistResponse.Data) {
        currentData = data
        val downloadDialog = DownloadDialog(this, data)
        downloadDialog.setCallback(object : DialogCallback {
            override fun onConfirm() {
                onActivityCallback(ShareLinkAction(this@RingtoneDetailActivity, data))
            }

            override fun onCancel() {
                onActivityCallback(StoragePermissionAction(this@RingtoneDetailActivity))
            }
        })
        downloadDialog.show()
    }

    @SuppressLint("CheckResult")
    internal fun checkStoragePermission() {
        // This requestCode 1 is the same value that onActivityResult checks to resume the download
        // after all-files access is granted. When permission is granted here, the callback starts
        // the download straight away.
        checkPermission(*STORAGE_PERMISSIONS, requestCode = 1) {
            downloadRingtone()
        }
    }

    private fun downloadRingtone() {
        // The download panel is shown on start and hidden on complete, error, pause and cancel. UI
        // work in these callbacks goes through ThreadUtils.runOnUiThread, except for
        // onAlreadyDownload.
        val listener = object : DownloadListener {
            override fun onStart(task: DownloadTask?) {
                logger.debug("download onStart")
                ThreadUtils.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            // Skips the panel and goes straight to the write-settings step, because the file is
            // already present.
            override fun onAlreadyDownload() {
                logger.debug("download onAlreadyDownload")
                checkWriteSettings()
            }

            override fun onCompleted(task: DownloadTask?) {
                logger.debug("download onCompleted")
                ThreadUtils.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    checkWriteSettings()
                }
            }

            override fun onError(task: DownloadTask?, error: Int) {
                logger.debug("download onError")
                ThreadUtils.runOnUiThread {
                    if (!NetworkUtils.isConnected()) {
                        // Only this toast tells the user about the failure, and it appears only
                        // when the device is offline. Any other error just hides the panel.
                        Toast.makeText(this@RingtoneDetailActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                logger.debug("download onDownloading")
                ThreadUtils.runOnUiThread {
                    // If the progress is fractional, toInt drops the fraction, so 42.7 shows as
                    // "42%".
                    findViewById<TextView>(R.id.tv_load_percent).text = "${task?.getProgress()?.toInt()}%"
                }
            }

            override fun onPause(task: DownloadTask?) {
                logger.debug("download onPause")
                ThreadUtils.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onCancel(task: DownloadTask?) {
                logger.debug("download onCancel")
                ThreadUtils.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPrepare(task: DownloadTask?) {
                logger.debug("download onPrepare")
            }
        }

        // Uses the audiourl of the item stored by startDownload. If currentData is null, a null
        // URL is passed.
        RingtoneDownloader.download(currentData?.audiourl, listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the all-files access page that checkStoragePermission opened: go on with the download once granted.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) downloadRingtone()
        // This request code is only used from the API 23+ branch of requestWriteSettings, so
        // canWrite is only reached on versions that have it. If the user comes back without
        // granting the right, a dialog is shown instead of setting the ringtone.
        if (requestCode == writeSettingsRequestCode) {
            if (Settings.System.canWrite(this)) {
                setAsRingtone()
            } else {
                showWriteSettingsDialog()
            }
        }
    }

    private fun showWriteSettingsDialog() {
        val writeDialog = SetRingtoneDialog(this, 1)
        writeDialog.setCallback(NoOpCallback())
        writeDialog.show()
    }

    private fun setAsRingtone() {
        // Passes the URL, title and singer of currentData. The follow-up dialog opens only from
        // onSuccess; no failure callback is given here.
        RingtoneUtils.setRingtone(
            this,
            currentData?.audiourl,
            currentData?.title,
            currentData?.singer,
            object : RingtoneUtils.OnSetListener {
                override fun onSuccess() {
                    showSetRingtoneDialog()
                }
            }
        )
    }

    private fun showSetRingtoneDialog() {
        val ringtoneDialog = SetRingtoneDialog(this)
        ringtoneDialog.setCallback(object : RingtoneCallback {
            override fun onSetRingtone() {
                // Stores the value that RingtoneDownloader.fromUrl derives from the same audiourl,
                // under the "CallShowRing" key.
                KeyValueStore.put("CallShowRing", RingtoneDownloader.fromUrl(currentData?.audiourl))
            }
        })
        ringtoneDialog.show()
    }

    private fun requestWriteSettings() {
        // Settings.System.canWrite exists only from API 23. Older versions grant the right at
        // install, so the ringtone is set at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the right is already granted, the settings page is skipped. Otherwise the package
            // URI opens the settings page for this app, and the result comes back through
            // onActivityResult.
            if (Settings.System.canWrite(this)) {
                setAsRingtone()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, writeSettingsRequestCode)
            }
        } else {
            setAsRingtone()
        }
    }

    private fun checkWriteSettings() {
        // requestWriteSettings runs inside the callback passed to onActivityCallback, not
        // directly.
        onActivityCallback {
            requestWriteSettings()
        }
    }

    /**
     * The player is paused when it is playing, then released and dropped. Both coroutine jobs are
     * cancelled before the base class tears down.
     */
    override fun onDestroy() {
        if (isAudioPlaying()) {
            pauseAudio()
        }
        mediaPlayer?.release()
        mediaPlayer = null
        columnsJob?.cancel()
        listJob?.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (isAudioPlaying()) {
            pauseAudio()
            // Called by hand because pause does not trigger the completion listener, and the row
            // would otherwise still show as playing.
            onCompletion(mediaPlayer)
        }
    }
}
