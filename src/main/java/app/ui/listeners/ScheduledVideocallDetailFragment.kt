/*
 * Shows one scheduled videocall. It inflates the detail layout, decodes the videocall passed as
 * JSON in its arguments and asks a fragment-scoped view model to load it by id. The view model's
 * videocall, error and loading streams are each observed by a VideocallDetailObserver, given modes
 * 0, 1 and 2 and tied to the view lifecycle. The edit field and both buttons live in lateinit
 * fields that are set only once onCreateView runs.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.viewmodels.ScheduledVideocallDetailViewModel

class ScheduledVideocallDetailFragment : Fragment() {
    lateinit var viewModel: ScheduledVideocallDetailViewModel
    /**
     * model is a read-only alias of viewModel, and reading either before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    val model: ScheduledVideocallDetailViewModel get() = viewModel
    lateinit var startTimeEdit: EditText
    lateinit var saveButton: Button
    lateinit var deleteButton: Button

    val dateTimeFormat = "dd/MM/yyyy HH:mm"
    val isoFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_scheduled_videocall_detail, container, false)
        viewModel = ViewModelProvider(this).get(ScheduledVideocallDetailViewModel::class.java)

        val startTimeView: TextView = view.findViewById(R.id.start_time)
        startTimeEdit = view.findViewById(R.id.start_time_edit)

        saveButton = view.findViewById(R.id.save)

        deleteButton = view.findViewById(R.id.delete)

        val arguments = arguments
        if (arguments != null) {
            // Without arguments or without this key nothing is loaded, yet the observers below are
            // still attached. Only the id of the decoded VideocallBO is used, and a key mapped to
            // null makes the !! throw.
            if (arguments.containsKey("actualVideocall")) {
                val gson = Gson()
                val videocallString = arguments.getString("actualVideocall")!!
                val videocall: VideocallBO =
                    gson.fromJson(videocallString, object : TypeToken<VideocallBO>() {}.type)
                viewModel.loadVideocall(videocall.id)
            }
        }

        // Registering after loadVideocall loses nothing, since LiveData hands its latest value to
        // an observer when it becomes active. Using viewLifecycleOwner detaches these observers
        // when the view is destroyed.
        viewModel.videocallLiveData.observe(
            viewLifecycleOwner,
            VideocallDetailObserver(this, 0)
        )
        viewModel.error.observe(viewLifecycleOwner, VideocallDetailObserver(this, 1))
        viewModel.loading.observe(viewLifecycleOwner, VideocallDetailObserver(this, 2))

        return view
    }

    override fun onResume() {
        super.onResume()
        // The title is set in onResume rather than onCreateView so that it is restored whenever
        // this fragment returns to the foreground.
        activity!!.setTitle(getString(R.string.scheduled_videocalls))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
