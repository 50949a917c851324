// Stand-in for the video SDK host's page router: a route with flags and extras, opened as an Intent action.
package us.zoom.bridge.core

import android.content.Context
import android.content.Intent
import android.os.Bundle

class Fiche(val route: String) {
    var flags = 0
    var extras: Bundle? = null

    fun withFlags(flags: Int): Fiche = apply { this.flags = flags }

    fun withExtras(extras: Bundle?): Fiche = apply { this.extras = extras }

    fun navigate(target: Any?, options: Bundle?) {
        val context = target as? Context ?: return
        val intent = Intent(route).addFlags(flags)
        extras?.let { intent.putExtras(it) }
        context.startActivity(intent, options)
    }
}

object FicheRouter {
    @JvmStatic
    fun build(route: String): Fiche = Fiche(route)
}
