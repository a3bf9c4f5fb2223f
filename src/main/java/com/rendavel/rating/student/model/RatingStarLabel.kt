package com.rendavel.rating.student.model

import android.util.SparseArray
import org.json.JSONObject

/**
 * A label a student can give a lesson: its tag, its name, and the dimension (1 to 3) it belongs to.
 */
class RatingStarLabel(val tagId: Long, val tagName: String, val ratingType: Int) {
    companion object {
        fun parse(json: JSONObject) = RatingStarLabel(json.optLong("tagId"), json.optString("tagName"), json.optInt("ratingType"))
    }
}

/** The labels offered for one number of stars. */
class RatingStarLabelCountGroup(val labels: ArrayList<RatingStarLabel> = ArrayList())

/** The labels of one dimension, by number of stars times 100. */
class RatingStarLabelTypeGroup(val labelCountGroups: SparseArray<RatingStarLabelCountGroup> = SparseArray())
