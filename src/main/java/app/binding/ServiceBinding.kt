/*
 * Pairs an endpoint with its listener as two read-only fields, with no further behaviour.
 */
package app.binding

import endpoint.Endpoint
import endpoint.Listener

class ServiceBinding(
    @JvmField val endpoint: Endpoint,
    @JvmField val listener: Listener
) {

}
