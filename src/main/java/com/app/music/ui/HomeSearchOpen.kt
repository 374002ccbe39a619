package com.app.music.ui

import support.activity.start.helper.ActivityLauncher

class HomeSearchOpen(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke() {

        fragment.apply {
            // The empty array means only the target class is passed.
            ActivityLauncher.start(requireActivity(), SearchActivity::class.java, emptyArray())
        }
    }
}
