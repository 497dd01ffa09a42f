/*
 * Lists the three onboarding guide steps in order, each with the drawable its screen shows.
 */
package com.evernote.android.multishotcamera.magic.guide

import com.evernote.android.multishotcamera.R

enum class GuideStep(val guideImgRes: Int) {
    GuideStepImport(R.drawable.amsc_img_guide_step_1_v2), GuideStepRecent(R.drawable.amsc_img_guide_step_2_v2), GuideStepTool(R.drawable.amsc_img_guide_step_3_v2)
}
