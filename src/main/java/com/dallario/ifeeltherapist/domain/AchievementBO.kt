/*
 * Immutable achievement record; every field, category included, is a non-null String.
 */
package com.dallario.ifeeltherapist.domain

data class AchievementBO(
    val id: String,
    val title: String,
    val image: String,
    val description: String,
    val quote: String,
    val category: String
)
