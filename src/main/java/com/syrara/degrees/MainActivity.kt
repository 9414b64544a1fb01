/*
 * Runs a keypad calculator screen whose keys include degree, minute and second symbols. Each key
 * inserts text at the cursor of inputEditText, and every change to that text re-evaluates it
 * through eval into resultTextView. Clearing or committing an expression pushes it onto
 * historyList, which is handed to HistoryActivity; an expression picked there comes back through
 * onActivityResult. calculate sets expressionWasValid and putToHistory reads it, so history
 * entries reflect the last evaluation. Preferences are read in onCreate and again in onResume, and
 * they control vibration, keep-screen-on and orientation.
 */
package com.syrara.degrees

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import kotlinx.android.synthetic.main.activity_main.*
import unnamed.eval

class MainActivity : AppCompatActivity() {

    /**
     * Set by calculate on every text change and read by putToHistory, so it describes the last
     * evaluated input rather than any earlier one.
     */
    var expressionWasValid: Boolean = false
    /**
     * Newest entry first, because putToHistory inserts at index 0; the list lives only in this
     * activity's memory.
     */
    val historyList = arrayListOf<ListAdapterMap>()
    /**
     * Lazy, so findViewById runs only after setContentView has inflated the layout. Maps each
     * keypad button id to the text that singleCharButtonClick inserts; the minus key inserts "−",
     * not an ASCII hyphen.
     */
    val viewsNames: Map<Int, String> by lazy {
        mapOf(
                findViewById<RelativeLayout>(R.id.button0).id to "0",
                findViewById<RelativeLayout>(R.id.button1).id to "1",
                findViewById<RelativeLayout>(R.id.button2).id to "2",
                findViewById<RelativeLayout>(R.id.button3).id to "3",
                findViewById<RelativeLayout>(R.id.button4).id to "4",
                findViewById<RelativeLayout>(R.id.button5).id to "5",
                findViewById<RelativeLayout>(R.id.button6).id to "6",
                findViewById<RelativeLayout>(R.id.button7).id to "7",
                findViewById<RelativeLayout>(R.id.button8).id to "8",
                findViewById<RelativeLayout>(R.id.button9).id to "9",
                findViewById<RelativeLayout>(R.id.buttonDeg).id to "°",
                findViewById<RelativeLayout>(R.id.buttonMin).id to "'",
                findViewById<RelativeLayout>(R.id.buttonSec).id to "\"",
                findViewById<RelativeLayout>(R.id.buttonPeriod).id to ".",
                findViewById<RelativeLayout>(R.id.buttonPlus).id to "+",
                findViewById<RelativeLayout>(R.id.buttonMinus).id to "−",
                findViewById<RelativeLayout>(R.id.buttonDivision).id to "÷",
                findViewById<RelativeLayout>(R.id.buttonTimes).id to "×",
                findViewById<RelativeLayout>(R.id.buttonPow).id to "^"
        )
    }
    val colorBlack = Color.BLACK
    /**
     * Result text colour used when evaluation fails for any reason other than a message about zero
     * or Infinity.
     */
    val colorTeal = Color.parseColor("#004D40")
    var vibrationOn = true
    val vibrator: Vibrator by lazy { getSystemService(VIBRATOR_SERVICE) as Vibrator }
    /**
     * spaceRegex and minusRegex let equalClick turn a displayed result back into keypad-style
     * input.
     */
    val spaceRegex = Regex(" ")
    val minusRegex = Regex("-")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // With readAgain false, defaults from R.xml.settings are written only if they have not
        // been applied before.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false)

        inputEditText.setTextIsSelectable(true)
        // No suggestions and a hidden soft keyboard, because input comes from the on-screen
        // keypad.
        inputEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Returning true consumes every touch, so the EditText's own touch handling never runs; a
        // press only requests focus.
        inputEditText.setOnTouchListener { v, mEvent ->
            if (mEvent.action == MotionEvent.ACTION_DOWN) {
                v.requestFocus()
            }
            true
        }
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Fires for programmatic setText calls from the buttons too, so every edit is
            // re-evaluated.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                calculate(inputEditText)
            }
        })

        // The offset is how far the cursor advances; "cos()" with offset 4 leaves the cursor
        // between the brackets.
        button7.setOnLongClickListener { addTrigonomicText("cos()", 4); true }
        button8.setOnLongClickListener { addTrigonomicText("sin()", 4); true }
        button9.setOnLongClickListener { addTrigonomicText("tan()", 4); true }
        button4.setOnLongClickListener { addTrigonomicText("acos()", 5); true }
        button5.setOnLongClickListener { addTrigonomicText("asin()", 5); true }
        button6.setOnLongClickListener { addTrigonomicText("atan()", 5); true }
        button1.setOnLongClickListener { addText("(", 1); true }
        button2.setOnLongClickListener { addText(")", 1); true }
        button3.setOnLongClickListener { addText("^2", 2); true }
        button0.setOnLongClickListener { addText("π", 1); true }
        // Wraps the whole input in parentheses. With the cursor at the end of n characters, pos +
        // 2 puts it after the closing bracket.
        buttonDPar.setOnLongClickListener {
            val input = inputEditText.text.toString()
            val pos = inputEditText.selectionStart
            inputEditText.setText("($input)")
            inputEditText.setSelection(pos + 2)
            if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
            true
        }

        // Removes the character before the cursor; at position 0 nothing is removed, but the
        // vibration still happens.
        val deleteOnClickListener = View.OnClickListener {
            val pos = inputEditText.selectionStart
            val input = inputEditText.text.toString()
            if (pos > 0) {
                inputEditText.setText(StringBuilder().append(input.substring(0, pos - 1)).append(input.substring(pos)).toString())
                inputEditText.setSelection(pos - 1)
            }
            if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
        }
        buttonDelete.setOnTouchListener(RepeatingLongClickListener(INITIAL_DELAY, REPEAT_DELAY, deleteOnClickListener))

        val moveLeftOnClickListener = View.OnClickListener {
            val pos = inputEditText.selectionStart
            if (pos > 0) inputEditText.setSelection(pos - 1)
            if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
        }
        buttonMoveLeft.setOnTouchListener(RepeatingLongClickListener(INITIAL_DELAY, REPEAT_DELAY, moveLeftOnClickListener))

        val moveRightOnClickListener = View.OnClickListener {
            val pos = inputEditText.selectionStart
            // The bounds check keeps setSelection within the text length.
            if (pos < inputEditText.text.length) inputEditText.setSelection(pos + 1)
            if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
        }
        buttonMoveRight.setOnTouchListener(RepeatingLongClickListener(INITIAL_DELAY, REPEAT_DELAY, moveRightOnClickListener))

        // Shows IntroActivity only while the stored flag is still true, then stores false so later
        // launches skip it; apply writes in the background.
        val t = Thread(Runnable {
            run {
                val prefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
                val isFirstStart = prefs.getBoolean(PREFERENCE_INTRO_HINTS, true)
                if (isFirstStart) {
                    val i = Intent(this, IntroActivity::class.java)
                    startActivity(i)
                    val e = prefs.edit()
                    e.putBoolean(PREFERENCE_INTRO_HINTS, false)
                    e.apply()
                }
            }
        })
        t.start()
        // Called here and in onResume, so changes made in SettingsActivity take effect on return.
        setUpPreferences()
    }

    fun setUpPreferences() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        vibrationOn = prefs.getBoolean(PREFERENCE_VIBRATION, true)
        val screenFading = prefs.getBoolean(PREFERENCE_SCREEN_FADING, false)
        if (screenFading) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else if (!screenFading) window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // An orientation value matching none of the three constants leaves requestedOrientation
        // unchanged.
        val orientation = prefs.getString(PREFERENCE_ORIENTATION, ORIENTATION_ROTATION)
        if (orientation == ORIENTATION_PORTRAIT) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else if (orientation == ORIENTATION_LANDSCAPE) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else if (orientation == ORIENTATION_ROTATION) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onResume() {
        super.onResume()
        setUpPreferences()
    }

    fun singleCharButtonClick(view: View) {
        // Only views registered in viewsNames may use this handler; any other id throws
        // NullPointerException.
        val o = viewsNames[view.id]
        if (o == null) throw NullPointerException()
        addText(o, 1)
    }

    fun history(view: View) {
        val intent = Intent(this, HistoryActivity::class.java)
        intent.putParcelableArrayListExtra(INTENT_EXTRA_HISTORY, historyList)
        if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
        // Request code 42 must match the check in onActivityResult.
        startActivityForResult(intent, 42)
    }

    fun clear(view: View) {
        if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
        // Non-empty input is saved to history before clearing; setting empty text then triggers
        // calculate on "".
        if (inputEditText.text.length != 0) {
            putToHistory()
            inputEditText.setText("")
        }
    }

    /**
     * Makes the shown result the new input. A result containing '|' keeps only the text before the
     * first space, so "a b | c" gives "a". Otherwise all spaces are removed and hyphens become
     * "−", so "-1 5" gives "−15".
     */
    fun equalClick(view: View) {
        if (inputEditText.text.length != 0) putToHistory()
        if (resultTextView.text.contains('|')) inputEditText.setText(minusRegex.replace(resultTextView.text.split(" ")[0], "−"))
        else inputEditText.setText(minusRegex.replace(spaceRegex.replace(resultTextView.text, ""), "−"))
        inputEditText.setSelection(inputEditText.text.length)
        if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
    }

    fun putToHistory() {
        val expression = inputEditText.text.toString()
        val result =
            if (expressionWasValid) resultTextView.text.toString()
            else resources.getString(R.string.invalidExpression)
        // Uses the invalid-expression string when the last calculate failed, so the displayed text
        // is not stored as a result.
        val entry = ListAdapterMap(LIST_KEY_EXPRESSION, expression, LIST_KEY_RESULT, "= $result")
        // Only an entry equal to the current newest one, by ListAdapterMap's equals, is skipped;
        // an equal entry further down can still be added again.
        if (historyList.size == 0) historyList.add(entry)
        else if (!(historyList.first() == entry)) historyList.add(0, entry)
    }

    fun parenthesisClick(view: View) {
        val start = inputEditText.selectionStart
        val end = inputEditText.selectionEnd
        // With no selection, "()" is inserted and the cursor moves 1, between the brackets. With a
        // selection from 2 to 5, "(" goes at 2, ")" goes at 6 and the cursor lands at 7, after
        // ")".
        if (start == end) addText("()", 1)
        else {
            val input = inputEditText.text.toString()
            inputEditText.setText(
                    StringBuilder().append(input.substring(0, start)).append("(").append(input.substring(start, end))
                            .append(")").append(input.substring(end)).toString())
            inputEditText.setSelection(end + 2)
            if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
        }
    }

    fun calculate(view: View) {
        try {
            // On success the result replaces the text and the colour resets to black.
            resultTextView.text = eval(inputEditText.text.toString()).toString()
            resultTextView.setTextColor(colorBlack)
            expressionWasValid = true
        } catch (e: Exception) {
            expressionWasValid = false
            // Messages about zero or Infinity show "∞" and keep the current colour. Any other
            // failure keeps the previous result text and only turns it teal.
            if (e.message?.contains("zero") == true || e.message?.contains("Infinity") == true)
                resultTextView.text = "∞"
            else resultTextView.setTextColor(colorTeal)
        }
    }

    /**
     * Inserts at selectionStart without replacing any selected text; an offset shorter than s
     * leaves the cursor inside the inserted text.
     */
    fun addText(s: String, offset: Int) {
        val pos = inputEditText.selectionStart
        val input = inputEditText.text.toString()
        inputEditText.setText(
                StringBuilder().append(input.substring(0, pos)).append(s).append(input.substring(pos)).toString())
        if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
        inputEditText.setSelection(pos + offset)
    }

    fun addTrigonomicText(s: String, offset: Int) {
        val pos = inputEditText.selectionStart
        val input = inputEditText.text.toString()
        // Before an existing '(' only the function name is inserted, and the cursor stays after it
        if (pos < input.length && input[pos] == '(') {
            inputEditText.setText(
                    StringBuilder().append(input.substring(0, pos)).append(s.substring(0, s.length - 2)).append(input.substring(pos)).toString())
            // For "cos()" with offset 4, "cos" is inserted and the cursor moves 3, right before
            // the existing '('.
            inputEditText.setSelection(pos + offset - 1)
        } else {
            inputEditText.setText(
                    StringBuilder().append(input.substring(0, pos)).append(s).append(input.substring(pos)).toString())
            inputEditText.setSelection(pos + offset)
        }
        if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            // Runs only for request 42 with RESULT_OK; the returned expression replaces the input
            // and calculate re-evaluates it.
            inputEditText.setText(data?.getStringExtra(INTENT_EXTRA_EXPRESSION))
            inputEditText.setSelection(inputEditText.text.length)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (vibrationOn) vibrator.vibrate(VIBRATION_TIME)
        // Every menu item opens SettingsActivity, whichever one was chosen.
        startActivity(Intent(this, SettingsActivity::class.java))
        return true
    }

    override fun onBackPressed() {
        // The normal back behaviour runs only when rateApp returns false.
        if (rateApp(this).not()) {
            superOnBackPressed()
        }
    }

    /**
     * A public method that lets callers outside this override reach the superclass back behaviour.
     */
    fun superOnBackPressed() {
        super.onBackPressed()
    }
}
