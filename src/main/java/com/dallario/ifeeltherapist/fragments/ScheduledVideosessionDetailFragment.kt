/*
 * Shows an existing scheduled video session and lets it be validated. The caller passes the
 * session as JSON under the "actualVideocall" argument, and only its id is used to ask the view
 * model to load fresh data. The loaded session and the update, error, loading and validation
 * streams go to a shared observer class keyed by integer codes. Radio changes and the
 * mark-as-validated button likewise go to shared listener classes that receive this fragment.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui.listeners.ScheduledSessionObserver
import app.ui.listeners.ScheduledSessionRadioListener
import app.ui.listeners.SessionDetailClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.viewmodels.ScheduledVideosessionDetailViewModel

class ScheduledVideosessionDetailFragment : Fragment() {

    /**
     * Fragment-scoped view model; loadVideosession runs before the observers are attached, and
     * LiveData delivers the latest value to them once the view starts.
     */
    val viewModel by viewModels<ScheduledVideosessionDetailViewModel>()

    /**
     * Public lateinit views let the external listeners and observers fill and read the form; all
     * are bound before any listener is set.
     */
    lateinit var platform: RadioGroup
    lateinit var validatedButton: Button
    lateinit var markAsValidated: Button
    lateinit var startTimeEdit: EditText
    lateinit var saveButton: Button

    /**
     * Same formats as the create screen: the display form is day/month/year with 24-hour time, and
     * the ISO form adds seconds, milliseconds and a zone offset.
     */
    val dateTimePattern = "dd/MM/yyyy HH:mm"
    val isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    val maxLength = 40

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val fragmentView = inflater.inflate(R.layout.fragment_scheduled_videosession_detail, container, false)

        val startTimeLabel : TextView = fragmentView.findViewById(R.id.start_time)

        platform = fragmentView.findViewById(R.id.platform_group)

        validatedButton = fragmentView.findViewById(R.id.validated)
        markAsValidated = fragmentView.findViewById(R.id.mark_validated)
        startTimeEdit = fragmentView.findViewById(R.id.start_time_edit)
        saveButton = fragmentView.findViewById(R.id.save)

        // With no arguments, or without the key, nothing is loaded and the form stays as inflated.
        if(this.arguments != null) {
            if(this.arguments!!.containsKey("actualVideocall")) {

                val videocallGson = Gson()
                // Throws if the key is present but holds null.
                val videocallStr = this.arguments!!.getString("actualVideocall")!!
                // The anonymous TypeToken subclass captures VideocallBO as the target type for
                // Gson.
                val videocallLoaded: VideocallBO = videocallGson.fromJson(videocallStr, object: TypeToken<VideocallBO>(){}.type);
                viewModel.loadVideosession(videocallLoaded.id)
            }
        }

        // Set platform listener
        platform.setOnCheckedChangeListener(ScheduledSessionRadioListener(this, 1))

        // Code 0 selects the mark-as-validated action in the shared click listener.
        markAsValidated.setOnClickListener(SessionDetailClickListener(this, 0))

        // Observable to videosession load
        viewModel.videosession.observe(viewLifecycleOwner, ScheduledSessionObserver(this, 0))

        // Observable to videosession update
        viewModel.isUpdated.observe(viewLifecycleOwner, ScheduledSessionObserver(this, 1))

        // Observable to error
        viewModel.error.observe(viewLifecycleOwner, ScheduledSessionObserver(this, 2))

        // Observable to loading
        viewModel.loading.observe(viewLifecycleOwner, ScheduledSessionObserver(this, 3))

        // Observable to is validated event
        viewModel.isValidated.observe(viewLifecycleOwner, ScheduledSessionObserver(this, 4))

        return fragmentView;
    }

    companion object {
        val NO_SELECTION = 0
    }

    override fun onResume(){
        super.onResume()
        // The title is set again on every resume; the activity is attached during onResume, so the
        // !! holds.
        getActivity()!!.setTitle(getString(R.string.videosession_validate))
    }
}
