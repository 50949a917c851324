/*
 * Listens to patient rows, but both the row handler and the view click handler do nothing.
 */
package com.dallario.ifeeltherapist.fragments

import android.view.View

internal class ConversationsListListener :  ConversationsListFragment.PatientRowListener {
  override fun onRowClick() {

  }

  override fun onClick(v: View?) {

  }
}
