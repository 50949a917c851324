/*
 * Mutable holder for one video session's ids, start time, type, password and status flag.
 */
package com.dallario.ifeeltherapist.domain.patient

data class PatientVideoBO (
    var id: String,
    var startTime: String,
    var meetingId: String,
    var type: String,
    var password: String,
    var status: Boolean
)
