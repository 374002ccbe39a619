/*
 * Calls FeedbackRepository.feedback three times against ApiServer. A request with only contact
 * details must end as ApiResult.Error, the same request with content as Success, and any request
 * while the server is stopped as Error.
 */
package app.feedback.status

import apiserver.ApiServer
import com.data.model.ApiResult
import com.data.model.FeedbackRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackRepositoryTest {
    @Test
    fun aRefusalAndAFailedRequestEndAsErrors() = runBlocking {
        ApiServer.start()
        val repository = FeedbackRepository()
        val request = FeedbackRequest().apply { setContactInformation("13800138000") }
        assertTrue(repository.feedback(request) is ApiResult.Error)
        request.setContent("没有声音")
        assertTrue(repository.feedback(request) is ApiResult.Success)
        ApiServer.stop()
        // The try/finally restarts the server even when the assertion fails, so later tests find
        // it running.
        try {
            assertTrue(repository.feedback(request) is ApiResult.Error)
        } finally {
            ApiServer.start()
        }
    }
}
