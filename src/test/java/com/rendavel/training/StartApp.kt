package com.rendavel.training

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Test
import org.robolectric.annotation.Config
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): the app boots from its manifest, then the launcher starts, or the
 * route or activity given as -Dstart with the extras given as -Dextras=key=value,...; every screen
 * it opens in turn is started, and what the last one shows is printed.
 */
// A tall screen, so that long pages such as the home tab compose, and print, whole.
@Config(qualifiers = "w400dp-h1600dp")
class StartApp : AppTest() {

    @Test
    fun start() {
        val target = System.getProperty("start", "")
        // key=value gives a text; key:long=, key:int= and key:boolean= give the value of that type.
        val extras = Bundle()
        System.getProperty("extras", "").split(",").filter { it.contains("=") }.forEach {
            val key = it.substringBefore("=").substringBefore(":")
            val value = it.substringAfter("=")
            when (it.substringBefore("=").substringAfter(":", "")) {
                "long" -> extras.putLong(key, value.toLong())
                "int" -> extras.putInt(key, value.toInt())
                "boolean" -> extras.putBoolean(key, value.toBoolean())
                else -> extras.putString(key, value)
            }
        }
        var intent: Intent? = if (target.startsWith("/")) {
            ARouter.getInstance().build(target).with(extras).navigation(app)
            awaitStartedActivity()
        } else {
            (if (target.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent().setClassName(app, target)).putExtras(extras)
        }
        var screen: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            intent = awaitStartedActivity(2000)
        }
        // Three seconds for the last screen's answers to arrive and its frames to draw them.
        repeat(150) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }
        println("== ${screen!!.javaClass.name}")
        printTexts(screen.window.decorView)
    }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        // Robolectric draws no frames: what changed since the last layout is laid out before it is read.
        if (view is ViewRootForTest) printTexts(view.apply { measureAndLayoutForTest() }.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach { printTexts(it) }
    }
}
