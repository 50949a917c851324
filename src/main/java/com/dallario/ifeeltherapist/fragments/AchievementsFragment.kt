/*
 * Builds an achievements screen for one patient. Once the view exists, it observes the view
 * model's achievements and then asks it to load them for the "patient_id" argument. Each list it
 * receives is grouped by category name, in the order each name first appears, and each group is
 * appended to the container as a bold centered title, a three-column grid and, except after the
 * last group, a thin divider. Tapping a grid cell opens a dialog built from that achievement.
 * paintStuff only adds views and never removes earlier ones.
 */
package com.dallario.ifeeltherapist.fragments

import app.chat.AchievementsAdapter
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.AchievementBO
import com.dallario.ifeeltherapist.domain.Category
import com.dallario.ifeeltherapist.viewmodels.AchievementViewModel
import app.ui.AchievementDialog

class AchievementsFragment : Fragment() {

    // "UI" components
    lateinit var layoutContainer: LinearLayout

    /**
     * Returns early when the fragment has no activity or is not added, so the later
     * requireActivity calls cannot throw. category.achievements must be non-null, or the adapter
     * setup throws.
     */
    fun addCategory(category: Category, showDivider: Boolean) {

        if (activity == null || !isAdded) {
            return
        }

        // Add category name into view.
        val categoryName = TextView(activity)
        categoryName.text = category.name
        categoryName.textSize = 16f
        categoryName.typeface = Typeface.DEFAULT_BOLD
        categoryName.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.text_color_dark
            )
        )
        val categoryNameLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        categoryNameLayoutParams.topMargin = 5
        categoryNameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        categoryName.layoutParams = categoryNameLayoutParams
        layoutContainer.addView(categoryName)

        // Add list of achievements.
        val recyclerView = RecyclerView(activity as FragmentActivity)
        val ahievementLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        ahievementLayoutParams.topMargin = 20
        ahievementLayoutParams.bottomMargin = 20
        ahievementLayoutParams.leftMargin = 20
        ahievementLayoutParams.rightMargin = 20
        ahievementLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        recyclerView.layoutParams = ahievementLayoutParams
        // Three items per row, so seven achievements fill rows of 3, 3 and 1.
        val layoutManager = GridLayoutManager(requireActivity(), 3)
        val adapter =
            AchievementsAdapter(requireActivity().layoutInflater,
                category.achievements!!, Glide.with(this), object :
                    AchievementsAdapter.AchievementClickListener {
                    // position indexes category.achievements when the cell is tapped. image, title
                    // and description must be non-null or the !! throws, while quote may be null.
                    override fun onItemClick(position: Int) {
                        AchievementDialog(
                            requireActivity(),
                            requireActivity() as AppCompatActivity,
                            R.layout.dialog_achievement,
                            category.achievements!![position].image!!,
                            category.achievements!![position].title!!,
                            "achievement",
                            null,
                            category.achievements!![position].description!!,
                            category.achievements!![position].quote,
                            null
                        )
                            .show()
                    }
                })
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        layoutContainer.addView(recyclerView)

        // Only for categories that are not the last one, add a divider.
        if (showDivider) {
            val divider = View(activity)
            divider.setBackgroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.background_4
                )
            )
            val dividerLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2
            )
            dividerLayoutParams.setMargins(100, 20, 100, 20)
            divider.layoutParams = dividerLayoutParams
            layoutContainer.addView(divider)
        }
    }

    /**
     * Groups the list in a single pass using a linear search by name, so the input [A1, B1, A2]
     * becomes A = [A1, A2] followed by B = [B1]. An empty list adds no views.
     */
    private fun paintStuff(achievements: List<AchievementBO>) {

        val categories = kotlin.collections.ArrayList<Category>()
        var category: Category?

        // Organize list of achievements into a list of categories.
        for (ach in achievements) {
            category = categories.find { it.name == ach.category }
            // A new group is created with a non-null list, so any group that later matches by name
            // takes the else branch and appends to it.
            if (category == null || category.achievements == null) {
                category = Category()
                category.name = ach.category
                category.achievements = ArrayList()
                category.achievements!!.add(ach)
                categories.add(category)
            } else {
                category.achievements!!.add(ach)
            }
        }

        // For each category, add ach to view.
        for (c in categories) {
            // Only the element equal to the last group gets showDivider false, so dividers appear
            // between groups but not after the final one.
            if (categories.last() == c) addCategory(c, false) else addCategory(c, true)
        }
    }

    private val viewModel: AchievementViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_achievements, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        layoutContainer = view.findViewById(R.id.layout_container)
        // Observed with viewLifecycleOwner, so paintStuff stops receiving lists once the view is
        // destroyed and never touches a stale layoutContainer.
        viewModel.achievementsLiveData.observe(viewLifecycleOwner, ::paintStuff)
        // Bundle.getInt returns 0 when the key is missing, so id is null only when there are no
        // arguments at all, and in that case nothing is loaded.
        val id = arguments?.getInt("patient_id")
        id?.let { viewModel.loadAchievements(it) }
    }

}
