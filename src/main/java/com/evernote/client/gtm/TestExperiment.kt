/*
 * Base class for experiments tied to one GtmExperiment id that expose the group currently enabled.
 */
package com.evernote.client.gtm

import com.evernote.client.gtm.tests.TestGroup

abstract class TestExperiment<T : TestGroup>(protected val testId: GtmExperiment) {
    abstract val enabledGroup: T
}
