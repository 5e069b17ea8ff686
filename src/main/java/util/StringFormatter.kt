package util

/**
 * Plain text replacement of a placeholder such as "%1" (String.replace, not format()).
 */
object StringFormatter {
    /**
     * Every occurrence is replaced, so "%1" also matches the start of "%10".
     */
    @JvmStatic
    fun replace(text: String, placeholder: String, value: String): String = text.replace(placeholder, value)
}
