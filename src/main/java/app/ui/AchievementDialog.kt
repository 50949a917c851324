/*
 * Builds a dialog from a layout id and fills it according to type. onCreate widens the window to
 * full width with a transparent background and sets the title. It wires every close button present
 * with DialogButtonListener action 0, then picks the accept button. Each type branch then fills
 * its own views and gives the accept button its listener. The same text, quote and description
 * parameters mean different things in different branches, such as an image URL or a colour.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.IdentityActivity
import com.dallario.ifeeltherapist.domain.MyLocaleBO
import com.google.gson.JsonParser
import app.chat.LocalesSpinnerAdapter

/**
 * A dialog over the given layout; [tag] says how the layout is filled. Views are looked up by id
 * and may be absent from a layout:
 * R.id.title (title), R.id.text (text), R.id.subtitle (description), R.id.body (quote),
 * R.id.image (image url), R.id.list (RecyclerView for the adapter, or ListView of names),
 * R.id.lang_group (language Spinner), R.id.hour / R.id.minute (time Spinners),
 * R.id.ok / R.id.confirm / R.id.button (accept: forwards to [listener]),
 * R.id.cancel / R.id.close / R.id.no / R.id.button_cancel (dismiss).
 */
class AchievementDialog(
    context: Context,
    val activity: AppCompatActivity,
    val layoutId: Int,
    val text: String?,
    val title: String?,
    val type: String,
    val adapter: RecyclerView.Adapter<*>?,
    val description: String?,
    val quote: String?,
    val listener: View.OnClickListener?,
    val languages: List<MyLocaleBO>? = null
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set first, or every findViewById below returns null.
        setContentView(layoutId)
        val window = this.window!!
        val layoutParams = WindowManager.LayoutParams()
        // Copying the current attributes keeps everything but the width and height set next.
        layoutParams.copyFrom(window.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        // A transparent window background lets the layout's own shape and corners show.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // With a null title, the text from the layout stays.
        findViewById<TextView>(R.id.title)?.let { if (title != null) it.text = title }
        for (id in intArrayOf(R.id.cancel, R.id.close, R.id.no, R.id.button_cancel)) {
            findViewById<View>(id)?.setOnClickListener(DialogButtonListener(this, 0))
        }
        // The first of ok, confirm and button found in the layout is used; with none of them,
        // accept is null and nothing is wired.
        val accept = findViewById<View>(R.id.ok) ?: findViewById(R.id.confirm) ?: findViewById(R.id.button)

        when (type) {
            "language" -> {
                // The language layout must contain lang_group; if it is missing, the next line
                // fails on null.
                val spinner = findViewById<Spinner>(R.id.lang_group)
                // Without a passed list, the startup languages in App.registry are offered.
                spinner.adapter = LocalesSpinnerAdapter(languages ?: App.registry, Glide.with(context), context)
                // The dialog is dismissed before the selection is read. The locale is passed on
                // only when the listener is an IdentityActivity.ItemSelectListener and an item is
                // selected.
                accept?.setOnClickListener { view ->
                    dismiss()
                    val locale = spinner.selectedItem as MyLocaleBO?
                    if (locale != null) {
                        (listener as? IdentityActivity.ItemSelectListener)?.onItemSelected(view, locale.locale)
                    }
                }
            }
            "achievement" -> {
                findViewById<ImageView>(R.id.image)?.let { image ->
                    if (!text.isNullOrEmpty()) {
                        // For this type, text holds the image's URL.
                        Glide.with(context).load(App.accessor.buildGlideUrl(text)).into(image)
                    }
                }
                findViewById<TextView>(R.id.subtitle)?.text = description
                findViewById<TextView>(R.id.body)?.let {
                    it.text = quote
                    // The quote view is hidden when there is no quote.
                    it.visibility = if (quote.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
                accept?.setOnClickListener(DialogButtonListener(this, 0))
            }
            "insights" -> {
                findViewById<RecyclerView>(R.id.list)?.let {
                    it.layoutManager = LinearLayoutManager(context)
                    it.adapter = adapter
                }
                findViewById<ImageView>(R.id.image)?.let { image ->
                    if (!quote.isNullOrEmpty()) {
                        // For this type, quote holds the image URL and description holds a colour
                        // string.
                        Glide.with(context).load(App.accessor.buildGlideUrl(quote)).into(image)
                    }
                }
                if (!description.isNullOrEmpty()) {
                    try {
                        // Color.parseColor throws IllegalArgumentException for an unknown colour;
                        // the background then stays as in the layout.
                        findViewById<View>(R.id.layout)?.setBackgroundColor(Color.parseColor(description))
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }
                accept?.setOnClickListener(DialogButtonListener(this, 0))
            }
            "until_today" -> {
                // text is the JSON list of patients whose plan ends today.
                val names = ArrayList<String>()
                if (text != null) {
                    // text must be a JSON array; malformed JSON or another kind of value throws
                    // here.
                    for (patient in JsonParser.parseString(text).asJsonArray) {
                        val nickname = patient.asJsonObject.get("nickname")
                        // Patients without a nickname, or with a JSON null one, are left out of
                        // the list.
                        if (nickname != null && !nickname.isJsonNull) names.add(nickname.asString)
                    }
                }
                findViewById<ListView>(R.id.list)?.adapter =
                    ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
                // Uses action 1, unlike the close buttons' action 0.
                accept?.setOnClickListener(DialogButtonListener(this, 1))
            }
            "scheduledVideocallTimePicker" -> {
                // Hour labels run from 00 to 23, zero-padded to two digits.
                val hours = (0..23).map { String.format("%02d", it) }
                // Only quarter-hour minutes can be picked.
                val minutes = listOf("00", "15", "30", "45")
                val hourSpinner = findViewById<Spinner>(R.id.hour)
                val minuteSpinner = findViewById<Spinner>(R.id.minute)
                hourSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, hours)
                minuteSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, minutes)
                // The time layout must contain both the hour and minute spinners, since the
                // adapter lines above assume they exist.
                accept?.setOnClickListener(SpinnerConfirmListener(this, hourSpinner, minuteSpinner, 0))
            }
            else -> {
                // "category", "userMatched", "broadcast" and others: a message and an accept
                // button that forwards to the listener.
                findViewById<TextView>(R.id.text)?.let { if (text != null) it.text = text }
                accept?.setOnClickListener(DialogButtonListener(this, 1))
            }
        }
    }
}
