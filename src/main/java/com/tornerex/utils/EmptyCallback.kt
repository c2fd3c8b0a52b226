/*
 * A Retrofit callback that ignores both success and failure, for requests whose result and errors
 * no caller needs.
 */
package com.tornerex.utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmptyCallback<T> : Callback<T> {
    override fun onFailure(call: Call<T>?, throwable: Throwable?) {
        // Intentionally blank.
    }

    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        // Intentionally blank.
    }
}
