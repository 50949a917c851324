/*
 * Holds one videocall's patient name, start time and status, which may be DELETED.
 */
package com.dallario.ifeeltherapist.domain

const val VIDEOCALL_STATUS_DELETED = "DELETED"

data class VideocallBO(
    val id: String,
    val patientName: String,
    val startTime: String,
    val status: String)
