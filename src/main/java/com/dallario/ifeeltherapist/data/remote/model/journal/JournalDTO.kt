/*
 * Holds one journal entry as Gson parses it from the remote API; every field is nullable with a
 * null default, so a missing key leaves that field null.
 */
package com.dallario.ifeeltherapist.data.remote.model.journal

import com.google.gson.annotations.SerializedName
import com.dallario.ifeeltherapist.data.remote.model.exercise.ExerciseDTO
import com.dallario.ifeeltherapist.data.remote.model.factor.FactorDTO
import com.dallario.ifeeltherapist.data.remote.model.mood.MoodDTO

/**
 * The JSON key created_at fills date, and mood, factors and tool hold nested DTOs.
 */
data class JournalDTO(
    val title: String? = null,
    val text: String? = null,
    val type: String? = null,
    @SerializedName("created_at") val date: String? = null,
    val id: String? = null,
    val userId: String? = null,
    val comment: String? = null,
    val mood: MoodDTO? = null,
    val factors: List<FactorDTO>? = null,
    val score: String? = null,
    val emoji: String? = null,
    val tool: ExerciseDTO? = null
)
