/*
 * Declares an ARouter provider that shares a study diary from JSON and calls onClose with an
 * untyped value.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import org.json.JSONObject

interface StudyDiaryShareService : IProvider {

    fun shareStudyDiary(jsonObject: JSONObject, context: Activity, onClose: (Any) -> Unit)

}
