/*
 * Maps the print-type strings to constants.
 */
package com.evernote.android.pagecam

enum class PrintType(val value: String) {
    PRINTED("Printed"),

    HANDWRITTEN("Handwritten"),

    UNDEFINED("Undefined");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "printed" or null gives UNDEFINED.
         */
        fun parse(value: String?) = when (value) {
            PRINTED.value -> PRINTED
            HANDWRITTEN.value -> HANDWRITTEN
            else -> UNDEFINED
        }
    }
}
