/*
 * Login reply envelope: a success flag, the nested token payload and error text.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.response

import androidx.annotation.Keep

@Keep
data class LoginResultDTO(
    val success: Boolean?,
    val data: InnerLoginResultDTO?,
    val error: String?
)
