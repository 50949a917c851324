package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.viewmodels.RecurringSurveyCategoryViewModel

import app.ui.listeners.MultiActionClickListener
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class RecurringSurveyScoreCategoryFragment : Fragment() {

    private lateinit var progressBar: ProgressBar
    private lateinit var scoreTips1: TextView
    private lateinit var scoreTips2: TextView
    private lateinit var scoreTips3: TextView
    private lateinit var scoreMeaning: TextView
    private lateinit var scoreImage: ImageView
    private lateinit var back: ImageView
    private lateinit var knowMore: TextView
    private lateinit var scoreTitle: TextView
    private lateinit var scoreSubtitle: TextView

    private val viewModel: RecurringSurveyCategoryViewModel by viewModels()

    private val timeFormatPattern = "dd/MM/yyyy HH:mm"
    private val dateFormatPattern = "uuuu-MM-dd"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate = inflater.inflate(R.layout.fragment_score_category, container, false)

        if(arguments != null && requireArguments().containsKey("code")
            && requireArguments().containsKey("startDate")) {

            var dateFormatter:DateTimeFormatter = DateTimeFormatter.ofPattern(dateFormatPattern)
            viewModel.date = LocalDate.parse(requireArguments().getString("startDate")!!, dateFormatter)
            var timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern)
            viewModel.getScoreCategory(
                viewModel.date.atTime(0,0)?.format(timeFormatter),
                requireArguments().getString("code")!!,
                requireArguments().getInt("patientId"))
        }

        progressBar = inflate.findViewById(R.id.progress_bar)
        scoreTitle = inflate.findViewById(R.id.title)
        scoreSubtitle = inflate.findViewById(R.id.subtitle)
        scoreTips1 = inflate.findViewById(R.id.score_tips_1)
        scoreTips2 = inflate.findViewById(R.id.score_tips_2)
        scoreTips3 = inflate.findViewById(R.id.score_tips_3)
        scoreMeaning = inflate.findViewById(R.id.score_meaning)
        scoreImage = inflate.findViewById(R.id.image)
        back = inflate.findViewById(R.id.back)
        knowMore = inflate.findViewById(R.id.more)

        viewModel.error.observe(viewLifecycleOwner) {
            (activity as BaseActivity).showSyncStatus(it)
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            if(it) {
                (activity as BaseActivity).showProgress()
            } else {
                (activity as BaseActivity).hideProgress()
            }
        }

        viewModel.category.observe(viewLifecycleOwner, Observer { score ->
            if(score != null) {
                progressBar.progress = score.percentage.toInt()
                scoreTitle.text = score.title
                scoreSubtitle.text = score.scoreDescription
                Glide
                    .with(this)
                    .load(App.accessor.getImageHelper().getImageUrl(score.image))
                    .placeholder(R.drawable.grey_image)
                    .into(scoreImage)
                scoreMeaning.text = score.text
                scoreTips1.text = score.tips!![0]
                scoreTips2.text = score.tips!![1]
                scoreTips3.text = score.tips!![2]
                knowMore.setOnClickListener(MultiActionClickListener(this, score, 0))
            }

        })

        back.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        return inflate
    }

}
