/*
 * Wrapper whose user key carries the UserDTO, which defaults to null when the key is absent.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.response

import androidx.annotation.Keep

@Keep
data class UserResultDTO (
    val user: UserDTO? = null
)
