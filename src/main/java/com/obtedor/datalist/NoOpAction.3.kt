package com.obtedor.datalist

/**
 * Callback that does nothing, for slots that need a () -> Unit.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
