/*
 * Converts the nullable Gson DTOs for patients, their video calls, video session records and
 * therapist conversations into domain BO objects. Missing strings become empty strings, missing
 * counts become zero, and missing lists become empty lists. PatientDTO.toModel calls the other
 * mappers for its nested objects, and the patients-list result is built from it.
 */
package com.dallario.ifeeltherapist.data.remote.model.patient

import com.dallario.ifeeltherapist.data.remote.model.note.toModel
import com.dallario.ifeeltherapist.domain.patient.ConversationWithTherapistBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientVideoBO
import com.dallario.ifeeltherapist.domain.patient.PatientVideoSessionsRecordBO
import com.dallario.ifeeltherapist.domain.patient.PatientsPlanTypesBO
import com.dallario.ifeeltherapist.logic.other.PatientService
import util.isTrue

/**
 * A null record maps to null, not to an empty record. The dates are copied with toList, so the BO
 * holds its own list.
 */
fun PatientVideoSessionsRecordDTO?.toModel() = this?.run {
    PatientVideoSessionsRecordBO(
        videoSessionsLength ?: 0,
        monthVideoSessions ?: 0,
        videoSessionsDates?.toList() ?: emptyList()
    )
}

fun PatientVideoDTO?.toModel() = this?.run {
    PatientVideoBO(
        id.orEmpty(),
        startTime.orEmpty(),
        meetingId.orEmpty(),
        type.orEmpty(),
        password.orEmpty(),
        status.isTrue()
    )
}

fun ConversationWithTherapistDTO?.toModel() = this?.run {
    ConversationWithTherapistBO(
        lastMessageBody.orEmpty(),
        lastMessageDate.orEmpty(),
        channelId.orEmpty()
    )
}

/**
 * A null patient gives null. Notes that map to null are dropped by mapNotNull, so the notes list
 * never holds nulls.
 */
fun PatientDTO?.toModel() = this?.run {
    PatientBO(
        id ?: 0,
        nickname ?: "",
        online.isTrue(),
        planType ?: "",
        birthday.orEmpty(),
        nationality.orEmpty(),
        therapyStartDate.orEmpty(),
        enableJourneys.isTrue(),
        enableSurveyScores.isTrue(),
        notes?.mapNotNull { it.toModel() } ?: emptyList(),
        activeUntil.orEmpty(),
        unreadMessages ?: 0,
        enabledAudio.isTrue(),
        planName.orEmpty(),
        currentPlan.orEmpty(),
        typing.isTrue(),
        conversationWithTherapist?.toModel(),
        video.toModel(),
        videoSessionsRecord?.toModel()
    )
}

/**
 * Patients whose DTO maps to null are skipped. A missing patients list or plan types map gives an
 * empty collection, never null.
 */
fun PatientService.ResultGetPatientsListDTO.toModel() = PatientsPlanTypesBO(
    patients?.mapNotNull { it.toModel() } ?: emptyList(),
    // Entries with a null key or value are dropped
    planTypes?.filter { it.key != null && it.value != null }?.entries?.associate { it.key!! to it.value!! } ?: mapOf()
)
