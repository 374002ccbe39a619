/*
 * A shared no-argument function that does nothing; play clicks pass it to onActivityCallback.
 */
package com.obtedor.datalist

object EmptyPlayAction : () -> Unit {
    override fun invoke() {}
}
