package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoEventResultBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.slot.VerifySlotResultBO

interface VideoEventApi {
    suspend fun getVideoEvents(startTime: String?, endTime: String?): Result<CustomError,VideoEventResultBO>

    /**
     * patientId may be null, but startTime and endTime are required strings.
     */
    suspend fun verifySlot(patientId: Int?, startTime: String, endTime: String): Result<CustomError,VerifySlotResultBO>

    suspend fun getVideoEventPatients(): Result<CustomError,List<PatientBO>>

    /**
     * idStart, idEnd and typeOfEvent are required. startTime and patientId are optional.
     */
    suspend fun updateVideoEvent(idStart: Int, idEnd: Int, startTime: String?, patientId: Int?, typeOfEvent: Int): Result<CustomError,Boolean>

    /**
     * patientId is optional: an event without a patient is a blocked slot.
     */
    suspend fun createVideoEvent(startTime: String, endTime: String, patientId: Int?, typeOfEvent: Int): Result<CustomError,Boolean>

    suspend fun deleteVideoEvent(idStart: Int, idEnd: Int, startTime: String, timeEnd: String): Result<CustomError,Boolean>
}
