/*
 * Holds the puzzle page size and layout template in memory and stores them as enum names through
 * MagicPref. The fields hold A4 and COL3_ROW3 until loadSettings reads the stored values. Each
 * save method updates the field and the stored value together, so PuzzleImageViewModel sees a
 * change the next time it reads these fields.
 */
package com.evernote.android.multishotcamera.magic.puzzle

import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageTemplate
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageViewSize

object PuzzleSettings {
    var pageSize: PageViewSize = PageViewSize.A4
    var pageTemplate: PageTemplate = PageTemplate.COL3_ROW3

    fun loadSettings() {
        val pageSizeStr = MagicPref.getString(
            Evernote.getAppContext(),
            "PUZZLE_PAGE_SIZE",
            PageViewSize.A4.name
        )
        // Any stored name outside this list becomes A4, so a name that matches no listed size
        // still loads.
        pageSize = when (pageSizeStr) {
            PageViewSize.A3.name -> PageViewSize.A3
            PageViewSize.A3_HZ.name -> PageViewSize.A3_HZ
            PageViewSize.A4.name -> PageViewSize.A4
            PageViewSize.A4_HZ.name -> PageViewSize.A4_HZ
            PageViewSize.A5.name -> PageViewSize.A5
            PageViewSize.A5_HZ.name -> PageViewSize.A5_HZ
            PageViewSize.B4.name -> PageViewSize.B4
            PageViewSize.B4_HZ.name -> PageViewSize.B4_HZ
            PageViewSize.B5.name -> PageViewSize.B5
            PageViewSize.B5_HZ.name -> PageViewSize.B5_HZ
            else -> PageViewSize.A4
        }
        val templateStr = MagicPref.getString(
            Evernote.getAppContext(),
            "PUZZLE_PAGE_TEMPLATE",
            PageTemplate.COL3_ROW3.name
        )
        // As with the size, any name not listed here becomes COL3_ROW3.
        pageTemplate = when (templateStr) {
            PageTemplate.COL1_ROW2.name -> PageTemplate.COL1_ROW2
            PageTemplate.COL2_ROW1.name -> PageTemplate.COL2_ROW1
            PageTemplate.COL1_ROW3.name -> PageTemplate.COL1_ROW3
            PageTemplate.COL2_ROW2.name -> PageTemplate.COL2_ROW2
            PageTemplate.COL3_ROW2.name -> PageTemplate.COL3_ROW2
            PageTemplate.COL2_ROW3.name -> PageTemplate.COL2_ROW3
            PageTemplate.COL1_ROW8.name -> PageTemplate.COL1_ROW8
            PageTemplate.COL3_ROW3.name -> PageTemplate.COL3_ROW3
            else -> PageTemplate.COL3_ROW3
        }
    }

    /**
     * Restores the defaults both in memory and in stored preferences.
     */
    fun resetPuzzleSettings() {
        PuzzleSettings.savePageSize(PageViewSize.A4)
        PuzzleSettings.savePageTemplate(PageTemplate.COL3_ROW3)
    }

    fun savePageSize(size: PageViewSize) {
        pageSize = size
        // Stored under the key loadSettings reads, as the enum name its when branches match.
        MagicPref.setStringUseCommit(Evernote.getAppContext(), "PUZZLE_PAGE_SIZE", size.name)
    }

    fun savePageTemplate(template: PageTemplate) {
        pageTemplate = template
        // Stored under the template key loadSettings reads, as the enum name its when branches
        // match.
        MagicPref.setStringUseCommit(Evernote.getAppContext(), "PUZZLE_PAGE_TEMPLATE", template.name)
    }
}
