package com.obtedor.datalist

import lib.widget.core.view.ActionView

/**
 * Empty listener, so passing it to ActionView makes the action do nothing.
 */
class NoOpCallback : ActionView.OnActionListener {
    override fun onAction() {}
}
