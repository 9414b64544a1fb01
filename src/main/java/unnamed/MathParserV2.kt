/*
 * Evaluates an infix arithmetic expression to a ValueV2 using two stacks, one for operands and one
 * for operators. toValidStr normalises the text first: it strips spaces, turns function names into
 * one-character tokens, puts the PI string in place of π, marks unary minus as 'u' and drops unary
 * plus. eval then scans that string character by character, building number tokens and reducing
 * operators by the precedence table.
 */
package unnamed

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Stack
import kotlin.math.pow

/**
 * Keeps 308 significant digits with half-up rounding, and is used to round the result of '^'.
 */
val mathCtx308 = MathContext(308, RoundingMode.HALF_UP)

/**
 * '(' ranks lowest so that no reduction pops past an open paren; 'u' and function tokens outrank
 * '^', so "u2^2" applies 'u' first and gives 4.
 */
private val precedence: HashMap<Char, Int> = hashMapOf(
  '(' to 0,
  '+' to 1,
  '−' to 1,
  '×' to 2,
  '÷' to 2,
  '^' to 3,
  'u' to 4,
  't' to 4,
  'c' to 4,
  's' to 4,
  'a' to 4,
  'o' to 4,
  'i' to 4
)

// Function names are rewritten to single-character operator tokens
private val replacements: LinkedHashMap<String, String> = linkedMapOf(
  "atan" to "a",
  "acos" to "o",
  "asin" to "i",
  "tan" to "t",
  "cos" to "c",
  "sin" to "s"
)

/**
 * '^' is computed in Double, so its precision is limited to a double; an infinite result is turned
 * into an ArithmeticException before BigDecimal would reject it.
 */
private val binaryOperations: HashMap<Char, (ValueV2, ValueV2) -> ValueV2> = hashMapOf(
  '×' to {v1: ValueV2, v2: ValueV2 -> v1 * v2},
  '÷' to {v1: ValueV2, v2: ValueV2 -> v1 / v2},
  '+' to {v1: ValueV2, v2: ValueV2 -> v1 + v2},
  '−' to {v1: ValueV2, v2: ValueV2 -> v1 - v2},
  '^' to {v1: ValueV2, v2: ValueV2 -> ValueV2(
    BigDecimal(
      v1.bigDecimal.toDouble().pow(v2.bigDecimal.toDouble())
        .also { if (it.isInfinite()) throw ArithmeticException("Infinity") }
    ).round(mathCtx308)
  )}
)

// 'u' is the unary minus token
private val unaryOperations: HashMap<Char, (ValueV2) -> ValueV2> = hashMapOf(
  'u' to {v: ValueV2 -> v.uMinus()},
  'c' to {v: ValueV2 -> v.cos()},
  's' to {v: ValueV2 -> v.sin()},
  't' to {v: ValueV2 -> v.tan()},
  'a' to {v: ValueV2 -> v.atan()},
  'o' to {v: ValueV2 -> v.acos()},
  'i' to {v: ValueV2 -> v.asin()}
)

/**
 * A minus not preceded by a digit, a degree, minute or second mark, or ')' is unary, so "2×−3"
 * becomes "2×u3".
 */
private val unaryMinusRegex = Regex("(?<![\\d°'\")])−")
private val unaryPlusRegex = Regex("(?<![\\d°'\")])\\+")

private val piRegex = Regex("π")

// 206264.8062471 is the number of arcseconds in one radian
operator fun BigDecimal.minus(n: DegreeV2): DegreeV2 {
  // Scales this from radians to arcseconds, subtracts n, and passes DegreeV2 the magnitude and
  // whether the result was negative.
  val res = BigDecimal.valueOf(206264.8062471).multiply(this) - n.toSeconds()
  return DegreeV2(
    res.abs(),
    res < BigDecimal.ZERO
  )
}
operator fun BigDecimal.plus(n: DegreeV2): DegreeV2 {
  val res = BigDecimal.valueOf(206264.8062471).multiply(this) + n.toSeconds()
  return DegreeV2(
    res.abs(),
    res < BigDecimal.ZERO
  )
}

operator fun BigDecimal.times(n: DegreeV2) : DegreeV2 {
  // Scales n's arcseconds directly, with no radian conversion of this.
  val res = this.multiply(n.toSeconds())
  return DegreeV2(res.abs(), res < BigDecimal.ZERO)
}

operator fun BigDecimal.div(n: DegreeV2) : BigDecimal {
  // Gives the ratio to 17 decimal places; for example, 1 divided by 206264.8062471 arcseconds
  // gives 1.
  return BigDecimal.valueOf(206264.8062471).multiply(this).divide(n.toSeconds(), 17, RoundingMode.HALF_UP)
}

fun toValidStr(expression: String): String {
  var s = expression.replace(" ", "")
  // Order matters: "atan" must be replaced before "tan", or it would become "at".
  for ((name, token) in replacements) {
    s = s.replace(name, token)
  }
  val expression1 = piRegex.replace(s, PI)
  val expression2 = unaryMinusRegex.replace(expression1, "u")
  return unaryPlusRegex.replace(expression2, "")
}

fun eval(expression: String): ValueV2 {
  val s = toValidStr(expression)

  val operators = Stack<Char>()
  val operands = Stack<ValueV2>()
  var number: StringBuilder = StringBuilder()

  // The right operand is on top, so "5−2" pops 2 and then 5.
  fun applyOperator(operator: Char) {
    if (binaryOperations.keys.contains(operator)) {
      val n2 = operands.pop()
      val n1 = operands.pop()
      operands.add(binaryOperations[operator]!!(n1, n2))
    } else {
      val n = operands.pop()
      operands.add(unaryOperations[operator]!!(n))
    }
  }

  for (c in s) {
    // Angle marks stay inside the number token, so a token such as 30°15' reaches ValueV2 whole.
    if ((c in '0'..'9') || c == '.' || c == '°' || c == '\'' || c == '"') {
      number.append(c)
    } else {
      if (number.isNotEmpty()) {
        operands.add(ValueV2(number.toString()))
        number = StringBuilder()
      }
      if (binaryOperations.keys.contains(c) || unaryOperations.keys.contains(c)) {
        val operatorPrecedence = precedence[c]!!

        // '^' and unary operators are right-associative
        while (operators.isNotEmpty()) {
          // Equal precedence reduces the left operator first, so "8÷4÷2" gives 1, but "2^3^2"
          // keeps both operators and gives 2^9.
          val topOperatorPrecedence = precedence[operators.peek()]!!
          if (
            if (c == '^' || unaryOperations.keys.contains(c)) operatorPrecedence < topOperatorPrecedence
            else operatorPrecedence <= topOperatorPrecedence
          ) {
            applyOperator(operators.pop())
          } else {
            break
          }
        }
        operators.add(c)
      } else if (c == '(') {
        operators.push(c)
      } else if (c == ')') {
        // Applies operators until the matching '(' is popped and dropped; a ')' with no match pops
        // an empty stack and throws.
        var operator = operators.pop()
        while (operator != '(') {
          applyOperator(operator)
          operator = operators.pop()
        }
      }
    }
  }

  // Flushes a number that ends the expression.
  if (number.isNotEmpty()) {
    operands.add(ValueV2(number.toString()))
  }

  while (operators.isNotEmpty()) {
    applyOperator(operators.pop())
  }

  return operands.pop()
}
