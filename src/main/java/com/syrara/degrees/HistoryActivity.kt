/*
 * Lists past calculations and hands the one the user taps back to the activity that started it.
 * The caller sends the history as a parcelable list of maps under INTENT_EXTRA_HISTORY. Each map's
 * expression and result entries fill the two text views of one row. A tap puts that row's
 * expression into a result intent with RESULT_OK and finishes the activity.
 */
package com.syrara.degrees

import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.os.Vibrator
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter

class HistoryActivity : AppCompatActivity() {

    /**
     * This is lazy, so the preferences are first read only when the activity exists and can serve
     * as the context.
     */
    val prefs : SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * This defaults to true, so vibration feedback is on unless the user has turned it off. It is
     * read once per activity instance, so a change made elsewhere is seen only after the activity
     * is recreated.
     */
    val vibrateModeOn: Boolean by lazy {
        prefs.getBoolean(PREFERENCE_VIBRATION, true)
    }

    val vibrator: Vibrator by lazy {
        getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        title = resources.getString(R.string.historyTitle)
        // Keys in the from array pair up by position with the view ids: the expression goes to
        // listTextView and the result to listTextView2. The cast treats each parcelable entry as a
        // map of strings holding those keys.
        findViewById<ListView>(R.id.listView).adapter = SimpleAdapter(this,
                intent.getParcelableArrayListExtra<Parcelable>(INTENT_EXTRA_HISTORY) as List<Map<String, String>>?,
                R.layout.list_item,
                arrayOf(LIST_KEY_EXPRESSION, LIST_KEY_RESULT),
                intArrayOf(R.id.listTextView, R.id.listTextView2))
        // The tapped row is fetched from the adapter by its position i. Only its expression is
        // returned under INTENT_EXTRA_EXPRESSION; the result value is not sent back.
        findViewById<ListView>(R.id.listView).onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
            val intent = Intent()
            intent.putExtra(INTENT_EXTRA_EXPRESSION,
                    (findViewById<ListView>(R.id.listView).adapter.getItem(i) as Map<String, String>)[LIST_KEY_EXPRESSION])
            setResult(RESULT_OK, intent)
            // The short buzz comes before finish, while the activity is still in the foreground.
            if (vibrateModeOn) vibrator.vibrate(VIBRATION_TIME)
            finish()
        }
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

    override fun onDestroy() {
        setResult(RESULT_CANCELED)
        super.onDestroy()
    }
}
