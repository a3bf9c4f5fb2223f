/*
 * Declares an ARouter provider that builds a BaseListAdapter for ratings filtered by group and
 * course type.
 */
package com.obvalia.talk.baseservice.service

import android.content.Context
import cn.htjyb.ui.BaseListAdapter
import com.alibaba.android.arouter.facade.template.IProvider

interface RatingListService : IProvider {
    /**
     * itemClick receives the product id and score of the tapped item.
     */
    fun createRatingListAdapter(context: Context, groupType: Long,
                                groupId: Long, ratingCourseType: Int, showCourseFilter: Boolean,
                                itemClick: (productId: Long, score: Int) -> Unit): BaseListAdapter<*>
}
