/*
 * Exposes the status holder's updateMessage and asks it to refresh inside launchUI.
 */
package com.app.viewmodel

import app.feedback.status.FeedbackStatus
import com.data.model.UpdateStatusRequest

class StatusViewModel(private val status: FeedbackStatus) : LaunchViewModel() {
    val updateMessage get() = status.updateMessage

    fun checkVersion(request: UpdateStatusRequest) = launchUI { status.refresh(request) }
}
