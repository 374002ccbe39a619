/*
 * A no-op action that does nothing when invoked.
 */
package com.obtedor.datalist

object EmptyAction : () -> Unit {
    override fun invoke() {

    }
}
