/*
 * Either Success with nullable data, or Error holding the exception.
 */
package com.data.model

sealed class ApiResult<out T> {
    data class Success<T>(val data: T?) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
