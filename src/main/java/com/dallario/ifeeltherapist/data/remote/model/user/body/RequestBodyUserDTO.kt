/*
 * Wraps the credentials so that the JSON body nests them under a user key.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.body

import androidx.annotation.Keep

@Keep
data class RequestBodyUserDTO(
        val user: InnerUserBodyDTO
)
