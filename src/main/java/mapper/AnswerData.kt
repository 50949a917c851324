package mapper

import com.dallario.ifeeltherapist.domain.answer.AnswerBO

/**
 * One question and its answer as the answer list shows them: `tag` is the question and `text` the
 * answer.
 */
data class AnswerData(val question: String, val answer: String) {
    val tag: String get() = question
    val text: String get() = answer
}

/** Each answer's body is the question it answers, and its result the patient's answer. */
fun List<AnswerBO>.toAnswerData(): List<AnswerData> = map { AnswerData(question = it.body, answer = it.result) }
