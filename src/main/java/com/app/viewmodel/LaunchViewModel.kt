/*
 * Runs suspending blocks in viewModelScope, so they are cancelled when the view model is cleared.
 */
package com.app.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class LaunchViewModel : ViewModel(), LifecycleObserver {
    /**
     * The returned Job lets callers cancel or join the block early; it runs on viewModelScope's
     * Dispatchers.Main.immediate.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        block()
    }
}
