/*
 * Holds the auth_token string nested inside a login response's data object.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class InnerLoginResultDTO(
    @SerializedName("auth_token")
    val authToken: String?
)
