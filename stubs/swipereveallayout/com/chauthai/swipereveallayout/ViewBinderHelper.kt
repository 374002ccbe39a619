// Stand-in for the SwipeRevealLayout library (not served by any registry here): keeps each row's
// open state by id, as rows of a list are bound and reused.
package com.chauthai.swipereveallayout

class ViewBinderHelper {
    private val openIds = mutableSetOf<String>()
    private val layouts = mutableMapOf<String, SwipeRevealLayout>()
    private var openOnlyOne = false

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun bind(layout: SwipeRevealLayout, id: String) {
        layouts.values.remove(layout)
        layouts[id] = layout
        layout.restore(id in openIds)
        layout.onStateChange = { open ->
            if (!open) openIds.remove(id)
            else {
                if (openOnlyOne) (openIds - id).forEach { closeLayout(it) }
                openIds.add(id)
            }
        }
    }

    fun closeLayout(id: String) {
        openIds.remove(id)
        layouts[id]?.restore(false)
    }
}
