/*
 * A base Retrofit callback that splits each received response. Successful responses (status 200 to
 * 299) go to onSuccess. Any other response is turned into an ErrorResponse and passed to
 * Callback.onFailure, which subclasses still implement.
 */
package com.tornerex.utils

import com.tornerex.services.rest.objects.ErrorResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class THCallback<T> : Callback<T> {
    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        if (response?.isSuccessful as Boolean) {
            onSuccess(call, response)
        } else {
            onFailure(call, ErrorResponse(response, response.errorBody()))
        }
    }

    /**
     * Subclasses should provide functionality for when the request is successful.
     * @see Callback.onResponse
     */
    abstract fun onSuccess(call: Call<T>?, response: Response<T>)
}
