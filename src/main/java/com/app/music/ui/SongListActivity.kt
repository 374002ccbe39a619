/*
 * Pages through one column's songs. load waits for a key from loadCallShow and fetches page number
 * page with 20 rows. It replaces the list on page 0, appends later pages and turns load-more on or
 * off by page size. Refresh resets page to 0, load-more increments it first, and a failed
 * load-more steps it back. A tap marks the song, posts PlayEvent with the whole list and opens
 * PlayerActivity, while PlayStateEvent keeps the marks in step with the player.
 */
package com.app.music.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.api.ApiClient
import app.permission.ui.loadCallShow
import com.data.model.PlayEvent
import com.data.model.PlayStateEvent
import com.data.model.PlaylistResponse
import com.music.ui.base.BaseActivity
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.player.adapter.TrackAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.solvora.singing.yindong.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

/** The songs of the column in the "subid" extra under the "name" extra, 20 a page; a tap plays the list from that song. */
class SongListActivity : BaseActivity() {
    private var page = 0
    private var items = mutableListOf<PlaylistResponse.Data>()
    private val adapter = TrackAdapter()
    /**
     * Lazy because the views exist only after setContentView in BaseActivity.onCreate.
     */
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }

    override fun getLayoutId() = R.layout.activity_song_list

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("name")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        EventBus.getDefault().register(this)
        findViewById<RecyclerView>(R.id.rv_song_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        adapter.setTrackOnClickListener(object : TrackAdapter.TrackClickListener {
            override fun onTrackClick(position: Int, song: PlaylistResponse.Data, fromItem: Boolean) {
                // The row is read from items by position, not taken from the song argument.
                val bean = items[position]
                // Tapping the song already playing posts nothing and only opens the player.
                if (!bean.isPlaying) {
                    items.forEach { it.isPlaying = false }
                    bean.isPlaying = true
                    adapter.notifyDataSetChanged()
                    // isStop false asks the player to play items starting at bean.
                    EventBus.getDefault().post(PlayEvent(bean, false, items))
                }
                startActivity(Intent(this@SongListActivity, PlayerActivity::class.java))
            }
        })
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 0
                load()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                load()
            }
        })
    }

    /**
     * BaseActivity calls initData after initView, so the listeners and adapter are in place before
     * the first page arrives.
     */
    override fun initData() = load()

    private fun load() = loadCallShow { key ->
        lifecycleScope.launch {
            try {
                val params = mapOf<String, Any>(
                    "a" to key, "id" to intent.getStringExtra("subid")!!, "px" to page, "ps" to 20,
                    "tc" to UUID.randomUUID().toString().replace("-", "")
                )
                // A page is null when empty; a page shorter than 20 is the last one.
                val data = ApiClient(2).service.fetchPlaylist(params).data
                if (page == 0) {
                    // A null page 0 shows an empty list.
                    items = data ?: mutableListOf()
                    adapter.setNewInstance(items)
                } else if (data != null) {
                    adapter.addData(data)
                }
                // Example: a page of 20 keeps load-more on, while 7 rows or a null page turn it
                // off.
                refreshLayout.setEnableLoadMore((data?.size ?: 0) >= 20)
            } catch (e: Exception) {
                // unanswered: the list stays as it was, and a page that failed is asked for again
                if (page > 0) { refreshLayout.finishLoadMore(); page--; return@launch }
            }
            // A failed page 0 falls through the catch to here, so its refresh still finishes.
            if (page == 0) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: PlayStateEvent) {
        // Marks only the row whose id matches while playing, so a pause clears them all.
        for (data in items) data.isPlaying = info.current.id == data.id && info.isPlaying
        adapter.notifyDataSetChanged()
    }
}
