package model

import com.dallario.ifeeltherapist.domain.patient.PatientBO
import org.joda.time.format.ISODateTimeFormat

object SelectablePatientMapper {

    /**
     * A patient counts as active until its active-until date has passed; a patient with no such
     * date is active.
     */
    fun map(patient: PatientBO): SelectablePatient {
        val active = try {
            patient.activeUntil.isBlank() ||
                ISODateTimeFormat.dateTimeParser().parseDateTime(patient.activeUntil).isAfterNow
        } catch (e: IllegalArgumentException) {
            true
        }
        return SelectablePatient(patient.id, patient.nickname, active)
    }
}
