/*
 * Fetches the labels offered for a lesson and sorts them into a two-level SparseArray, first by
 * ratingType and then by each label's stars field, and hands the tree to onResult.
 */
package com.rendavel.rating.student.operation

import android.util.SparseArray
import androidx.lifecycle.LifecycleOwner
import com.rendavel.rating.student.model.RatingStarLabel
import com.rendavel.rating.student.model.RatingStarLabelCountGroup
import com.rendavel.rating.student.model.RatingStarLabelTypeGroup
import org.json.JSONObject

/**
 * The labels a lesson can be given, by dimension and then by number of stars times 100.
 */
object RatingStarLabelOperation {
    fun getStarLabels(owner: LifecycleOwner, lessonId: Long, onResult: (SparseArray<RatingStarLabelTypeGroup>) -> Unit) {
        // The empty error callback means a failed request never reaches onResult.
        RatingOperation.request(owner, "/rating/star/labels/get", JSONObject().put("lessonId", lessonId), {}) { ent ->
            val groups = SparseArray<RatingStarLabelTypeGroup>()
            val labels = ent.optJSONArray("labels")
            // A missing labels array counts as length 0, so onResult gets an empty tree; inside
            // the loop labels is non-null, so the !! holds.
            for (i in 0 until (labels?.length() ?: 0)) {
                val json = labels!!.getJSONObject(i)
                val label = RatingStarLabel.parse(json)
                // Groups are made on first use: two labels of ratingType 1 with stars 400 both
                // land in groups[1].labelCountGroups[400], in arrival order.
                val typeGroup = groups.get(label.ratingType) ?: RatingStarLabelTypeGroup().also { groups.put(label.ratingType, it) }
                val stars = json.optInt("stars")
                val countGroup = typeGroup.labelCountGroups.get(stars)
                    ?: RatingStarLabelCountGroup().also { typeGroup.labelCountGroups.put(stars, it) }
                countGroup.labels.add(label)
            }
            onResult(groups)
        }
    }
}
