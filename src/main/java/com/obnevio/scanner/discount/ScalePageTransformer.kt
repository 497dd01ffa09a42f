/*
 * Lays out ViewPager pages as a stacked carousel. The page at position 0 is full size and on top.
 * Pages one and two steps away shrink, fade and drop lower in Z, and they are pulled inward so
 * they overlap the centre. The constructor derives all sizes and offsets from the screen width.
 * transformPage then interpolates each property between fixed states at whole positions. The
 * offsets live in the companion object, so they are shared by every instance, and the instance
 * built most recently sets them for all.
 */
package com.obnevio.scanner.discount

import android.view.View

import androidx.viewpager.widget.ViewPager

class ScalePageTransformer(screenWidth: Int) : ViewPager.PageTransformer {

    /**
     * Pixel widths, each scaled from a 375-unit design width.
     */
    private val sideWidth: Float
    private val centerWidth: Float
    private val farWidth: Float

    override fun transformPage(page: View, position: Float) {
        // Pages beyond three steps are hidden only by zero scale; their other properties keep
        // whatever values they had before.
        if (position < -3 || position > 3) {
            // 默认隐藏
            page.scaleX = 0.0f
            page.scaleY = 0.0f
        } else if (position == -3.0f) {
            page.translationX = farOffsetX
            page.translationY = -farOffsetY
            page.translationZ = farZ
            page.alpha = farAlpha
            page.scaleX = 0.4f
            page.scaleY = 0.4f
        } else if (position > -3f && position < -2f) {
            // radio is |position| - 2, so at -2.5 it is 0.5 and translationX is farOffsetX +
            // farWidth + centerWidth / 2.
            val radio = 1 - (3 - Math.abs(position))
            page.translationX = farOffsetX + 2 * radio * farWidth + radio * centerWidth
            page.translationY = -farOffsetY
            page.translationZ = farZ
            page.alpha = farAlpha
            page.scaleX = 0.4f
            page.scaleY = 0.4f
        } else if (position == -2.0f) {
            page.translationX = farOffsetX
            page.translationY = -farOffsetY
            page.translationZ = farZ
            page.alpha = farAlpha
            page.scaleX = 0.4f
            page.scaleY = 0.4f
        } else if (position > -2f && position < -1f) {
            // radio rises from 0 at -1 to 1 at -2. At -1.5 the scale is 0.5, alpha 0.85 and Z 25,
            // halfway between the near and far states.
            val radio = 1 - (2 - Math.abs(position))
            page.translationX = sideOffsetX + (farOffsetX - sideOffsetX) * radio
            page.translationY = -(sideOffsetY + (farOffsetY - sideOffsetY) * radio)
            page.translationZ = nearZ - (nearZ - farZ) * radio
            page.alpha = nearAlpha - (nearAlpha - farAlpha) * radio
            page.scaleX = 0.6f - 0.2f * radio
            page.scaleY = 0.6f - 0.2f * radio
        } else if (position == -1.0f) {
            page.translationX = sideOffsetX
            page.translationY = -sideOffsetY
            page.translationZ = nearZ
            page.alpha = nearAlpha
            page.scaleX = 0.6f
            page.scaleY = 0.6f
        } else if (position > -1f && position < 0f) {
            //item： -1f --- 0f
            val radio = Math.abs(position)
            // A page left of centre moves right by up to sideOffsetX, toward the middle. At -0.5
            // it moves half that distance and has scale 0.8, alpha 0.95 and Z 75.
            page.translationX = sideOffsetX * radio
            page.translationY = -sideOffsetY * radio
            page.translationZ = centerZ - (centerZ - nearZ) * radio
            page.alpha = 1 - (1 - nearAlpha) * radio
            page.scaleX = 0.6f + 0.4f * (1 - radio)
            page.scaleY = 0.6f + 0.4f * (1 - radio)
        } else if (position == 0.0f) {
            page.translationX = 0f
            page.translationY = 0f
            page.translationZ = centerZ
            page.alpha = 1f
            page.scaleX = 1f
            page.scaleY = 1f
        } else if (position > 0f && position < 1f) {
            val radio = Math.abs(position)
            // This mirrors the left side: the shift is negative, pulling the page leftward toward
            // the centre.
            page.translationX = -sideOffsetX * Math.abs(position)
            page.translationY = -sideOffsetY * Math.abs(position)
            page.translationZ = centerZ - (centerZ - nearZ) * radio
            page.alpha = 1 - (1 - nearAlpha) * radio
            page.scaleX = 0.6f + 0.4f * (1 - radio)
            page.scaleY = 0.6f + 0.4f * (1 - radio)
        } else if (position == 1f) {
            page.translationX = -sideOffsetX
            page.translationY = -sideOffsetY
            page.translationZ = nearZ
            page.alpha = nearAlpha
            page.scaleX = 0.6f
            page.scaleY = 0.6f
        } else if (position > 1f && position < 2f) {
            // radio runs the other way here, from 1 at position 1 down to 0 at position 2, so 1.5
            // gives the same mid values as -1.5.
            val radio = 2 - Math.abs(position)
            page.translationX = -(farOffsetX - (farOffsetX - sideOffsetX) * radio)
            page.translationY = -(farOffsetY - (farOffsetY - sideOffsetY) * radio)
            page.translationZ = farZ + (nearZ - farZ) * radio
            page.alpha = farAlpha + (nearAlpha - farAlpha) * radio
            page.scaleX = 0.4f + 0.2f * radio
            page.scaleY = 0.4f + 0.2f * radio
        } else if (position == 2f) {
            page.translationX = -farOffsetX

            page.translationY = -farOffsetY

            page.translationZ = farZ

            page.alpha = farAlpha

            page.scaleX = 0.4f

            page.scaleY = 0.4f
        } else if (position > 2f && position < 3f) {
            // radio is position - 2, so at 2.5 the page sits a further farWidth plus half of
            // centerWidth to the left of -farOffsetX.
            val radio =1 - (3 - Math.abs(position))
            page.translationX = -farOffsetX - 2 * farWidth * radio - radio*centerWidth
            page.translationY = -farOffsetY
            page.translationZ = farZ
            page.alpha = farAlpha
            page.scaleX = 0.4f
            page.scaleY = 0.4f
        } else if (position == 3f) {
            page.translationX = -farOffsetX
            page.translationY = -farOffsetY
            page.translationZ = farZ
            page.alpha = farAlpha
            page.scaleX = 0.4f
            page.scaleY = 0.4f
        }
    }



    companion object {
        /**
         * The centre page has the highest Z, so it draws over its neighbours; far pages have Z 0.
         */
        private var centerZ = 100f
        private var nearZ = 50f
        private var nearAlpha = 0.9f
        private var farAlpha = 0.8f
        private var farZ = 0f
        /**
         * These offsets start at zero and are overwritten by init. Until an instance is built,
         * they are zero.
         */
        private var sideOffsetX = 0f
        private var farOffsetX = 0f
        private var sideOffsetY = 0f
        private var farOffsetY = 0f
    }

    init {
        // With a 375 px screen, sideWidth is 97 and farWidth is 57. centerWidth is 250.125, which
        // gives sideOffsetX 153.125 and farOffsetX 443.25.
        sideWidth = screenWidth * 97f / 375f
        farWidth = screenWidth * 57f / 375f

        sideOffsetY = screenWidth * 43f / 375f
        farOffsetY = screenWidth * 70f / 375f
        centerWidth = screenWidth * 0.667F

        sideOffsetX = centerWidth - sideWidth
        farOffsetX = 2 * centerWidth - farWidth
    }
}
