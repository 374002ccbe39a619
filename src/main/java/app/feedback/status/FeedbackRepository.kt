/*
 * Sends feedback and status-update requests through the service from ApiClient(1), turning each
 * response into an ApiResult: Success with the response data when the code is 200, otherwise an
 * Error wrapping an IOException with the response message.
 */
package app.feedback.status

import com.data.model.ApiResult
import com.data.model.FeedbackRequest
import com.data.model.UpdateStatusRequest
import com.data.model.UpdateStatusResult
import app.network.api.ApiClient
import app.request.util.apiCall

import java.io.IOException

class FeedbackRepository {

    /**
     * Runs updateStatus inside apiCall; calling updateStatus directly skips that wrapper.
     */
    suspend fun getUpdateStatus(body: UpdateStatusRequest): ApiResult<UpdateStatusResult> =
        apiCall { updateStatus(body) }

    /**
     * Wraps requestFeedback in apiCall, just as getUpdateStatus wraps updateStatus.
     */
    suspend fun feedback(bean: FeedbackRequest): ApiResult<String> =
        apiCall { requestFeedback(bean) }

    suspend fun requestFeedback(request: FeedbackRequest): ApiResult<String> {
        // A new ApiClient is built on every call, so no client is kept between requests.
        val api = ApiClient(1).service
        val response = api.submitFeedback(request)
        // Only code 200 counts as success; any other code, such as 201 or 404, becomes an Error.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(
                IOException(
                    "Failed to get feedback" + response.message
                )
            )
        }
    }

    /**
     * Follows the same request and code check as requestFeedback, for status updates.
     */
    suspend fun updateStatus(request: UpdateStatusRequest): ApiResult<UpdateStatusResult> {
        val api = ApiClient(1).service
        val response = api.updateStatus(request)

        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(
                IOException(
                    "Failed to " + response.message
                )
            )
        }
    }
}
