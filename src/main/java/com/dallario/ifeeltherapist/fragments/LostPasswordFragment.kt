/*
 * Builds the password recovery screen, routing clicks on the back icon and the recover button to
 * LostPasswordClickListener, told apart by an integer code. The view model's error and
 * confirmation streams reach LostPasswordResultObserver the same way, bound to the view lifecycle.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.LostPasswordViewModel
import app.ui.listeners.LostPasswordClickListener
import app.ui.listeners.LostPasswordResultObserver

// Fragment for Lost Password functionality.
class LostPasswordFragment : Fragment() {

    val viewModel: LostPasswordViewModel by viewModels()
    lateinit var email: EditText
    lateinit var recoverButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate view.
        val v = inflater.inflate(R.layout.fragment_lost_password, container, false)

        // Get views
        email = v.findViewById(R.id.email)
        recoverButton = v.findViewById(R.id.recover)

        // Add listener.
        val back = v.findViewById<ImageView>(R.id.back)
        // Code 0 marks the back icon and code 1 the recover button.
        back.setOnClickListener(LostPasswordClickListener(this, 0))

        recoverButton.setOnClickListener(LostPasswordClickListener(this, 1))

        // Add observers.
        viewModel.error.observe(viewLifecycleOwner, LostPasswordResultObserver(this, 0))
        viewModel.lostPasswordConfirmed.observe(viewLifecycleOwner, LostPasswordResultObserver(this, 1))

        return v
    }

    override fun onResume() {
        super.onResume()

        // Set title to screen.
        activity!!.title = getString(R.string.lost_password)
    }
}
