/*
 * Holds the email and password pair that RequestBodyUserDTO nests under its user field.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.body

import androidx.annotation.Keep

@Keep
data class InnerUserBodyDTO(
        val email: String,
        val password: String
)
