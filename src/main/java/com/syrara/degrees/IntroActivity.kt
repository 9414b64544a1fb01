/*
 * Runs a three-slide hint tour built on AppIntro2, with the skip button hidden so the user pages
 * through to the done button, which closes the activity. The vibration preference drives both the
 * library's own vibration and the extra buzz from the slide interactions. Views on the slides are
 * looked up by id through the activity, so they are reached only while the slide holding them is
 * attached. The second slide's long-click handler is attached the first time that slide is
 * selected.
 */
package com.syrara.degrees

import android.app.Service
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Vibrator
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.github.paolorotolo.appintro.AppIntro2

class IntroActivity : AppIntro2() {

    /**
     * This guards the setup in onPageSelected, so the long-click listener is attached only on the
     * first visit to the second slide.
     */
    var slideChanged = false

    val prefs : SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    val vibrateModeOn: Boolean by lazy {
        prefs.getBoolean(PREFERENCE_VIBRATION, true)
    }

    val vibrator: Vibrator by lazy {
        getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        title = resources.getString(R.string.hintsTitle)
        super.onCreate(savedInstanceState)
        setDepthAnimation()
        // Hiding the skip button.
        skipButtonEnabled = false
        // Setting slides.
        addSlide(IntroSlide.newInstance(R.layout.intro_fragment1))
        addSlide(IntroSlide.newInstance(R.layout.intro_fragment2))
        addSlide(IntroSlide.newInstance(R.layout.intro_fragment3))
        setVibrate(vibrateModeOn)
        // The library takes the intensity as an Int, so the 35 ms Long becomes 35.
        setVibrateIntensity(VIBRATION_TIME.toInt())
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

    /**
     * Swaps the texts of hintTextView2 and hintTextView3 through a temporary, so a second call
     * restores the first order. It also vibrates when vibration is on.
     */
    fun hintReplaceText(view: View) {
        val temp = findViewById<TextView>(R.id.hintTextView2).text
        findViewById<TextView>(R.id.hintTextView2).text = findViewById<TextView>(R.id.hintTextView3).text
        findViewById<TextView>(R.id.hintTextView3).text = temp
        if (vibrateModeOn) vibrator.vibrate(VIBRATION_TIME)
    }

    /**
     * Finishing returns to whatever screen started the tour; nothing is stored here.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        finish()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Position 1 is the second slide, since positions count from zero. A long press on the
        // gray button sets hintTextView1 to the pi string and shows hintGreatTextView. Returning
        // true consumes the long press, so no ordinary click follows it.
        if (position == 1 && !slideChanged) {
            slideChanged = true
            findViewById<RelativeLayout>(R.id.hintGrayButton).setOnLongClickListener { v ->
                findViewById<TextView>(R.id.hintTextView1).text = resources.getString(R.string.pi)
                findViewById<TextView>(R.id.hintGreatTextView).visibility = View.VISIBLE
                if (vibrateModeOn) vibrator.vibrate(VIBRATION_TIME)
                true
            }
        }
    }

}
