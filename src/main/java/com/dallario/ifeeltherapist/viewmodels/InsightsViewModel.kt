/*
 * Loads mood factors and graphic data for a patient on an IO coroutine and publishes each result
 * through its own LiveData for observers. Each load turns loading on and calls the use case's
 * repository. On success it turns loading off and posts the payload, or null when the response's
 * success flag is false. On an error result it passes a mapped message to showError.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.factor.FactorBO
import com.dallario.ifeeltherapist.domain.graphic.GraphicsBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import result.Result
import journal.GetFactorsUseCase
import journal.GetGraphicsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InsightsViewModel : BaseViewModel() {
    var patient: PatientBO? = null

    private val getGraphicsUseCase = GetGraphicsUseCase()

    private val getFactorsUseCase = GetFactorsUseCase()

    /**
     * Created on first access; postValue is used because updates arrive from the IO dispatcher,
     * not the main thread.
     */
    val graphics by lazy { MutableLiveData<GraphicsBO?>() }

    val achievements by lazy { MutableLiveData<Any>() }

    val factors by lazy { MutableLiveData<List<FactorBO>?>() }

    /**
     * Starts at -1, meaning nothing is selected yet; patientId reads this same value.
     */
    var selectedIndex: Int = -1
    val patientId get() = selectedIndex

    /**
     * Same argument order as loadFactors, so selecting a mood starts a factor fetch.
     */
    fun selectMood(patientId: Int, moodId: Int) = loadFactors(patientId, moodId)

    fun loadFactors(patientId: Int, moodId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            showLoading(true)
            // The repository takes moodId first and patientId second, the reverse of this method's
            // parameters.
            when (val response = getFactorsUseCase.repository.fetchFactors(moodId, patientId)) {
                is Result.Error -> {
                    // The cast requires the error carried by Result.Error to be a CustomError; any
                    // other type throws ClassCastException inside the coroutine.
                    showError(mapErrorToMessage(response.error as CustomError))
                }
                is Result.Success -> {
                    val value = response.data
                    showLoading(false)
                    // An unsuccessful response is posted as null
                    factors.postValue(if (value.success) value.factors else null)
                }
            }
        }
    }

    fun loadGraphics(startDate: String, endDate: String, patientId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            showLoading(true)
            when (val response = getGraphicsUseCase.repository.fetchGraphic(startDate, endDate, patientId)) {
                is Result.Error -> {
                    showError(mapErrorToMessage(response.error as CustomError))
                }
                is Result.Success -> {
                    val value = response.data
                    showLoading(false)
                    // An unsuccessful response is posted as null
                    graphics.postValue(if (value.success) value.graphics else null)
                }
            }
        }
    }
}
