/*
 * Loads a patient's achievements on the IO dispatcher and publishes them through LiveData, sharing
 * the loading and error channels inherited from BaseViewModel. On failure showError clears the
 * loading flag; on success the flag is cleared and then the list is posted.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.AchievementBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import result.Result
import journal.GetAchievementsUseCase

class AchievementViewModel(
    val getAchievementsUseCase: GetAchievementsUseCase = GetAchievementsUseCase()
) : BaseViewModel() {
    private val _achievements by lazy { MutableLiveData<List<AchievementBO>>() }
    val achievementsLiveData = _achievements

    fun loadAchievements(patientId: Int){
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when(val achievements = getAchievementsUseCase.repository.fetchAchievements(patientId)){
                is Result.Error ->{
                    showError(mapErrorToMessage(achievements.error))
                }
                is Result.Success ->{
                    setLoading(false)
                    // postValue is used because this coroutine runs off the main thread, where
                    // setValue is not allowed.
                    _achievements.postValue(achievements.data)
                }
            }
        }
    }

}
