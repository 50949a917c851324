// Stand-in for the calendar view library's ViewContainer (1.x), under the short name the app calls.
package v2

import android.view.View

open class i_2(val view: View)
