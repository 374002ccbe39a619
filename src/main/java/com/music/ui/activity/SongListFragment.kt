/*
 * Shows the user's saved playlists in a swipeable list, plus a count of collected songs, and opens
 * the detail screen for either. Playlists and collected songs are kept as serialized strings in
 * shared storage. Every change to them reads the current string, edits the decoded list and writes
 * the whole list back. The adapter is then given that same list, so its positions match the stored
 * order. onResume reloads both sources, so edits made on other screens appear when the fragment
 * returns.
 */
package com.music.ui.activity

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.data.model.PlaylistResponse
import com.solvora.singing.yindong.R
import com.music.ui.base.BaseFragment
import com.player.adapter.SwipeGroupAdapter
import app.playlist.dialog.NameInputDialog
import app.util.common.KeyValueStore
import app.util.common.MusicMapper
import com.blankj.utilcode.util.BarUtils
import org.jetbrains.anko.internals.AnkoInternals
import app.permission.ui.onActivityCallback
import app.permission.ui.setClickListener
import app.permission.ui.getSongListString
import app.permission.ui.setSongListString
import app.permission.ui.collectMusicString

class SongListFragment: BaseFragment() {
    private var songAdapter: SwipeGroupAdapter? = null
    /**
     * Starts empty and is refilled on each resume, so tapping the collect row before any collected
     * songs exist sends a serialized empty list.
     */
    private var collectList: List<PlaylistResponse.Data> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.old_cllzzq
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // initView sets this flag to true and the first resume clears it again.
        if (KeyValueStore.getBoolean("isFirst3")){
            KeyValueStore.put("isFirst3",false)
        }
        val collect =collectMusicString()
        if (collect.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.tv_collect_number).text = "0"
        }else{
            // The count shown is the size of the decoded list, so it stays in step with the list
            // handed to the collect screen.
            collectList = MusicMapper.stringToList(collect,PlaylistResponse.Data::class.java)
            requireView().findViewById<TextView>(R.id.tv_collect_number).text = "${collectList.size}"
        }
        val name = getSongListString()
        // If nothing is stored, the adapter keeps whatever data it already had rather than being
        // cleared.
        if (!name.isNullOrEmpty()) {
            val songList = MusicMapper.stringToList(name,PlaylistResponse::class.java)
            songAdapter?.setNewData(songList)
        }
    }

    override fun initView() {
        KeyValueStore.put("isFirst3",true)
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<ImageView>(R.id.iv_top))
        requireView().findViewById<RecyclerView>(R.id.rv_song_list).layoutManager = LinearLayoutManager(requireActivity())
        songAdapter = SwipeGroupAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_song_list).adapter = songAdapter

        requireView().findViewById<RelativeLayout>(R.id.rl_collect).setClickListener {
                // The launch is wrapped in onActivityCallback rather than started directly.
                requireActivity().onActivityCallback {
                    AnkoInternals.internalStartActivity(requireActivity(),SongDetailActivity::class.java, arrayOf("title" to "收藏歌单","type" to "collect" ,"songList" to MusicMapper.toJson(collectList)))
                }
        }

        requireView().findViewById<LinearLayout>(R.id.rl_add).setClickListener {
                requireActivity().onActivityCallback {
                    NameInputDialog(requireActivity()).apply {
                        setOnConfirmListener(object : NameInputDialog.OnConfirmListener {
                            override fun onConfirm(name: String) {
                                // A new playlist starts with no songs, and the creation time in
                                // milliseconds becomes its time field, which later keys its swipe
                                // layout.
                                val playlist = PlaylistResponse(ArrayList(), name, "", "", 0, "", "", System.currentTimeMillis())
                                val songList = getSongListString()
                                // Builds an empty mutable list; the initializer lambda never runs
                                // because the size is 0.
                                var newSongList = MutableList(0){playlist}
                                if (!songList.isNullOrEmpty()) {
                                    newSongList = MusicMapper.stringToList(songList,PlaylistResponse::class.java)
                                }
                                // The new playlist is appended, so it appears last in both storage
                                // and the list.
                                newSongList.add(playlist)
                                setSongListString(newSongList)
                                songAdapter?.setNewData(newSongList)
                            }
                        })
                    }.show()
                }
        }

        // Passes the adapter position as index, which relies on adapter order matching stored
        // order.
        songAdapter?.setOnItemClickListener { adapter, _, position ->
            val playlist = adapter.getItem(position) as PlaylistResponse
            AnkoInternals.internalStartActivity(requireActivity(),SongDetailActivity::class.java,
                arrayOf(
                    "title" to playlist.desc,
                    "type" to "song" ,
                    "index" to position,
                    "songList" to MusicMapper.toJson(playlist.data)
            ))
        }

        songAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val playlist = adapter.getItem(position) as PlaylistResponse
            when(view.id) {
                // Tapping the content area opens the same screen with the same extras as a
                // whole-item tap.
                R.id.llContent -> {
                    AnkoInternals.internalStartActivity(requireActivity(),SongDetailActivity::class.java,
                        arrayOf(
                            "title" to playlist.desc,
                            "type" to "song" ,
                            "index" to position,
                            "songList" to MusicMapper.toJson(playlist.data)
                        )
                    )
                }

                R.id.tvDelete -> {
                    // Re-reads storage instead of using the adapter's list, then deletes by
                    // position, which relies on both having the same order.
                    val song = getSongListString()
                    var songList: MutableList<PlaylistResponse> = ArrayList()
                    if (!song.isNullOrEmpty()) {
                        songList =  MusicMapper.stringToList(song,PlaylistResponse::class.java)
                    }
                    songList.removeAt(position)
                    setSongListString(songList)
                    songAdapter?.setNewData(songList)
                    // Uses the time captured from the item before removal to close that row's open
                    // swipe layout.
                    songAdapter?.viewBinder?.closeLayout("${playlist.time}")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
