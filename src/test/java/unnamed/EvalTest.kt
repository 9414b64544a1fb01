/*
 * Unit tests of eval without Android. The toString of each result gives either a plain number or
 * an angle in degree-minute-second, decimal-degree and radian form, and malformed input throws.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class EvalTest {
    private fun show(expression: String) = eval(expression).toString()

    @Test
    fun anglesAreReadShownAndCombined() {
        // 10 + 20/60 + 30/3600 = 10.341667°.
        assertEquals("10°20'30\" | 10.341667° | 0.180496 rad", show("10°20'30\""))
        assertEquals("12°30' | 12.5° | 0.218166 rad", show("12.5°"))
        assertEquals("14°15' | 14.25° | 0.248709 rad", show("12°30'+1°45'"))
        assertEquals("-1° | -1° | -0.017453 rad", show("1°−2°"))
        // 370° minus a full turn leaves 10°.
        assertEquals("10° | 10° | 0.174533 rad", show("370°"))
        assertEquals("30° | 30° | 0.523599 rad", show("10°×3"))
        assertEquals("20° | 20° | 0.349066 rad", show("2×10°"))
        assertEquals("2°30' | 2.5° | 0.043633 rad", show("10°÷4"))
        // An angle divided by an angle cancels to a plain number.
        assertEquals("3", show("90°÷30°"))
        // A plain number beside an angle is taken as radians: 10° + 1 rad.
        assertEquals("67°17'44.8\" | 67.29578° | 1.174533 rad", show("10°+1"))
    }

    @Test
    fun precedenceParenthesesUnaryMinusPowerAndPi() {
        assertEquals("14", show("2+3×4"))
        assertEquals("20", show("(2+3)×4"))
        // A minus right after an operator is read as unary: 2×(−3) and 5−(−3).
        assertEquals("-6", show("2×−3"))
        assertEquals("8", show("5−−3"))
        assertEquals("-3", show("−(1+2)"))
        // Power is right-associative: 2^(3^2) = 2^9 = 512.
        assertEquals("512", show("2^3^2"))
        assertEquals("0.33333333333", show("1÷3"))
        assertEquals("6.28318530718", show("2×π"))
    }

    @Test
    fun trigonometryOfAnglesAndRadians() {
        assertEquals("0.5", show("cos(60°)"))
        assertEquals("1", show("tan(45°)"))
        assertEquals("1", show("sin(π÷2)"))
        assertEquals("30° | 30° | 0.523599 rad", show("asin(0.5)"))
        assertEquals("180° | 180° | 3.141593 rad", show("acos(−1)"))
        assertEquals("45° | 45° | 0.785398 rad", show("atan(1)"))
        // atan(−0.5) ≈ −0.463648 rad, which is −26.565051°.
        assertEquals("-26°33'54.18\" | -26.565051° | -0.463648 rad", show("atan(−0.5)"))
    }

    @Test
    fun invalidExpressionsThrow() {
        assertThrows(UnsupportedOperationException::class.java) { eval("30°×30°") }
        // An unclosed parenthesis comes out as NullPointerException rather than a dedicated parse
        // error.
        assertThrows(NullPointerException::class.java) { eval("1+(2") }
        val e = assertThrows(ArithmeticException::class.java) { eval("1÷0") }
        assertTrue(e.message!!.contains("zero"))
    }
}
