/*
 * Loads one exercise, pill or podcast by id and locale and publishes it through LiveData for a
 * detail screen. Each load method starts a coroutine on the IO dispatcher, raises the loading flag
 * and asks the matching use case's repository. On success it lowers the flag and posts the item to
 * that type's LiveData. On an error result it passes the mapped message to showError instead. The
 * three loads share only the loading and error state of BaseViewModel, so they can be called in
 * any order.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.ExerciseBO
import result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import usecase.ExerciseUseCase
import usecase.PillUseCase
import usecase.PodcastUseCase

public class ContentSharingDetailViewModel : BaseViewModel() {
    var isShared: Boolean = false

    val getPillUseCase: PillUseCase = PillUseCase()
    val getExerciseUseCase: ExerciseUseCase = ExerciseUseCase()
    val getPodcastUseCase: PodcastUseCase = PodcastUseCase()

    val pillLazy: Lazy<MutableLiveData<ExerciseBO.PillsBO>> = lazy { MutableLiveData<ExerciseBO.PillsBO>() }

    /**
     * Reading pillLazy.value here forces the lazy during construction, so pill and pillLazy.value
     * are the same object and a post to either one reaches observers of pill; the same holds for
     * exercise, podcast and messageSaved.
     */
    val pill: MutableLiveData<ExerciseBO.PillsBO> = pillLazy.value

    val exerciseLazy: Lazy<MutableLiveData<ExerciseBO.ExercisesBO>> = lazy { MutableLiveData<ExerciseBO.ExercisesBO>() }

    val exercise: MutableLiveData<ExerciseBO.ExercisesBO> = exerciseLazy.value

    val podcastLazy: Lazy<MutableLiveData<ExerciseBO.PodcastBO>> = lazy { MutableLiveData<ExerciseBO.PodcastBO>() }

    val podcast: MutableLiveData<ExerciseBO.PodcastBO> = podcastLazy.value

    val messageSavedLazy: Lazy<MutableLiveData<Any>> = lazy { MutableLiveData<Any>() }

    val messageSaved: MutableLiveData<Any> = messageSavedLazy.value

    // The names the detail fragment uses
    var comesFromChat: Boolean = false
    /**
     * Returns the error LiveData of BaseViewModel itself, so observers of syncStatus receive every
     * message passed to showError.
     */
    val syncStatus: MutableLiveData<String> get() = error
    val shouldFinish: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun loadExercise(id: Int, locale: String?): Unit {
        viewModelScope.launch(Dispatchers.IO) {
            // The whole coroutine runs on the IO dispatcher, off the main thread, which is why
            // results are handed over with postValue rather than set directly.
            setLoading(true)

            val result = getExerciseUseCase.repository.getExercise(id, locale)

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                val emittedExercise: ExerciseBO.ExercisesBO = result.value

                setLoading(false)

                exerciseLazy.value.postValue(emittedExercise)
            }
        }
    }

    fun loadPill(id: Int, locale: String?): Unit {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getPillUseCase.repository.getPill(id, locale)

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                val emittedPill: ExerciseBO.PillsBO = result.value

                setLoading(false)

                pillLazy.value.postValue(emittedPill)
            }
        }
    }

    fun loadPodcast(id: Int, locale: String?): Unit {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getPodcastUseCase.repository.getPodcast(id, locale)

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                val emittedPodcast: ExerciseBO.PodcastBO = result.value

                setLoading(false)

                podcastLazy.value.postValue(emittedPodcast)
            }
        }
    }
}
