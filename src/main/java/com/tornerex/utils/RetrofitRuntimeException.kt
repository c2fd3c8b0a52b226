/*
 * Wraps an exception for reporting, passing only its message to TornerexException.
 */
package com.tornerex.utils

import com.tornerex.exceptions.TornerexException

class RetrofitRuntimeException(e: Exception) : TornerexException(e.message)
