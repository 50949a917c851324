/*
 * Pairs an Int exercise id with a locale; as a plain class, instances compare by identity.
 */
package com.dallario.ifeeltherapist.data.remote.model.message.response

class MessageExerciseDTO(
    val id: Int? = null,
    val locale: String? = null
)
