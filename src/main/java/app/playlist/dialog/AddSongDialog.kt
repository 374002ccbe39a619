/*
 * Shows a bottom-anchored dialog that lists the user's saved playlists, so the given song can be
 * added to one of them or to a newly created playlist. Playlists are read from a stored string
 * with getSongListString, parsed by MusicMapper into songs, and shown through SummaryAdapter.
 * Every change is saved with setSongListString, and a click relies on the adapter's positions
 * matching the indexes in songs.
 */
package app.playlist.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.player.adapter.SummaryAdapter
import com.solvora.singing.yindong.R
import com.data.model.PlaylistResponse
import app.util.common.MusicMapper
import android.widget.Toast
import app.permission.ui.getSongListString
import app.permission.ui.setSongListString

class AddSongDialog(
    private val activity: Activity,
    private val songData: PlaylistResponse.Data,
) : BaseDialog(activity) {

    var adapter: SummaryAdapter? = null
        private set
    var songs = mutableListOf<PlaylistResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun initViews() {
        // 歌单列表
        findViewById<RecyclerView>(R.id.rv_song_list).run {
            layoutManager = LinearLayoutManager(activity)
            // Inside run, adapter refers to the RecyclerView's property, so the same adapter is
            // also stored on the dialog's field for later use.
            adapter = SummaryAdapter(activity).also { this@AddSongDialog.adapter = it }
        }

        // 加载歌单数据
        getSongListString()?.takeIf { it.isNotEmpty() }?.let {
            songs = MusicMapper.stringToList(it, PlaylistResponse::class.java)
            adapter?.setNewInstance(songs)
        }

        // 歌单点击事件
        adapter?.setOnItemClickListener { quickAdapter, view, position ->
            onSongItemClick(quickAdapter, view, position)
        }

        // 取消按钮
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onCancelClick(it)
        }

        // 添加新歌单
        findViewById<LinearLayout>(R.id.rl_add).setOnClickListener {
            onNewPlaylistClick(it)
        }
    }

    /**
     * 点击歌单添加歌曲
     */
    private fun onSongItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position is used both for the adapter item and for songs, because both were filled
        // from the same parsed list.
        val song = adapter.getItem(position) as PlaylistResponse
        val data = song.data.toMutableList()
        
        // 检查是否已存在
        for (item in data) {
            // Songs are matched by id; on a duplicate the dialog toasts and returns, saving
            // nothing and staying open.
            if (songData.id == item.id) {
                Toast.makeText(activity, "该歌曲已在歌单中", Toast.LENGTH_SHORT).show()
                return
            }
        }
        
        data.add(songData)
        song.data = data
        // The playlist with the appended song is put back into songs so the whole list can be
        // saved in one call.
        songs[position] = song
        
        setSongListString(songs)
        Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show()
        dismiss()
    }

    /**
     * 创建新歌单
     */
    fun onNewPlaylistClick(view: View) {
        NameInputDialog(activity).apply {
            setOnConfirmListener(object : NameInputDialog.OnConfirmListener {
                override fun onConfirm(playlistName: String) {
                    // A new playlist starts with no songs and uses the current time in
                    // milliseconds as its last argument.
                    val newSong = PlaylistResponse(
                        ArrayList(),
                        playlistName,
                        "",
                        "",
                        0,
                        "",
                        "",
                        System.currentTimeMillis()
                    )
                    
                    // Storage is read again before appending, so the new playlist is added to the
                    // latest saved list.
                    getSongListString()?.takeIf { it.isNotEmpty() }?.let {
                        songs = MusicMapper.stringToList(it, PlaylistResponse::class.java)
                    }
                    
                    songs.add(newSong)
                    setSongListString(songs)
                    adapter?.setNewInstance(songs)
                }
            })
        }.show()
    }

    fun onCancelClick(view: View) {
        dismiss()
    }

    override fun getLayoutId(): Int = R.layout.activity_add_music

    override fun getEnterAnimator(): AnimatorSet? = null

    override fun getExitAnimator(): AnimatorSet? = null

    /**
     * A dim amount of 1 fully darkens the screen behind the dialog.
     */
    override fun getDimAmount(): Float = 1f
}
