/*
 * Fetches one video session by its id and sends edits of it back to a repository, publishing both
 * outcomes through LiveData. loadVideosession posts the fetched VideoSessionBO to videosession,
 * and updateVideosession posts the repository's Boolean to isUpdated. Both run on the IO
 * dispatcher, turn the loading flag on, and pass errors to showError. selectedIndex and editing
 * are plain state that the screen can keep here, because a view model outlives configuration
 * changes.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.video.session.VideoSessionHolder1 as GetVideoSessionUseCase
import app.video.session.VideoSessionHolder1 as UpdateVideoSessionUseCase
import result.Result
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScheduledVideosessionDetailViewModel : BaseViewModel() {
    val getVideoSessionUseCase = GetVideoSessionUseCase()
    val updateVideoSessionUseCase = UpdateVideoSessionUseCase()

    private val videosessionLazy: Lazy<MutableLiveData<VideoSessionBO?>> =
        lazy { MutableLiveData<VideoSessionBO?>() }

    val videosession get() = videosessionLazy.value

    /**
     * selectedIndex starts at -1 and editing at false; nothing in this class reads or changes
     * either of them.
     */
    var selectedIndex = -1
    var editing  = false

    private val isValidatedLazy = lazy { MutableLiveData<Boolean>() }
    val isValidated get() = isValidatedLazy.value

    /**
     * Returns the same LiveData instance as isValidated.
     */
    fun getIsValidated() = isValidatedLazy.value

    private val isUpdatedLazy = lazy { MutableLiveData<Boolean>() }
    val isUpdated get() = isUpdatedLazy.value


    private val preferences = ObfuscatedPreferences(
        App.accessor.context,
        "ifeeltherapist_preferences",
        "PREFERENCES_KEY_PLACEHOLDER"
    )

    init {
        // The initial false is posted to the main thread and delivered asynchronously.
        isValidated.postValue(false)
    }

    fun loadVideosession(
        id: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            // The id here is a String, while session creation takes Int ids.
            val result = getVideoSessionUseCase.repository.getVideoSession(id)

            when (result) {
                is Result.Error -> {
                    showError(mapErrorToMessage(result.error))
                }
                is Result.Success -> {
                    setLoading(false)

                    // The safe call always goes through, because the lazy getter returns a
                    // non-null MutableLiveData.
                    videosession?.postValue(result.value)
                }
            }
        }
    }

    /**
     * Duration is an Int here but a String when a session is created. Arguments reach the
     * repository in the order id, validated, validatedStatus, startTime, duration.
     */
    fun updateVideosession(id: String , validated  : Boolean , validatedStatus : Int ,  startTime : String   , duration   : Int) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = updateVideoSessionUseCase.repository.updateVideoSession(id ,  validated , validatedStatus , startTime , duration)

            when (result) {
                is Result.Error -> {
                    showError(mapErrorToMessage(result.error))
                }
                is Result.Success -> {
                    setLoading(false)

                    // Observers receive the repository's own Boolean, not a fixed true.
                    isUpdated.postValue(result.value)
                }
            }
        }
    }

}
