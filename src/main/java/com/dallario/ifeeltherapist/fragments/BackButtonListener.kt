/*
 * Adapts a dialog click callback so a click runs the host activity's back-press handling.
 */
package com.dallario.ifeeltherapist.fragments

import app.ui.CustomDialogFragment

class BackButtonListener(val fragment: LostPasswordFragment) : CustomDialogFragment.ClickCallback {

    override fun onClick() {
        fragment.activity!!.onBackPressed()
    }
}
