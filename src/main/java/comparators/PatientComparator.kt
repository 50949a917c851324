package comparators

import com.dallario.ifeeltherapist.domain.patient.PatientBO
import org.joda.time.format.ISODateTimeFormat

/**
 * Orders the conversation list: the patient whose last message is the newest comes first.
 * Patients with no conversation or an unreadable date go to the end, in their given order.
 */
class PatientComparator : Comparator<PatientBO> {

    private val parser = ISODateTimeFormat.dateTimeParser()

    override fun compare(first: PatientBO, second: PatientBO): Int =
        lastMessageMillis(second).compareTo(lastMessageMillis(first))

    private fun lastMessageMillis(patient: PatientBO): Long {
        val date = patient.conversationWithTherapist?.lastMessageDate
        if (date.isNullOrBlank()) return Long.MIN_VALUE
        return try {
            parser.parseMillis(date)
        } catch (e: IllegalArgumentException) {
            Long.MIN_VALUE
        }
    }
}
