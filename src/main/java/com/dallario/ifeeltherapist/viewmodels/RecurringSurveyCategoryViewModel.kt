/*
 * Fetches a patient's score for one survey category and hands it to observers. getScoreCategory
 * runs the use case on the IO dispatcher inside viewModelScope and raises the loading flag from
 * BaseViewModel. A failure goes to showError; on success the flag is lowered and the score is
 * posted into category.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.ScoreCategoryBO
import java.time.LocalDate
import surveyusecase.GetScoreCategoryUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecurringSurveyCategoryViewModel : BaseViewModel() {

    private val getScoreCategoryUseCase = GetScoreCategoryUseCase()
    var date: LocalDate = LocalDate.now()
    private val scoreLazy = lazy { MutableLiveData<String>() }
    private val score = scoreLazy.value
    private val categoryLazy = lazy { MutableLiveData<ScoreCategoryBO?>() }
    val category = categoryLazy.value
    private val patientIdLazy = lazy { MutableLiveData<String>() }
    private val patientId = patientIdLazy.value

    fun getScoreCategory(startDate: String?, category: String, patientId: Int) {
        // The work runs off the main thread, so results are delivered with postValue, which
        // LiveData accepts from any thread.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = getScoreCategoryUseCase.execute(
                startDate = startDate,
                category = category,
                patientId = patientId
            )) {
                is Result.Error -> {
                    showError(mapErrorToMessage(result.error))
                }

                is Result.Success -> {
                    setLoading(false)
                    // When the flag is false, only loading is cleared and category keeps its last
                    // value.
                    if (result.value.success) {
                        // The score is published through the category LiveData
                        this@RecurringSurveyCategoryViewModel.category.postValue(result.value.score)
                    }
                }
            }
        }
    }
}
