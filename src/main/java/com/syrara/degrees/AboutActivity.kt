/*
 * Shows the about screen and applies two shared display preferences before it is seen. The
 * screen-fading setting decides whether the window keeps the screen on, and the orientation
 * setting either locks the screen orientation or leaves it free.
 */
package com.syrara.degrees

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        title = resources.getString(R.string.aboutTitle)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // This defaults to false, so with no stored value the keep-screen-on flag is cleared and
        // the device dims as usual.
        val fadingEnabled = prefs.getBoolean(PREFERENCE_SCREEN_FADING, false)
        if (fadingEnabled) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else
            if (!fadingEnabled) window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Handling the orientation mode preference.
        when (prefs.getString(PREFERENCE_ORIENTATION, ORIENTATION_ROTATION)) {
            ORIENTATION_PORTRAIT -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            ORIENTATION_LANDSCAPE -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            ORIENTATION_ROTATION -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
