/*
 * Keeps the PDF page-number alignment, page size and page direction in memory and mirrors them to
 * MagicPref string entries keyed by enum name. The fields start at NO, A4 and VERTICAL until
 * loadSettings reads the stored names back. Each save method updates its field and writes the same
 * key, and resetPdfSettings writes the defaults through those save methods.
 */
package com.evernote.android.multishotcamera.magic.pdf

import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.skitchkit.models.DaltetroPageDirection
import com.evernote.skitchkit.models.DaltetroPageNumberAlignment
import com.evernote.skitchkit.models.DaltetroPageSize

object PdfSettings {
    var pageAlignment: DaltetroPageNumberAlignment = DaltetroPageNumberAlignment.NO
    var pageSize: DaltetroPageSize = DaltetroPageSize.A4
    var pageDirection: DaltetroPageDirection = DaltetroPageDirection.VERTICAL

    fun loadSettings() {
        val alignmentStr = MagicPref.getString(
            Evernote.getAppContext(),
            "PDF_ALIGNMENT",
            DaltetroPageNumberAlignment.NO.name
        )
        // Only BL, BC and BR are recognised; a missing, stale or misspelled name such as "TOP"
        // falls back to NO instead of throwing, as valueOf would.
        pageAlignment = when (alignmentStr) {
            DaltetroPageNumberAlignment.BL.name -> {
                DaltetroPageNumberAlignment.BL
            }
            DaltetroPageNumberAlignment.BC.name -> {
                DaltetroPageNumberAlignment.BC
            }
            DaltetroPageNumberAlignment.BR.name -> {
                DaltetroPageNumberAlignment.BR
            }
            else -> {
                DaltetroPageNumberAlignment.NO
            }
        }

        val pageSizeStr = MagicPref.getString(
            Evernote.getAppContext(),
            "PDF_PAGE_SIZE",
            DaltetroPageSize.A4.name
        )
        // Stored "B5" gives B5, while "A4" and any unknown name both reach the else branch and
        // give A4.
        pageSize = when (pageSizeStr) {
            DaltetroPageSize.A3.name -> {
                DaltetroPageSize.A3
            }
            DaltetroPageSize.A5.name -> {
                DaltetroPageSize.A5
            }
            DaltetroPageSize.B4.name -> {
                DaltetroPageSize.B4
            }
            DaltetroPageSize.B5.name -> {
                DaltetroPageSize.B5
            }
            else -> {
                DaltetroPageSize.A4
            }
        }

        val pageDirectionStr = MagicPref.getString(
            Evernote.getAppContext(),
            "PDF_DIRECTION",
            DaltetroPageDirection.VERTICAL.name
        )
        // The VERTICAL branch and the else branch give the same value, so anything other than
        // HORIZONTAL means VERTICAL.
        pageDirection = when (pageDirectionStr) {
            DaltetroPageDirection.HORIZONTAL.name -> {
                DaltetroPageDirection.HORIZONTAL
            }
            DaltetroPageDirection.VERTICAL.name -> {
                DaltetroPageDirection.VERTICAL
            }
            else -> {
                DaltetroPageDirection.VERTICAL
            }
        }
    }

    /**
     * Goes through the save methods so that memory and storage both return to the defaults.
     */
    fun resetPdfSettings() {
        savePageAlignment(DaltetroPageNumberAlignment.NO)
        savePageSize(DaltetroPageSize.A4)
        savePageDirection(DaltetroPageDirection.VERTICAL)
    }

    /**
     * The field is set before the value is persisted, so readers in this process see the new
     * alignment as soon as this method starts writing.
     */
    fun savePageAlignment(alignment: DaltetroPageNumberAlignment) {
        pageAlignment = alignment
        MagicPref.setStringUseCommit(
            Evernote.getAppContext(),
            "PDF_ALIGNMENT",
            alignment.name
        )
    }

    fun savePageDirection(direction: DaltetroPageDirection) {
        pageDirection = direction
        MagicPref.setStringUseCommit(
            Evernote.getAppContext(),
            "PDF_DIRECTION",
            direction.name
        )
    }

    fun savePageSize(size: DaltetroPageSize) {
        pageSize = size
        MagicPref.setStringUseCommit(
            Evernote.getAppContext(),
            "PDF_PAGE_SIZE",
            size.name
        )
    }
}
