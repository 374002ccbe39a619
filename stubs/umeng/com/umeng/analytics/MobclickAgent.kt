// Stand-in for the analytics SDK (not served by any registry here): it records nothing and never
// touches the network.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    fun init(context: Context, channel: String) {}

    fun onEvent(context: Context, eventId: String) {}
}
