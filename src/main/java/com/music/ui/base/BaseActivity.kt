/*
 * Base screen: onCreate sets the layout from getLayoutId, then calls initView before initData, so
 * loading code can rely on views already being set up.
 */
package com.music.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Sets the layout, then runs initView and initData. */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData() {}

    /**
     * A no-op hook that this class never calls.
     */
    open fun onStartPlayback() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
    }
}
