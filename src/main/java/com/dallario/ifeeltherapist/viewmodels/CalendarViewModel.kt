package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoEventBO
import com.dallario.ifeeltherapist.domain.VideoEventResultBO
import java.time.YearMonth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import usecases.GetVideoEventsUseCase

class CalendarViewModel : BaseViewModel() {

    // Use Cases
    val getVideoEventsUseCase = GetVideoEventsUseCase()

    // Observable data.
    private val userLazy = lazy { MutableLiveData<Any?>() }
    /**
     * Reading .value here forces the lazy immediately, so user and userLazy share one instance.
     */
    val user: MutableLiveData<Any?> = userLazy.value

    private val selectedDateLazy = lazy { MutableLiveData<Any?>() }
    val selectedDate: MutableLiveData<Any?> = selectedDateLazy.value

    var currentMonth: YearMonth? = null
    var lastMonth: YearMonth? = null
    var isCurrentMonthLoaded = false
    var isLastMonthLoaded = false

    fun loadVideoSessionListDay(startTime: String, timeEnd:String) {
        // Runs on the IO dispatcher, so results go out through postValue.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getVideoEventsUseCase.loadVideoEvent(startTime, timeEnd)
            if (result is Result.Error<*>)
                // Error results must carry a CustomError; any other error type throws here.
                showError((result.error as CustomError).mapErrorToMessage())

            if (result is Result.Success<*>) {
                val data = result.data as VideoEventResultBO

                setLoading(false)
                val videoEvents:List<VideoEventBO> = data.videoEvents
                // An unsuccessful response posts null rather than an empty list, so observers can
                // tell a failed request from a day with no events.
                videoEventsDayLazy.value.postValue(if(!data.success) null else videoEvents)
            }
        }
    }

    /**
     * Must stay above videoEventsDay: properties initialize in declaration order, and reading this
     * before it is set would fail with a null reference.
     */
    private val videoEventsDayLazy: Lazy<MutableLiveData<List<VideoEventBO>?>> = lazy { MutableLiveData() }
    val videoEventsDay: MutableLiveData<List<VideoEventBO>?> = videoEventsDayLazy.value

    /**
     * Each month posts to its own LiveData, so current and last month can load together without
     * overwriting each other.
     */
    fun loadVideoSessionListCurrentMonth(startTime: String, timeEnd:String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getVideoEventsUseCase.loadVideoEvent(startTime, timeEnd)
            if (result is Result.Error<*>)
                showError((result.error as CustomError).mapErrorToMessage())

            if (result is Result.Success<*>) {
                val data = result.data as VideoEventResultBO

                setLoading(false)
                val videoEvents:List<VideoEventBO> = data.videoEvents
                videoEventsCurrentMonthLazy.value.postValue(if(!data.success) null else videoEvents)
            }
        }
    }
    private val videoEventsCurrentMonthLazy: Lazy<MutableLiveData<List<VideoEventBO>?>> = lazy { MutableLiveData() }
    val videoEventsCurrentMonth: MutableLiveData<List<VideoEventBO>?> = videoEventsCurrentMonthLazy.value

    fun loadVideoSessionListLastMonth(startTime: String, timeEnd:String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getVideoEventsUseCase.loadVideoEvent(startTime, timeEnd)
            if (result is Result.Error<*>)
                showError((result.error as CustomError).mapErrorToMessage())

            if (result is Result.Success<*>) {
                val data = result.data as VideoEventResultBO

                setLoading(false)
                val videoEvents:List<VideoEventBO> = data.videoEvents
                videoEventsLastMonthLazy.value.postValue(if(!data.success) null else videoEvents)
            }
        }
    }

    private val videoEventsLastMonthLazy: Lazy<MutableLiveData<List<VideoEventBO>?>> = lazy { MutableLiveData() }
    val videoEventsLastMonth: MutableLiveData<List<VideoEventBO>?> = videoEventsLastMonthLazy.value

}
