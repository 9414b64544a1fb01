/*
 * Robolectric tests of the intro. They check whether MainActivity launches IntroActivity depending
 * on the stored intro-seen flag, and how the intro's hint views, pager, Next button and Done
 * button react to taps.
 */
package com.syrara.degrees

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    @Test
    fun theIntroOpensOnTheFirstStartOnly() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity starts the intro from a thread of its own, then marks it as seen.
        val deadline = System.nanoTime() + 10_000_000_000
        // Polls every 10 ms for up to 10 s (10_000_000_000 ns) until the flag, read with default
        // true, turns false. The loop ends either way, so a timeout shows up as the assertion
        // below failing.
        while (prefs().getBoolean(PREFERENCE_INTRO_HINTS, true) && System.nanoTime() < deadline) Thread.sleep(10)
        assertEquals(IntroActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The flag is already false, so no intro is expected; the half-second sleep gives a
        // background start time to happen before the check.
        Thread.sleep(500)
        assertNull(shadowOf(second).nextStartedActivity)
    }

    @Test
    fun hintsReactAndDoneClosesTheIntro() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        assertEquals(intro.getString(R.string.hintsTitle), intro.title)
        val front = intro.findViewById<TextView>(R.id.hintTextView2).text.toString()
        val back = intro.findViewById<TextView>(R.id.hintTextView3).text.toString()
        val hint = intro.findViewById<View>(R.id.hintTextView2).parent as View
        hint.performClick()
        // Tapping the hint's container swaps the texts of hintTextView2 and hintTextView3, and a
        // second tap swaps them back.
        assertEquals(back, intro.findViewById<TextView>(R.id.hintTextView2).text.toString())
        assertEquals(front, intro.findViewById<TextView>(R.id.hintTextView3).text.toString())
        hint.performClick()
        assertEquals(front, intro.findViewById<TextView>(R.id.hintTextView2).text.toString())

        intro.findViewById<View>(R.id.next).performClick()
        assertEquals(1, intro.pager.currentItem)
        assertEquals(View.INVISIBLE, intro.findViewById<View>(R.id.hintGreatTextView).visibility)
        intro.findViewById<View>(R.id.hintGrayButton).performLongClick()
        assertEquals("π", intro.findViewById<TextView>(R.id.hintTextView1).text.toString())
        // Long-pressing the gray button on the second page puts π into hintTextView1 and makes
        // hintGreatTextView visible.
        assertEquals(View.VISIBLE, intro.findViewById<View>(R.id.hintGreatTextView).visibility)

        intro.findViewById<View>(R.id.next).performClick()
        intro.findViewById<View>(R.id.done).performClick()
        assertTrue(intro.isFinishing)
    }
}
