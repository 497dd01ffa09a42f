/*
 * Lets an implementing class hand out a PluralFormatter instance.
 */
package com.evernote.android.plurals

interface PluralFormatterProvider {
    val formatter: PluralFormatter
}
