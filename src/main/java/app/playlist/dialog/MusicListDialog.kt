/*
 * Shows musicList in a RecyclerView through SongListAdapter, which also gets the player binder, as
 * a full-width sheet anchored to the bottom. Row taps go to itemListener with the position and
 * item, and option taps are ignored. While the dialog is open it listens on the default EventBus
 * for PlayStateChangedEvent and refreshes every row on the main thread. It stops listening when
 * dismissed.
 */
package app.playlist.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.player.adapter.SongListAdapter
import com.obtedor.smfndmtgg.mudajsnkdg.player.MusicPlayerService
import com.solvora.singing.yindong.R
import com.data.model.PlayStateChangedEvent
import com.data.model.PlaylistResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicListDialog(
    private val context: Context,
    val serviceBinder: MusicPlayerService.PlayerBinder?,
    val musicList: List<PlaylistResponse.Data>
) : BaseDialog(context) {

    var adapter: SongListAdapter? = null

    var itemListener: ((position: Int, bean: PlaylistResponse.Data) -> Unit)? = null

    override fun onCreate() {
        // Registered while the dialog is shown; unregistered on dismiss
        EventBus.getDefault().register(this)
        val window = window
        // getWindow can return null, so gravity is set only when a window exists.
        if (null != window) {
            window.setGravity(Gravity.BOTTOM)
        }
        setCanceledOnTouchOutside(true)
        findViewById<RecyclerView>(R.id.rc_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = SongListAdapter(context, serviceBinder)
        findViewById<RecyclerView>(R.id.rc_list).adapter = adapter
        adapter?.setList(musicList)
        adapter?.setSongClickListener(object : SongListAdapter.SongClickListener {
            override fun onItemClick(position: Int, bean: PlaylistResponse.Data) {
                // itemListener is read at tap time, so it can be assigned after onCreate; while it
                // is null, taps do nothing.
                itemListener?.invoke(position, bean)
            }

            override fun onOptionClick(position: Int, bean: PlaylistResponse.Data) {
            }
        })
        findViewById<AppCompatTextView>(R.id.tv_empty).setOnClickListener {
            dismiss()
        }
        // This pairs with the register call above. Another setOnDismissListener call would replace
        // this listener and leave the dialog subscribed.
        setOnDismissListener {
            EventBus.getDefault().unregister(this@MusicListDialog)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info:PlayStateChangedEvent) {
        // The event's fields are unused; every row is rebound on each event.
        adapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_music_list
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 1f
    }
}
