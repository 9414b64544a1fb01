/*
 * Stand-in for the four members of Anko (org.jetbrains.anko) that the app uses; no registry serves
 * Anko. Each does the real work through the Android API.
 */
package org.jetbrains.anko

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** Sets the same padding, in pixels, on all four sides; it has no single value to read back. */
var View.padding: Int
    get() = throw UnsupportedOperationException("padding can only be set")
    set(value) = setPadding(value, value, value, value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var LinearLayout.gravity: Int
    get() = getGravity()
    set(value) = setGravity(value)

val Context.defaultSharedPreferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)
