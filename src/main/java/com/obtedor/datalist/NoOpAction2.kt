/*
 * Zero-argument callback whose invocation does nothing and returns Unit.
 */
package com.obtedor.datalist

object NoOpAction2 : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
