/*
 * Holds text for labels, titles, a button and an image, plus lists of journals, moods,
 * achievements and streak faces, all fixed at construction.
 */
package com.dallario.ifeeltherapist.domain.graphic

import com.dallario.ifeeltherapist.domain.AchievementBO
import com.dallario.ifeeltherapist.domain.MoodBO
import com.dallario.ifeeltherapist.domain.journal.JournalBO

/**
 * Achievement counts and streak values are typed as String, so any numeric formatting or parsing
 * happens outside this class.
 */
data class GraphicsBO(
    val label: String,
    val title: String,
    val subtitle: String,
    val button: String,
    val moodTitle: String,
    val image: String,
    val totalAchievements: String,
    val completedAchievements: String,
    val streakGlobal: String,
    val streakWeekly: String,
    val journals: List<JournalBO>,
    val moods: List<MoodBO>,
    val achievements: List<AchievementBO>,
    val streakFaces: List<String>
)
