/*
 * Holds a calculator operand that is either an angle (DegreeV2) or a plain BigDecimal, chosen once
 * by isDeg, and implements arithmetic, trig and display over it. Arithmetic and trig methods
 * branch on isDeg of the operands and wrap the DegreeV2 or BigDecimal result in a new ValueV2;
 * uMinus instead changes the receiver. Angles pass through trig as arcsecond counts: the forward
 * functions convert seconds to degrees, then radians, for Math. The inverse functions turn Math's
 * radians back into arcseconds, returning exact constants for common inputs.
 */
package unnamed

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class ValueV2 {
    /**
     * Only the property matching isDeg is ever initialized; reading the other lateinit one throws
     * UninitializedPropertyAccessException.
     */
    var isDeg: Boolean = false
    lateinit var degree: DegreeV2
    lateinit var bigDecimal: BigDecimal

    constructor()

    constructor(s: String) : this() {
        // Any degree sign, double quote or apostrophe sends the text to DegreeV2; other text goes
        // to BigDecimal(String), which throws NumberFormatException on non-numeric input.
        if (s.contains('°') || s.contains('"') || s.contains('\'')) {
            isDeg = true
            degree = DegreeV2(s)
        } else {
            bigDecimal = BigDecimal(s)
        }
    }

    constructor(d: DegreeV2) : this() {
        isDeg = true
        degree = d
    }

    constructor(d: Double) : this() {
        bigDecimal = BigDecimal.valueOf(d)
    }

    constructor(n: BigDecimal) : this() {
        bigDecimal = n
    }

    override fun toString(): String {
        return if (isDeg) {
            "${degree.toString()} | ${degree.toOnlyDegString()} | ${degree.toRadianString()}"
        } else {
            // Stripping trailing zeros keeps values such as 2.500 from printing extra digits.
            val rounded = bigDecimal.round(mathCtx308).stripTrailingZeros()
            val abs = rounded.abs()
            // Zero always prints plainly; otherwise 0.0000005 goes scientific while 0.000001
            // itself stays plain, since the bounds are exclusive.
            if (!abs.eq(ZERO) && (abs > SCIENTIFIC_TO_STRING_LIMIT_UP || abs < SCIENTIFIC_TO_STRING_LIMIT_DOWN))
                scientificFormatter.format(rounded)
            else
                plainFormatter.format(rounded)
        }
    }

    infix operator fun plus(v: ValueV2): ValueV2 {
        // The four angle/number pairings each use the operator defined for that pair, and the
        // constructor overload wraps whatever type that operator returns.
        return if (isDeg) when {
            v.isDeg -> ValueV2(degree + v.degree)
            !v.isDeg -> ValueV2(degree.plus(v.bigDecimal))
            else -> throw NoWhenBranchMatchedException()
        } else when {
            v.isDeg -> ValueV2(bigDecimal + v.degree)
            !v.isDeg -> ValueV2(bigDecimal + v.bigDecimal)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    infix operator fun minus(v: ValueV2): ValueV2 {
        return if (isDeg) when {
            v.isDeg -> ValueV2(degree - v.degree)
            !v.isDeg -> ValueV2(degree.minus(v.bigDecimal))
            else -> throw NoWhenBranchMatchedException()
        } else when {
            v.isDeg -> ValueV2(bigDecimal - v.degree)
            !v.isDeg -> ValueV2(bigDecimal - v.bigDecimal)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    infix operator fun times(v: ValueV2): ValueV2 {
        return if (isDeg) when {
            // Angle times angle has no meaning here, so it is rejected rather than computed.
            v.isDeg -> throw UnsupportedOperationException("DegreeV2Parser.DegreeV2 multiplication")
            !v.isDeg -> ValueV2(degree * v.bigDecimal)
            else -> throw NoWhenBranchMatchedException()
        } else when {
            v.isDeg -> ValueV2(bigDecimal * v.degree)
            !v.isDeg -> ValueV2(bigDecimal * v.bigDecimal)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    infix operator fun div(v: ValueV2): ValueV2 {
        return if (isDeg) when {
            v.isDeg -> ValueV2(degree / v.degree)
            !v.isDeg -> ValueV2(degree.div(v.bigDecimal))
            else -> throw NoWhenBranchMatchedException()
        } else when {
            v.isDeg -> ValueV2(bigDecimal / v.degree)
            // Results keep 308 decimal places, so 1/3 becomes 0.333… with 308 digits; a zero
            // divisor makes BigDecimal.divide throw ArithmeticException.
            !v.isDeg -> ValueV2(bigDecimal.divide(v.bigDecimal, 308, RoundingMode.HALF_UP))
            else -> throw NoWhenBranchMatchedException()
        }
    }


    // Returns tan of the value
    // Degree values are converted from seconds. At +-90 and +-270 degrees tan is infinite, which a
    // BigDecimal can't hold, so an ArithmeticException("Infinity") is thrown there
    // Plain numbers are taken as radians
    fun tan(): ValueV2 {
        return if (isDeg) {
            val sec = degree.toSeconds()
            when {
                // eq compares by value, so 324000 and 324000.0 both match regardless of scale.
                sec eq POS_90 || sec eq NEG_270 -> throw ArithmeticException("Infinity")
                sec eq POS_270 || sec eq NEG_90 -> throw ArithmeticException("-Infinity")
                else -> {
                    // 162000 seconds gives 45.0 degrees, and Math.tan returns 0.9999999999999999;
                    // rounding to 15 places yields 1.000000000000000.
                    val value = BigDecimal(Math.tan(Math.toRadians(sec.toDouble() / 3600))).setScale(15, RoundingMode.HALF_UP)
                    ValueV2(value)
                }
            }
        } else {
            // valueOf uses the double's shortest decimal form, and plain-number results keep 11
            // places rather than 15.
            val value = BigDecimal.valueOf(Math.tan(bigDecimal.toDouble())).setScale(11, RoundingMode.HALF_UP)
            ValueV2(value)
        }
    }

    // Returns cos of the value
    // Degree values are converted from seconds, plain numbers are taken as radians
    fun cos(): ValueV2 {
        return if (isDeg) {
            val sec = degree.toSeconds()
            // For 60 degrees Math.cos returns 0.5000000000000001, which the 15-place rounding
            // turns into 0.500000000000000.
            val value = BigDecimal(Math.cos(Math.toRadians(sec.toDouble() / 3600))).setScale(15, RoundingMode.HALF_UP)
            ValueV2(value)
        } else {
            val value = BigDecimal.valueOf(Math.cos(bigDecimal.toDouble())).setScale(11, RoundingMode.HALF_UP)
            ValueV2(value)
        }
    }

    // Returns sin of the value
    // Degree values are converted from seconds, plain numbers are taken as radians
    fun sin(): ValueV2 {
        return if (isDeg) {
            val sec = degree.toSeconds()
            // For 30 degrees Math.sin returns 0.49999999999999994, which rounds to
            // 0.500000000000000.
            val value = BigDecimal(Math.sin(Math.toRadians(sec.toDouble() / 3600))).setScale(15, RoundingMode.HALF_UP)
            ValueV2(value)
        } else {
            val value = BigDecimal.valueOf(Math.sin(bigDecimal.toDouble())).setScale(11, RoundingMode.HALF_UP)
            ValueV2(value)
        }
    }

    fun atan(): ValueV2 {
        if (isDeg)
            throw UnsupportedOperationException()
        // Exact inputs map straight to arcsecond constants so the result avoids floating-point
        // error.
        if (bigDecimal eq BigDecimal.ONE)
            return ValueV2(DegreeV2(POS_45))
        if (bigDecimal eq (BigDecimal.ONE).negate())
            return ValueV2(DegreeV2(NEG_45))

        // radians to arc seconds
        val seconds = Math.atan(bigDecimal.toDouble()) * 206264.8062471
        return ValueV2(DegreeV2(BigDecimal(seconds)))
    }

    fun acos(): ValueV2 {
        if (isDeg)
            throw UnsupportedOperationException()
        if (bigDecimal eq BigDecimal.ZERO)
            return ValueV2(DegreeV2(POS_90))
        // 0.5 is exact in binary, so BigDecimal(0.5) is exactly one half, and eq also matches
        // 0.50.
        if (bigDecimal eq BigDecimal(0.5))
            return ValueV2(DegreeV2(POS_60))
        if (bigDecimal eq BigDecimal(-0.5))
            return ValueV2(DegreeV2(POS_120))
        if (bigDecimal eq BigDecimal.ONE)
            return ValueV2(DegreeV2(ZERO))
        if (bigDecimal eq (BigDecimal.ONE).negate())
            return ValueV2(DegreeV2(POS_180))
        // For inputs outside −1..1 Math.acos returns NaN, and BigDecimal(NaN) throws
        // NumberFormatException.
        val seconds = Math.acos(bigDecimal.toDouble()) * 206264.8062471
        return ValueV2(DegreeV2(BigDecimal(seconds)))
    }

    fun asin(): ValueV2 {
        if (isDeg)
            throw UnsupportedOperationException()
        if (bigDecimal eq BigDecimal.ZERO)
            return ValueV2(DegreeV2(ZERO))
        if (bigDecimal eq BigDecimal(0.5))
            return ValueV2(DegreeV2(POS_30))
        if (bigDecimal eq BigDecimal(-0.5))
            return ValueV2(DegreeV2(NEG_30))
        if (bigDecimal eq BigDecimal.ONE)
            return ValueV2(DegreeV2(POS_90))
        if (bigDecimal eq (BigDecimal.ONE).negate())
            return ValueV2(DegreeV2(NEG_90))
        val seconds = Math.asin(bigDecimal.toDouble()) * 206264.8062471
        return ValueV2(DegreeV2(BigDecimal(seconds)))
    }

    /**
     * Negates in place and returns the same instance, so every holder of this ValueV2 sees the
     * sign change.
     */
    fun uMinus(): ValueV2 {
        if (isDeg)
            // Angles flip their sign flag rather than negating the stored magnitude.
            degree.negative = !degree.negative
        else
            bigDecimal = bigDecimal.negate()
        return this
    }
}

/**
 * Kept as text; the private setter limits changes to this file.
 */
var PI = "3.1415926535897932"
    private set

val ZERO: BigDecimal = BigDecimal.ZERO

// Angles expressed in arcseconds (degrees * 3600)
val NEG_270: BigDecimal = BigDecimal.valueOf(-972000.0)
val NEG_90: BigDecimal = BigDecimal.valueOf(-324000.0)
val NEG_45: BigDecimal = BigDecimal.valueOf(-162000.0)
val NEG_30: BigDecimal = BigDecimal.valueOf(-108000.0)
val POS_270: BigDecimal = BigDecimal.valueOf(972000.0)
val POS_180: BigDecimal = BigDecimal.valueOf(648000.0)
val POS_120: BigDecimal = BigDecimal.valueOf(432000.0)
val POS_90: BigDecimal = BigDecimal.valueOf(324000.0)
val POS_60: BigDecimal = BigDecimal.valueOf(216000.0)
val POS_45: BigDecimal = BigDecimal.valueOf(162000.0)
val POS_30: BigDecimal = BigDecimal.valueOf(108000.0)

/**
 * These are the exclusive bounds outside which toString switches a nonzero number to scientific
 * form.
 */
val SCIENTIFIC_TO_STRING_LIMIT_UP = BigDecimal("999999999999999999")
val SCIENTIFIC_TO_STRING_LIMIT_DOWN = BigDecimal("0.000001")

/**
 * Shared by both formatters, so the exponent prints as ×10^ and thousands are grouped with spaces.
 */
val symbols =
    DecimalFormatSymbols().apply {
        exponentSeparator = "×10^"
        decimalSeparator = '.'
        groupingSeparator = ' '
    }

/**
 * Prints at most 11 fraction digits and no forced trailing zeros.
 */
val plainFormatter =
    DecimalFormat().apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 11
        decimalFormatSymbols = symbols
    }

val scientificFormatter =
    DecimalFormat("#.00000000000E0").apply {
        minimumFractionDigits = 0
        decimalFormatSymbols = symbols
    }

/**
 * Fifteen significant digits, rounding half up.
 */
val mathCtx15 = MathContext(15, RoundingMode.HALF_UP)

/**
 * Compares numeric value only, ignoring scale, so 2.0 eq 2.00 is true where equals would be false.
 */
infix fun BigDecimal.eq(n: BigDecimal) = compareTo(n) == 0
