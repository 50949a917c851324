// Stand-in for firebase-iid's component Registrar (not served); only the factory member CommonUtils calls.
package com.google.firebase.iid

import com.google.firebase.components.ComponentContainer

class Registrar {
    companion object {
        /** Builds the instance-id component from the container; firebase-iid is absent, so there is none. */
        @JvmStatic
        fun `_lambda$getComponents$0$Registrar`(container: ComponentContainer): Any? = null
    }
}
