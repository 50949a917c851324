/*
 * Fetches video events for a day, the current month and the next month, and exposes each result
 * through its own MutableLiveData. The three fetch methods share one flow: launch an IO coroutine,
 * raise the loading flag and call loadVideoEvent with the given start and end strings. On error
 * they pass the mapped CustomError message to showError. On success they clear loading and post
 * either the event list or null, depending on the result's success flag. The user and selectedDate
 * holders are each exposed under several alias getters.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoEventBO
import com.dallario.ifeeltherapist.domain.VideoEventResultBO
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.calendar.VideoEventHolder as GetVideoEventsUseCase

class CalendarViewModel : BaseViewModel() {

    // Use Cases
    val getVideoEventsUseCase = GetVideoEventsUseCase()

    // Observable data.
    private val userLazy = lazy { MutableLiveData<Any?>() }
    val user: MutableLiveData<Any?> = userLazy.value
    /**
     * Returns the same LiveData object as user.
     */
    val loggedUser get() = user

    private val selectedDateLazy = lazy { MutableLiveData<LocalDate?>() }
    val selectedDate: MutableLiveData<LocalDate?> = selectedDateLazy.value
    /**
     * currentSelectedDate, mutableSelectedDate and selectedDay all return the single selectedDate
     * instance, so a post through any one is seen by observers of the others.
     */
    val currentSelectedDate get() = selectedDate
    val mutableSelectedDate get() = selectedDate
    val selectedDay get() = selectedDate

    /**
     * Refreshes the stored session token off the main thread before the calendar requests events.
     */
    fun getToken() {
        // The launched job is not returned, so callers cannot wait for it to finish.
        viewModelScope.launch(Dispatchers.IO) { AuthLogic.Holder.instance.getToken(App.context) }
    }

    var currentYearMonth: YearMonth? = null
    var nextYearMonth: YearMonth? = null
    var isCurrentMonthHandled = false
    var isNextMonthHandled = false

    /**
     * The LiveData this method posts to is declared below it, which works because the body runs
     * only after construction has initialized every property.
     */
    fun getEventsForDay(startTime: String, timeEnd:String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getVideoEventsUseCase.loadVideoEvent(startTime, timeEnd)
            if (result is Result.Error<*>)
                showError((result.error as CustomError).mapErrorToMessage())

            if (result is Result.Success<*>) {
                val data = result.data as VideoEventResultBO

                setLoading(false)
                val videoEvents:List<VideoEventBO> = data.videoEvents
                // A false success flag posts null even when the list has entries. For example,
                // success false with 3 events yields null, so observers can tell a failed request
                // from a day with an empty list.
                nearbySelectableEventsLazy.value.postValue(if(!data.success) null else videoEvents)
            }
        }
    }

    /**
     * Must stay above nearbySelectableEvents: properties initialize in declaration order, and reading this
     * before it is set would fail with a null reference.
     */
    private val nearbySelectableEventsLazy: Lazy<MutableLiveData<List<VideoEventBO>?>> = lazy { MutableLiveData() }
    val nearbySelectableEvents: MutableLiveData<List<VideoEventBO>?> = nearbySelectableEventsLazy.value

    /**
     * Same flow as getEventsForDay, except that it posts to currentMonthEventsList.
     */
    fun getCurrentMonthEvents(startTime: String, timeEnd:String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getVideoEventsUseCase.loadVideoEvent(startTime, timeEnd)
            if (result is Result.Error<*>)
                showError((result.error as CustomError).mapErrorToMessage())

            if (result is Result.Success<*>) {
                val data = result.data as VideoEventResultBO

                setLoading(false)
                val videoEvents:List<VideoEventBO> = data.videoEvents
                currentMonthEventsListLazy.value.postValue(if(!data.success) null else videoEvents)
            }
        }
    }
    /**
     * Declared ahead of currentMonthEventsList for the same initialization-order reason as the
     * nearby-events pair.
     */
    private val currentMonthEventsListLazy: Lazy<MutableLiveData<List<VideoEventBO>?>> = lazy { MutableLiveData() }
    val currentMonthEventsList: MutableLiveData<List<VideoEventBO>?> = currentMonthEventsListLazy.value

    /**
     * Same flow again, targeting nextMonthEventsList.
     */
    fun getNextMonthEvents(startTime: String, timeEnd:String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getVideoEventsUseCase.loadVideoEvent(startTime, timeEnd)
            if (result is Result.Error<*>)
                showError((result.error as CustomError).mapErrorToMessage())

            if (result is Result.Success<*>) {
                val data = result.data as VideoEventResultBO

                setLoading(false)
                val videoEvents:List<VideoEventBO> = data.videoEvents
                nextMonthEventsListLazy.value.postValue(if(!data.success) null else videoEvents)
            }
        }
    }

    /**
     * The next initializer reads .value at construction, so this lazy wrapper defers nothing and
     * both names refer to one object.
     */
    private val nextMonthEventsListLazy: Lazy<MutableLiveData<List<VideoEventBO>?>> = lazy { MutableLiveData() }
    val nextMonthEventsList: MutableLiveData<List<VideoEventBO>?> = nextMonthEventsListLazy.value

}
