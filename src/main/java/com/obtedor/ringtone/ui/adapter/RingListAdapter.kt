package com.obtedor.ringtone.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.Glide
import com.solvora.singing.yindong.R
import com.data.model.PlaylistResponse
import app.permission.ui.setClickListener

/**
 * Ring list adapter
 */
class RingListAdapter(layoutResId: Int = R.layout.item_song_list) : BaseQuickAdapter<PlaylistResponse.Data, BaseViewHolder>(layoutResId) {

    private var listener: OnSongActionListener? = null

    /**
     * Binds one row. A null or empty title or singer clears that text, and a null or empty cover
     * URL shows the default cover, so a recycled row keeps nothing of the previous song.
     */
    override fun convert(holder: BaseViewHolder, item: PlaylistResponse.Data) {
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_name, item.title)
        } else {
            holder.setText(R.id.tv_name, "")
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_singer, item.singer)
        } else {
            holder.setText(R.id.tv_singer, "")
        }

        val iv = holder.getView<ImageView>(R.id.iv_cover)
        if (!TextUtils.isEmpty(item.imgurl)) {
            // transform is applied to the builder itself, then the same builder loads into the view
            val builder = Glide.with(iv).load(item.imgurl)
            builder.transform(RoundedCorners(12))
            builder.into(iv)
        } else {
            Glide.with(iv).load(R.drawable.bg_cover).into(iv)
        }

        // The icon and label show the action a tap performs: pause while the item plays, play
        // otherwise.
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.drawable.ic_pause)
            holder.setText(R.id.tv_play, "暂停")
        } else {
            holder.setImageResource(R.id.iv_play, R.drawable.ic_play)
            holder.setText(R.id.tv_play, "播放")
        }

        // The listener and adapterPosition are read at tap time, so a listener set after binding
        // still applies and the position follows later moves. A null listener ignores taps.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_play).setClickListener {
            listener?.onPlayClick(holder.adapterPosition, item)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_set).setClickListener {
            listener?.onSetClick(item)
        }
    }

    fun setOnSongActionListener(listener: OnSongActionListener?) {
        this.listener = listener
    }

    /**
     * Row tap callbacks. Only the play callback receives the position.
     */
    interface OnSongActionListener {
        fun onPlayClick(position: Int, data: PlaylistResponse.Data)
        fun onSetClick(data: PlaylistResponse.Data)
    }

}
