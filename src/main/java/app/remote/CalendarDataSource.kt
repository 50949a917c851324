package app.remote

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoEventResultBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.slot.VerifySlotResultBO

interface CalendarDataSource {
    suspend fun fetchVideoEvent(
        dateRange: String?,
        patientId: String?
    ): Result<CustomError, VideoEventResultBO>

    /**
     * patientId may be null here, while updateSlot and cancelAppointment require one.
     */
    suspend fun verifySlot(
        patientId: Int?,
        startAt: String,
        endAt: String
    ): Result<CustomError, VerifySlotResultBO>

    suspend fun fetchPatients(): Result<CustomError, List<PatientBO>>

    /**
     * startAt and useLater may be null; replaceSlot must always be given.
     */
    suspend fun updateSlot(
        patientId: Int,
        slotId: Int,
        startAt: String?,
        useLater: Int?,
        replaceSlot: Int
    ): Result<CustomError, Boolean>

    suspend fun updateAppointment(
        startAt: String,
        endAt: String,
        refundTeletherapy: Int?,
        replaceSlot: Int
    ): Result<CustomError, Boolean>

    suspend fun cancelAppointment(
        patientId: Int,
        slotId: Int,
        startAt: String,
        endAt: String
    ): Result<CustomError, Boolean>
}
