/*
 * Mutable record of a patient's video session count, monthly count and session date strings.
 */
package com.dallario.ifeeltherapist.domain.patient

data class PatientVideoSessionsRecordBO(
    var videoSessionsLength: Int,
    var monthVideoSessions: Int,
    var videoSessionsDates: List<String>
)
