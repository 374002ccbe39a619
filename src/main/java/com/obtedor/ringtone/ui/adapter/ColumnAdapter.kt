package com.obtedor.ringtone.ui.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solvora.singing.yindong.R
import com.data.model.ChannelResponse

/**
 * Column adapter
 */
class ColumnAdapter : BaseQuickAdapter<ChannelResponse.Data.Col, BaseViewHolder>(R.layout.item_column) {

    /**
     * Selection comes only from item.isSelected. Colour and v_col are set only when the name is
     * non-empty; a column without a name shows no text and no v_col.
     */
    override fun convert(holder: BaseViewHolder, item: ChannelResponse.Data.Col) {
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_col_name, item.name)

            if (item.isSelected) {
                holder.setTextColor(
                    R.id.tv_col_name,
                    context.resources.getColor(R.color.col_name_selected_color)
                )
                holder.setVisible(R.id.v_col, true)
            } else {
                holder.setTextColor(
                    R.id.tv_col_name,
                    context.resources.getColor(R.color.col_name_normal_color)
                )
                // Gone rather than invisible, so an unselected column reserves no layout space for
                // v_col.
                holder.setGone(R.id.v_col, true)
            }
        } else {
            holder.setText(R.id.tv_col_name, "")
            holder.setGone(R.id.v_col, true)
        }
    }

}
