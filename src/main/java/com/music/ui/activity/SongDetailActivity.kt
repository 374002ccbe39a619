/*
 * Shows a list of tracks decoded from the intent's "songList" JSON, which is either a saved
 * playlist ("song") or the collected tracks ("collect"), and lets the user play or delete them.
 * Tapping a row flags it as playing, posts a PlayEvent carrying the whole list on the EventBus and
 * opens PlayerActivity. Deleting a row removes it from the adapter and from dataList, then
 * rewrites the stored list that matches `type`. The activity registers with the EventBus in
 * initView and unregisters in onDestroy; in between, CollectListEvent reloads collected tracks and
 * PlayStateEvent syncs the playing flags.
 */
package com.music.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.common.KeyValueStore
import app.util.common.MusicMapper
import com.blankj.utilcode.util.BarUtils
import com.solvora.singing.yindong.R
import com.player.adapter.TrackAdapter
import com.data.model.CollectListEvent
import com.data.model.PlayEvent
import com.data.model.PlayStateEvent
import com.data.model.PlaylistResponse
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.music.ui.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import app.permission.ui.onActivityCallback
import app.permission.ui.showGroup
import app.permission.ui.getSongListString
import app.permission.ui.setSongListString
import app.permission.ui.collectMusicString
import app.permission.ui.setCollectMusicString

class SongDetailActivity : BaseActivity(){
    private var adapter: TrackAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_song_detail
    }

    override fun initData() {
    }

    //类型 song歌单列表 collect收藏
    var type = ""
        private set

    /**
     * The click handlers index into this list by adapter position, so it must stay in the same
     * order as the rows shown.
     */
    private var dataList: MutableList<PlaylistResponse.Data> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        KeyValueStore.put("isFirst3", true)
        showGroup(findViewById<FrameLayout>(R.id.fl_songdetail))
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rl_top))
        BarUtils.setStatusBarLightMode(this, false)
        //利用事件总线传递
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        type = intent.getStringExtra("type") ?: ""
        // Position of this playlist inside the stored playlist array, defaulting to 0; only the
        // delete handler for type "song" uses it.
        var index = intent.getIntExtra("index", 0)
        dataList = MusicMapper.stringToList(
            intent.getStringExtra("songList"),
            PlaylistResponse.Data::class.java
        )
        // This visibility check runs once at startup, so only a list that is empty on arrival
        // shows the empty view.
        if (dataList.size == 0) {
            findViewById<RelativeLayout>(R.id.fy_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_song_list).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.fy_empty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_song_list).visibility = View.VISIBLE
        }

        //列表
        findViewById<RecyclerView>(R.id.rv_song_list).layoutManager =
            LinearLayoutManager(this@SongDetailActivity)
        adapter = TrackAdapter()
        findViewById<RecyclerView>(R.id.rv_song_list).adapter = adapter
        // Clears any stored playing flags so no row looks active until a tap or a PlayStateEvent
        // sets one.
        for (data in dataList) {
            data.isPlaying = false
        }
        adapter?.setNewInstance(dataList)
        adapter!!.setTrackOnClickListener(object : TrackAdapter.TrackClickListener {
            override fun onTrackClick(position: Int, bean: PlaylistResponse.Data, fromItem: Boolean) {
                onActivityCallback {
                    val data = dataList[position]
                    // With tracks A, B, C and B playing, tapping A clears B, flags A, refreshes
                    // and posts a PlayEvent. Tapping B again skips all of that and only opens the
                    // player.
                    if (!data.isPlaying) {
                        for ((index, data) in dataList.withIndex()) {
                            dataList[index].isPlaying = false
                        }
                        dataList[position].isPlaying = true
                        adapter?.notifyDataSetChanged()
                        EventBus.getDefault().post(PlayEvent(data, false, dataList))
                    }
                    startActivity<PlayerActivity>()
                }
            }
        })
        adapter?.addChildClickViewIds(R.id.tvDelete)
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            //当前点击的条目
            val data = adapter.getItem(position) as PlaylistResponse.Data
            //从本地列表中删除，刷新列表
            this.adapter?.remove(data)
            dataList.remove(data)
            // The type picks which store is rewritten; any other type changes only the on-screen
            // list.
            if (type == "collect") {
                //如果是收藏列表，更新存储的收藏列表为dataList
                onActivityCallback {
                    setCollectMusicString(dataList)
                }
            } else if (type == "song") {
                //如果是歌单列表，更新存储的歌单列表
                onActivityCallback {
                    // The stored playlists are parsed, and the entry at `index` has its tracks
                    // replaced by dataList before saving. If nothing is stored, nothing is
                    // written. `index` must point at this playlist's entry in that array.
                    val userStorageJson = getSongListString()
                    if (!userStorageJson.isNullOrEmpty()){
                        val userStorage = MusicMapper.stringToList(
                            userStorageJson,
                            PlaylistResponse::class.java
                        )
                        userStorage[index].setData(dataList)
                        setSongListString(userStorage)
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
    override fun onPause() {
        super.onPause()
        KeyValueStore.put("isFirst", true)
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: CollectListEvent) {
        // Only the collect view reloads. A missing or empty stored string leaves the current list
        // as it is.
        if (type == "collect") {
            val collectJson = collectMusicString()
            if (!collectJson.isNullOrEmpty()){
            dataList = MusicMapper.stringToList(
                collectJson,
                PlaylistResponse.Data::class.java
            )
            adapter?.setNewInstance(dataList)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: PlayStateEvent) {
        // Every row is reset, and only the row whose id matches the current track takes
        // info.isPlaying. A pause event therefore leaves no row marked as playing.
        for (data in dataList) {
            data.isPlaying = false
            if (info.current.id == data.id) {
                data.isPlaying = info.isPlaying
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView; without it the bus would keep delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
