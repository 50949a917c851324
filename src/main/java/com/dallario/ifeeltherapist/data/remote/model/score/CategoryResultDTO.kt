/*
 * Carries a response's success flag, error text and a single score category, each nullable and
 * null by default.
 */
package com.dallario.ifeeltherapist.data.remote.model.score

import androidx.annotation.Keep

@Keep
data class CategoryResultDTO(
    val success: Boolean? = null,
    val errors: String? = null,
    val category: ScoreCategoryDTO? = null
) {
    override fun toString(): String {
        return "CategoryResultDTO(success=$success, errors=$errors, category=$category)"
    }
}
