/*
 * Holds an overall score with text, description, color, nested categories and global_score, all
 * nullable; toModel maps it to ScoreBO and uses -1 for a missing globalScore.
 */
package com.dallario.ifeeltherapist.data.remote.model.score

import com.google.gson.annotations.SerializedName

data class ScoreDTO(
    val id: Int? = null,
    val text: String? = null,
    val description: String? = null,
    val color: String? = null,
    val categories: List<ScoreCategoryDTO>? = null,
    @SerializedName("global_score")
    val globalScore: Int? = null
) {
    override fun toString(): String {
        return "ScoreDTO(id=$id, text=$text, description=$description, color=$color, categories=$categories, globalScore=$globalScore)"
    }
}
