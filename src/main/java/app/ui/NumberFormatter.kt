package app.ui

/**
 * Formats numbers as fixed-width digit strings with an optional trailing sign
 * (for example "0000000042+") and parses such strings back.
 */
object NumberFormatter {

    /**
     * Format the magnitude of [number] to exactly [maxDigits] digits (10 when [maxDigits] <= 0):
     * longer strings keep their last digits, shorter ones are left-padded with zeros.
     * When [appendSign] is true, "+" (non-negative) or "-" (negative) is appended.
     */
    @JvmStatic
    fun formatPadded(number: Int, maxDigits: Int, appendSign: Boolean): String {
        val length = if (maxDigits > 0) {
            maxDigits
        } else {
            10
        }
        // Negating Int.MIN_VALUE overflows back to itself, so for that input the string keeps its
        // minus sign.
        var num: String = if (number < 0) {
            (number * -1).toString()
        } else {
            number.toString()
        }
        if (num.length > length) {
            // The leading digits are dropped, e.g. 123456 with maxDigits 4 gives "3456"; the sign
            // is still taken from the full number.
            num = num.substring(num.length - length)
        } else if (num.length < length) {
            var i2 = length - num.length
            while (i2 >= 1) {
                num = "0$num"
                i2--
            }
        }
        if (!appendSign) {
            return num
        }
        // Example: -42 with width 10 and sign gives "0000000042-", which parseSignedInt reads back
        // as -42.
        return StringBuilder(num).append(if (number < 0) "-" else "+").toString()
    }

    /** Format with the default width; bit 2 of [flags] turns the sign off. */
    @JvmStatic
    fun formatPaddedDefault(number: Int, appendSign: Boolean, flags: Int): String {
        val maxDigits = 0
        // Bit 2 can only turn the sign off; when it is clear, appendSign is used unchanged.
        val symbolBackFlag = if ((flags and 2) != 0) false else appendSign
        return formatPadded(number, maxDigits, symbolBackFlag)
    }

    /**
     * Format the magnitude of [number] to exactly 19 digits, keeping the last digits when longer
     * and left-padding with zeros when shorter. No sign is appended.
     */
    @JvmStatic
    fun formatLongPadded(number: Long): String {
        // Long.MIN_VALUE stays negative when negated, so its string keeps the minus sign.
        var num: String = (if (number < 0L) number * -1L else number).toString()
        val length = 19
        if (num.length > length) {
            num = num.substring(num.length - length)
        } else if (num.length < length) {
            var i2 = length - num.length
            while (i2 >= 1) {
                num = "0$num"
                i2--
            }
        }
        return num
    }

    /**
     * Parse a signed number string back to Int. The last character defines
     * positive ("+") or negative ("-"), and the digits in front are the value,
     * e.g. "0000000002-" is interpreted as -2. An empty string gives 0.
     */
    @JvmStatic
    fun parseSignedInt(numberAsString: String): Int {
        var seed = 0
        var result = numberAsString
        if (result.isNotEmpty()) {
            val sign = if (result.substring(result.length - 1, result.length) == "+") {
                1
            } else if (result.substring(result.length - 1, result.length) == "-") {
                -1
            } else {
                // 2 is a marker for "no sign character", not a multiplier; the value is then
                // treated as positive.
                2
            }
            if (sign == 2) {
                // no sign: keep at most the last 10 characters
                if (result.length >= 10) {
                    result = result.substring(result.length - 10, result.length)
                }
            } else {
                // the sign occupies the last character - keep at most 10 digits before it
                if (result.length >= 11) {
                    // Keeps the 10 characters before the sign, e.g. "000000000042+" becomes
                    // "0000000042".
                    result = result.substring(result.length - 10 - 1, result.length - 1)
                } else {
                    if (result.length == 1) {
                        // A lone "+" or "-" has no digits, so it parses as 0.
                        result = "0"
                    } else {
                        result = result.substring(seed, result.length - 1)
                    }
                }
            }
            // toInt() throws on non-digit characters or a value above Int.MAX_VALUE, such as
            // "9999999999".
            seed = result.toInt()
            if (sign < 0) {
                seed *= -1
            }
        }
        return seed
    }

}
