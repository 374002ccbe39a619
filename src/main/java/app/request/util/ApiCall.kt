package app.request.util

import com.data.model.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the request off the main thread; a thrown exception becomes ApiResult.Error. */
suspend fun <T> apiCall(block: suspend () -> ApiResult<T>): ApiResult<T> =
    try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
