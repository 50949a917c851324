/*
 * Holds one score category's display data as parsed by Gson; @SerializedName maps amplify_info,
 * modal_title and score_description onto camelCase properties, and every field defaults to null.
 */
package com.dallario.ifeeltherapist.data.remote.model.score

import com.google.gson.annotations.SerializedName

data class ScoreCategoryDTO(
    val image: String? = null,
    val code: String? = null,
    val percentage: Int? = null,
    val title: String? = null,
    val tips: List<String>? = null,
    val text: String? = null,
    @SerializedName("amplify_info")
    val amplifyInfo: String? = null,
    @SerializedName("modal_title")
    val modalTitle: String? = null,
    @SerializedName("score_description")
    val scoreDescription: String? = null
) {
    /**
     * Prints every property in declaration order, matching the generated data-class form.
     */
    override fun toString(): String {
        return "ScoreCategoryDTO(image=$image, code=$code, percentage=$percentage, title=$title, tips=$tips, text=$text, amplifyInfo=$amplifyInfo, modalTitle=$modalTitle, scoreDescription=$scoreDescription)"
    }
}
