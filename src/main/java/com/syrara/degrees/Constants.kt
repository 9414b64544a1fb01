/*
 * Holds the shared keys and timings the activities read: preference keys, intent-extra and
 * list-map keys, and durations. VIBRATION_TIME is the length in milliseconds passed to
 * Vibrator.vibrate.
 */
package com.syrara.degrees

@JvmField val INITIAL_DELAY: Long = 500

@JvmField val REPEAT_DELAY: Long = 100

@JvmField val INTENT_EXTRA_HISTORY = "History"

@JvmField val INTENT_EXTRA_EXPRESSION = "Expression"

@JvmField val LIST_KEY_EXPRESSION = "exp"

@JvmField val LIST_KEY_RESULT = "res"

@JvmField val PREFERENCE_ABOUT = "About"

@JvmField val PREFERENCE_RATE_DIALOG = "ShowRateDialog"

@JvmField val PREFERENCE_HINTS = "Hints"

@JvmField val PREFERENCE_SCREEN_FADING = "Screen Fading"

@JvmField val PREFERENCE_VIBRATION = "VIBRATION"

@JvmField val PREFERENCE_ORIENTATION = "Orientation Mode"

/**
 * The orientation preference is stored as one of these three strings. The activities compare the
 * stored value against them in a when, so a value matching none leaves the requested orientation
 * untouched.
 */
@JvmField val ORIENTATION_PORTRAIT = "1"

@JvmField val ORIENTATION_LANDSCAPE = "2"

@JvmField val ORIENTATION_ROTATION = "3"

@JvmField val PREFERENCE_INTRO_HINTS = "firstStart"

@JvmField val PREFERENCE_LAUNCHES_COUNT = "LaunchesCount"

@JvmField val PREFERENCE_LAUNCH_DATE = "LaunchDate"

@JvmField val VIBRATION_TIME: Long = 35
