package com.app.music.ui

/**
 * Stateless singleton callback; invoking it never changes any state.
 */
object HomeEmptyAction : () -> Unit {

    // Intentionally does nothing.
    override fun invoke() {
    }
}
