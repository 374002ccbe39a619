package com.obtedor.datalist

/**
 * Action that does nothing.
 */
object NoOpAction : Function0<Unit> {
    /**
     * A single shared instance serves as an empty Function0 callback.
     */
    override fun invoke() {
        // no-op
    }
}
