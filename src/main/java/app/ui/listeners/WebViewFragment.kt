/*
 * Shows a web page in a fragment. onCreateView loads the "url" argument into the WebView, turns on
 * JavaScript and sets a plain WebViewClient. onResume sets the activity title from the "title"
 * argument. Both steps read arguments, which must be set before the fragment is shown.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.R

class WebViewFragment : Fragment() {
    lateinit var webView: WebView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_webview, container, false)
        webView = view.findViewById(R.id.webview)
        if (arguments != null) {
            webView.loadUrl(
                arguments!!
                    .getString("url")!!
            )
        }
        val webSettings: WebSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        // Open links inside this WebView instead of an external browser
        webView.setWebViewClient(WebViewClient())
        return view
    }

    override fun onResume() {
        super.onResume()
        if (arguments != null) {
            // Throws if the fragment has no activity; a missing "title" gives setTitle a null.
            activity!!.setTitle(arguments!!.getString("title"))
        }
    }
}
