/*
 * Robolectric tests of SettingsActivity, reached the way a person reaches it: the calculator's
 * settings menu item starts it, and the test builds it from that intent. Settings change by
 * clicking preference rows. The calculator is kept as an ActivityController, so pausing and
 * resuming it shows whether it picks up the stored values again.
 */
package com.syrara.degrees

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.preference.PreferenceFragment
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val calculator: ActivityController<MainActivity>
    private val settings: SettingsActivity

    init {
        prefs().edit().putBoolean(PREFERENCE_INTRO_HINTS, false).commit()
        calculator = Robolectric.buildActivity(MainActivity::class.java).setup()
        calculator.get().onOptionsItemSelected(RoboMenuItem(R.id.settings))
        val sent = shadowOf(calculator.get()).nextStartedActivity
        settings = Robolectric.buildActivity(SettingsActivity::class.java, sent).setup().get()
    }

    /** Taps the row of the setting with this key, as a person taps it in the list. */
    private fun tap(key: String) {
        val fragment = settings.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        val list = fragment.view!!.findViewById<ListView>(android.R.id.list)
        // Finds the row whose adapter item is the very Preference object found by key (identity,
        // not equality); first throws when the key has no row.
        val row = (0 until list.adapter.count).first { fragment.findPreference(key) === list.adapter.getItem(it) }
        list.performItemClick(null, row, 0)
        // Idles the main looper so that whatever the click posted has run before the test reads
        // any state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startedBySettings(): Intent = shadowOf(settings).nextStartedActivity

    /**
     * Kotlin's infix and binds tighter than !=, so this tests the FLAG_KEEP_SCREEN_ON bit of the
     * window flags.
     */
    private fun keepsScreenOn(activity: android.app.Activity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun landscapeAppliesToEveryScreen() {
        assertEquals(settings.getString(R.string.settingsTitle), settings.title)
        tap(PREFERENCE_ORIENTATION)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // Row 1 of the orientation choices is expected to be landscape, and the settings screen
        // applies it at once.
        dialog.listView.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ORIENTATION_LANDSCAPE, prefs().getString(PREFERENCE_ORIENTATION, null))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.requestedOrientation)

        // The calculator is paused and resumed before the check, so the new orientation is
        // expected to be applied on resume.
        calculator.pause().resume()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, calculator.get().requestedOrientation)
        calculator.get().press(R.id.buttonHistory)
        val history = Robolectric.buildActivity(HistoryActivity::class.java, shadowOf(calculator.get()).nextStartedActivity)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, history.setup().get().requestedOrientation)
        tap(PREFERENCE_ABOUT)
        val about = Robolectric.buildActivity(AboutActivity::class.java, startedBySettings()).setup().get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, about.requestedOrientation)
    }

    @Test
    fun screenFadingKeepsTheScreenOn() {
        assertFalse(keepsScreenOn(settings))
        tap(PREFERENCE_SCREEN_FADING)
        assertTrue(keepsScreenOn(settings))
        calculator.pause().resume()
        assertTrue(keepsScreenOn(calculator.get()))
        tap(PREFERENCE_SCREEN_FADING)
        assertFalse(keepsScreenOn(settings))
        calculator.pause().resume()
        assertFalse(keepsScreenOn(calculator.get()))
    }

    @Test
    fun vibrationOffSilencesKeysAndSettings() {
        tap(PREFERENCE_VIBRATION)
        // Turning vibration off still vibrates for that tap. The second of idling lets that
        // vibration end, so the later taps and the key press must start none.
        assertTrue(shadowOf(settings.vibrator).isVibrating)
        assertFalse(prefs().getBoolean(PREFERENCE_VIBRATION, true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(PREFERENCE_SCREEN_FADING)
        tap(PREFERENCE_ABOUT)
        calculator.pause().resume()
        calculator.get().type("1")
        assertFalse(shadowOf(settings.vibrator).isVibrating)
    }

    @Test
    fun hintsOpensTheIntroAndAboutOpensAbout() {
        tap(PREFERENCE_HINTS)
        assertEquals(IntroActivity::class.java.name, startedBySettings().component!!.className)
        tap(PREFERENCE_ABOUT)
        val about = Robolectric.buildActivity(AboutActivity::class.java, startedBySettings()).setup().get()
        assertEquals(about.getString(R.string.aboutTitle), about.title)
        val content = about.findViewById<ViewGroup>(android.R.id.content)
        // The About screen's content view is expected to have a TextView as its first child,
        // holding the aboutText string.
        assertEquals(about.getString(R.string.aboutText), (content.getChildAt(0) as TextView).text.toString())
    }
}
