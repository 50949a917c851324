/*
 * Converts the graphics response into domain objects. Each missing string becomes empty and each
 * missing list becomes an empty list, and nested items go through their own toModel mappers.
 */
package com.dallario.ifeeltherapist.data.remote.model.graphic

import com.dallario.ifeeltherapist.data.remote.model.achievement.toModel
import com.dallario.ifeeltherapist.data.remote.model.journal.toModel
import com.dallario.ifeeltherapist.data.remote.model.mood.toModel
import com.dallario.ifeeltherapist.domain.graphic.GraphicResultBO
import com.dallario.ifeeltherapist.domain.graphic.GraphicsBO
import util.isTrue

/**
 * Several names change here: journeys becomes journals, globalStreak becomes streakGlobal and
 * facesStreaks becomes streakFaces. mapNotNull drops any nested element whose mapping yields null,
 * so those lists can be shorter than the response.
 */
fun GraphicsDTO.toModel() = GraphicResultBO(
    success = success.isTrue(),
    graphics = GraphicsBO(label = label.orEmpty(),
                        title = title.orEmpty(),
                        subtitle = subtitle.orEmpty(),
                        button = button.orEmpty(),
                        moodTitle = moodTitle.orEmpty(),
                        image = image.orEmpty(),
                        totalAchievements = totalAchievements.orEmpty(),

                        completedAchievements = completedAchievements.orEmpty(),
                        streakGlobal = globalStreak.orEmpty(),
                        streakWeekly = weeklyStreak.orEmpty(),

                        journals = journeys?.mapNotNull { it.toModel() } ?: listOf(),
                        moods = moods?.mapNotNull { it.toModel() } ?: listOf(),
                        achievements = achievements?.mapNotNull { it.toModel() } ?: listOf(),
                        streakFaces = facesStreaks?.toList() ?: listOf()))
