/*
 * Robolectric tests of the rating prompt shown on Back. A launch count and a first-launch time in
 * preferences decide when it is due. A two-step dialog then chooses between opening the store,
 * sending mail and stopping, and a stored flag ends the prompt for good. Package-manager entries
 * registered in each test decide which intents resolve.
 */
package com.syrara.degrees

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    private val calculator = startCalculator()
    private val app = RuntimeEnvironment.getApplication()

    /** Five launches counted over more than three days: the next Back shows the prompt. */
    private fun promptDue(activity: MainActivity = calculator): Dialog {
        // 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms puts the first launch four days back, and the
        // Back press below adds the fifth launch.
        prefs().edit().putLong(PREFERENCE_LAUNCHES_COUNT, 4)
            .putLong(PREFERENCE_LAUNCH_DATE, System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.tap(text: Int) {
        fun buttons(view: View): List<Button> =
            if (view is Button) listOf(view)
            else if (view is ViewGroup) (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
            else emptyList()
        // Walks the decor view recursively, collects every Button and clicks the first whose text
        // matches the string resource; first throws if none does.
        buttons(window!!.decorView).first { it.text == context.getString(text) }.performClick()
    }

    /** Lets an app take the intents that match this one. */
    private fun installAppFor(intent: Intent) {
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo().apply { packageName = "app.example"; name = "Handler" }
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, info)
    }

    private fun promptStopped() = !prefs().getBoolean(PREFERENCE_RATE_DIALOG, true)

    @Test
    fun backLeavesAndCountsTheLaunchBeforeThePromptIsDue() {
        calculator.onBackPressed()
        assertTrue(calculator.isFinishing)
        assertEquals(1, prefs().getLong(PREFERENCE_LAUNCHES_COUNT, 0))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun yesThenSureOpensTheMarketOrElseTheWebPage() {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.degrees"))
        installAppFor(market)
        // With activity checking on, an intent that nothing resolves cannot be started, so the
        // market intent is reachable only because of the entry registered above.
        shadowOf(app).checkActivities(true)
        promptDue().apply { tap(R.string.yes); tap(R.string.sure) }
        assertEquals(market.data, shadowOf(calculator).nextStartedActivity.data)
        assertTrue(calculator.isFinishing)
        assertTrue(promptStopped())

        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.degrees"))
        // The market handler is removed while checking stays on, so the same choice is expected to
        // fall back to the web address. The prompt flag is reset first because the first part
        // stopped it.
        shadowOf(app.packageManager).removeResolveInfosForIntent(market, "app.example")
        installAppFor(web)
        prefs().edit().putBoolean(PREFERENCE_RATE_DIALOG, true).commit()
        val again = startCalculator()
        promptDue(again).apply { tap(R.string.yes); tap(R.string.sure) }
        assertEquals(web.data, shadowOf(again).nextStartedActivity.data)
    }

    @Test
    fun noThenSureWritesFeedbackWhenAnAppTakesMail() {
        installAppFor(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))
        val dialog = promptDue()
        dialog.tap(R.string.no)
        dialog.tap(R.string.sure)
        val mail = shadowOf(calculator).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(calculator.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertFalse(dialog.isShowing)
        assertTrue(calculator.isFinishing)
        assertTrue(promptStopped())
    }

    @Test
    fun noThanksStopsThePromptForGood() {
        val dialog = promptDue()
        dialog.tap(R.string.yes)
        dialog.tap(R.string.nothx)
        assertNull(shadowOf(calculator).nextStartedActivity)
        assertFalse(dialog.isShowing)
        assertTrue(promptStopped())

        prefs().edit().putLong(PREFERENCE_LAUNCHES_COUNT, 4).commit()
        val again = startCalculator()
        again.onBackPressed()
        assertTrue(again.isFinishing)
        // Once the prompt is stopped, Back finishes at once and no longer counts launches, so the
        // count stays at 4.
        assertEquals(4, prefs().getLong(PREFERENCE_LAUNCHES_COUNT, 0))
    }

    @Test
    fun cancellingLeavesThePromptOn() {
        promptDue().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(calculator.isFinishing)
        assertFalse(promptStopped())
        // Reading with default −1 shows that cancelling stores a launch count of 0 rather than
        // leaving the key absent.
        assertEquals(0, prefs().getLong(PREFERENCE_LAUNCHES_COUNT, -1))
    }
}
