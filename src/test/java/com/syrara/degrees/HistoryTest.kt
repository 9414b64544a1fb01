/*
 * Robolectric test of the history round trip. Entries made on the calculator reach HistoryActivity
 * through the intent started for result, and its list adapter renders them as rows. The expression
 * of a tapped row comes back through the result intent into the calculator's input.
 */
package com.syrara.degrees

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Test
    fun historyListsNewestFirstAndTappingARowReturnsItsExpression() {
        val calculator = startCalculator()
        calculator.type("1+2")
        calculator.press(R.id.buttonEqual)
        calculator.press(R.id.buttonClear)
        calculator.type("3")
        calculator.press(R.id.buttonClear)
        calculator.type("3")
        calculator.press(R.id.buttonClear)
        calculator.type("2×")
        calculator.press(R.id.buttonClear)

        calculator.press(R.id.buttonHistory)
        val sent = shadowOf(calculator).nextStartedActivityForResult
        assertEquals(42, sent.requestCode)
        val history = Robolectric.buildActivity(HistoryActivity::class.java, sent.intent).setup().get()
        assertEquals(history.getString(R.string.historyTitle), history.title)
        val list = history.findViewById<ListView>(R.id.listView)
        val rows = (0 until list.adapter.count).map {
            val row = list.adapter.getView(it, null, list)
            row.findViewById<TextView>(R.id.listTextView).text.toString() + " " +
                row.findViewById<TextView>(R.id.listTextView2).text
        }
        val invalid = history.getString(R.string.invalidExpression)
        // Five entries give three rows, newest first: Equal records 1+2 with its result 3, and the
        // repeated 3 shows only once.
        assertEquals(listOf("2× = $invalid", "3 = 3", "1+2 = 3"), rows)

        // Position 2 is the oldest row, 1+2.
        list.performItemClick(null, 2, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(history).resultCode)
        assertEquals("1+2", shadowOf(history).resultIntent.getStringExtra(INTENT_EXTRA_EXPRESSION))
        assertEquals(true, history.isFinishing)

        shadowOf(calculator).receiveResult(sent.intent, shadowOf(history).resultCode, shadowOf(history).resultIntent)
        assertEquals("1+2", calculator.input.text.toString())
        // The returned expression replaces the input, with the cursor at its end, index 3.
        assertEquals(3, calculator.input.selectionStart)
    }
}
