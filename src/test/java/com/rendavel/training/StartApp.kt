package com.rendavel.training

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The start command (README): the app boots from its manifest, then the launcher starts, or the
 * route or activity given as -Dstart with the extras given as -Dextras=key=value,...; every screen
 * it opens in turn is started, and what the last one shows is printed.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        val target = System.getProperty("start", "")
        val extras = System.getProperty("extras", "").split(",").filter { it.contains("=") }
            .map { it.substringBefore("=") to it.substringAfter("=") }
        var intent: Intent? = if (target.startsWith("/")) {
            ARouter.getInstance().build(target).apply { extras.forEach { withString(it.first, it.second) } }
                .navigation(app)
            awaitStartedActivity()
        } else {
            (if (target.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent().setClassName(app, target)).apply { extras.forEach { putExtra(it.first, it.second) } }
        }
        var screen: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            intent = awaitStartedActivity(2000)
        }
        println("== ${screen!!.javaClass.name}")
        printTexts(screen.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
