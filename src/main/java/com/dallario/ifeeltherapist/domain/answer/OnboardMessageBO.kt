/*
 * An onboarding message with its layout code, body text and section number.
 */
package com.dallario.ifeeltherapist.domain.answer

data class OnboardMessageBO(
    val layout: String, //ON_BOARDING_MESSAGE_QUESTION, ON_BOARDING_MESSAGE_ANSWER
    val body: String,
    val sectionId: Int) {

    companion object {
        /**
         * Layout codes are strings, compared against the layout field.
         */
        const val ON_BOARDING_MESSAGE_QUESTION = "0"
        const val ON_BOARDING_MESSAGE_ANSWER = "1"
    }
}
