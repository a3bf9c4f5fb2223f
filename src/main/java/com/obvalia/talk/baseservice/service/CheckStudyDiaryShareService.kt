/*
 * Declares an ARouter provider with one argument-free dialog method.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider

interface CheckStudyDiaryShareService : IProvider {

    fun showCheckShareDialog()

}
