@file:JvmName("DegreeV2Kt")

package unnamed

import java.math.RoundingMode
import java.text.DecimalFormat

val formatter = DecimalFormat().apply {
    maximumFractionDigits = 2
    minimumFractionDigits = 0
    // Seconds are truncated, so 59.999 shows as 59.99 and never as 60.
    roundingMode = RoundingMode.DOWN
    decimalFormatSymbols = symbols
}

val degFormatter = DecimalFormat().apply {
    minimumFractionDigits = 0
    maximumFractionDigits = 6
    roundingMode = RoundingMode.HALF_UP
    decimalFormatSymbols = symbols
}

/**
 * The lookahead keeps the unit mark out of the match.
 */
internal val rd = """[.\d]+(?=°)""".toRegex()
internal val rm = """[.\d]+(?=')""".toRegex()
internal val rs = """[.\d]+(?=")""".toRegex()
