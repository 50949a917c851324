/*
 * Converts a nullable user DTO into the domain UserBO, and a null DTO stays null.
 */
package com.dallario.ifeeltherapist.data.remote.model.user

import com.dallario.ifeeltherapist.data.remote.model.user.response.UserDTO
import com.dallario.ifeeltherapist.domain.UserBO

/**
 * Missing fields get defaults: id 0, empty strings and video calls off, so a DTO holding only an
 * email yields an otherwise blank UserBO.
 */
fun UserDTO?.toModel(): UserBO? = if (this == null) null else UserBO(
        id = id ?: 0,
        email = email.orEmpty(),
        nickname = nickname.orEmpty(),
        name = name.orEmpty(),
        surname = surname.orEmpty(),
        locale = locale.orEmpty(),
        videoCallEnabled = videocallEnabled ?: false,
        actionCableToken = actionCableToken.orEmpty()
)
