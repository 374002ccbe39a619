/*
 * Runs the feedback use case inside launchUI and puts either the success data or the error message
 * into feedbackResult. A null in either case becomes an empty string.
 */
package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.feedback.status.FeedbackUseCase
import com.data.model.ApiResult
import com.data.model.FeedbackRequest

class FeedbackViewModel(private val feedbackUseCase: FeedbackUseCase) : LaunchViewModel() {
    /** The server's answer, or the reason the request failed. */
    val feedbackResult = MutableLiveData<String>()

    fun submit(request: FeedbackRequest) = launchUI {
        feedbackResult.value = when (val result = feedbackUseCase(request)) {
            is ApiResult.Success -> result.data ?: ""
            is ApiResult.Error -> result.exception.message ?: ""
        }
    }
}
