/*
 * Robolectric tests that drive the calculator through its key buttons and read back the input
 * field, cursor and result line. JUnit builds a new CalculatorTest for each test method, so each
 * test gets a fresh MainActivity with the intro marked seen. Long presses go through
 * performLongClick, and the repeating keys get raw touch events so that the main looper's clock
 * can be advanced to fire repeats.
 */
package com.syrara.degrees

import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    private val calculator = startCalculator()

    @Test
    fun keysInsertAtTheCursorAndTheResultFollows() {
        calculator.type("12°30'+1°45'")
        assertEquals("12°30'+1°45'", calculator.input.text.toString())
        // Worked example: 12°30' is 12.5° and 1°45' is 1.75°, so the sum is 14.25° = 14°15', and
        // 14.25 × π/180 gives 0.248709 rad.
        assertEquals("14°15' | 14.25° | 0.248709 rad", calculator.result)
        calculator.input.setSelection(0)
        calculator.type("−")
        assertEquals("−12°30'+1°45'", calculator.input.text.toString())
        assertEquals(1, calculator.input.selectionStart)
        // The minus typed at position 0 binds only to 12°30', giving −12.5° + 1.75° = −10.75°. The
        // result line prints an ASCII hyphen, while the input keeps the minus key's sign.
        assertEquals("-10°45' | -10.75° | -0.187623 rad", calculator.result)
    }

    @Test
    fun longPressOnDigitsGivesTrigonometricFunctions() {
        calculator.hold(R.id.button7)
        assertEquals("cos()", calculator.input.text.toString())
        // Cursor index 4 sits between the parentheses of cos(), so the next keys fill in the
        // argument.
        assertEquals(4, calculator.input.selectionStart)
        calculator.type("60°")
        assertEquals("0.5", calculator.result)

        calculator.input.setText("(30°)")
        calculator.input.setSelection(0)
        calculator.hold(R.id.button5)
        // The text after the cursor already opens with a parenthesis, so only the function name is
        // expected to be inserted, with the cursor left just before that parenthesis.
        assertEquals("asin(30°)", calculator.input.text.toString())
        assertEquals(4, calculator.input.selectionStart)
    }

    @Test
    fun parenthesesPowerAndPi() {
        calculator.hold(R.id.button1)
        calculator.type("2")
        calculator.hold(R.id.button2)
        calculator.hold(R.id.button3)
        calculator.type("×")
        calculator.hold(R.id.button0)
        assertEquals("(2)^2×π", calculator.input.text.toString())
        // (2)^2×π is 4π, shown to eleven decimals as 12.56637061436.
        assertEquals("12.56637061436", calculator.result)

        calculator.input.setText("")
        calculator.press(R.id.buttonDPar)
        assertEquals("()", calculator.input.text.toString())
        assertEquals(1, calculator.input.selectionStart)

        calculator.input.setText("12+3")
        calculator.input.setSelection(0, 2)
        calculator.press(R.id.buttonDPar)
        // With 12 selected, the key wraps the selection, and the cursor lands after the closing
        // parenthesis at index 4.
        assertEquals("(12)+3", calculator.input.text.toString())
        assertEquals(4, calculator.input.selectionStart)

        calculator.input.setSelection(6)
        calculator.hold(R.id.buttonDPar)
        assertEquals("((12)+3)", calculator.input.text.toString())
        assertEquals(8, calculator.input.selectionStart)
    }

    @Test
    fun deleteAndCursorKeysRepeatWhileHeld() {
        calculator.type("123456")
        val left = calculator.findViewById<View>(R.id.buttonMoveLeft)
        left.touch(MotionEvent.ACTION_DOWN)
        left.touch(MotionEvent.ACTION_UP)
        assertEquals(5, calculator.input.selectionStart)
        val right = calculator.findViewById<View>(R.id.buttonMoveRight)
        right.touch(MotionEvent.ACTION_DOWN)
        right.touch(MotionEvent.ACTION_UP)
        assertEquals(6, calculator.input.selectionStart)

        val delete = calculator.findViewById<View>(R.id.buttonDelete)
        delete.touch(MotionEvent.ACTION_DOWN)
        assertEquals("12345", calculator.input.text.toString())
        val looper = shadowOf(Looper.getMainLooper())
        // One touch-down deletes at once. Advancing the looper by INITIAL_DELAY fires the first
        // repeat, and two REPEAT_DELAY periods fire two more, taking 123456 through 12345 and 1234
        // down to 12.
        looper.idleFor(Duration.ofMillis(INITIAL_DELAY))
        assertEquals("1234", calculator.input.text.toString())
        looper.idleFor(Duration.ofMillis(REPEAT_DELAY * 2))
        assertEquals("12", calculator.input.text.toString())
        delete.touch(MotionEvent.ACTION_UP)
        // After release no repeat stays queued, so another second of idling leaves the text
        // unchanged.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("12", calculator.input.text.toString())
        assertEquals("12", calculator.result)
    }

    @Test
    fun resultLineShowsInfinityAndKeepsTheLastResultInTealOnInvalidInput() {
        calculator.hold(R.id.button9)
        calculator.type("90°")
        assertEquals("∞", calculator.result)
        calculator.input.setText("")
        calculator.type("1÷0")
        // The result line shows ∞ for division by zero, although eval itself throws
        // ArithmeticException for 1÷0.
        assertEquals("∞", calculator.result)
        calculator.input.setText("30°")
        calculator.type("×30°")
        // An angle times an angle cannot be evaluated, so the result line keeps the last valid
        // result and switches to the colour checked next.
        assertEquals("30° | 30° | 0.523599 rad", calculator.result)
        assertEquals(Color.parseColor("#004D40"), calculator.findViewById<TextView>(R.id.resultTextView).currentTextColor)
        calculator.press(R.id.buttonClear)
        // Clearing an invalid input stores it in history with the invalidExpression text as its
        // result.
        assertEquals("= " + calculator.getString(R.string.invalidExpression), calculator.historyList[0][LIST_KEY_RESULT])
        calculator.type("2")
        assertEquals(Color.BLACK, calculator.findViewById<TextView>(R.id.resultTextView).currentTextColor)
    }

    @Test
    fun equalsReplacesTheInputWithTheResult() {
        calculator.type("12°30'+1°45'")
        calculator.press(R.id.buttonEqual)
        assertEquals("14°15'", calculator.input.text.toString())
        assertEquals(6, calculator.input.selectionStart)

        calculator.input.setText("1−3.5")
        calculator.press(R.id.buttonEqual)
        assertEquals("−2.5", calculator.input.text.toString())
        assertEquals("-2.5", calculator.result)
    }

    @Test
    fun clearEmptiesTheInputAndKeepsItInHistory() {
        calculator.type("5")
        calculator.press(R.id.buttonClear)
        assertEquals("", calculator.input.text.toString())
        calculator.press(R.id.buttonClear)
        // The second Clear on an already empty input is expected to add nothing, so history holds
        // the single 5 entry.
        assertEquals(listOf(ListAdapterMap(LIST_KEY_EXPRESSION, "5", LIST_KEY_RESULT, "= 5")), calculator.historyList)
    }

    @Test
    fun keysVibrateOnlyWhenVibrationIsOn() {
        calculator.type("1")
        assertTrue(shadowOf(calculator.vibrator).isVibrating)
        assertEquals(VIBRATION_TIME, shadowOf(calculator.vibrator).milliseconds)

        prefs().edit().putBoolean(PREFERENCE_VIBRATION, false).commit()
        val quiet = startCalculator()
        // Idling a second first lets the vibration started by the first activity's key end before
        // isVibrating is read for the quiet activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        quiet.type("1")
        quiet.hold(R.id.button7)
        quiet.press(R.id.buttonEqual)
        assertFalse(shadowOf(quiet.vibrator).isVibrating)
    }
}
