package com.obtedor.ringtone.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solvora.singing.yindong.R
import ucc9cuccb4u30e9u30c3uc778uc778.u30e9u30c3uccb4ucc9cuc778uc778u30c3u30c3.u30e9u30c3uccb4ucc9cuc778uc778u30c3u30c3.uccb4u30cduccb4uccb4u30cducc9cuc778ucc9c.u30e9u30c3uccb4ucc9cuc778uc778u30c3u30c3.인체인ラ인체ッ천

class RingHistoryAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ring_history) {

    /**
     * Nullable, so delete taps before a listener is set, or after passing null, do nothing.
     */
    private var listener: OnItemDeleteListener? = null

    override fun convert(holder: BaseViewHolder, item: String) {

        holder.setText(R.id.tv_title, item)

        val ivDelete = holder.itemView.findViewById<ImageView>(R.id.iv_delete)

        // Click handler runs as a coroutine
        ivDelete.인체인ラ인체ッ천 {
            // Passes the row's string, so rows with the same title look the same to the listener.
            listener?.onDelete(item)
        }
    }

    fun setOnItemDeleteListener(listener: OnItemDeleteListener?) {
        this.listener = listener
    }

    interface OnItemDeleteListener {
        fun onDelete(title: String)
    }
}
