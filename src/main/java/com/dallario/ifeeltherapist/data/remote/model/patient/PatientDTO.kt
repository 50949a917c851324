/*
 * Describes a patient as the remote API sends it, with every field nullable and defaulting to
 * null, so a key missing from the JSON leaves its property null. It nests note DTOs, the therapist
 * conversation summary and video DTOs.
 */
package com.dallario.ifeeltherapist.data.remote.model.patient

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dallario.ifeeltherapist.data.remote.model.note.NoteDTO

data class PatientDTO(
    @Expose
    val id: Int? = null,

    @Expose
    val nickname: String? = null,

    @SerializedName("state")
    val online: Boolean? = null,

    @SerializedName("plan_type")
    val planType: String? = null,

    val birthday: String? = null,

    val nationality: String? = null,

    @SerializedName("therapy_start_date")
    val therapyStartDate: String? = null,

    @SerializedName("enable_journeys")
    val enableJourneys: Boolean? = null,

    @SerializedName("enable_survey_scores")
    val enableSurveyScores: Boolean? = null,

    @Expose
    val notes: List<NoteDTO>? = null,

    @SerializedName("active_until")
    val activeUntil: String? = null,

    @SerializedName("unread_messages_size")
    val unreadMessages: Int? = null,

    @SerializedName("enabled_audio")
    val enabledAudio: Boolean? = null,

    @SerializedName("plan_name")
    val planName: String? = null,

    @SerializedName("plan")
    val currentPlan: String? = null,

    val typing: Boolean? = null,

    @SerializedName("conversation_with_therapist")
    val conversationWithTherapist: ConversationWithTherapistDTO? = null,

    val video: PatientVideoDTO? = null,

    @SerializedName("video_sessions_record")
    val videoSessionsRecord: PatientVideoSessionsRecordDTO? = null,
)
