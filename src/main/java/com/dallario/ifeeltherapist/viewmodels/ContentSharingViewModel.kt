/*
 * Loads pages of mixed tools (exercises, podcasts and pills) for a sharing list and exposes them
 * through one LiveData. loadTools fetches a page on the IO dispatcher. A null or first page
 * replaces the published value, while any later page is merged into the value already held, so
 * later pages must be requested after the first has been delivered. Many extra properties are
 * aliases that read or write currentLocale, section, mixedTools or the base error and loading
 * LiveData.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.domain.exercise.MixedToolsBO
import result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import usecase.ToolsUseCase

public class ContentSharingViewModel : BaseViewModel() {
    var currentLocale: String? = null

    var isLastPage: Boolean = false

    var currentPage: Int? = null

    val getToolsUseCase: ToolsUseCase = ToolsUseCase()

    val mixedToolsLazy: Lazy<MutableLiveData<MixedToolsBO>> = lazy { MutableLiveData<MixedToolsBO>() }

    /**
     * Set by calling mixedToolsLiveData(), which reads mixedToolsLazy; that field is declared
     * above, so it is already set when this initializer runs, and moving it below would make the
     * call read an uninitialized field. mixedTools and mixedToolsLiveData() return the same
     * instance.
     */
    val mixedTools: MutableLiveData<MixedToolsBO> = mixedToolsLiveData()

    val pillLazy: Lazy<MutableLiveData<ExerciseBO.PillsBO>> = lazy { MutableLiveData<ExerciseBO.PillsBO>() }

    val exerciseLazy: Lazy<MutableLiveData<ExerciseBO.ExercisesBO>> = lazy { MutableLiveData<ExerciseBO.ExercisesBO>() }

    val podcastLazy: Lazy<MutableLiveData<ExerciseBO.PodcastBO>> = lazy { MutableLiveData<ExerciseBO.PodcastBO>() }

    /**
     * Forces the three lazies at construction, so their LiveData exist before any observer asks
     * for them.
     */
    init {
        pillLazy.value
        exerciseLazy.value
        podcastLazy.value
    }

    fun loadTools(
        toolType: Int?,
        page: Int?,
        locale: String?
    ): Unit {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getToolsUseCase.repository.getTools(toolType, page, locale)

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                val emittedTools: MixedToolsBO = result.value

                setLoading(false)

                // A page of null, 0 or 1 counts as a fresh list and replaces whatever was loaded,
                // so reloading page 1 after page 3 drops the older items.
                if (page == null || page <= 1) {
                    mixedToolsLiveData().postValue(emittedTools)
                }
                else {
                    // Later pages are appended to each tool list of the loaded page
                    val emittedExercises: MutableList<ExerciseBO.ExercisesBO> = mutableListOf()
                    val emittedPodcasts: MutableList<ExerciseBO.PodcastBO> = mutableListOf()
                    val emittedPills: MutableList<ExerciseBO.PillsBO> = mutableListOf()
                    // Requires a value already in mixedTools; if no earlier page has been
                    // delivered yet, the !! throws inside the coroutine.
                    val tools: MixedToolsBO = mixedToolsLiveData().value!!

                    // Example: 10 loaded exercises plus 10 new ones give 20 exercises, and pills
                    // and podcasts are merged the same way.
                    if (tools.exercises.isNotEmpty() || emittedTools.exercises.isNotEmpty()) {
                        emittedExercises.addAll(tools.exercises)
                        emittedExercises.addAll(emittedTools.exercises)
                    }
                    if (tools.podcasts.isNotEmpty() || emittedTools.podcasts.isNotEmpty()) {
                        emittedPodcasts.addAll(tools.podcasts)
                        emittedPodcasts.addAll(emittedTools.podcasts)
                    }
                    if (tools.pills.isNotEmpty() || emittedTools.pills.isNotEmpty()) {
                        emittedPills.addAll(tools.pills)
                        emittedPills.addAll(emittedTools.pills)
                    }

                    // Each list holds the loaded items followed by the new ones.
                    mixedToolsLiveData().postValue(MixedToolsBO(pills = emittedPills, podcasts = emittedPodcasts, exercises = emittedExercises))
                }
            }
        }
    }

    // The names the fragment and its listeners use
    var section: Int? = null
    var language: String? get() = currentLocale; set(value) { currentLocale = value }
    val locale: String? get() = currentLocale
    /**
     * Returns the locale rather than a separate value, so it changes whenever language or
     * currentLocale is set.
     */
    val currentQuery: String? get() = currentLocale
    val contentType: Int? get() = section
    var needsReload: Boolean = false
    val contentResult: MutableLiveData<MixedToolsBO> get() = mixedTools
    val toolsLiveData: MutableLiveData<MixedToolsBO> get() = mixedTools
    /**
     * sectionLiveData and messageLiveData are the base error and loading LiveData under other
     * names, so they carry the String message and the loading Boolean.
     */
    val sectionLiveData: MutableLiveData<String> get() = error
    val messageLiveData: MutableLiveData<Boolean> get() = loading

    fun loadContent(type: Int?, page: Int?, locale: String?) = loadTools(type, page, locale)

    fun mixedToolsLiveData() : MutableLiveData<MixedToolsBO>
    {
        return mixedToolsLazy.value
    }
}
