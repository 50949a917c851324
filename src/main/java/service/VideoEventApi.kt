package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoEventResultBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.slot.VerifySlotResultBO

interface VideoEventApi {
    suspend fun fetchVideoEvent(eventId: String?, token: String?): Result<CustomError,VideoEventResultBO>

    /**
     * slotId may be null, but date and time are required strings.
     */
    suspend fun verifySlot(slotId: Int?, date: String, time: String): Result<CustomError,VerifySlotResultBO>

    suspend fun fetchPatients(): Result<CustomError,List<PatientBO>>

    /**
     * slotId, patientId and statusId are required. date and duration are optional.
     */
    suspend fun updateSlot(slotId: Int, patientId: Int, date: String?, duration: Int?, statusId: Int): Result<CustomError,Boolean>

    /**
     * date is an Int? here, unlike the String dates elsewhere in this interface.
     */
    suspend fun updateAppointment(appointmentId: String, timezone: String, date: Int?, localeId: Int): Result<CustomError,Boolean>

    suspend fun cancelAppointment(appointmentId: Int, patientId: Int, scheduleId: String, timezone: String): Result<CustomError,Boolean>
}
