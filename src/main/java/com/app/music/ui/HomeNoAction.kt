package com.app.music.ui

/**
 * Shared stateless callback for home entries that need no action.
 */
object HomeNoAction : () -> Unit {

    // Intentionally does nothing.
    override fun invoke() {
    }
}
