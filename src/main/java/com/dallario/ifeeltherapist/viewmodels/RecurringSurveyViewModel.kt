/*
 * Fetches a patient's survey score from a start date and exposes it as LiveData. getScore runs the
 * use case on the IO dispatcher and toggles loading through BaseViewModel. Failures are reported
 * via showError, and the survey is posted into score when the response reports success.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.survey.SurveyScoreBO
import java.time.LocalDate
import surveyusecase.GetSurveyScoreUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecurringSurveyViewModel : BaseViewModel() {

    private val getSurveyScoreUseCase = GetSurveyScoreUseCase()
    var date: LocalDate? = LocalDate.now()
    /**
     * Falls back to today when date has been set to null, so callers always get a LocalDate.
     */
    val startDate get() = date ?: LocalDate.now()
    private val scoreLazy = lazy { MutableLiveData<SurveyScoreBO>() }
    val score = scoreLazy.value
    private val patientIdLazy = lazy { MutableLiveData<Int>() }
    val patientId = patientIdLazy.value
    /**
     * patientIdLiveData, usuarioId and selectedMonth all return the same patientId LiveData
     * object.
     */
    val patientIdLiveData get() = patientId
    val usuarioId get() = patientId
    val selectedMonth get() = patientId

    fun getScore(startDate: String?, patientId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = getSurveyScoreUseCase.execute(
                startDate = startDate, patientId = patientId
            )) {
                is Result.Error -> {
                    showError(mapErrorToMessage(result.error))
                }

                is Result.Success -> {
                    setLoading(false)
                    if (result.value.success) {
                        this@RecurringSurveyViewModel.score.postValue(result.value.survey)
                    }
                }
            }
        }
    }
}
