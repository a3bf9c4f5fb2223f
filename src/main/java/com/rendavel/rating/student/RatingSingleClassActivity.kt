/*
 * Shows RatingSingleClassFragment in a FrameLayout built in code, and passes the launching
 * intent's option extra on as the fragment argument of the same key.
 */
package com.rendavel.rating.student

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity

/**
 * The page that rates one lesson: it shows [RatingSingleClassFragment] with the `option` it was
 * opened with.
 */
@Route(path = "/rating/student/single_class")
class RatingSingleClassActivity : RendaVelBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // generateViewId gives the container the id that the fragment transaction adds into.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            val fragment = RatingSingleClassFragment()
            fragment.arguments = Bundle().apply { putSerializable("option", intent.getSerializableExtra("option")) }
            supportFragmentManager.beginTransaction().add(container.id, fragment).commit()
        }
    }
}
