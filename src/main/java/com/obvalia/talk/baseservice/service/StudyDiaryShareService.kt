package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import org.json.JSONObject

interface StudyDiaryShareService : IProvider {

    /**
     * activity is a JSONObject and title is the Activity, so pass them by type, not by name.
     */
    fun shareStudyDiary(activity: JSONObject, title: Activity, textView: (Any) -> Unit)

}
