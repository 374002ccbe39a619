/*
 * Hosts the main screen with four tabs and a mini player bar that talks to MusicPlayerService. A
 * tab click hides every known fragment in one transaction and resets all tab visuals. It then adds
 * the chosen fragment on its first use or shows it again, so each fragment is created once and
 * kept. initView registers for EventBus, recovers restored fragments, shows the home tab and calls
 * setupViews, which starts and binds the service. serviceBinder stays null until
 * onServiceConnected, yet the bar's buttons and both EventBus handlers dereference it with !!.
 * Service callbacks drive the cover rotation and the play/pause icon, and onDestroy unregisters,
 * unbinds and stops the service.
 */
package com.obtedor.music.ui

import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.music.ui.base.BaseActivity
import com.obtedor.feedback.MineFragment
import com.obtedor.feedback.YoungModeActivity
import com.app.music.ui.HomeFragment
import com.music.ui.activity.SongListFragment
import com.obtedor.smfndmtgg.mudajsnkdg.player.MusicPlayerService
import com.obtedor.smfndmtgg.mudajsnkdg.player.MusicPlayerService.PlayerBinder
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.obtedor.datalist.RingFragment
import com.solvora.singing.yindong.R
import com.data.model.CurrentMusicEvent
import com.data.model.PlayEvent
import com.data.model.PlayStateChangedEvent
import com.data.model.PlayStateEvent
import com.data.model.PlaylistResponse.Data
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import app.playlist.dialog.AdHintDialog
import app.playlist.dialog.MusicListDialog
import app.util.common.MusicMapper
import app.util.common.KeyValueStore
import app.permission.ui.onActivityCallback
import app.permission.ui.insertOrMoveBean

class MainActivity : BaseActivity(){
    /**
     * Each tab fragment field stays null until its tab is first opened or initView recovers a
     * restored instance; hideAllFragments skips the nulls.
     */
    var homeFragment: HomeFragment? = null
    var ringFragment: RingFragment? = null
    var mineFragment  : MineFragment? = null
    var songListFragment  : SongListFragment? = null
    /**
     * The starting value is 0, so the first back press always shows the toast, because any current
     * time minus 0 exceeds 2000.
     */
    private var lastBackPressTime = 0L
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Two presses within 2000 ms finish the activity. A press at t=10000 shows the toast and
        // stores 10000. A press at t=11500 gives 1500, which is not over 2000, so finish runs. A
        // press at t=12500 instead gives 2500, shows the toast again and restarts the window.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish() // 关闭当前活动
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Events posted before this call are not delivered here; onDestroy unregisters.
        EventBus.getDefault().register(this)
        val currentTime = System.currentTimeMillis()
        // Fragments restored with saved state are taken back, so they are shown and hidden like new ones.
        supportFragmentManager.fragments.forEach { when (it) { is HomeFragment -> homeFragment = it; is RingFragment -> ringFragment = it; is SongListFragment -> songListFragment = it; is MineFragment -> mineFragment = it } }
        // homeFragment must exist before initDefaultTab, which dereferences it with !!.
        if(homeFragment==null){
            homeFragment = HomeFragment()
        }
        initDefaultTab()
        //首页
        ll_one.setOnClickListener {
            // Tapping the already selected tab returns here, so no empty transaction is committed
            // and no duplicate analytics event is logged; the other three tabs follow the same
            // steps.
            if(ll_one.isSelected){
                return@setOnClickListener
            }
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // Everything is hidden first and the target is then shown or added in the same
            // transaction, so only one fragment is visible in fl_content.
            hideAllFragments(fragmentTransaction)
            resetTabs()
            // ll_one and ll_two log the event id "tax", while ll_four and ll_five log "mine".
            MobclickAgent.onEvent(this,"tax")
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
            // The first visit adds a new instance to fl_content, and later visits only show the
            // kept instance, so its state survives tab switches.
            if(homeFragment==null){
                homeFragment = HomeFragment()
                fragmentTransaction.add(R.id.fl_content, homeFragment!!)
            }else{
                fragmentTransaction.show(homeFragment!!)
            }
            tv_one.setTextColor(resources.getColor(R.color.c_FF264D))
            iv_one.setImageResource(R.mipmap.tab_home_selected)
            ll_one.setSelected(true)
            fragmentTransaction.commit()
        }
        //铃声
        ll_two.setOnClickListener {
            if(ll_two.isSelected){
                return@setOnClickListener
            }
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            hideAllFragments(fragmentTransaction)
            resetTabs()
            MobclickAgent.onEvent(this,"tax")
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
            if(ringFragment==null){
                ringFragment = RingFragment()
                fragmentTransaction.add(R.id.fl_content, ringFragment!!)
            }else{
                fragmentTransaction.show(ringFragment!!)
            }
            tv_two.setTextColor(resources.getColor(R.color.c_FF264D))
            iv_two.setImageResource(R.mipmap.tab_ring_selected)
            ll_two.setSelected(true)
            fragmentTransaction.commit()
        }
        //歌单
        ll_four.setOnClickListener {
            if(ll_four.isSelected){
                return@setOnClickListener
            }
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            hideAllFragments(fragmentTransaction)
            resetTabs()
            MobclickAgent.onEvent(this,"mine")
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
            if(songListFragment==null){
                songListFragment = SongListFragment()
                fragmentTransaction.add(R.id.fl_content, songListFragment!!)
            }else{
                fragmentTransaction.show(songListFragment!!)
            }
            tv_four.setTextColor(resources.getColor(R.color.c_FF264D))
            iv_four.setImageResource(R.mipmap.tab_songlist_selected)
            ll_four.setSelected(true)
            fragmentTransaction.commit()
        }
        //我的
        ll_five.setOnClickListener {
            if(ll_five.isSelected){
                return@setOnClickListener
            }
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            hideAllFragments(fragmentTransaction)
            resetTabs()
            MobclickAgent.onEvent(this,"mine")
            ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
            if(mineFragment==null){
                mineFragment = MineFragment()
                fragmentTransaction.add(R.id.fl_content, mineFragment!!)
            }else{
                fragmentTransaction.show(mineFragment!!)
            }
            tv_five.setTextColor(resources.getColor(R.color.c_FF264D))
            iv_five.setImageResource(R.mipmap.tab_mine_selected)
            ll_five.setSelected(true)
            fragmentTransaction.commit()
        }
        // checkYoungMode may put a dialog on top before setupViews builds the mini player and
        // binds the service.
        checkYoungMode()
        setupViews()
    }
    override fun onStartPlayback() {
    }
    /**
     * Every tab goes back to unselected, grey text and its normal icon, and each caller then marks
     * only its own tab.
     */
    private fun resetTabs(){
        ll_one.isSelected = false
        ll_five.isSelected = false
        ll_four.isSelected = false
        ll_two.isSelected = false
        tv_one.setTextColor(resources.getColor(R.color.c_9CA0B2))
        tv_five.setTextColor(resources.getColor(R.color.c_9CA0B2))
        tv_four.setTextColor(resources.getColor(R.color.c_9CA0B2))
        tv_two.setTextColor(resources.getColor(R.color.c_9CA0B2))
        iv_one.setImageResource(R.mipmap.tab_home_normal)
        iv_five.setImageResource(R.mipmap.tab_mine_normal)
        iv_four.setImageResource(R.mipmap.tab_songlist_normal)
        iv_two.setImageResource(R.mipmap.tab_ring_normal)
    }
    private fun initDefaultTab() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
        val fragmentManager = supportFragmentManager
        // The home fragment is added (or, restored, shown over the others) and ll_one is marked
        // selected, so the first tap on ll_one returns early.
        fragmentManager.beginTransaction()
                .apply { if (homeFragment!!.isAdded) { hideAllFragments(this); show(homeFragment!!) } else add(R.id.fl_content, homeFragment!!) }
                .commit()
        tv_one.setTextColor(resources.getColor(R.color.c_FF264D))
        iv_one.setImageResource(R.mipmap.tab_home_selected)
        ll_one.setSelected(true)
    }



    /**
     * Assigned in setupViews, so the safe calls in startRotateAnimator and cancelRotate do nothing
     * before then.
     */
    var rotateAnimator: ObjectAnimator? = null
    /**
     * Assigned in onServiceConnected, and every !! use below assumes the connection has already
     * been made.
     */
    private var serviceBinder: PlayerBinder? = null
    private fun startRotateAnimator() {
        rotateAnimator?.start()
    }
    private val handler = Handler()
    // 播放器回调
    val playbackListener = object : MusicPlayerService.PlaybackListener {
        override fun onTrackChanged(item: Data) {
            // 开始旋转动画
            startRotateAnimator()
            // A track change means playback is running, so the button shows the pause icon.
            im_state.setImageResource(R.mipmap.mini_pause)
            updateMusicInfo(item)
            EventBus.getDefault().post(PlayStateChangedEvent())
        }
        override fun onPause() {
            // cancel stops the animation where it is, so the cover stays at its current angle
            // while paused.
            cancelRotate()
            im_state.setImageResource(R.mipmap.mini_play)
            EventBus.getDefault().post(PlayStateChangedEvent())
        }

        override fun onProgress(current: Long, duration: Long) {
        }
    }
    private fun setupViews() {
        // The animator turns the cover from 0 to 360 degrees and repeats forever. start in
        // onTrackChanged restarts it from 0, and cancel in onPause halts it.
        rotateAnimator = ObjectAnimator.ofFloat(im_music_image, "rotation", 0f, 360f).apply {
            duration = 10000 // 10秒一圈
            repeatCount = ObjectAnimator.INFINITE
        }

        rl_music_info.setOnClickListener{
            startActivity<PlayerActivity>()
        }
        im_state.setOnClickListener {
            onActivityCallback {
                // The event carries the state after the toggle. isPlaying() is negated and read
                // before togglePlayPause() runs. The call needs serviceBinder, which stays null
                // until onServiceConnected.
                EventBus.getDefault().post(PlayStateEvent(serviceBinder!!.getCurrentData()!!, !serviceBinder!!.isPlaying()))
                serviceBinder!!.togglePlayPause()
            }
        }
        im_list.setOnClickListener {
            onActivityCallback {
                // The dialog gets the binder and its current playlist. A tapped item goes through
                // insertOrMoveBean, the returned position and list go to setPlaylistAndPlay, and
                // the PlayStateEvent reports the playing state after the switch.
                val dialog = MusicListDialog(this@MainActivity,
                        serviceBinder!!,
                        serviceBinder!!.getPlaylist()
                )
                dialog.show()
                dialog.itemListener = { position, bean ->
                    val mPlaylist = dialog.serviceBinder!!.getPlaylist()
                    val data = insertOrMoveBean(bean,mPlaylist)
                    dialog.serviceBinder!!.setPlaylistAndPlay(data.position, data.mList)
                    EventBus.getDefault().post(
                            PlayStateEvent(
                                    dialog.serviceBinder!!.getCurrentData()!!,
                                    dialog.serviceBinder!!.isPlaying()
                            )
                    )
                }
            }
        }

        // 启动并绑定服务
        val serviceIntent = Intent(this, MusicPlayerService::class.java)
        // startService keeps the service running apart from the binding. bindService with
        // BIND_AUTO_CREATE delivers the binder later, through serviceConnection.
        startService(serviceIntent)
        bindService(serviceIntent,serviceConnection, Context.BIND_AUTO_CREATE)
    }
    private fun checkYoungMode(){
        // The hint dialog shows while youngCount is 0, 1 or 2 and youngMode is false. The counter
        // rises on every showing whether or not onOpen fires, so after the third showing it reads
        // 3 and the dialog stops.
        if(KeyValueStore.getInt("youngCount",0)<3 && !KeyValueStore.getBoolean("youngMode",false)){
            val dialog = AdHintDialog(this)
            dialog.openListener = (object :AdHintDialog.OpenListener{
                override fun onOpen() {
                    startActivity<YoungModeActivity>()
                }
            })
            dialog.show()
            KeyValueStore.put("youngCount",KeyValueStore.getInt("youngCount",0)+1)
        }
    }
    /**
     * Null fragments are skipped, so a tab that was never opened adds nothing to the transaction.
     */
    private fun hideAllFragments(transaction: FragmentTransaction) {
        homeFragment?.let {
            transaction.hide(it)
        }
        mineFragment?.let {
            transaction.hide(it)
        }
        songListFragment?.let {
            transaction.hide(it)
        }
        ringFragment?.let {
            transaction.hide(it)
        }
    }
    private fun cancelRotate() {
        rotateAnimator?.cancel()
    }
    // UI更新
    fun updateMusicInfo(bean: Data) {
        // 更新音乐信息UI
        tv_music_name.text = bean.title
        tv_music_band.text = bean.singer

        // 更新封面图片
        Glide.with(applicationContext)
                .load(bean.imgurl)
                .placeholder(R.mipmap.mini_cover_default)
                .error(R.mipmap.mini_cover_default)
                .apply(RequestOptions().transform(CircleCrop()))
                .into(im_music_image)
    }
    // 服务连接管理
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast requires the service's onBind to return a PlayerBinder.
            serviceBinder = service as PlayerBinder
            serviceBinder!!.addListener(playbackListener)

            // 获取当前播放信息并更新UI
            serviceBinder!!.getCurrentData()?.let { track ->
                updateMusicInfo(track)
            }
            // 读取保存的播放模式
            val savedMode = KeyValueStore.getInt("play_mode")
            // 恢复播放模式
            serviceBinder?.setPlayMode(if(savedMode<=0) 4212 else savedMode)
        }

        // The system calls this only when the connection is lost unexpectedly, not on
        // unbindService, and serviceBinder keeps its old reference.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceBinder?.removeListener(playbackListener)
        }
    }
    /**
     * Main-thread delivery lets both handlers touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: PlayEvent) {
        // The mini player, hidden when no current music was stored, becomes visible on any play
        // request.
        if (rl_music_info.visibility == View.GONE) {
            rl_music_info.visibility = View.VISIBLE
        }
        // A non-stop event puts its current item into the event's list via insertOrMoveBean and
        // plays the returned position, while a stop event only toggles play/pause.
        if(!info.isStop){
            val mPlaylist = info.musicNewList
            val data = insertOrMoveBean(info.current,mPlaylist)
            serviceBinder!!.setPlaylistAndPlay(data.position, data.mList)
        }else{
            serviceBinder!!.togglePlayPause()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: CurrentMusicEvent) {
        // The stored current track is read back as JSON, and a missing or empty value hides the
        // bar.
        val currentMusic = KeyValueStore.getString("currentMusic")
        if (currentMusic.isNullOrEmpty()){
            rl_music_info.visibility = View.GONE
        }else{
            val bean = MusicMapper.fromJson(currentMusic, Data::class.java)
            println("对象bean"+currentMusic)
            val data = insertOrMoveBean(bean,info.mList)
            // setPlaylistAndSelect is used here instead of setPlaylistAndPlay, so the track is
            // loaded and shown but is not passed to the play call.
            serviceBinder!!.setPlaylistAndSelect(data.position, data.mList)
            rl_music_info.visibility = View.VISIBLE
            updateMusicInfo(bean)
        }
    }
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering first keeps events from reaching views that are being torn down.
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        cancelRotate()
        // After unbinding, stopService ends the started service, so playback stops with this
        // activity.
        unbindService(serviceConnection)
        stopService(Intent(this, MusicPlayerService::class.java))
    }
}
