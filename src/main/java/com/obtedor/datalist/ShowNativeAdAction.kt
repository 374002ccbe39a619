/*
 * Switches the fragment from its refresh lists to the native-ad area. It hides two refresh
 * layouts, shows a relative layout and a scroll view, and then passes the fl_native frame to
 * showGroup.
 */
package com.obtedor.datalist

import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import android.view.View
import com.solvora.singing.yindong.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.permission.ui.showGroup

/**
 * 显示原生广告
 */
class ShowNativeAdAction(private val ringFragment: RingFragment) : () -> Unit {
    override fun invoke() {
        // requireView throws if the fragment has no view. refreshLayout2 is reached through the
        // nullable view, so it is skipped when there is no view.
        ringFragment.requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
        ringFragment.requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE
        ringFragment.requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.VISIBLE
        ringFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility =
            View.GONE

        // showGroup runs only after the visibility changes, so fl_native's container is already
        // visible when the frame is handed over.
        val ctx = ringFragment.requireActivity()
        ctx.showGroup(
            ringFragment.requireView().findViewById<FrameLayout>(R.id.fl_native)
        )
    }
}
