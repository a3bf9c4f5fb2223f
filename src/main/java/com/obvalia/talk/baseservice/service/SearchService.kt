/*
 * Declares an ARouter provider that builds a BaseListAdapter from a QueryList and two strings.
 */
package com.obvalia.talk.baseservice.service

import android.content.Context
import cn.htjyb.ui.BaseListAdapter
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.query.QueryList

interface SearchService : IProvider {
    fun createSearchAdapter(context: Context, searchList: QueryList, list: String, keyList:String): BaseListAdapter<*>
}
