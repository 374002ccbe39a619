/*
 * A single shared function object that does nothing when invoked, for any place needing a
 * no-argument callback.
 */
package com.obtedor.datalist

/**
 * 空回调实现
 */
object EmptyCallback : () -> Unit {
    override fun invoke() {}
}
