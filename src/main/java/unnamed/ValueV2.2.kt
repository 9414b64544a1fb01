package unnamed

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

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

val SCIENTIFIC_TO_STRING_LIMIT_UP = BigDecimal("999999999999999999")
val SCIENTIFIC_TO_STRING_LIMIT_DOWN = BigDecimal("0.000001")

val symbols =
    DecimalFormatSymbols().apply {
        // Exponents print as, for example, 1.5×10^3.
        exponentSeparator = "×10^"
        decimalSeparator = '.'
        groupingSeparator = ' '
    }

val plainFormatter =
    DecimalFormat().apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 11
        decimalFormatSymbols = symbols
    }

val scientificFormatter =
    DecimalFormat("#.00000000000E0").apply {
        // Clearing the minimum lets the pattern's fixed zeros drop, and at most 11 fraction digits
        // are kept.
        minimumFractionDigits = 0
        decimalFormatSymbols = symbols
    }

/**
 * Rounds to 15 significant digits, with halves going away from zero.
 */
val mathCtx15 = MathContext(15, RoundingMode.HALF_UP)

/**
 * Compares by value and ignores scale, so 1.0 eq 1.00 is true where equals would be false.
 */
infix fun BigDecimal.eq(n: BigDecimal) = compareTo(n) == 0
