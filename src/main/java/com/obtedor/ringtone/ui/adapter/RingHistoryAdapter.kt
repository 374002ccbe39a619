/*
 * Shows each history title string in an item_ring_history row and forwards delete-icon clicks to
 * one optional listener along with that row's title.
 */
package com.obtedor.ringtone.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solvora.singing.yindong.R
import app.permission.ui.setClickListener

class RingHistoryAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ring_history) {

    /**
     * Read when the click happens, not when the row is bound, so a listener set or cleared later
     * still applies to rows already shown.
     */
    private var listener: OnItemDeleteListener? = null

    override fun convert(holder: BaseViewHolder, item: String) {

        holder.setText(R.id.tv_title, item)

        val ivDelete = holder.itemView.findViewById<ImageView>(R.id.iv_delete)

        // Click handler runs as a coroutine
        ivDelete.setClickListener {
            // Only the title is passed, so the listener cannot tell duplicate titles apart.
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
