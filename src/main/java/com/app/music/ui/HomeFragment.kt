/*
 * Shows two song lists and the category entries once loadCallShow hands over a key. initData looks
 * up column ids by name, loads the first 20 songs of the hot and latest columns into items and
 * otherItems, and posts CurrentMusicEvent with items. Each list has its own TrackAdapter. A tap
 * swaps the two list-and-adapter pairs so the tapped one sits in items and adapter before
 * HomePlayItemListener handles it. PlayStateEvent marks the playing row in both lists while the
 * view is alive.
 */
package com.app.music.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.api.ApiClient
import app.permission.ui.loadCallShow
import app.permission.ui.onActivityCallback
import com.data.model.CurrentMusicEvent
import com.data.model.PlayStateEvent
import com.data.model.PlaylistResponse
import com.music.ui.base.BaseFragment
import com.player.adapter.TrackAdapter
import com.solvora.singing.yindong.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

/** Home tab: search entry, four category entries, the first page of the hot and the latest list, the ICP link. */
class HomeFragment : BaseFragment() {
    /**
     * Set in initData from the column whose name matches, and stays null when no column has that
     * name.
     */
    var hotId: String? = null
    var latestId: String? = null
    var oldSongsId: String? = null
    var pureMusicId: String? = null
    /**
     * items always belongs to adapter and otherItems to otherAdapter, and the tap handler swaps
     * both pairs together to keep that pairing.
     */
    var items = mutableListOf<PlaylistResponse.Data>()
    var otherItems = mutableListOf<PlaylistResponse.Data>()
    var adapter: TrackAdapter? = null
    var otherAdapter: TrackAdapter? = null

    override fun getLayoutId() = R.layout.fragment_home

    /**
     * Once the view is destroyed, view is null, so a late call from the loading coroutine does
     * nothing.
     */
    fun setLoading(show: Boolean) {
        view?.findViewById<View>(R.id.pb_loading)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun initView() {
        // Registered for each created view and unregistered in onDestroyView, so events reach only
        // a live view.
        EventBus.getDefault().register(this)
        val root = requireView()
        root.findViewById<View>(R.id.ll_search).setOnClickListener { requireActivity().onActivityCallback(HomeSearchOpen(this)) }
        root.findViewById<View>(R.id.tv_hot).setOnClickListener { HomeHotPlaylist(this).invoke() }
        root.findViewById<View>(R.id.tv_latest).setOnClickListener { HomeLatestPlaylist(this).invoke() }
        root.findViewById<View>(R.id.tv_old_songs).setOnClickListener { HomeOldSongs(this).invoke() }
        root.findViewById<View>(R.id.tv_pure_music).setOnClickListener { HomePureMusic(this).invoke() }
        root.findViewById<View>(R.id.tv_icp).setOnClickListener { HomeIcpLink(this).invoke() }
        adapter = list(root.findViewById(R.id.rv_hot))
        otherAdapter = list(root.findViewById(R.id.rv_latest))
    }

    private fun list(view: RecyclerView) = TrackAdapter().also { tapped ->
        tapped.setTrackOnClickListener(object : TrackAdapter.TrackClickListener {
            override fun onTrackClick(position: Int, song: PlaylistResponse.Data, fromItem: Boolean) {
                // HomePlayItemAction plays from items and clears otherItems: the tapped list takes the first role.
                if (adapter !== tapped) {
                    // Example: the first tap is in the latest list, so tapped is otherAdapter, and
                    // after the swap adapter and items hold the latest list. A second tap there
                    // finds adapter === tapped and swaps nothing.
                    items = otherItems.also { otherItems = items }
                    adapter = otherAdapter.also { otherAdapter = adapter }
                }
                HomePlayItemListener(this@HomeFragment).onTrackClick(position, song, fromItem)
            }
        })
        view.layoutManager = LinearLayoutManager(requireContext())
        view.adapter = tapped
    }

    override fun initData() {
        setLoading(true)
        loadCallShow { key ->
            lifecycleScope.launch {
                try {
                    ApiClient(2).service.fetchCols(params(key, "324822")).data?.cols?.forEach {
                        when (it.name) {
                            "热门歌单" -> hotId = it.id
                            "最新歌单" -> latestId = it.id
                            "怀旧老歌" -> oldSongsId = it.id
                            "纯音乐" -> pureMusicId = it.id
                        }
                    }
                    // A missing hot or latest column id throws here and lands in the catch. If
                    // only latestId is missing, the hot list is already shown.
                    items = ApiClient(2).service.fetchPlaylist(params(key, hotId!!)).data ?: mutableListOf()
                    adapter?.setNewInstance(items)
                    otherItems = ApiClient(2).service.fetchPlaylist(params(key, latestId!!)).data ?: mutableListOf()
                    otherAdapter?.setNewInstance(otherItems)
                    EventBus.getDefault().post(CurrentMusicEvent(items))
                } catch (e: Exception) {
                    // unanswered: the lists stay empty
                }
                // This sits outside the try, so the spinner hides after both success and failure.
                setLoading(false)
            }
        }
    }

    /**
     * px asks for page 0 and ps for 20 rows. tc is a new 32-hex-digit UUID without dashes on every
     * call.
     */
    private fun params(key: String, id: String) = mapOf<String, Any>(
        "a" to key, "id" to id, "px" to 0, "ps" to 20, "tc" to UUID.randomUUID().toString().replace("-", "")
    )

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: PlayStateEvent) {
        // A paused event clears every mark, since a row is marked only when its id matches and
        // isPlaying is true.
        for (data in items + otherItems) data.isPlaying = info.current.id == data.id && info.isPlaying
        adapter?.notifyDataSetChanged()
        otherAdapter?.notifyDataSetChanged()
    }
}
