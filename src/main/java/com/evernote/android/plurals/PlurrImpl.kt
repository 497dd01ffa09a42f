package com.evernote.android.plurals

/**
 * Fills in templates with named placeholders: "{NAME}" is replaced by the value of NAME, and
 * "{NAME_PLURAL:form|form|...}" by the form the plural rule of the language picks for the number in
 * NAME (e.g. "{N_PLURAL:one note|{N} notes}"). Forms may hold placeholders of their own.
 */
class PlurrImpl(language: String) {

    private val pluralRule: (Long) -> Int = ruleFor(language)

    /**
     * Takes the values as alternating name, value pairs.
     */
    fun format(template: String, args: Array<out String>): String {
        require(args.size % 2 == 0) { "Expected name and value pairs, got ${args.size} values" }
        val values = mutableMapOf<String, String>()
        var i = 0
        while (i < args.size) {
            values[args[i]] = args[i + 1]
            i += 2
        }
        return format(template, values)
    }

    fun format(template: String, values: MutableMap<String, String>): String {
        val out = StringBuilder()
        var i = 0
        while (i < template.length) {
            val c = template[i]
            if (c == '{') {
                val end = findClosingBrace(template, i)
                out.append(expand(template.substring(i + 1, end), values))
                i = end + 1
            } else {
                out.append(c)
                i++
            }
        }
        return out.toString()
    }

    private fun expand(placeholder: String, values: MutableMap<String, String>): String {
        val colon = placeholder.indexOf(':')
        if (colon < 0) {
            return values[placeholder] ?: throw IllegalArgumentException("No value for '$placeholder'")
        }
        val name = placeholder.substring(0, colon)
        require(name.endsWith(PLURAL_SUFFIX)) { "Unknown placeholder '$placeholder'" }
        val valueName = name.removeSuffix(PLURAL_SUFFIX)
        val value = values[valueName] ?: throw IllegalArgumentException("No value for '$valueName'")
        val number = value.trim().toLongOrNull() ?: throw IllegalArgumentException("'$value' is not a number")
        val forms = splitForms(placeholder.substring(colon + 1))
        val index = pluralRule(Math.abs(number)).coerceAtMost(forms.size - 1)
        return format(forms[index], values)
    }

    /**
     * Splits on the bars that are not inside a nested placeholder.
     */
    private fun splitForms(text: String): List<String> {
        val forms = mutableListOf<String>()
        var depth = 0
        var start = 0
        text.forEachIndexed { index, c ->
            when (c) {
                '{' -> depth++
                '}' -> depth--
                '|' -> if (depth == 0) {
                    forms.add(text.substring(start, index))
                    start = index + 1
                }
            }
        }
        forms.add(text.substring(start))
        return forms
    }

    private fun findClosingBrace(text: String, open: Int): Int {
        var depth = 0
        for (i in open until text.length) {
            when (text[i]) {
                '{' -> depth++
                '}' -> if (--depth == 0) return i
            }
        }
        throw IllegalArgumentException("Unclosed placeholder in '$text'")
    }

    private companion object {
        const val PLURAL_SUFFIX = "_PLURAL"

        /**
         * The index of the plural form for a number, by language.
         */
        fun ruleFor(language: String): (Long) -> Int = when (language.lowercase()) {
            "zh", "ja", "ko", "vi", "th", "id", "ms", "lo", "my", "km" -> { _ -> 0 }
            "fr", "pt_br" -> { n -> if (n > 1) 1 else 0 }
            "ru", "uk", "be", "sr", "hr", "bs" -> { n ->
                when {
                    n % 10 == 1L && n % 100 != 11L -> 0
                    n % 10 in 2..4 && n % 100 !in 12..14 -> 1
                    else -> 2
                }
            }
            "pl" -> { n ->
                when {
                    n == 1L -> 0
                    n % 10 in 2..4 && n % 100 !in 12..14 -> 1
                    else -> 2
                }
            }
            "cs", "sk" -> { n ->
                when (n) {
                    1L -> 0
                    in 2..4 -> 1
                    else -> 2
                }
            }
            else -> { n -> if (n == 1L) 0 else 1 }
        }
    }
}
