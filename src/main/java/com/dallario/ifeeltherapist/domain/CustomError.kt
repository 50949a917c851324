/*
 * Closed set of error outcomes, some carrying an HTTP code or message; handleCode turns an integer
 * code into one of them.
 */
package com.dallario.ifeeltherapist.domain

import java.net.HttpURLConnection

sealed interface CustomError {

    class Server(val code: Int, val message: String) : CustomError
    object Connectivity : CustomError
    class Unknown(val message: String? = null) : CustomError
    object SocketTimeOutImplException : CustomError
    object UnauthorisedException : CustomError
    object NotFoundException : CustomError
    class FakeSuccessfullyError(val message: String) : CustomError

    /**
     * Declared on the interface, so a caller needs an existing CustomError instance; for example
     * 404 gives NotFoundException, while 500 gives Unknown with a null message.
     */
    fun handleCode(code: Int): CustomError {
        return when (code) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> UnauthorisedException
            HttpURLConnection.HTTP_NOT_FOUND -> NotFoundException
            // -1 marks a socket timeout
            -1 -> SocketTimeOutImplException
            else -> Unknown()
        }
    }
}
