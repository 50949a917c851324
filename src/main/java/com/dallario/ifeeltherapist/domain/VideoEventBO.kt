/*
 * Models one video event with its patient, times and type; VIDEOEVENT_STATUS_DELETED is a value
 * the status field can hold.
 */
package com.dallario.ifeeltherapist.domain

const val VIDEOEVENT_STATUS_DELETED = "DELETED"

data class VideoEventBO(val idStart: Int, val idEnd: Int, val patientId: Int, val startTime: String, val timeEnd: String,
                        val patientName: String,val typeOfEvent:String,val typeOfEventEnum: String, val status: String)
