/*
 * Body that carries only an email, serialized as an object with one key.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.body

import androidx.annotation.Keep

@Keep
data class UserEmailBodyDTO(
        val email: String
)
