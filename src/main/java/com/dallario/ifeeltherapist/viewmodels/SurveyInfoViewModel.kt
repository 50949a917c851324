/*
 * Loads a survey's answers by id on an IO thread and posts them to the answers LiveData as
 * question-and-answer pairs. Both loaders follow the same path. Each turns loading on and queries
 * its use case's repository. On Result.Error it passes the mapped message to showError; on
 * Result.Success it turns loading off and posts the mapped list. When a survey has no answers, the
 * primary loader builds pairs from its onboarding messages instead.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import survey.GetSecondarySurveyAnswersUseCase
import survey.GetSurveyAnswersUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mapper.AnswerData
import mapper.toAnswerData

class SurveyInfoViewModel : BaseViewModel() {
    private val getSurveyAnswersUseCase = GetSurveyAnswersUseCase()
    private val getSecondarySurveyAnswersUseCase = GetSecondarySurveyAnswersUseCase()

    private val answersHolder: Lazy<MutableLiveData<List<AnswerData>>> =
        lazy { MutableLiveData() }
    val answers: MutableLiveData<List<AnswerData>> = answersHolder.value

    fun loadSecondarySurveyAnswers(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result =
                getSecondarySurveyAnswersUseCase.repository.getSurveyAnswerList(id)) {
                is Result.Error -> showError(error = mapErrorToMessage(result.error))
                is Result.Success -> {
                    setLoading(false)
                    answers.postValue(result.value.toAnswerData())
                }
            }
        }
    }

    fun loadSurveyAnswers(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = getSurveyAnswersUseCase.repository.getSurveyAnswers(id)) {
                is Result.Error -> showError(error = mapErrorToMessage(result.error))
                is Result.Success -> {
                    setLoading(false)
                    // Answers take priority over onboarding messages. If both lists are empty,
                    // observers still receive an empty list.
                    val answerData: List<AnswerData> = when {
                        result.value.answers.isNotEmpty() -> result.value.answers.toAnswerData()
                        // Example: a section with one layout "0" message and one layout "1"
                        // message yields one pair, with the question taken from layout "0" and the
                        // answer from layout "1". A section with one or three such messages is
                        // dropped, because its group size is not 2. A section with two layout "0"
                        // messages passes the filter, and its answer becomes "".
                        result.value.surveyOnboardMessages.isNotEmpty() -> {
                            // Pair the layout "0" and layout "1" messages of each section
                            result.value.surveyOnboardMessages
                                .filter { it.layout == "0" || it.layout == "1" }
                                .groupBy { it.sectionId }
                                .filter { it.value.size == 2 }
                                .let {
                                    it.map {
                                        AnswerData(
                                            question = it.value.find { it.layout == "0" }?.body
                                                ?: "",
                                            answer = it.value.find { it.layout == "1" }?.body ?: ""
                                        )
                                    }
                                }
                        }
                        else -> emptyList()
                    }
                    answers.postValue(answerData)
                }
            }
        }
    }
}
