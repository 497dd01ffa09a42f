/*
 * Writes a list of text blocks to export files: PDF with iText, plain text with RandomAccessFile,
 * and Word with Apache POI. Each method returns the given file on success, or logs and returns
 * null on any exception, and closes its handle in finally. The PDF and Word writers put all blocks
 * into one left-aligned paragraph at 11 points, separated by blank lines.
 */
package com.evernote.android.multishotcamera.magic.util

import android.util.Log
import androidx.annotation.WorkerThread
import app.logging.LogForest
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.properties.TextAlignment
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

object ShareTextUtil {
    const val EXPORT_FONT_SIZE = 11

    /**
     * The paragraph uses the CJK font STSong-Light with encoding UniGB-UCS2-H, so output may be
     * shorter than the input wherever the font has no glyph for a character.
     */
    @WorkerThread
    fun createPdfFile(file: File, texts: List<String>): File? {
        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            val pdf = PdfDocument(PdfWriter(fileOutputStream))
            val doc = Document(pdf, PageSize.A4)
            // 段落
            val paragraph = Paragraph()
            // 设置文字居左
            paragraph.setTextAlignment(TextAlignment.LEFT)
            // 设置为中文字体
            val font: PdfFont = PdfFontFactory.createFont("STSong-Light", "UniGB-UCS2-H")

            paragraph.setFontSize(EXPORT_FONT_SIZE.toFloat())
            paragraph.setFont(font)
            texts.forEachIndexed { index, text ->
                if (index != 0) {
                    // Blocks after the first get two newlines in front, so ["a", "b"] becomes
                    // "a\n\nb".
                    paragraph.add("\n\n")
                }
                // Characters the font cannot render are dropped
                val stringBuilder = StringBuilder()
                val charArray = text.toCharArray()
                // The check runs per UTF-16 char, so each half of a surrogate pair is tested as a
                // separate code.
                for (char in charArray) {
                    if (font.containsGlyph(char.code)) {
                        stringBuilder.append(char)
                    }
                }
                paragraph.add(stringBuilder.toString())
            }
            doc.add(paragraph)

            // Closing the document finishes writing the PDF content to the stream.
            doc.close()

        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "createPdf error: $e")
            }
            // The finally block still runs before null is returned, so the stream is closed on
            // failure too.
            return null
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "createPdfFile: finally exception = $e")
                }
            }
        }
        return file
    }

    @WorkerThread
    fun createTxtFile(file: File, data: String): File? {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "saveTxtFile: fileName ${file.name}")
        }
        var reader: RandomAccessFile? = null
        try {
            // Mode "rwd" opens for reading and writing and syncs content writes to storage;
            // setLength(0) drops old content so a shorter string leaves no earlier bytes behind.
            reader = RandomAccessFile(file, "rwd")
            reader.setLength(0)
            reader.seek(0)
            // toByteArray() with no argument encodes the string as UTF-8.
            reader.write(data.toByteArray())
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "saveTxtFile: exception = $e")
            }
            return null
        }  finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "saveTxtFile: finally exception = $e")
                }
            }
        }
        return file
    }

    @WorkerThread
    fun createWordFile(file: File, texts: List<String>): File? {
        var fileOutputStream: FileOutputStream? = null
        try {
            val document = XWPFDocument()
            //段落
            val paragraph = document.createParagraph()
            //设置文字居左
            paragraph.alignment = ParagraphAlignment.LEFT
            texts.forEachIndexed { index, text ->
                //一个XWPFRun代表具有相同属性的一个区域。
                val run = paragraph.createRun()
                run.fontSize = EXPORT_FONT_SIZE
                if (index != 0) {
                    run.addBreak()
                    run.addBreak()
                }
                run.setText(text)
            }

            fileOutputStream = FileOutputStream(file)
            // write() serializes the whole document in one call into the still-open stream.
            document.write(fileOutputStream)
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "createWord error: $e")
            }
            return null
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "createWordFile: finally exception = $e")
                }
            }
        }
        return file
    }
}
