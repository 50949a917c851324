// Stand-in for the video SDK's settings list item (short name d_2); the app's helpers take it as a parameter only.
package com.belrozo.videobox.fragment.settings

class d_2
