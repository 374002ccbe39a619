/*
 * Shows each PlaylistResponse as a summary row, with its desc as the title and the size of its
 * data list as a count label. A null data list makes the label read "null首".
 */
package com.player.adapter

import android.app.Activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.model.PlaylistResponse
import com.solvora.singing.yindong.R

class SummaryAdapter(activity: Activity) :
    BaseQuickAdapter<PlaylistResponse, BaseViewHolder>(R.layout.viewholder_summary_item) {

    val activity: Activity

    init {
        this.activity = activity
    }

    override fun convert(holder: BaseViewHolder, item: PlaylistResponse) {
        holder.setText(R.id.tvTitle, item.desc)
        // The label is the list size followed by 首, so 12 tracks show "12首".
        holder.setText(R.id.tvVideoCount, item.data?.size.toString() + "首")
    }
}
