/*
 * Carries a token, a new password and its confirmation, where passwordConfirmation lacks the
 * password_confirmation SerializedName that UpdateUserBodyDTO uses.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.body

import androidx.annotation.Keep

@Keep
data class UserTokenPasswordBodyDTO(
        val token: String,
        val password: String,
        val passwordConfirmation: String
)
