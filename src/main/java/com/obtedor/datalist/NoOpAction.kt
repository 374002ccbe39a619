package com.obtedor.datalist

/**
 * Action that does nothing.
 * Callback that does nothing, for slots that need a () -> Unit.
 * Shared callback for any () -> Unit slot that must do nothing.
 */
object NoOpAction : () -> Unit {
    /**
     * A single shared instance serves as an empty Function0 callback.
     */
    override fun invoke() {
        // no-op
        /* Do nothing */
    }
}
