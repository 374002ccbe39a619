/*
 * Wraps a response code, message and optional payload, and gives back the payload only when the
 * code is 200.
 */
package com.data.model

import core.network.api.ApiException

data class ApiResponse<T>(val code: Int, val message: String, var data: T?) {
    fun apiData(): T {
        if (code != 200) {
            throw ApiException(code, message)
        }
        return data as T
    }
}
