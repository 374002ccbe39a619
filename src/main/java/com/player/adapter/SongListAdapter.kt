/*
 * Fills a song_item row for each PlaylistResponse.Data with its title and singer, and highlights
 * the row whose id matches the player binder's currentData while that song is playing. Taps on the
 * row or on its option icon go to the single SongClickListener set through setSongClickListener,
 * along with the row's position at tap time and the bound song. The highlight is worked out only
 * inside convert, so a row changes only when the adapter rebinds it.
 */
package com.player.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obtedor.smfndmtgg.mudajsnkdg.player.MusicPlayerService
import com.data.model.PlaylistResponse
import com.solvora.singing.yindong.R

class SongListAdapter(
    private val mContext: Context,
    private var playerBinder: MusicPlayerService.PlayerBinder?
) : BaseQuickAdapter<PlaylistResponse.Data, BaseViewHolder>(R.layout.song_item) {

    interface SongClickListener {
        fun onItemClick(
            position: Int, song: PlaylistResponse.Data
        )

        fun onOptionClick(
            position: Int, song: PlaylistResponse.Data
        )
    }

    /**
     * Null until setSongClickListener is called; while it is null, both tap handlers do nothing.
     */
    private var listener: SongClickListener? = null

    fun setSongClickListener(listener: SongClickListener?) {
        this.listener = listener
    }

    /**
     * Every branch sets the text, colors and ivPlay visibility, because a recycled row would
     * otherwise keep the values of the song it showed before.
     */
    override fun convert(holder: BaseViewHolder, item: PlaylistResponse.Data) {
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tvTitle, item.title)
        } else {
            // Empty or null titles are written as "" so that a reused row's old text is cleared.
            holder.setText(R.id.tvTitle, "")
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tvArtist, item.singer)
        } else {
            holder.setText(R.id.tvArtist, "")
        }

        // holder.adapterPosition is read when the tap happens, not when the row is bound, so the
        // reported position follows the row if rows move.
        holder.getView<ImageView>(R.id.ivOption).setOnClickListener { view ->
            if (listener != null) {
                listener!!.onOptionClick(holder.adapterPosition, item)
            }
        }

        holder.itemView.setOnClickListener { view ->
            if (listener != null) {
                listener!!.onItemClick(holder.adapterPosition, item)
            }
        }

        // Highlight the row of the song that is currently playing
        val ivPlay = holder.getView<ImageView>(R.id.ivPlay)
        // Three cases end unhighlighted: no current song, a different id, or the same id while
        // paused. Only the same id while isPlaying shows ivPlay with accent colors.
        if (playerBinder!!.currentData != null) {
            if (playerBinder!!.currentData.id == item.id) {
                if (playerBinder!!.isPlaying) {
                    ivPlay.visibility = View.VISIBLE
                    holder.setTextColor(
                        R.id.tvTitle, mContext.resources.getColor(R.color.colorAccent)
                    )
                    holder.setTextColor(
                        R.id.tvAlbum, mContext.resources.getColor(R.color.colorAccent)
                    )
                    holder.setTextColor(
                        R.id.tvArtist, mContext.resources.getColor(R.color.colorAccent)
                    )
                } else {
                    // Same song but paused: this restores the default colors, with the title
                    // primary and the album and artist secondary.
                    ivPlay.visibility = View.GONE
                    holder.setTextColor(
                        R.id.tvTitle, mContext.resources.getColor(R.color.text_primary)
                    )
                    holder.setTextColor(
                        R.id.tvAlbum, mContext.resources.getColor(R.color.text_secondary)
                    )
                    holder.setTextColor(
                        R.id.tvArtist, mContext.resources.getColor(R.color.text_secondary)
                    )
                }

            } else {
                ivPlay.visibility = View.GONE
                holder.setTextColor(
                    R.id.tvTitle, mContext.resources.getColor(R.color.text_primary)
                )
                holder.setTextColor(
                    R.id.tvAlbum, mContext.resources.getColor(R.color.text_secondary)
                )
                holder.setTextColor(
                    R.id.tvArtist, mContext.resources.getColor(R.color.text_secondary)
                )
            }
        } else {
            ivPlay.visibility = View.GONE
            holder.setTextColor(R.id.tvTitle, mContext.resources.getColor(R.color.text_primary))
            holder.setTextColor(R.id.tvAlbum, mContext.resources.getColor(R.color.text_secondary))
            holder.setTextColor(R.id.tvArtist, mContext.resources.getColor(R.color.text_secondary))
        }
    }

}
