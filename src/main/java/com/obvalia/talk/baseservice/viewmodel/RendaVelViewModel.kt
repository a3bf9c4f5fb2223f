package com.obvalia.talk.baseservice.viewmodel

import android.app.Application
import com.obvalia.baselogic.base.BaseApp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The base of the app's view models.
 */
open class RendaVelViewModel(application: Application = BaseApp.instance().application) : AndroidViewModel(application) {
    companion object {
        /**
         * The view model of [cls] that [owner] keeps, made for the app when it has none yet.
         */
        @JvmStatic
        fun <T : RendaVelViewModel> obtain(app: BaseApp, owner: ViewModelStoreOwner, cls: Class<T>,
                                           lifecycleOwner: LifecycleOwner): T =
            ViewModelProvider(owner, object : ViewModelProvider.Factory {
                override fun <V : ViewModel> create(modelClass: Class<V>): V = try {
                    modelClass.getConstructor(Application::class.java).newInstance(app.application)
                } catch (e: NoSuchMethodException) {
                    modelClass.getConstructor().newInstance()
                }
            })[cls]
    }
}
