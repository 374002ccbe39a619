/*
 * Shows each PlaylistResponse as a swipeable row with its desc and track count, and keeps each
 * row's open or closed state per playlist time through one ViewBinderHelper. Swiping a row open
 * reports that playlist's time as a string to the TimeSelectListener. Taps on the delete button
 * and the content area go through the adapter's child-click callback.
 */
package com.player.adapter

import android.app.Activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.data.model.PlaylistResponse

import com.chauthai.swipereveallayout.ViewBinderHelper
import com.solvora.singing.yindong.R

class SwipeGroupAdapter(activity: Activity) :
    BaseQuickAdapter<PlaylistResponse, BaseViewHolder>(R.layout.swipereveallayout_viewholeder) {

    val activity: Activity
    val viewBinder: ViewBinderHelper
    var lockDrag = false

    var listener: TimeSelectListener? = null

    init {
        this.activity = activity
        viewBinder = ViewBinderHelper()
        // Opening one row closes any other open row.
        viewBinder.setOpenOnlyOne(true)
        addChildClickViewIds(R.id.tvDelete)
        addChildClickViewIds(R.id.llContent)
    }

    override fun convert(holder: BaseViewHolder, item: PlaylistResponse) {
        holder.setText(R.id.tvTitle, item.desc)
        holder.setText(R.id.tvVideoCount, item.data?.size.toString() + "首")

        // The key is item.time as text, so state is kept per time value, and two playlists with
        // the same time share it.
        viewBinder.bind(
            holder
                .getView<SwipeRevealLayout>(R.id.swipeLayout), item.time.toString()
        )

        val swipeRevealLayout = holder.getView<SwipeRevealLayout>(R.id.swipeLayout)
        // lockDrag is read only here, so a change takes effect on each row as it is rebound.
        swipeRevealLayout.setLockDrag(lockDrag)
        swipeRevealLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(layout: SwipeRevealLayout) {
                if (listener != null) {
                    listener!!.onTimeSelected(item.time.toString())
                }
            }

            override fun onClosed(layout: SwipeRevealLayout) {}
            override fun onSlide(
                layout: SwipeRevealLayout,
                slideOffset: Float
            ) {
            }
        })
    }


    interface TimeSelectListener {
        fun onTimeSelected(time: String)
    }
}
