package com.evernote.client.gtm.tests

/**
 * One group of a split test; the name is the value the split test service gives for it.
 */
interface TestGroup {
    val groupName: String
}
