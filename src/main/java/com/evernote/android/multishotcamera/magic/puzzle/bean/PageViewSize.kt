package com.evernote.android.multishotcamera.magic.puzzle.bean

import com.itextpdf.text.Rectangle

/**
 * The page sizes of a puzzle, width and height in millimetres; the _HZ sizes are the landscape
 * ones. The adapter lists them in this order.
 */
enum class PageViewSize(val width: Int, val height: Int) {
    A4(210, 297),
    A4_HZ(297, 210),
    A3(297, 420),
    A3_HZ(420, 297),
    A5(148, 210),
    A5_HZ(210, 148),
    B4(257, 364),
    B4_HZ(364, 257),
    B5(176, 250),
    B5_HZ(250, 176);

    /**
     * The page in PDF points (1/72 inch).
     */
    val rectangle: Rectangle
        get() = Rectangle(width * POINTS_PER_MM, height * POINTS_PER_MM)

    /**
     * The label of the size in tracking events: the constant's name, e.g. "A4_HZ".
     */
    val trackLabel: String
        get() = name

    private companion object {
        const val POINTS_PER_MM = 72f / 25.4f
    }
}
