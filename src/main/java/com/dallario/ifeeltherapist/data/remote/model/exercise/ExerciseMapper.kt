/*
 * Converts the remote tool DTOs into domain objects, replacing each null string with an empty
 * string and passing each nullable flag through CommonUtils.isTrue. The single-item mappers are
 * extensions on nullable receivers and return null for a null DTO. This lets the list mappers drop
 * null items with mapNotNull, and a null list becomes an empty list.
 */
package com.dallario.ifeeltherapist.data.remote.model.exercise

import app.util.CommonUtils
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.domain.exercise.ExercisesResultBO
import com.dallario.ifeeltherapist.domain.exercise.MixedToolsBO

/**
 * Pills, podcasts and exercises are mapped independently, so one missing list leaves the other two
 * intact.
 */
fun MixedToolsDTO.toModel(): MixedToolsBO = MixedToolsBO(
    pills = pills?.mapNotNull { it?.toModel() } ?: listOf(),
    podcasts = podcasts?.mapNotNull { it?.toModel() } ?: listOf(),
    exercises = exercises?.mapNotNull { it?.toModel() } ?: listOf()
)

fun ExerciseDTO?.toModel() = this?.let {
    ExerciseBO.ExercisesBO(
        id = id ?: "",
        title = title ?: "",
        type = type ?: "",
        image = image ?: "",
        lock = CommonUtils.isTrue(lock),
        description = description ?: "",
        color = color ?: "",
        locale = locale ?: "",
        thumbnail = thumbnail ?: ""
    )
}

fun PillDTO?.toModel() = this?.let {
    ExerciseBO.PillsBO(
        id = id ?: "",
        title = title ?: "",
        type = type ?: "",
        active = CommonUtils.isTrue(active),
        description = description ?: "",
        backgroundUrl = backgroundUrl ?: "",
        thumbnailUrl = thumbnailUrl ?: ""
    )
}

fun PodcastDTO?.toModel() = this?.let {
    ExerciseBO.PodcastBO(
        id = id ?: "",
        title = title?: "",
        type = type ?: "",
        audio = audio ?: "",
        duration = duration ?: "",
        backgroundUrl = backgroundUrl ?: ""
    )
}

fun ToolsDTO.toModel() = ExercisesResultBO(
    success = CommonUtils.isTrue(success),
    exercises = exercises?.mapNotNull { it.toModel() } ?: listOf()
)
