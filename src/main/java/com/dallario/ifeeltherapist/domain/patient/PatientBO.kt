/*
 * Gathers a patient's profile, plan, chat state and notes; the conversation, video and
 * video-record parts are nullable.
 */
package com.dallario.ifeeltherapist.domain.patient

import com.dallario.ifeeltherapist.domain.NoteBO

/**
 * All nineteen properties are var and enter equals and hashCode; copy is shallow, so notes and
 * nested objects stay shared.
 */
data class PatientBO (
    var id : Int,
    var nickname : String,
    var online : Boolean,
    var planType : String,
    var birthday : String,
    var nationality : String,
    var therapyStartDate : String,
    var enableJourneys : Boolean,
    var enableSurveyScores : Boolean,
    var notes : List<NoteBO>,
    var activeUntil : String,
    var unreadMessages : Int,
    var enabledAudio : Boolean,
    var planName : String,
    var currentPlan : String,
    var typing : Boolean,
    var conversationWithTherapist : ConversationWithTherapistBO?,
    var video : PatientVideoBO?,
    var videoSessionsRecord : PatientVideoSessionsRecordBO?
)
