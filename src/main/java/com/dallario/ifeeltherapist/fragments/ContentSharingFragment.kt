/*
 * Shows a scrollable list of shared content whose section (podcasts, exercises or pills) and
 * language the user picks from the options menu, with data loaded through ContentSharingViewModel.
 * onCreateView inflates the layout, registers the LiveData observers, resets section and language,
 * and asks for an initial load. Each menu choice stores the new section or language on the view
 * model, sets needsReload and asks for another load. When contentResult emits, the observer either
 * builds a new ContentAdapter with fresh scroll listeners or swaps the data into the existing
 * adapter through updateContent. The needsReload flag on the view model decides which of those two
 * paths runs.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ContentAdapter
import app.ui.listeners.ContentSharingDetailLauncher
import app.ui.listeners.ContentSharingObserver
import app.ui.listeners.FragmentClickListener
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.ContentSharingActivity
import com.dallario.ifeeltherapist.domain.exercise.MixedToolsBO
import com.dallario.ifeeltherapist.viewmodels.ContentSharingViewModel

class ContentSharingFragment : Fragment() {
    /**
     * Scoped to this fragment by the viewModels delegate, so the section, language and flag
     * outlive a recreated view.
     */
    val viewModel by viewModels<ContentSharingViewModel>()
    lateinit var contentList: androidx.recyclerview.widget.RecyclerView
    lateinit var fabTop: FloatingActionButton
    /**
     * Null means no list has been built for the current view, which forces the observer's rebuild
     * branch.
     */
    var adapter: ContentAdapter? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.content_sharing, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_content_sharing, container, false)
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so no section or
        // language items appear.
        setHasOptionsMenu(true)
        contentList = view.findViewById(R.id.content_list)
        fabTop = view.findViewById(R.id.fab_top)
        // The scroll-to-top button starts hidden, and its click handler is attached only once an
        // adapter is built.
        fabTop.visibility = View.GONE
        viewModel.contentResult.observe(viewLifecycleOwner) { mixedToolsBO ->
            if (mixedToolsBO == null) {
                return@observe
            }
            // Skips emissions that arrive while detached, since requireContext below would throw.
            if (activity == null || !isAdded) {
                return@observe
            }
            // Rebuild the list on first load or after the section/language changed
            if (adapter == null || viewModel.needsReload) {
                // Cleared first so later emissions for the same choice take the cheaper else
                // branch. For example, picking Pills sets section 3 and the flag, the next result
                // rebuilds with type 3, and any further result goes to updateContent without
                // scrolling.
                viewModel.needsReload = false
                val type = viewModel.section
                val ctx = requireContext()
                val glide = Glide.with(this)
                val urlLauncher = ContentSharingDetailLauncher(this)
                adapter = ContentAdapter(mixedToolsBO, type, ctx, glide, urlLauncher)
                val layoutManager = LinearLayoutManager(context)
                contentList.layoutManager = layoutManager
                contentList.adapter = adapter
                fabTop.setOnClickListener(FragmentClickListener(this, OP_FAB_SCROLL))
                // Removes listeners from an earlier build so repeated rebuilds never stack several
                // paging listeners on the same list.
                contentList.clearOnScrollListeners()
                val ss = ContentSharingFabScrollListener(this)
                val paging =
                    ContentSharingPagingListener(layoutManager, this, ss)
                contentList.addOnScrollListener(paging)
                // Passing true scrolls the fresh list back to position 0.
                updateContent(mixedToolsBO, viewModel.section, true)
            } else {
                updateContent(mixedToolsBO, viewModel.section, false)
            }
        }
        viewModel.sectionLiveData.observe(
            viewLifecycleOwner,
            ContentSharingObserver(this, OP_SECTION)
        )
        viewModel.messageLiveData.observe(
            viewLifecycleOwner,
            ContentSharingObserver(this, OP_MESSAGE)
        )
        // Resetting here means the first result after a new view always builds a new adapter. The
        // load is requested with all three arguments null.
        adapter = null
        viewModel.section = null
        viewModel.language = null
        viewModel.loadContent(null, null, null)
        return view
    }

    /**
     * Section items replace the section and keep the current language, and language items keep the
     * section. Every branch passes null as the second load argument. The return value comes from
     * the base class, not from whether an item matched.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.podcast) {
            viewModel.section = SECTION_PODCAST_INDEX
            showSectionTitle(viewModel.section)
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        if (id == R.id.exercise) {
            viewModel.section = SECTION_EXERCISE_INDEX
            showSectionTitle(viewModel.section)
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        if (id == R.id.pill) {
            viewModel.section = SECTION_PILLS_INDEX
            showSectionTitle(viewModel.section)
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        if (id == R.id.spanish) {
            viewModel.language = "es"
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        if (id == R.id.english) {
            viewModel.language = "en"
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        if (id == R.id.french) {
            viewModel.language = "fr"
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        if (id == R.id.portuguese) {
            viewModel.language = "pt"
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        if (id == R.id.hebrew) {
            viewModel.language = "he"
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        if (id == R.id.german) {
            viewModel.language = "de"
            viewModel.needsReload = true
            viewModel.loadContent(viewModel.section, null, viewModel.language)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns silently when no adapter exists yet. Otherwise it overwrites the adapter's type and
     * content and redraws the whole list.
     */
    fun updateContent(toolBO: MixedToolsBO, section: Int?, scroll: Boolean) {
        val cnt = adapter ?: return
        cnt.type = section
        cnt.content = toolBO
        cnt.notifyDataSetChanged()
        if (scroll) {
            contentList.smoothScrollToPosition(0)
        }
    }

    /**
     * Requires the host to be ContentSharingActivity, or the cast throws. A null section shows the
     * general resources title, while values such as DEFAULT_SECTION (0) match no branch and leave
     * the title unchanged.
     */
    fun showSectionTitle(section: Int?) {
        when (section) {
            null -> (requireActivity() as ContentSharingActivity).setCustomTitle(getString(R.string.resources))
            SECTION_PODCAST_INDEX -> (requireActivity() as ContentSharingActivity).setCustomTitle(
                getString(R.string.podcasts)
            )
            SECTION_EXERCISE_INDEX -> (requireActivity() as ContentSharingActivity).setCustomTitle(
                getString(R.string.exercises)
            )
            SECTION_PILLS_INDEX -> (requireActivity() as ContentSharingActivity).setCustomTitle(
                getString(R.string.pills)
            )
        }
    }

    /**
     * The OP values are handed to ContentSharingObserver and FragmentClickListener so callbacks
     * coming back to this fragment can be told apart.
     */
    companion object {
        const val DEFAULT_SECTION = 0
        private const val SECTION_PODCAST_INDEX = 1
        private const val SECTION_EXERCISE_INDEX = 2
        private const val SECTION_PILLS_INDEX = 3
        private const val OP_SECTION = 0
        private const val OP_MESSAGE = 1
        private const val OP_FAB_SCROLL = 3
    }
}
