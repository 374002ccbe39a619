/*
 * Fills a viewholder_track_item row for each PlaylistResponse.Data with its title, singer, a cover
 * loaded by Glide and a play or pause icon. Taps on the play icon and on the whole row both go to
 * one TrackClickListener, told apart by the fromItem flag. The delete button is shown only when an
 * item-child click listener is set on the adapter.
 */
package com.player.adapter

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.model.PlaylistResponse

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.solvora.singing.yindong.R

class TrackAdapter : BaseQuickAdapter<PlaylistResponse.Data, BaseViewHolder>(R.layout.viewholder_track_item) {

    /**
     * fromItem is true for a tap on the row and false for a tap on the play icon, and the position
     * is read at tap time.
     */
    interface TrackClickListener {
        fun onTrackClick(
            position: Int,
            song: PlaylistResponse.Data,
            fromItem: Boolean
        )
    }

    private var listener: TrackClickListener? = null

    fun setTrackOnClickListener(listener: TrackClickListener?) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: PlaylistResponse.Data) {
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tvTitle, item.title)
        } else {
            holder.setText(R.id.tvTitle, "")
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tvArtist, item.singer)
        } else {
            holder.setText(R.id.tvArtist, "")
        }

        val ivTrack = holder.getView<ImageView>(R.id.ivTrack)
        // A cover is requested only when imgurl is not empty, with a rounded-corner transform of
        // 12; otherwise the row shows the default cover again.
        if (!TextUtils.isEmpty(item.imgurl)) {
            val builder: RequestBuilder<Drawable> =
                Glide.with(ivTrack)
                    .load(item.imgurl)
            builder.transform(
                com.bumptech.glide.load.resource.bitmap.RoundedCorners(
                    12
                )
            )
            builder.into(ivTrack)
        } else {
            // Loading the default drawable through Glide into the same view also replaces any
            // cover request left over from the row's earlier item.
            Glide.with(ivTrack).load(R.drawable.bg_cover).into(ivTrack)
        }
        // The icon follows the item's own isPlaying flag, not the player, so the item must be
        // updated and rebound for the icon to change.
        if (item.isPlaying) {
            holder.setImageResource(R.id.ivPlay, R.drawable.ic_pause)
        } else {
            holder.setImageResource(R.id.ivPlay, R.drawable.ic_play_arrow_black)
        }
        // The delete button shows only in lists that handle it.
        holder.setGone(R.id.tvDelete, getOnItemChildClickListener() == null)
        holder.getView<ImageView>(R.id.ivPlay).setOnClickListener { view ->
            if (listener != null) {
                listener!!.onTrackClick(holder.adapterPosition, item, false)
            }
        }

        holder.itemView.setOnClickListener { view ->
            if (listener != null) {
                listener!!.onTrackClick(holder.adapterPosition, item, true)
            }
        }
    }
}
