/*
 * Checks both password strategies. Each rejected password must make validatePassword return false
 * and show the toast from the expected string resource.
 */
package com.obvalia.talk.baseservice.passwd

import com.obvalia.talk.baselogic.R
import com.rendavel.training.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PasswdStrategyTest : AppTest() {

    /**
     * The password is the assertion message, so a failure names the input that was wrongly
     * accepted.
     */
    private fun assertRefused(strategy: IPasswdStrategy, password: String, message: Int) {
        assertEquals(password, false, strategy.validatePassword(password))
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun simplePasswordsNeedSixToTwentyCharacters() {
        val strategy: IPasswdStrategy = SimplePasswdStrategy("hint")
        assertRefused(strategy, "", R.string.w0)
        assertRefused(strategy, "12345", R.string.w0)
        assertRefused(strategy, "a".repeat(21), R.string.z0)
        assertTrue(strategy.validatePassword("123456") && strategy.validatePassword("a".repeat(20)))
        assertEquals("hint", strategy.getPasswordHint(app))
    }

    @Test
    fun complexPasswordsNeedEightToSixteenCharactersOfTwoKinds() {
        val strategy: IPasswdStrategy = ComplexPasswdStrategy("hint")
        assertRefused(strategy, "a1b2c3d", R.string.x0)
        // Seventeen characters, one over the limit.
        assertRefused(strategy, "a1".repeat(8) + "c", R.string.y0)
        // Eight lowercase letters and eight Chinese characters fail with the same message. The
        // passing cases pair upper case with a digit, lower case with a symbol, and upper with
        // lower case.
        assertRefused(strategy, "abcdefgh", R.string.A0)
        assertRefused(strategy, "中文中文中文中文", R.string.A0)
        assertTrue(strategy.validatePassword("ABCDEFG1"))
        assertTrue(strategy.validatePassword("abcdefg!"))
        assertTrue(strategy.validatePassword("Abcdefgh"))
    }
}
