package com.app.ui.base

import androidx.lifecycle.ViewModel
import com.music.ui.base.BaseActivity

/** Creates and observes its view model once the views are set up; onSetupData is the data hook. */
abstract class BaseViewModelActivity<VM : ViewModel> : BaseActivity() {
    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()

    open fun onSetupData() {}

    override fun initData() {
        viewModel = createViewModel()
        observeViewModel()
        onSetupData()
    }
}
