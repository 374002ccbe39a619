// Stand-in for the SwipeRevealLayout library (not served by any registry here): a row whose main
// view (second child) slides left to reveal the view behind it (first child, at the right edge).
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup

class SwipeRevealLayout(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout)
        fun onOpened(view: SwipeRevealLayout)
        fun onSlide(view: SwipeRevealLayout, slideOffset: Float)
    }

    private var swipeListener: SwipeListener? = null
    private var lockDrag = false
    private var offset = 0 // how far the main view is slid left, 0 to the width of the view behind
    private var downX = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /** Told of every open and close, for ViewBinderHelper. */
    internal var onStateChange: ((Boolean) -> Unit)? = null

    val isOpened get() = offset > 0 && offset == revealWidth

    private val revealWidth get() = if (childCount > 1) getChildAt(0).measuredWidth else 0

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    /**
     * Both open and close ignore the animation argument: the main view jumps straight to its end
     * position and the listeners fire at once, unlike the library, where passing true slides the
     * view there with an animation and passing false jumps.
     */
    fun open(animation: Boolean) = settle(revealWidth)

    fun close(animation: Boolean) = settle(0)

    internal fun restore(open: Boolean) {
        offset = if (open) revealWidth else 0
        requestLayout()
    }

    private fun settle(target: Int) {
        offset = target
        requestLayout()
        if (target == 0) swipeListener?.onClosed(this) else swipeListener?.onOpened(this)
        onStateChange?.invoke(target != 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams
            child.measure(
                getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                getChildMeasureSpec(heightMeasureSpec, 0, lp.height)
            )
            height = maxOf(height, child.measuredHeight)
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
        if (offset > 0) offset = revealWidth
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount < 2) return
        val behind = getChildAt(0)
        behind.layout(width - behind.measuredWidth, 0, width, height)
        getChildAt(1).layout(-offset, 0, width - offset, height)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> dragging = dragging || Math.abs(ev.x - downX) > touchSlop
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag) return false
        val start = if (isOpened) revealWidth else 0
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                offset = (start - (ev.x - downX)).toInt().coerceIn(0, revealWidth)
                requestLayout()
                swipeListener?.onSlide(this, if (revealWidth == 0) 0f else offset.toFloat() / revealWidth)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> settle(if (offset * 2 > revealWidth) revealWidth else 0)
        }
        return true
    }
}
