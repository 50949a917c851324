/*
 * Forwards a tap on a BroadcastPatientsAdapter row to that adapter's clickListener, passing both
 * the bound position and the row's view holder. The LAYOUT, PATIENT_CHECK and fallback branches
 * all make the same call, so kind does not change the outcome.
 */
package app.chat

import android.view.View

class HolderClickListener(internal val adapter: BroadcastPatientsAdapter, internal val position: Int,
                                               internal val holder:BroadcastPatientsAdapter.BroadcastViewHolder,
                                               internal val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when(kind){
            BroadcastPatientsAdapter.Companion.LAYOUT->{
                adapter.clickListener.onItemClick(position,holder)
            }
            BroadcastPatientsAdapter.Companion.PATIENT_CHECK -> {
                adapter.clickListener.onItemClick(position,holder)
            }
            else -> {
                adapter.clickListener.onItemClick(position,holder)
            }
        }
    }
}
