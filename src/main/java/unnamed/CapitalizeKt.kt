/*
 * Converts a character to title case, including characters whose uppercase form has several
 * characters.
 */
package unnamed

fun Char.capitalize(): String {
    val s = toString().uppercase()
    // A multi-character uppercase result, e.g. 'ß' to "SS", becomes "Ss"; only 'ŉ' keeps its full
    // uppercase form.
    if (s.length > 1) {
        if (this == 'ŉ') return s
        return s[0] + s.substring(1).lowercase()
    }

    return titlecaseChar().toString()
}
