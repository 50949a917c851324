// Stand-in for the video SDK's endpoint types that app/binding pairs: plain interfaces.
package endpoint

interface Endpoint

interface Listener
