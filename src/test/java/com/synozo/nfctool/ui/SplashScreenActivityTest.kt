/*
 * Checks the launcher screen: the launch intent opens the splash screen, its title starts
 * invisible and fades in, and after about four and a half seconds the subtitle is fully shown,
 * sign-in is started and the splash finishes. runFrames() moves the main looper's clock in 16 ms
 * steps so that animations advance frame by frame.
 */
package com.synozo.nfctool.ui

import android.os.Looper
import android.view.View

import com.synozo.nfctool.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    /**
     * The count is rounded down: 2500 ms gives 156 steps, or 2496 ms; 2000 ms gives 125 steps,
     * exactly 2000 ms.
     */
    private fun runFrames(millis: Long) = repeat((millis / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    @Test
    fun launcherFadesInTheTitlesThenOpensSignIn() {
        // Frames come only as the test moves the clock, not all at once when the looper idles.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The app's launcher entry has to be the splash screen.
        assertEquals(SplashScreenActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        val title = splash.findViewById<View>(R.id.mTitle)
        // The title starts fully transparent before any frame has run.
        assertEquals(0f, title.alpha)

        runFrames(2500)
        // About 2.5 s in, the title is part way through its fade and sign-in has not yet been
        // started.
        assertTrue(title.alpha > 0f && title.alpha < 1f)
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // About 4.5 s in all: the subtitle is fully shown, sign-in has been started and the splash
        // is finishing.
        runFrames(2000)
        assertEquals(1f, splash.findViewById<View>(R.id.mSubTitle).alpha)
        assertEquals(SignInActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
