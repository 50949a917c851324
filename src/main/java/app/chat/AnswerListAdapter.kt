/*
 * Displays a fixed list of AnswerData in a RecyclerView: each row is inflated from an answer
 * layout, the holder looks up its two TextViews once, and binding copies the item's text and tag
 * into them.
 */
package app.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallario.ifeeltherapist.R
import mapper.AnswerData

class AnswerListAdapter(val answersList: List<AnswerData>) : RecyclerView.Adapter<AnswerListAdapter.AnswerViewHolder?>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params apply.
        val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey_answer, parent, false)
        return AnswerViewHolder(view)
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val item = answersList[position]
        holder.answerText.text = item.text
        holder.tagText.text = item.tag
    }

    override fun getItemCount(): Int {
        return answersList.size
    }

    inner class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val answerText: TextView
        val tagText: TextView

        init {
            answerText = itemView.findViewById<TextView>(R.id.answer)
            tagText = itemView.findViewById<TextView>(R.id.tag)
        }
    }
}
