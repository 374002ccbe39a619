/*
 * Shows the now-playing screen for a track held by MusicPlayerService. initData binds to the
 * service, and once the connection delivers a PlayerBinder the activity fills in the title,
 * artist, artwork, play-mode and play/pause icons and registers playbackListener. From then on the
 * service drives the screen through that listener, while the button handlers call the binder and
 * post EventBus events so other screens can follow play and favourite state. Favourites are stored
 * as a serialized list read by collectMusicString and written by setCollectMusicString. Most
 * handlers dereference serviceBinder with !!, so they need the connection to have arrived first.
 */
package com.obtedor.smfndmtgg.mudajsnkdg.player

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.music.ui.base.BaseActivity
import com.solvora.singing.yindong.R
import com.data.model.CollectListEvent
import com.data.model.PlayStateChangedEvent
import com.data.model.PlayStateEvent
import com.data.model.PlaylistResponse
import app.playlist.dialog.AddSongDialog
import app.playlist.dialog.MusicListDialog
import common.library.core.util.media.FileOpener
import common.library.core.util.media.TimeUtils
import app.util.common.MusicMapper.stringToList
import app.util.common.KeyValueStore
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import app.permission.ui.onActivityCallback
import app.permission.ui.onActivityCallbackAlt
import app.permission.ui.insertOrMoveBean
import app.permission.ui.setClickListener
import app.permission.ui.collectMusicString
import app.permission.ui.setCollectMusicString

class PlayerActivity : BaseActivity() {

    /**
     * Set in onServiceConnected and null until the bind completes; every !! use below relies on
     * that having happened.
     */
    private var serviceBinder: MusicPlayerService.PlayerBinder? = null
    /**
     * Track the screen currently shows, reloaded from the binder in onServiceConnected and
     * refreshCollectState; it is the entry added to or removed from favourites and the song passed
     * to AddSongDialog.
     */
    private var currentData: PlaylistResponse.Data? = null
    override fun getLayoutId(): Int = R.layout.activity_player
    /**
     * Flipped by collectToggle and recomputed by refreshCollectState; when the stored list is
     * empty the refresh skips it, so it keeps its previous value.
     */
    private var collected = false   //是否收藏

    override fun initData() {
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "歌曲"
        // BIND_AUTO_CREATE creates the service if it is not running; the views are filled later,
        // in serviceConnection.onServiceConnected, not here.
        bindService(Intent(this, MusicPlayerService::class.java), serviceConnection, BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. allows for a connection that never arrived, in which case there is no listener to
        // remove before unbinding.
        serviceBinder?.removeListener(playbackListener)
        unbindService(serviceConnection)
    }



    override fun onPause() {
        KeyValueStore.put("isFirst", true)
        super.onPause()
    }

    override fun initView(savedInstanceState: Bundle?) {

        KeyValueStore.put("isFirst1", true)
        KeyValueStore.put("isFirst2", true)
        // Pushes the playing area below the status bar, as initData does for the top bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<FrameLayout>(R.id.fl_playing))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick() }

        findViewById<AppCompatImageView>(R.id.im_collect).setClickListener {
                onCollectClick()
        }
        findViewById<AppCompatImageView>(R.id.im_add).setClickListener {
                onAddClick()
        }
        findViewById<AppCompatImageView>(R.id.im_share).setClickListener {
                onShareClick()
        }

        findViewById<ImageView>(R.id.play_mode).setOnClickListener { onPlayModeClick() }
        findViewById<ImageView>(R.id.play_pre).setOnClickListener { onPlayPreClick() }
        findViewById<ImageView>(R.id.play_or_pause).setOnClickListener { onPlayOrPauseClick() }
        findViewById<ImageView>(R.id.play_next).setOnClickListener { onPlayNextClick() }
        findViewById<ImageView>(R.id.playing_list).setClickListener {
                showMusicList()
        }

        findViewById<SeekBar>(R.id.seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                // Runs for user drags and also for the progress that onProgress sets, because
                // fromUser is ignored; the elapsed-time label therefore follows the thumb while it
                // is dragged.
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    findViewById<AppCompatTextView>(R.id.current_time).text =
                        TimeUtils.formatTime(progress.toLong())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                // Seeks only when the drag ends, so the player is not moved for every intermediate
                // value; the progress is in the same units that onProgress uses for max and
                // progress.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    serviceBinder!!.seekTo(seekBar.progress)
                }
            })
    }

    /** -------------------- 点击 -------------------- */
    private fun onCollectClick() {
        onActivityCallbackAlt {
            collectToggle()
        }
    }

    private fun onAddClick() {
        onActivityCallback {
            // With no loaded track there is nothing to add, so no dialog opens.
            if (currentData != null) {
                AddSongDialog(this@PlayerActivity, currentData!!).show()
            }
        }
    }

    private fun onShareClick() {
        onActivityCallbackAlt {
            shareCurrent()
        }
    }

    // 4212 列表循环, 4313 单曲循环, 4414 随机播放
    private fun onPlayModeClick() {
        // Cycles 4212 to 4313 to 4414 and back to 4212; each branch updates the binder, the icon
        // and the stored "play_mode" together so they stay in step. A value that matches no branch
        // makes the click do nothing.
        when (serviceBinder!!.getPlayMode()) {
            4212 -> {
                // The empty onActivityCallback block runs before the switch; the mode change
                // itself happens outside it.
                onActivityCallback { }
                serviceBinder!!.setPlayMode(4313)
                ToastUtils.showShort("单曲循环")
                findViewById<ImageView>(R.id.play_mode).setImageResource(R.mipmap.mode_single_loop)
                KeyValueStore.put("play_mode", 4313)
            }

            4313 -> {
                onActivityCallback { }
                serviceBinder!!.setPlayMode(4414)
                ToastUtils.showShort("随机播放")
                findViewById<ImageView>(R.id.play_mode).setImageResource(R.mipmap.mode_shuffle)
                KeyValueStore.put("play_mode", 4414)
            }

            4414 -> {
                onActivityCallback { }
                serviceBinder!!.setPlayMode(4212)
                ToastUtils.showShort("列表循环")
                findViewById<ImageView>(R.id.play_mode).setImageResource(R.mipmap.mode_list_loop)
                KeyValueStore.put("play_mode", 4212)
            }
        }

    }

    private fun onPlayPreClick() {
        onActivityCallbackAlt {
            serviceBinder!!.playPrevious()
        }
    }

    private fun onPlayOrPauseClick() {
        onActivityCallback {
            // The event is posted before the toggle, so it negates isPlaying() to carry the state
            // the player is about to enter. With no track loaded there is nothing to toggle.
            if (serviceBinder!!.getCurrentData() == null) return@onActivityCallback
            EventBus.getDefault().post(
                PlayStateEvent(serviceBinder!!.getCurrentData()!!, !serviceBinder!!.isPlaying())
            )
            serviceBinder!!.togglePlayPause()
        }
    }

    private fun onPlayNextClick() {
        onActivityCallback {
            serviceBinder!!.playNext()
        }
    }

    private fun onBackClick() {
        finish()
    }

    /**
     * The dialog receives the binder and the current playlist. Picking an item reads the playlist
     * again, lets insertOrMoveBean place the chosen bean in it, restarts playback at the returned
     * position and posts the resulting track and play state.
     */
    private fun showMusicList() = onActivityCallback {
        val dialog = MusicListDialog(this@PlayerActivity, serviceBinder!!, serviceBinder!!.getPlaylist())
        dialog.show()
        // getCurrentData()!! is read right after setPlaylistAndPlay, so it relies on that call
        // having made the chosen track current.
        dialog.itemListener = { position, bean ->
            val mList = dialog.serviceBinder!!.getPlaylist()
            val pos = insertOrMoveBean(bean, mList)
            dialog.serviceBinder!!.setPlaylistAndPlay(pos.position, pos.mList)
            val data = dialog.serviceBinder!!.getCurrentData()!!
            val isPlaying = dialog.serviceBinder!!.isPlaying()
            EventBus.getDefault().post(PlayStateEvent(data, isPlaying))
        }
    }

    /**
     * Flips collected first, then rebuilds the stored list to match. Favouriting appends the
     * current track; unfavouriting drops every entry with its id. The whole list is written back,
     * and CollectListEvent tells other screens to reload it.
     */
    private fun collectToggle() {
        collected = !collected
        // Starts empty, so a missing or empty stored string yields an empty list without any
        // parsing.
        var list: MutableList<PlaylistResponse.Data> = mutableListOf()
        val collectList = collectMusicString()
        if (!collectList.isNullOrEmpty()) {
            list = stringToList(collectList, PlaylistResponse.Data::class.java)
        }
        if (collected) {
            findViewById<AppCompatImageView>(R.id.im_collect).setImageResource(R.mipmap.player_collected)
            // Appends without checking ids, so favouriting a track that is already stored adds a
            // second entry with the same id; a later unfavourite removes both.
            currentData?.let { list.add(it) }
            ToastUtils.showShort("已收藏")
        } else {
            findViewById<AppCompatImageView>(R.id.im_collect)
                .setImageResource(R.mipmap.player_uncollected)
            // Filtering by id removes every copy of the current track, not just the first one.
            list = list.filter { it.id != currentData?.id }.toMutableList()
            ToastUtils.showShort("已取消收藏")
        }
        setCollectMusicString(list)
        EventBus.getDefault().post(CollectListEvent())
    }

    /**
     * Called from onServiceConnected and onTrackChanged. It reloads currentData from the binder,
     * then sets collected and the icon by matching ids against the stored favourites. With no
     * stored favourites the let block is skipped, and the icon stays as it was.
     */
    fun refreshCollectState() {
        currentData = serviceBinder!!.getCurrentData()
        collectMusicString()?.takeIf { m -> m.isNotEmpty() }?.let { m ->
            val mList = stringToList(m, PlaylistResponse.Data::class.java)
            collected = mList.any { item -> currentData?.id == item.id }
            if (collected) {
                findViewById<AppCompatImageView>(R.id.im_collect).setImageResource(R.mipmap.player_collected)
            } else {
                findViewById<AppCompatImageView>(R.id.im_collect)
                    .setImageResource(R.mipmap.player_uncollected)
            }


        }

    }

    private fun shareCurrent() {
        // With no current track, sharing does nothing.
        val data = serviceBinder!!.getCurrentData() ?: return
        // A value with an http prefix goes to openUrl; anything else is treated as a local file
        // path.
        if (data.audiourl.startsWith("http") || data.audiourl.startsWith("https")) {
            FileOpener.openUrl(this@PlayerActivity, data.audiourl)
        } else {
            FileOpener.openFile(this@PlayerActivity, File(data.audiourl))
        }
    }


    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder,
        ) {

            // The cast throws a ClassCastException unless the binder is a
            // MusicPlayerService.PlayerBinder.
            serviceBinder = service as MusicPlayerService.PlayerBinder
            // Registering before the state is read means every later progress tick and track
            // change reaches playbackListener.
            serviceBinder!!.addListener(playbackListener)
            currentData = serviceBinder!!.getCurrentData()

            // With no current track, only the seek bar is disabled until a track starts; the title,
            // artist, artwork and buttons keep their layout defaults.
            if (currentData == null) {
                findViewById<SeekBar>(R.id.seekbar).isEnabled = false
            } else {
                refreshCollectState()   //收藏状态
                findViewById<AppCompatTextView>(R.id.tv_name).text = currentData?.title
                findViewById<AppCompatTextView>(R.id.tv_artist).text = currentData?.singer


                //设置播放模式
                when (serviceBinder!!.getPlayMode()) {
                    // Unlike onPlayModeClick, this sets an icon for an unknown mode too, falling
                    // back to the list-loop icon.
                    4212 -> findViewById<ImageView>(R.id.play_mode).setImageResource(R.mipmap.mode_list_loop)
                    4313 -> findViewById<ImageView>(R.id.play_mode).setImageResource(R.mipmap.mode_single_loop)
                    4414 -> findViewById<ImageView>(R.id.play_mode).setImageResource(R.mipmap.mode_shuffle)
                    else -> findViewById<ImageView>(R.id.play_mode).setImageResource(R.mipmap.mode_list_loop)
                }

                // 播放按钮
                if (serviceBinder!!.isPlaying()) {
                    findViewById<ImageView>(R.id.play_or_pause).setImageResource(R.mipmap.player_pause)
                } else {
                    findViewById<ImageView>(R.id.play_or_pause).setImageResource(R.mipmap.player_play)
                }

                // Same artwork setup as in onTrackChanged: centre crop, then rounded corners with
                // a 50-pixel radius, with the default cover shown while loading and on failure.
                val options = RequestOptions()
                options.transforms(CenterCrop(), RoundedCorners(50))

                // Glide is tied to the application context, so the request does not follow this
                // activity's lifecycle.
                Glide.with(applicationContext)
                    .load(currentData?.imgurl)
                    .placeholder(R.mipmap.player_cover_default)
                    .error(R.mipmap.player_cover_default)
                    .apply(options)
                    .into(findViewById<AppCompatImageView>(R.id.im_music_image))
            }

        }


        override fun onServiceDisconnected(name: ComponentName) {
            // Runs when the connection to the service is lost; onDestroy also removes the
            // listener.
            serviceBinder!!.removeListener(playbackListener)
        }
    }


    private val playbackListener = object : MusicPlayerService.PlaybackListener {

        override fun onProgress(current: Long, total: Long) {
            // Max is set before progress so that the new position is not clamped to the previous
            // track's length; both longs are narrowed with toInt().
            findViewById<SeekBar>(R.id.seekbar).max = total.toInt()
            findViewById<AppCompatTextView>(R.id.total_time).text = TimeUtils.formatTime(total)
            findViewById<AppCompatTextView>(R.id.current_time).text = TimeUtils.formatTime(current)
            // Setting progress triggers onProgressChanged, which writes the current_time label a
            // second time.
            findViewById<SeekBar>(R.id.seekbar).progress = current.toInt()
        }

        override fun onPause() {
            // Only the play/pause icon changes here; the pause icon is set in onTrackChanged and
            // onServiceConnected.
            findViewById<ImageView>(R.id.play_or_pause).setImageResource(R.mipmap.player_play)
            EventBus.getDefault().post(PlayStateChangedEvent())
        }

        // A new track re-enables the seek bar that onServiceConnected may have disabled, and shows
        // the pause icon because the new track is treated as playing.
        override fun onTrackChanged(item: PlaylistResponse.Data) {
            refreshCollectState()
            findViewById<SeekBar>(R.id.seekbar).isEnabled = true
            findViewById<AppCompatTextView>(R.id.tv_name).text = item.title
            findViewById<AppCompatTextView>(R.id.tv_artist).text = item.singer
            findViewById<ImageView>(R.id.play_or_pause).setImageResource(R.mipmap.player_pause)

            val options = RequestOptions()
            options.transforms(CenterCrop(), RoundedCorners(50))
            Glide.with(applicationContext)
                .load(item.imgurl)
                .placeholder(R.mipmap.player_cover_default)
                .error(R.mipmap.player_cover_default)
                .apply(options)
                .into(findViewById<AppCompatImageView>(R.id.im_music_image))
            // Posted after the views are updated, matching the post in onPause so listeners hear
            // of both kinds of change.
            EventBus.getDefault().post(PlayStateChangedEvent())
        }

    }


}
