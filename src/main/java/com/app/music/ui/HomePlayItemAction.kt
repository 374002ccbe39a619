/*
 * Handles a tapped track on the home screen: it clears the loading state, updates which row is
 * marked as playing, posts a PlayEvent over EventBus, and can then open PlayerActivity.
 */
package com.app.music.ui

import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.data.model.PlayEvent
import com.data.model.PlaylistResponse

import org.greenrobot.eventbus.EventBus

import org.jetbrains.anko.internals.AnkoInternals

class HomePlayItemAction(
        private val fragment: HomeFragment,
        private val bean: PlaylistResponse.Data,
        private val isGoPlaying: Boolean,
        private val position: Int,
) : () -> Unit {

    override fun invoke() {

        fragment.apply {
            setLoading(false)
            if (bean.isPlaying) {//点击的是正在播放的歌曲
                if (!isGoPlaying) {//不跳转播放界面的时候才更新bean
                    // When the current song is tapped in place, every playing flag is cleared and
                    // the PlayEvent is posted with true as its second argument.
                    items.forEach { it.isPlaying = false }
                    adapter?.notifyDataSetChanged()
                    EventBus.getDefault().post(PlayEvent(bean, true, items))
                }
            } else {//点击的是新歌曲
                items.forEach { it.isPlaying = false }
                // position must be a valid index into items, or this line throws; otherItems is
                // cleared next so only one list shows a playing row.
                items[position].isPlaying = true
                adapter?.notifyDataSetChanged()
                otherItems.forEach { it.isPlaying = false }
                otherAdapter?.notifyDataSetChanged()
                EventBus.getDefault().post(PlayEvent(bean, false, items))
            }

            if (isGoPlaying) {//判断要不要跳转播放界面
                AnkoInternals.internalStartActivity(requireActivity(), PlayerActivity::class.java, emptyArray())
            }
        }
    }
}
