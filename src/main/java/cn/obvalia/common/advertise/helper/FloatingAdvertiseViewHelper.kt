package cn.obvalia.common.advertise.helper

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.service.FloatingViewConfig
import com.obvalia.talk.baseui.widgets.CommonAdFloatingButton
import java.util.WeakHashMap

/**
 * The floating ad buttons of each screen, by poster type: shown at the screen's bottom end, gone
 * with the screen.
 */
object FloatingAdvertiseViewHelper {
    private val buttons = WeakHashMap<LifecycleOwner, HashMap<Int, CommonAdFloatingButton>>()

    fun findExistFloatingButton(host: LifecycleOwner, type: Int): CommonAdFloatingButton? = buttons[host]?.get(type)

    /** A button for the poster type, which it keeps as its tag. */
    fun createFloatingButton(context: Context?, type: Int): CommonAdFloatingButton? =
        context?.let { CommonAdFloatingButton(it).apply { tag = type } }

    /** Puts the button over the content of the screen it belongs to, once. */
    fun attachView(context: Context, button: CommonAdFloatingButton) {
        if (button.parent != null) return
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull() ?: return
        activity.findViewById<ViewGroup>(android.R.id.content)?.addView(button,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun registerButton(host: LifecycleOwner, button: CommonAdFloatingButton, config: FloatingViewConfig) {
        buttons.getOrPut(host) {
            host.lifecycle.addObserver(LifecycleEventObserver { owner, event ->
                if (event == Lifecycle.Event.ON_DESTROY) buttons.remove(owner)
            })
            HashMap()
        }[button.tag as Int] = button
    }

    fun removeFloatingButton(host: LifecycleOwner, type: Int) {
        buttons[host]?.remove(type)?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
