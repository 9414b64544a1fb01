/*
 * Represents an angle as a non-negative count of arc seconds in totalSeconds plus a separate sign
 * flag, built either by parsing a degree-minute-second string or from a signed BigDecimal of
 * seconds. The arithmetic operators turn both operands into signed seconds through toSeconds,
 * compute, and then split the result back into magnitude and sign through the BigDecimal
 * constructor, which rounds to six places. Each string rendering first reduces the magnitude
 * modulo a full circle. toString also writes the degree, minute and second split into the public
 * fields, so those fields hold values only after it runs.
 */
package unnamed

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

class DegreeV2 private constructor(
    var negative: Boolean = false,
) {
    /**
     * Each part is the first run of digits and dots directly before its symbol, and a missing part
     * counts as 0, so "2'30\"" gives 150 seconds; the sign flag stays false here.
     */
    constructor(str: String) : this() {
        val deg = degreesRegex.find(str)?.value?.toDouble() ?: 0.0
        val min = minutesRegex.find(str)?.value?.toDouble() ?: 0.0
        val sec = secondsRegex.find(str)?.value?.toDouble() ?: 0.0
        totalSeconds = BigDecimal.valueOf(3600 * deg + 60 * min + sec)
    }

    constructor(seconds: BigDecimal, negative: Boolean = false) : this(negative != seconds < BigDecimal.ZERO) {
        // Rounds to six decimal places. A negative count of seconds (from atan, acos or asin) is
        // kept as its magnitude and the sign flag, like the results of the operators below.
        this.totalSeconds = seconds.abs().setScale(6, RoundingMode.HALF_UP)
    }

    /**
     * setParams fills these three fields during toString, and until then they stay at 0.
     */
    var degrees: Int = 0
    var minutes: Int = 0
    var seconds = BigDecimal.ZERO
    lateinit var totalSeconds: BigDecimal

    /**
     * Example: 3725.5 splits into 1 degree with 125.5 left over, then into 2 minutes and 5.5
     * seconds.
     */
    private fun setParams(n: BigDecimal) {
        val (de, s1) = n.divideAndRemainder(BigDecimal.valueOf(3600))
        val (mi, se) = s1.divideAndRemainder(BigDecimal.valueOf(60))
        degrees = de.toInt()
        minutes = mi.toInt()
        seconds = se
    }


    fun toSeconds() = if (negative) totalSeconds.negate() else totalSeconds

    override fun toString(): String {
        // 1296000 arc seconds make a full circle
        val n = totalSeconds.remainder(BigDecimal.valueOf(1296000))
        setParams(n)

        val s = StringBuilder()

        if (negative) {
            s.append("-")
        }

        if (degrees != 0) {
            s.append(degrees.toString()).append("°")
        }

        if (minutes != 0) {
            s.append(minutes.toString()).append("'")
        }

        if (seconds.compareTo(BigDecimal.ZERO) != 0) {
            // Whole seconds print without a fraction; otherwise the formatter truncates to two
            // decimals, so 5.999 shows as 5.99 and a remainder under 0.01 prints nothing.
            if (seconds.toDouble() == seconds.toInt().toDouble()) {
                s.append(seconds.toInt().toString()).append("\"")
            } else {
                val formatted = formatter.format(seconds)
                if (formatted != "0") s.append(formatted).append("\"")
            }
        }

        // Catches both an empty result and a lone "-", so a zero magnitude prints 0° without a
        // sign.
        return if (s.length < 2) "0°" else s.toString()
    }

    fun toOnlyDegString(): String {
        // Example: 5400 seconds divide to 1.5, which prints as "1.5°".
        val n = totalSeconds
            .remainder(BigDecimal.valueOf(1296000))
            .divide(BigDecimal.valueOf(3600), 18, RoundingMode.HALF_UP)

        return if (negative) "-${degFormatter.format(n)}°" else "${degFormatter.format(n)}°"
    }

    fun toRadianString(): String {
        // 206264.8062471 arc seconds per radian
        val n = totalSeconds
            .remainder(BigDecimal.valueOf(1296000))
            .divide(BigDecimal.valueOf(206264.8062471), 18, RoundingMode.HALF_UP)

        return if (negative) "-${degFormatter.format(n)} rad" else "${degFormatter.format(n)} rad"
    }

    operator fun plus(d: DegreeV2): DegreeV2 {
        val res = this.toSeconds() + d.toSeconds()
        // Splitting the result into magnitude and sign keeps totalSeconds non-negative, which
        // toString and the other renderings rely on.
        return DegreeV2(res.abs(), res < BigDecimal.ZERO)
    }

    operator fun minus(d: DegreeV2): DegreeV2 {
        val res = this.toSeconds() - d.toSeconds()
        return DegreeV2(res.abs(), res < BigDecimal.ZERO)
    }

    operator fun times(n: BigDecimal): DegreeV2 {
        val res = this.toSeconds() * n
        return DegreeV2(res.abs(), res < BigDecimal.ZERO)
    }

    infix fun div(n: BigDecimal): DegreeV2 {
        // BigDecimal.divide throws ArithmeticException when n is zero; the quotient keeps 18
        // decimals until the constructor rounds it to six.
        val res = this.toSeconds().divide(n, 18, RoundingMode.HALF_UP)
        return DegreeV2(res.abs(), res < BigDecimal.ZERO)
    }

    // d is given in radians
    operator fun plus(d: BigDecimal): DegreeV2 {
        // Example: adding 1 radian adds 206264.8062471 seconds, about 57 degrees 17 minutes 44.8
        // seconds.
        val res = this.toSeconds() + (d * BigDecimal.valueOf(206264.8062471))
        return DegreeV2(res.abs(), res < BigDecimal.ZERO)
    }

    // d is given in radians
    operator fun minus(d: BigDecimal): DegreeV2 {
        val res = this.toSeconds() - (d * BigDecimal.valueOf(206264.8062471))
        return DegreeV2(res.abs(), res < BigDecimal.ZERO)
    }

    /**
     * Returns a plain ratio rather than an angle: 90° div 45° gives 2 at scale 18.
     */
    infix operator fun div(d: DegreeV2) = this.toSeconds().divide(d.toSeconds(), 18, RoundingMode.HALF_UP)
}

val formatter = DecimalFormat().apply {
    maximumFractionDigits = 2
    minimumFractionDigits = 0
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
 * The lookahead leaves the symbol out of the match, so the matched text parses straight to a
 * Double.
 */
internal val degreesRegex = """[.\d]+(?=°)""".toRegex()
internal val minutesRegex = """[.\d]+(?=')""".toRegex()
internal val secondsRegex = """[.\d]+(?=")""".toRegex()
