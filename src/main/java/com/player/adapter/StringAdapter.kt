/*
 * Shows each string in its list as the tvTitle text of a viewholder_string_item row, with no click
 * handling of its own.
 */
package com.player.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solvora.singing.yindong.R

class StringAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.viewholder_string_item) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvTitle, item)
    }
}
