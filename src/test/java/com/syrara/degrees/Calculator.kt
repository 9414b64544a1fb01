package com.syrara.degrees

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** What the tests share: the stored settings, the calculator started as Android starts it, its keys. */
fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

/** The intro is marked as seen, so that its start does not mix with the intents a test reads. */
fun startCalculator(): MainActivity {
    prefs().edit().putBoolean(PREFERENCE_INTRO_HINTS, false).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

private val keys = mapOf(
    '0' to R.id.button0, '1' to R.id.button1, '2' to R.id.button2, '3' to R.id.button3, '4' to R.id.button4,
    '5' to R.id.button5, '6' to R.id.button6, '7' to R.id.button7, '8' to R.id.button8, '9' to R.id.button9,
    '°' to R.id.buttonDeg, '\'' to R.id.buttonMin, '"' to R.id.buttonSec, '.' to R.id.buttonPeriod,
    '+' to R.id.buttonPlus, '−' to R.id.buttonMinus, '÷' to R.id.buttonDivision, '×' to R.id.buttonTimes,
    '^' to R.id.buttonPow
)

fun MainActivity.type(text: String) = text.forEach { findViewById<View>(keys.getValue(it)).performClick() }

fun MainActivity.press(id: Int) = findViewById<View>(id).performClick()

fun MainActivity.hold(id: Int) = findViewById<View>(id).performLongClick()

fun View.touch(action: Int) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

val MainActivity.input: EditText get() = findViewById(R.id.inputEditText)

val MainActivity.result: String get() = findViewById<TextView>(R.id.resultTextView).text.toString()
