/*
 * Turns backslash escape sequences written as literal text into the characters they stand for: one
 * function handles only backslash-u with four hex digits, the other walks the string by hand and
 * also covers octal and the common single-letter escapes.
 */
package com.dralanix.uniwebview

import java.util.regex.Matcher
import java.util.regex.Pattern

fun String.removeUTFCharacters() : String{
    val p = Pattern.compile("\\\\u(\\p{XDigit}{4})")
    val m = p.matcher(this)
    val buf = StringBuffer(this.length)
    while (m.find()) {
        val ch = m.group(1)?.toInt(16)?.toChar().toString()
        m.appendReplacement(buf, Matcher.quoteReplacement(ch))
    }
    m.appendTail(buf)
    return buf.toString()
}

fun String.unescapeJavaString() : String{
    val sb = StringBuilder(length)

    var i = 0
    while (i < length) {
        var ch = get(i)
        if (ch == '\\') {
            // A lone trailing backslash is treated as an escaped backslash.
            val nextChar = if (i == length - 1) '\\' else get(i + 1)
            // Octal escape of up to three digits
            if (nextChar in '0'..'7') {
                var code = "" + nextChar
                i++
                if (i < length - 1 && get(i + 1) in '0'..'7') {
                    code += get(i + 1)
                    i++
                    if (i < length - 1 && get(i + 1) in '0'..'7') {
                        code += get(i + 1)
                        i++
                    }
                }
                // Up to three octal digits are read, so \101 gives code 65, the letter A; i then
                // moves past the last digit.
                sb.append(code.toInt(8).toChar())
                i++
                continue
            }
            when (nextChar) {
                '\\' -> {
                    ch = '\\'
                }
                'b' -> {
                    ch = '\b'
                }
                'n' -> {
                    ch = '\n'
                }
                'r' -> {
                    ch = '\r'
                }
                't' -> {
                    ch = '\t'
                }
                '\"' -> {
                    ch = '\"'
                }
                '\'' -> {
                    ch = '\''
                }
                'u' -> {
                    // Unicode escape with four hex digits
                    if (i < length - 5) {
                        // Runs only when four characters follow the u; otherwise the u is kept and
                        // the backslash is dropped.
                        val code = ("" + get(i + 2) + get(i + 3) + get(i + 4) + get(i + 5)).toInt(16)
                        sb.append(Character.toChars(code))
                        i += 5
                        i++
                        continue
                    }
                    ch = 'u'
                }
            }
            i++
        }
        sb.append(ch)
        i++
    }
    return sb.toString()
}
