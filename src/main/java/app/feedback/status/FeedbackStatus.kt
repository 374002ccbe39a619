/*
 * Keeps the latest update-status message as LiveData, refreshed through the repository.
 */
package app.feedback.status

import androidx.lifecycle.MutableLiveData
import com.data.model.ApiResult
import com.data.model.UpdateStatusRequest

/** The last update-status answer, shared by every StatusViewModel. */
class FeedbackStatus(private val repository: FeedbackRepository) {
    val updateMessage = MutableLiveData<String>()

    suspend fun refresh(request: UpdateStatusRequest) {
        // A success without data stores "", and any error stores a fixed text; value is set
        // directly, so refresh must run on the main thread.
        updateMessage.value = when (val result = repository.getUpdateStatus(request)) {
            is ApiResult.Success -> result.data?.configValue ?: ""
            is ApiResult.Error -> "检查更新失败"
        }
    }
}
