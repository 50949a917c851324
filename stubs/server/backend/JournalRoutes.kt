// Part of the backend stand-in (see BackendStub.kt): this area's endpoints on the in-memory server.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import javax.imageio.ImageIO

/**
 * The journal area's endpoints: a patient's journal (mood and tool entries), the insights graphic
 * and factors, survey scores, achievements and the therapist's notes on a patient. All work on
 * the db lists "journeys", "moods", "factors", "survey_scores", "achievements" and "notes".
 */
object JournalRoutes {
    private val iso = CalendarRoutes.ISO
    private val scoreDate = CalendarRoutes.APP
    private const val NOTES_PAGE = 10

    fun register(stub: BackendStub) {
        // Images (mood emoji, achievements, ...): a small PNG for any stored image path.
        val png = smallPng()
        stub.route("GET", "/images/.+") { MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png)) }

        stub.route("GET", "/api/v3/therapists/journeys") { call ->
            withPatient(stub, call) { patientId ->
                val journeys = JsonArray()
                entries(stub, patientId).sortedByDescending { date(it) }.forEach { journeys.add(journey(stub, it)) }
                BackendStub.ok(obj("success" to true, "journeys" to journeys))
            }
        }

        // The tools the patient did on the day of journey {id}.
        stub.route("GET", "/api/v3/therapists/journeys/(\\d+)/get_tools") { call ->
            withPatient(stub, call) { patientId ->
                val entry = entries(stub, patientId).firstOrNull { it.str("id") == call.params[0] }
                    ?: return@withPatient BackendStub.error(404, "journey not found")
                val day = date(entry).toLocalDate()
                val tools = JsonArray()
                entries(stub, patientId).filter { it.has("tool") && date(it).toLocalDate() == day }
                    .forEach { tools.add(it.getAsJsonObject("tool")) }
                BackendStub.ok(obj("success" to true, "tools" to tools))
            }
        }

        // The moods recorded between start_date and end_date (yyyy-MM-dd, both included).
        stub.route("GET", "/api/v3/therapists/journeys/graphic") { call ->
            withPatient(stub, call) { patientId ->
                val start = runCatching { LocalDate.parse(call.query("start_date")) }.getOrNull()
                val end = runCatching { LocalDate.parse(call.query("end_date")) }.getOrNull()
                if (start == null || end == null || end.isBefore(start)) return@withPatient BackendStub.error(422, "invalid dates")
                val all = entries(stub, patientId).filter { it.has("mood_id") }
                val inRange = all.filter { date(it).toLocalDate() in start..end }.sortedBy { date(it) }
                val journeys = JsonArray()
                inRange.forEach { journeys.add(journey(stub, it)) }
                val moods = JsonArray()
                inRange.mapNotNull { it.str("mood_id") }.distinct().mapNotNull { mood(stub, it) }.forEach { moods.add(it) }
                val faces = JsonArray()
                for (i in 0..6) {
                    val day = start.plusDays(i.toLong())
                    faces.add(inRange.lastOrNull { date(it).toLocalDate() == day }?.let { mood(stub, it.str("mood_id")!!)?.str("image") } ?: "")
                }
                val days = all.map { date(it).toLocalDate() }.toSortedSet()
                var global = 0
                var day = days.lastOrNull()
                while (day != null && day in days) { global++; day = day.minusDays(1) }
                val achievements = achievements(stub, patientId)
                BackendStub.ok(obj(
                    "success" to true,
                    "title" to "Mood of the week",
                    "subtitle" to "${inRange.size} moods recorded",
                    "label" to "Mood",
                    "button" to "See achievements",
                    "mood_title" to "Moods",
                    "image" to "",
                    "journeys" to journeys,
                    "moods" to moods,
                    "achievements" to array(achievements),
                    "total_achievements" to stub.list("achievements").count { it.asJsonObject.int("patient_id") == null }.toString(),
                    "completed_achievements" to achievements.size.toString(),
                    "faces_streaks" to faces,
                    "weekly_streak" to inRange.map { date(it).toLocalDate() }.distinct().size.toString(),
                    "global_streak" to global.toString()
                ))
            }
        }

        // The factors the patient chose with mood {id}.
        stub.route("GET", "/api/v3/therapists/journeys/(\\d+)/factors") { call ->
            withPatient(stub, call) { patientId ->
                val ids = entries(stub, patientId).filter { it.str("mood_id") == call.params[0] }
                    .flatMap { e -> e.getAsJsonArray("factor_ids")?.map { it.asString } ?: emptyList() }.distinct()
                val factors = JsonArray()
                ids.mapNotNull { factor(stub, it) }.forEach { factors.add(it) }
                BackendStub.ok(obj("success" to true, "factors" to factors))
            }
        }

        stub.route("GET", "/api/v3/therapists/achievements") { call ->
            withPatient(stub, call) { patientId ->
                BackendStub.ok(obj("achievements" to array(achievements(stub, patientId))))
            }
        }

        // The score of the month of start_date (dd/MM/yyyy HH:mm), or the latest; without any
        // score, start_date says when the patient's first survey is due.
        stub.route("GET", "/api/v3/therapists/survey_scores/obtain") { call ->
            withPatient(stub, call) { patientId ->
                val scores = scores(stub, patientId)
                if (scores.isEmpty()) {
                    val due = OffsetDateTime.now().plusDays(14).withHour(0).withMinute(0).withSecond(0).withNano(0)
                    return@withPatient BackendStub.ok(obj("success" to true, "score_dates" to JsonArray(), "start_date" to iso.format(due)))
                }
                val score = scoreFor(scores, call.query("start_date"))
                    ?: return@withPatient BackendStub.error(404, "no score for that month")
                val dates = JsonArray()
                scores.forEach { dates.add(it.str("date")) }
                BackendStub.ok(obj("success" to true, "survey_score" to score.getAsJsonObject("survey_score"), "score_dates" to dates))
            }
        }

        stub.route("GET", "/api/v3/therapists/survey_scores/category") { call ->
            withPatient(stub, call) { patientId ->
                val score = scoreFor(scores(stub, patientId), call.query("start_date"))
                    ?: return@withPatient BackendStub.error(404, "no score for that month")
                val category = score.getAsJsonObject("survey_score").getAsJsonArray("categories")
                    .map { it.asJsonObject }.firstOrNull { it.str("code") == call.query("category") }
                    ?: return@withPatient BackendStub.error(404, "no such category")
                BackendStub.ok(obj("success" to true, "category" to category))
            }
        }

        // Notes: newest first, NOTES_PAGE per page; each therapist sees only the notes they wrote.
        stub.route("GET", "/api/v3/therapists/notes") { call ->
            withPatient(stub, call) { patientId ->
                val page = (call.query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
                val therapistId = call.therapist!!.int("id")
                val notes = stub.list("notes").map { it.asJsonObject }
                    .filter { it.int("patient_id") == patientId && it.int("therapist_id") == therapistId }
                    .sortedWith(compareByDescending<JsonObject> { it.str("created_at") }.thenByDescending { it.int("id") })
                    .drop((page - 1) * NOTES_PAGE).take(NOTES_PAGE)
                BackendStub.ok(obj("notes" to array(notes)))
            }
        }

        stub.route("POST", "/api/v3/therapists/notes") { call ->
            BackendStub.authed(call) { therapist ->
                val patientId = call.json.int("patient_id")
                val body = call.json.str("body")
                if (patientId == null || HomeRoutes.patient(stub, patientId) == null) return@authed BackendStub.error(404, "patient not found")
                if (body.isNullOrBlank()) return@authed BackendStub.error(422, "body can't be blank")
                val note = obj(
                    "id" to stub.newId(), "patient_id" to patientId, "therapist_id" to therapist.int("id"),
                    "title" to (call.json.str("title") ?: ""), "body" to body,
                    "created_at" to iso.format(OffsetDateTime.now())
                )
                stub.list("notes").add(note)
                BackendStub.ok(obj("note" to note))
            }
        }

        stub.route("GET", "/api/v3/therapists/notes/(\\d+)") { call ->
            withNote(stub, call) { note -> BackendStub.ok(obj("note" to note)) }
        }

        stub.route("PUT", "/api/v3/therapists/notes/(\\d+)") { call ->
            withNote(stub, call) { note ->
                val body = call.json.str("body")
                if (body.isNullOrBlank()) return@withNote BackendStub.error(422, "body can't be blank")
                note.addProperty("title", call.json.str("title") ?: "")
                note.addProperty("body", body)
                BackendStub.ok(obj("note" to note))
            }
        }

        stub.route("DELETE", "/api/v3/therapists/notes/(\\d+)") { call ->
            withNote(stub, call) { note ->
                val notes = stub.list("notes")
                notes.remove(notes.indexOfFirst { it.asJsonObject.int("id") == note.int("id") })
                BackendStub.ok(obj("success" to "true"))
            }
        }
    }

    /** Runs [handler] for an authenticated request whose patient_id names a known patient. */
    private fun withPatient(stub: BackendStub, call: Call, handler: (Int) -> MockResponse): MockResponse =
        BackendStub.authed(call) {
            val id = call.query("patient_id")?.toIntOrNull()
            if (id == null || HomeRoutes.patient(stub, id) == null) BackendStub.error(404, "patient not found") else handler(id)
        }

    private fun withNote(stub: BackendStub, call: Call, handler: (JsonObject) -> MockResponse): MockResponse =
        BackendStub.authed(call) { therapist ->
            val note = stub.list("notes").map { it.asJsonObject }
                .firstOrNull { it.int("id") == call.params[0].toInt() && it.int("therapist_id") == therapist.int("id") }
            if (note == null) BackendStub.error(404, "note not found") else handler(note)
        }

    private fun entries(stub: BackendStub, patientId: Int): List<JsonObject> =
        stub.list("journeys").map { it.asJsonObject }.filter { it.int("patient_id") == patientId }

    private fun date(entry: JsonObject): OffsetDateTime = OffsetDateTime.parse(entry.str("created_at"), iso)

    private fun mood(stub: BackendStub, id: String): JsonObject? =
        stub.list("moods").map { it.asJsonObject }.firstOrNull { it.str("id") == id }

    private fun factor(stub: BackendStub, id: String): JsonObject? =
        stub.list("factors").map { it.asJsonObject }.firstOrNull { it.str("id") == id }

    /** A journal entry as the app reads it: its mood, factors, score (the mood's) and emoji. */
    private fun journey(stub: BackendStub, entry: JsonObject): JsonObject {
        val out = entry.deepCopy()
        out.remove("mood_id")
        out.remove("factor_ids")
        out.remove("patient_id")
        out.addProperty("userId", entry.int("patient_id").toString())
        val mood = entry.str("mood_id")?.let { mood(stub, it) }
        if (mood != null) {
            out.add("mood", mood)
            out.addProperty("score", mood.int("score").toString())
            out.addProperty("emoji", mood.str("image"))
            out.addProperty("type", "mood")
        } else {
            out.addProperty("type", "tool")
        }
        val factors = JsonArray()
        entry.getAsJsonArray("factor_ids")?.forEach { id -> factor(stub, id.asString)?.let { factors.add(it) } }
        out.add("factors", factors)
        return out
    }

    private fun achievements(stub: BackendStub, patientId: Int): List<JsonObject> {
        val catalog = stub.list("achievements").map { it.asJsonObject }.filter { it.int("patient_id") == null }
        val earned = stub.list("achievements").map { it.asJsonObject }.filter { it.int("patient_id") == patientId }
            .mapNotNull { it.str("achievement_id") }.toSet()
        return catalog.filter { it.str("id") in earned }
    }

    private fun scores(stub: BackendStub, patientId: Int): List<JsonObject> =
        stub.list("survey_scores").map { it.asJsonObject }.filter { it.int("patient_id") == patientId }
            .sortedByDescending { it.str("date") }

    /** The score of the month of [startDate] (dd/MM/yyyy HH:mm); the latest when it is absent. */
    private fun scoreFor(scores: List<JsonObject>, startDate: String?): JsonObject? {
        if (startDate.isNullOrBlank()) return scores.firstOrNull()
        val asked = runCatching { LocalDateTime.parse(startDate, scoreDate).toLocalDate() }.getOrNull() ?: return null
        return scores.firstOrNull {
            val d = OffsetDateTime.parse(it.str("date"), iso).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
            d.year == asked.year && d.month == asked.month
        }
    }

    private fun smallPng(): ByteArray {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB)
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, 0xFFFFB300.toInt())
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
