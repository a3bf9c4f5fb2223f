package com.obvalia.talk.baseservice.viewmodel

import android.app.Application
import com.obvalia.baselogic.base.BaseApp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The base of the app's view models.
 */
open class RendaVelViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * The view model of [cls] that [owner] keeps, made for the app when it has none yet.
         */
        @JvmStatic
        fun <T : RendaVelViewModel> obtain(app: BaseApp, owner: ViewModelStoreOwner, cls: Class<T>,
                                           lifecycleOwner: LifecycleOwner): T =
            ViewModelProvider(owner, ViewModelProvider.AndroidViewModelFactory.getInstance(app.application))[cls]
    }
}
