/*
 * Lets callers submit feedback by invoking the use case like a function.
 */
package app.feedback.status

import com.data.model.FeedbackRequest

class FeedbackUseCase(private val repository: FeedbackRepository) {
    suspend operator fun invoke(request: FeedbackRequest) = repository.feedback(request)
}
