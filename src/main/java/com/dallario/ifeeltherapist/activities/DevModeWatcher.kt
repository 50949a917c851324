/*
 * Watches the main screen's dev password field and, once its text contains a fixed code, shows a
 * long toast through the app instance and hides that field.
 */
package com.dallario.ifeeltherapist.activities

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.dallario.ifeeltherapist.App

class DevModeWatcher( private var activity: MainActivity)  : TextWatcher {

  override  fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
  }

  override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
    // The whole current text is checked on each edit, so the code matches even when it sits inside
    // longer input.
    if (charSequence.toString().contains("0666")) {
      Toast.makeText(App.accessor.instance, "Dev Mode ON!", Toast.LENGTH_LONG).show()
      activity.passDevInput.visibility = View.GONE
    }
  }

  override  fun afterTextChanged(editable: Editable) {
  }
}
