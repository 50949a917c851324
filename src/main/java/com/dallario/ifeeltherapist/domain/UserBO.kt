/*
 * Holds a user's profile in mutable fields so that merge can update one instance in place from
 * another, for example a fresher copy of the same user.
 */
package com.dallario.ifeeltherapist.domain

data class UserBO(var id: Int,
                  var email: String,
                  var nickname: String, var name: String, var surname: String, var locale: String,
                  var videoCallEnabled: Boolean,
                  var actionCableToken: String) {

    /**
     * A positive id or non-blank string from the argument wins; otherwise the current value stays,
     * so an incoming id of 0 keeps the old id.
     */
    fun merge(user: UserBO) {
        id = if (user.id > 0) user.id else id
        email = if (user.email.isNullOrBlank()) email else user.email
        nickname = if (user.nickname.isNullOrBlank()) nickname else user.nickname
        name = if (user.name.isNullOrBlank()) name else user.name
        surname = if (user.surname.isNullOrBlank())surname else user.surname
        locale = if(user.locale.isBlank()) locale else user.locale
        // These two are copied without checks, so a blank token in the argument replaces the
        // stored one.
        videoCallEnabled = user.videoCallEnabled
        actionCableToken = user.actionCableToken
    }
}
