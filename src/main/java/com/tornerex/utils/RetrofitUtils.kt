/*
 * Runs a Retrofit call synchronously on the calling thread and returns its body, which may be
 * null. A non-success response throws an ErrorResponse built from that response. IO failures and
 * runtime exceptions throw a generic ErrorResponse, and runtime exceptions are first reported to
 * analytics.
 */
@file:JvmName("RetrofitUtils")

package com.tornerex.utils

import com.tornerex.services.rest.objects.ErrorResponse

import java.io.IOException

import retrofit2.Call

fun <T> Call<T>.executeCall(): T? {
    var result: T? = null
    try {
        val response = execute()
        if (response.isSuccessful) {
            result = response.body()
        } else {
            throw ErrorResponse(response, response.errorBody())
        }
    } catch (e: IOException) {
        throw ErrorResponse(null, 0, null, true, null, null, null, null, null, null)
    } catch (e: RuntimeException) {
        AnalyticsUtil.reportException(RetrofitRuntimeException(e))
        throw ErrorResponse(null, 0, null, true, null, null, null, null, null, null)
    }

    return result
}
