package com.evernote.ui

import com.evernote.android.experiment.firebase.FirebaseExperimentManager
import com.evernote.client.gtm.FeatureFlags

/**
 * Injects the launch screen.
 */
interface HomeActivityComponent {
    fun inject(activity: HomeActivity) {
        activity.userFeatures = FeatureFlags()
        activity.experimentManager = FirebaseExperimentManager()
    }
}
