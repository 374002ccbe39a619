/*
 * Delegates to the fragment's requestRingPermission each time it is invoked and holds no state of
 * its own.
 */
package com.obtedor.datalist

class RefreshAction(
    private val fragment: RingFragment
) : () -> Unit {

    override fun invoke() {
        fragment.requestRingPermission()
    }
}
