/*
 * Lists the journal entries for the patient index taken from the arguments. The list is loaded
 * once when the view is created. An observer then either shows the list with a click listener
 * bound to this fragment or shows the no-journals placeholder. On each resume it sets the activity
 * toolbar's custom title.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.JournalViewModel
import app.chat.JournalAdapter

class JournalFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var noJournals: LinearLayout

    private lateinit var viewModel: JournalViewModel
    /**
     * Gives other code read-only access to the ViewModel created in onCreateView. It throws if
     * read before that.
     */
    val model: JournalViewModel get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_journal, container, false)
        // whereby we can access the ViewModels
        viewModel = ViewModelProvider(this).get(JournalViewModel::class.java)
        recyclerView = rootView.findViewById(R.id.recycler_view)
        noJournals = rootView.findViewById(R.id.no_journals)

        // Without arguments, currentIndex keeps whatever value the ViewModel already holds.
        if (arguments != null) {
            viewModel.currentIndex = requireArguments().getInt("actualPatient")
        }

        viewModel.journals.observe(viewLifecycleOwner, Observer {
            // Both null and an empty list fall to the placeholder branch.
            if (it != null && it.size > 0) {
                recyclerView.visibility = View.VISIBLE
                noJournals.visibility = View.GONE
                val layoutManager = LinearLayoutManager(activity)
                recyclerView.layoutManager = layoutManager
                // Con el siguiente if, se asegura que solo se ejecuta cuando el fragment está attached al context
                if (activity != null && isAdded) {
                    val inflater = requireActivity().layoutInflater
                    recyclerView.adapter =
                        JournalAdapter(
                            inflater,
                            it,
                            requireContext(),
                            Glide.with(this@JournalFragment),
                            JournalItemClickListener(this@JournalFragment)
                        )
                }
            } else {
                recyclerView.visibility = View.GONE
                noJournals.visibility = View.VISIBLE
            }
        })

        // Called after the observer is registered and only on view creation. onResume does not
        // reload the list.
        viewModel.loadJournals(viewModel.currentIndex)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Needs the hosting activity to contain a toolbar with id toolbar that holds a
        // title_custom TextView.
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.title_custom)
        toolbarTitle.text = getString(R.string.journal)
    }
}
