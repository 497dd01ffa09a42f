/*
 * Experiment whose enabledGroup is looked up in TestGroups for testId on every read and then cast
 * to T.
 */
package com.evernote.client.gtm

import com.evernote.client.gtm.tests.TestGroup

class EnabledTestExperiment<T : TestGroup>(testId: GtmExperiment) : TestExperiment<T>(testId) {
    override val enabledGroup: T
        get() {
            return TestGroups.getEnabledGroupOrDefault<TestGroup>(testId) as T
        }
}
