/*
 * Request body for user updates, in which every field is nullable so that one type can carry any
 * subset of changes.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.body

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the camelCase properties to snake_case JSON keys, while unannotated fields
 * such as onesignal go out under their Kotlin names, and Keep stops shrinking from renaming them.
 */
@Keep
data class UpdateUserBodyDTO(
        val email: String?,
        val password: String?,
        @SerializedName("current_password")
        val currentPassword: String?,
        @SerializedName("password_confirmation")
        val passwordConfirmation: String?,
        val nickname: String?,
        val phone: String?,
        val locale: String?,
        val onesignal: String?,
        @SerializedName("rating_date")
        val ratingDate: String?,
        @SerializedName("renewal_date")
        val renewalDate: String?,
        @SerializedName("match_message_en")
        val matchMessageEn: String?,
        @SerializedName("match_message_es")
        val matchMessageEs: String?
)
