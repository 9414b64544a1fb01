/*
 * Hosts the app's settings screen and applies three stored preferences to its own window:
 * vibration feedback, keep-screen-on and orientation. On creation, the activity inserts
 * PrefFragment and reads each value from the default shared preferences. It applies each value,
 * then registers for later changes and unregisters in onDestroy. PrefFragment handles taps: it
 * buzzes when vibrationOn is set and opens the intro or about screens. The fragment reaches
 * vibrationOn and the vibrator by casting its host, so it only works inside a SettingsActivity.
 */
package com.syrara.degrees

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Vibrator
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import org.jetbrains.anko.defaultSharedPreferences

class SettingsActivity : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Same store as Anko's defaultSharedPreferences used for registration, so values the fragment
     * saves reach onSharedPreferenceChanged.
     */
    val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    /**
     * Only kept here; PrefFragment reads it before each feedback buzz.
     */
    var vibrationOn = true
    val vibrator by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragmentManager.beginTransaction()
                .replace(android.R.id.content, PrefFragment())
                .commit()

        title = resources.getString(R.string.settingsTitle)

        // These defaults must match the ones in onSharedPreferenceChanged, or a missing key would
        // be applied differently at start and on change.
        setVibrationPref(prefs.getBoolean(PREFERENCE_VIBRATION, true))
        setFadingPref(prefs.getBoolean(PREFERENCE_SCREEN_FADING, false))
        val orient = prefs.getString(PREFERENCE_ORIENTATION, ORIENTATION_ROTATION)
        setOrientationPref(orient)

        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Reapplies only the key that changed; any other key falls through the when untouched.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            PREFERENCE_VIBRATION -> setVibrationPref(prefs.getBoolean(PREFERENCE_VIBRATION, true))
            PREFERENCE_SCREEN_FADING -> setFadingPref(prefs.getBoolean(PREFERENCE_SCREEN_FADING, false))
            PREFERENCE_ORIENTATION -> {
                val orient = prefs.getString(PREFERENCE_ORIENTATION, ORIENTATION_ROTATION)
                setOrientationPref(orient)
            }
        }
    }

    fun setVibrationPref(on: Boolean) {
        vibrationOn = on
    }

    /**
     * Any string other than the three known modes leaves the current orientation as it is.
     */
    fun setOrientationPref(mode: String) {
        when (mode) {
            ORIENTATION_PORTRAIT -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            ORIENTATION_LANDSCAPE -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            ORIENTATION_ROTATION -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * Turning the option on keeps the screen lit while this window is shown; turning it off lets
     * the system dim and sleep it again.
     */
    fun setFadingPref(on: Boolean) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (!on) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    class PrefFragment: PreferenceFragment() {
        val settingsAct by lazy { activity as SettingsActivity }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.settings)

            // Runs before the new value is saved and returns true so the change is accepted.
            // Because vibrationOn still holds the old value here, switching vibration off buzzes
            // once, while switching it on does not.
            val onPrefChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                                                    if (settingsAct.vibrationOn) {
                                                        settingsAct.vibrator.vibrate(VIBRATION_TIME)
                                                    }
                                                    true
                                                }

            findPreference(PREFERENCE_SCREEN_FADING).setOnPreferenceChangeListener(onPrefChangeListener)
            findPreference(PREFERENCE_VIBRATION).setOnPreferenceChangeListener(onPrefChangeListener)

            findPreference(PREFERENCE_HINTS).setOnPreferenceClickListener {
                if (settingsAct.vibrationOn) {
                    settingsAct.vibrator.vibrate(VIBRATION_TIME)
                }
                startActivity(Intent(activity, IntroActivity::class.java))
                true
            }

            // The cast throws if the orientation key is declared as another preference type in
            // R.xml.settings.
            val listPre = findPreference(PREFERENCE_ORIENTATION) as ListPreference
            // Buzzes when the list is opened; picking an item buzzes again through the shared
            // change listener.
            listPre.setOnPreferenceClickListener {
                if (settingsAct.vibrationOn) {
                    settingsAct.vibrator.vibrate(VIBRATION_TIME)
                }
                true
            }
            listPre.setOnPreferenceChangeListener(onPrefChangeListener)

            findPreference(PREFERENCE_ABOUT).setOnPreferenceClickListener {
                if (settingsAct.vibrationOn) {
                    settingsAct.vibrator.vibrate(VIBRATION_TIME)
                }
                startActivity(Intent(activity, AboutActivity::class.java))
                true

            }
        }
    }
}
