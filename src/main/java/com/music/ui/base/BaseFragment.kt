/*
 * Base fragment: onCreateView inflates getLayoutId without attaching it, and onViewCreated calls
 * initView then initData, so both run again each time the view is recreated.
 */
package com.music.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Inflates getLayoutId, then runs initView and initData once the view exists. */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
