package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import result.Result
import app.video.session.VideoSessionHolder1 as GetActiveVideoSessionsUseCase
import app.video.session.VideoSessionHolder1 as GetInactiveVideoSessionsUseCase

class ScheduledVideocallsListViewModel(
    private val getActiveVideoSessionsUseCase: GetActiveVideoSessionsUseCase = GetActiveVideoSessionsUseCase(),
    private val getInactiveVideoSessionsUseCase: GetInactiveVideoSessionsUseCase = GetInactiveVideoSessionsUseCase()
) : BaseViewModel() {

    private val _activeList by lazy { MutableLiveData<List<VideoSessionBO>?>() }
    val activeList: MutableLiveData<List<VideoSessionBO>?> = _activeList

    private val _inactiveList by lazy { MutableLiveData<List<VideoSessionBO>?>() }
    val inactiveList: MutableLiveData<List<VideoSessionBO>?> = _inactiveList

    fun loadActiveVideocallsList() {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = getActiveVideoSessionsUseCase.repository.getActiveVideoSessions()
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                setLoading(false)
                val videoSessions = result.data.videoSessions
                // An unsuccessful response posts null, which observers can tell apart from an
                // empty list.
                _activeList.postValue(if (result.data.success) videoSessions else null)
            }
        }
    }

    fun loadInactiveVideocallsList(page: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = getInactiveVideoSessionsUseCase.repository.getInactiveVideoSessions(page)
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                setLoading(false)
                if (result.data.success) {
                    val list = ArrayList<VideoSessionBO>()
                    // Later pages are appended to the sessions already loaded
                    if (page.toInt() > 1) {
                        // For example, page 2 yields page 1's sessions followed by page 2's;
                        // after an unsuccessful page there are none to keep.
                        list.addAll(inactiveList.value.orEmpty())
                    }
                    list.addAll(result.data.videoSessions)
                    _inactiveList.postValue(list)
                } else {
                    // An unsuccessful response posts null, dropping any pages already loaded.
                    _inactiveList.postValue(null)
                }
            }
        }
    }
}
