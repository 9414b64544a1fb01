/*
 * Robolectric test that the manifest's launcher entry resolves to MainActivity and that an
 * activity built from that launch intent has a working keypad: one press of 7 shows 7 on the
 * result line.
 */
package com.syrara.degrees

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherIntentStartsTheCalculator() {
        val context = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when no launcher activity is declared, so !!
        // turns that case into a failure.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertNotNull(activity.findViewById<EditText>(R.id.inputEditText))
        activity.findViewById<android.view.View>(R.id.button7).performClick()
        assertEquals("7", activity.findViewById<TextView>(R.id.resultTextView).text.toString())
    }
}
