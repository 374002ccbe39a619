package com.obtedor.datalist

/**
 * Shared callback for any () -> Unit slot that must do nothing.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
        /* Do nothing */
    }
}
