/*
 * Checks that data binding maps the app's BR ids to their names, and that a view tagged with a
 * layout that no mapper knows makes bind throw IllegalArgumentException rather than return null.
 */
package com.rendavel.training

import android.view.View
import androidx.databinding.DataBindingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DataBinderMapperImplTest : AppTest() {

    @Test
    fun dataBindingReachesTheAppMappers() {
        assertEquals("info", DataBindingUtil.convertBrIdToString(3))
        assertEquals("within24hours", DataBindingUtil.convertBrIdToString(9))
        val view = View(app).apply { tag = "layout/none_0" }
        assertThrows(IllegalArgumentException::class.java) { DataBindingUtil.bind<androidx.databinding.ViewDataBinding>(view) }
    }
}
