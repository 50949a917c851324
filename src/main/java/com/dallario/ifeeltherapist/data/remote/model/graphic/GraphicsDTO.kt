/*
 * Describes the graphics JSON body as Gson parses it, with every property nullable. Absent keys
 * stay null, and GraphicMapper turns them into non-null domain values.
 */
package com.dallario.ifeeltherapist.data.remote.model.graphic

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.dallario.ifeeltherapist.data.remote.model.achievement.AchievementDTO
import com.dallario.ifeeltherapist.data.remote.model.journal.JournalDTO
import com.dallario.ifeeltherapist.data.remote.model.mood.MoodDTO

@Keep
data class GraphicsDTO(
    val success: Boolean? = null,

    val label: String? = null,
    val title: String? = null,
    val image: String? = null,
    val subtitle: String? = null,
    val button: String? = null,

    @SerializedName("mood_title")val moodTitle: String? = null,

    @SerializedName("total_achievements")val totalAchievements: String? = null,
    @SerializedName("completed_achievements")val completedAchievements: String? = null,

    val journeys: List<JournalDTO>? = null,
    val moods: List<MoodDTO>? = null,
    val achievements: List<AchievementDTO>? = null,
    @SerializedName("faces_streaks")val facesStreaks: List<String>? = null,

    @SerializedName("weekly_streak") val weeklyStreak: String? = null,
    @SerializedName("global_streak") val globalStreak: String? = null)
