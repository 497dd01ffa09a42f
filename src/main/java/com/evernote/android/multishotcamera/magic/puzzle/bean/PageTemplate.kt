/*
 * Lists the grid layouts a puzzle page can use, each with its column count, row count and a
 * preview drawable. Cells per page are column times row, from 2 to 9.
 */
package com.evernote.android.multishotcamera.magic.puzzle.bean

import androidx.annotation.DrawableRes

/**
 * @Names：列X行  最多支持9图
 */
enum class PageTemplate(val column: Int,val row :Int,@DrawableRes val imgRes:Int) {
    COL1_ROW2(1,2, R.drawable.puzzle_template1),
    COL2_ROW1(2,1, R.drawable.puzzle_template2),
    COL1_ROW3(1,3, R.drawable.puzzle_template3),
    COL2_ROW2(2,2, R.drawable.puzzle_template4),
    COL3_ROW2(3,2, R.drawable.puzzle_template5),
    COL2_ROW3(2,3, R.drawable.puzzle_template6),
    COL3_ROW3(3,3, R.drawable.puzzle_template7),
    COL1_ROW8(1,8,R.drawable.puzzle_template8)
}
