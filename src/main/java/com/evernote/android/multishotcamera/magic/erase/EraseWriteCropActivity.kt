/*
 * Opens the crop screen for the writing-erase flow. createIntent packs the Image under
 * "EXTRA_IMAGE", and initCropFragment places an EraseWriteCropFragment built from mImage into the
 * content container.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.app.Activity
import android.content.Intent

import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.crop.MagicCropActivity
import com.obnevio.scannable.R

/**
 * 消除笔迹裁剪页面
 */
class EraseWriteCropActivity : MagicCropActivity() {

    companion object {
        fun createIntent(
            activity: Activity,
            image: Image,
        ): Intent {
            return Intent(activity, EraseWriteCropActivity::class.java).also {
                it.putExtra("EXTRA_IMAGE", image)
            }
        }
    }

    override fun initCropFragment() {
        mMagicCropFragment = EraseWriteCropFragment.newInstance(
                mImage
        )
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, rather than throwing.
        supportFragmentManager.beginTransaction().add(R.id.fl_content, mMagicCropFragment).addToBackStack(null).commitAllowingStateLoss()
    }
}
