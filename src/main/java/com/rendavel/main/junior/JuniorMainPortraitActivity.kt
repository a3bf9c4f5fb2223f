/*
 * Builds the main screen in code: a content frame takes the height left above a row of two
 * equal-width tabs. A tab tap swaps the frame's fragment by tag. The home fragment comes from its
 * router path, and the messages fragment is made directly. The app's helpers are set up after the
 * first tab is shown, and logging is shut down when the screen is destroyed.
 */
package com.rendavel.main.junior

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.constants.HomePageEventType
import com.obvalia.utils.Event
import com.rendavel.chat.message.message.MessageComposeFragment
import com.rendavel.main.helper.MainInit
import com.rendavel.training.R
import de.greenrobot.event.EventBus

/**
 * The main screen: it hosts the app's tabs, the training home first, then the messages.
 */
@Route(path = "/main/junior/activity/portrait")
class JuniorMainPortraitActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tabs = LinearLayout(this).apply {
            addView(tab(R.id.main_tab_home, R.string.main_tab_home) { showTab(TAG_HOME) })
            addView(tab(R.id.main_tab_messages, R.string.main_tab_messages) { showTab(TAG_MESSAGES) })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A height of 0 with weight 1 lets the frame fill whatever height the tab row leaves.
            addView(FrameLayout(context).apply { id = R.id.main_tab_content }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(tabs)
        })
        // After a recreation the fragment manager restores the shown fragment itself, so a tab is
        // added here only on a first start.
        if (savedInstanceState == null) {
            showTab(TAG_HOME)
        }
        MainInit.init(this)
        MainInit.dispatchOpenActivityIntent(this, intent)
    }

    override fun onDestroy() {
        MainInit.shutdownLogging()
        super.onDestroy()
    }

    private fun tab(id: Int, text: Int, onClick: () -> Unit) = TextView(this).apply {
        this.id = id
        setText(text)
        gravity = Gravity.CENTER
        setPadding(0, 24, 0, 24)
        setOnClickListener { onClick() }
        // A width of 0 with weight 1 splits the row evenly between the two tabs.
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
    }

    /** Shows the tab [tag]; tapping the home tab while it shows asks the home page to refresh. */
    private fun showTab(tag: String) {
        val current = supportFragmentManager.findFragmentById(R.id.main_tab_content)
        // The match is by tag, so a second tap on the shown tab makes no new fragment.
        if (current != null && current.tag == tag) {
            if (tag == TAG_HOME) EventBus.getDefault().post(Event(HomePageEventType.RefreshHomePage))
            return
        }
        val fragment = if (tag == TAG_HOME) {
            ARouter.getInstance().build("/junior/fragment/traininghome").navigation() as Fragment
        } else {
            MessageComposeFragment()
        }
        // commitNow applies the swap at once, so the next findFragmentById call already sees the
        // new tab.
        supportFragmentManager.beginTransaction().replace(R.id.main_tab_content, fragment, tag).commitNow()
    }

    companion object {
        private const val TAG_HOME = "home"
        private const val TAG_MESSAGES = "messages"
    }
}
