/*
 * Converts a spreadsheet file, either xls or xlsx as detected by POI's WorkbookFactory, into one
 * HTML file that holds a heading and a table for each sheet. readExcelToHtml opens the workbook
 * and getExcelInfo walks every sheet row by row and cell by cell. getRowSpanColSpanMap turns
 * merged regions into rowspan/colspan and marks the cells they cover, getCellValue renders each
 * cell's text, and, when styling is requested, dealExcelStyle adds inline CSS through
 * getBorderStyle and convertToStandardColor. writeFile wraps the collected tables in an HTML page.
 * The static evaluator is assigned in getExcelInfo and read by getCellValue, so cell values can
 * only be read once getExcelInfo has started on a workbook.
 */
package com.evernote.android.multishotcamera.magic.tableocr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddressBase;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * @description: transfer exist Excel to Html
 **/
public class ExcelToHtmlImpl {

    /**
     * Formula evaluator of the workbook being converted; getExcelInfo replaces it for each
     * workbook and getCellValue reads it, and being static it is shared by every instance.
     */
    private static FormulaEvaluator evaluator;
    /**
     * CSS property prefixes indexed by side, 0 top, 1 right, 2 bottom, 3 left; the index argument
     * of both getBorderStyle overloads picks from here.
     */
    static String[] bordesr = {"border-top:", "border-right:", "border-bottom:", "border-left:"};
    /**
     * CSS line style looked up by BorderStyle.getCode(), covering codes 0 to 13; every entry is
     * solid, so each drawn border is solid whatever its spreadsheet style.
     */
    static String[] borderStyles = {"solid ", "solid ", "solid ", "solid ", "solid ", "solid ", "solid ", "solid ", "solid ", "solid", "solid", "solid", "solid", "solid",};

    /**
     * @description: readExcel to Html
     * @param: inputFilePath output_xls_file
     * @param: outputFilePath final_html_file
     */
    public String readExcelToHtml(String inputFilePath, String outputFilePath, boolean isWithStyle) {
        // Stays null unless the workbook is recognised as XSSF or HSSF below.
        String content = null;
        Workbook wb = null;
        FileInputStream in = null;
        try {
            //read in excel file
            File sourcefile = new File(inputFilePath);
            in = new FileInputStream(sourcefile);
            // compatible with xlsx,xls
            wb = WorkbookFactory.create(in);
            // Both branches call the same Workbook-typed getExcelInfo; dealExcelStyle later
            // repeats the type check to choose its styling path.
            if (wb instanceof XSSFWorkbook) {
                content = getExcelInfo((XSSFWorkbook) wb, isWithStyle);
            } else if (wb instanceof HSSFWorkbook) {
                content = getExcelInfo((HSSFWorkbook) wb, isWithStyle);
            }
            // Reached only if loading and conversion threw nothing; any exception skips writing
            // and is just printed.
            writeFile(content, outputFilePath);
            // Completion message printed to standard output.
            System.out.println("-------------转换完成-------------");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Workbook and stream are closed in separate guarded blocks so a failure closing one
            // still lets the other close.
            if (wb != null) {
                try {
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The given output path is returned whether or not conversion succeeded, so it says
        // nothing about success.
        return outputFilePath;
    }

    /**
     * @param wb
     * @param isWithStyle
     * @description: convert excel to html
     */
    private static String getExcelInfo(Workbook wb, boolean isWithStyle) {

        // A new evaluator bound to this workbook, needed before any getCellValue call in the loop
        // below.
        evaluator = wb.getCreationHelper().createFormulaEvaluator();
        StringBuilder content = new StringBuilder();
        // record all sheet no in Excel
        int sheetNumbers = wb.getNumberOfSheets();
        // Each sheet yields an h3 holding its escaped name followed by a full-width table with
        // collapsed borders.
        for (int i = 0; i < sheetNumbers; i++) {
            StringBuffer buf = new StringBuffer();
            Sheet sheet = wb.getSheetAt(i);
            String sheetName = sheet.getSheetName();
            int lastRowNum = sheet.getLastRowNum();
            // Index 0 maps the top-left "row,col" of each merged region to its "lastRow,lastCol";
            // index 1 holds every other cell the region covers; the cell loop removes entries as
            // it consumes them.
            Map<String, String>[] rowsCellSpan = getRowSpanColSpanMap(sheet);
            buf.append("<h3>" + escapeHtml(sheetName) + "</h3>");
            buf.append("<table style='border-collapse:collapse;' width='100%'>");
            // Every row is iterated up to this width so that short rows can be padded to a
            // rectangular table.
            int maxRowCellNum = getMaxColNum(sheet, lastRowNum);
            for (int j = sheet.getFirstRowNum(); j <= lastRowNum; j++) {
                Row row = sheet.getRow(j);
                // A row that was never created becomes a single blank cell, not a full-width row.
                if (row == null) {
                    buf.append("<tr><td ><nobr> </nobr></td></tr>");
                    continue;
                }
                buf.append("<tr>");

                // record the index no of last cell in each row
                short lastCellNum = row.getLastCellNum();
                // Columns this row's output has filled so far, counting each colspan in full.
                int currentSpreadColNum = 0;
                for (int k = 0; k < maxRowCellNum; k++) {
                    Cell cell = row.getCell(k);
                    // pad cells inside the row that are not created and not part of a merged region
                    if (k < lastCellNum && cell == null && !rowsCellSpan[1].containsKey(j + "," + k) && !rowsCellSpan[0].containsKey(j + "," + k)) {
                        // Gap inside the row's defined range that no merged region touches; with
                        // cells only at columns 0 and 2, column 1 becomes a blank cell here.
                        currentSpreadColNum++;
                        buf.append("<td ><nobr>   </nobr></td>");
                        continue;
                    }
                    // jump over the merged cells
                    if (rowsCellSpan[1].containsKey(j + "," + k)) {
                        // Covered cell: the top-left cell's rowspan/colspan already occupies its
                        // place, so nothing is emitted and its key is consumed.
                        rowsCellSpan[1].remove(j + "," + k);
                        continue;
                    } else if (k >= lastCellNum) {
                        // make up the cell, to keep current row cell no = expected MaxColNum
                        if (currentSpreadColNum < maxRowCellNum) {
                            // Beyond the row's last cell: a blank cell with explicit black 1px
                            // borders on all four sides pads the row out to maxRowCellNum.
                            buf.append("<td style='border-top:solid #000000 1px;border-right:solid #000000 1px;border-bottom:solid #000000 1px;border-left:solid #000000 1px;'><nobr>   </nobr></td>");
                        }
                        // jump to next cell
                        continue;
                    }
                    // Read before the span check; a null cell that is the top-left of a merged
                    // region yields "" here.
                    String cellText = getCellValue(cell);
                    if (rowsCellSpan[0].containsKey(j + "," + k)) {

                        String[] rowColInfo = rowsCellSpan[0].get(j + "," + k).split(",");
                        rowsCellSpan[0].remove(j + "," + k);
                        // Spans are inclusive ranges: a region stored as "2,1" to "4,3" gives, at
                        // j=2, k=1, rowspan 4-2+1=3 and colspan 3-1+1=3.
                        int rowspanNum = Integer.parseInt(rowColInfo[0]) - j + 1;
                        int colspanNum = Integer.parseInt(rowColInfo[1]) - k + 1;
                        currentSpreadColNum += colspanNum;

                        buf.append("<td rowspan= '" + rowspanNum + "' colspan= '" + colspanNum + "' ");

                    } else if (rowsCellSpan[1].containsKey(j + "," + k)) {
                        rowsCellSpan[1].remove(j + "," + k);
                        continue;
                    } else {
                        currentSpreadColNum++;
                        buf.append("<td ");
                    }
                    // For a null cell dealExcelStyle returns at once, so such cells get no style
                    // attributes.
                    if (isWithStyle) {
                        // 处理单元格样式
                        dealExcelStyle(wb, sheet, cell, buf);
                    }
                    // Closes the opening td tag after any span and style attributes were appended
                    // inside it.
                    buf.append("><nobr>");


                    // empty cells are padded, other cells keep their value
                    if (cellText == null || "".equals(cellText.trim())) {
                        // pad the empty cell, the default width is 3
                        cellText = "   ";
                    } else {
                        // replace non-breaking spaces
                        cellText = cellText.replace(String.valueOf((char) 160), " ");
                    }
                    // Text that was blank after trimming became three spaces and char 160 became a
                    // plain space above; escaping then shows markup characters literally, so "a<b"
                    // appears as text.
                    buf.append(escapeHtml(cellText));
                    buf.append("</nobr></td>");
                }
                buf.append("</tr>");
            }

            // close the table of this sheet
            buf.append("</table>");
            // Sheets are concatenated in workbook order into one string.
            content.append(buf);
        }
        return content.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities and copies all other characters;
     * null gives "", and "Q&A" gives "Q&amp;A".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @description: select the max cell on every row as the max cell numbers
     * @param: sheet
     * @param: lastRow
     * @return: int
     */
    private static int getMaxColNum(Sheet sheet, int lastRow) {
        // POI's getLastCellNum is one past the last cell index, so a row ending at column index 2
        // gives 3; empty rows return -1 and never raise the result above 0.
        int colNum = 0;
        for (int rNum = sheet.getFirstRowNum(); rNum <= lastRow; rNum++) {
            Row row = sheet.getRow(rNum);
            if (row != null) {
                if (row.getLastCellNum() >= colNum) {
                    colNum = row.getLastCellNum();
                }
            }
        }
        return colNum;
    }

    /**
     * @description: transfer excel file to map
     * @param: sheet
     * @return: java.util.Map<java.lang.String, java.lang.String>[]
     */
    private static Map<String, String>[] getRowSpanColSpanMap(Sheet sheet) {
        // all the merged cells recorded in pair
        Map<String, String> map0 = new HashMap<String, String>();
        // mapOne=mapZero-mapZero.key[0] record all the merged cells relative cells, except the leftmost top cell
        Map<String, String> map1 = new HashMap<String, String>();
        // For each region, every covered cell goes into map1 and the top-left one is then removed;
        // rows 0–1 by columns 0–1 give map0 "0,0"→"1,1" and map1 keys "0,1", "1,0", "1,1".
        int mergedNum = sheet.getNumMergedRegions();
        for (int i = 0; i < mergedNum; i++) {
            CellRangeAddressBase mergedRegions = sheet.getMergedRegion(i);
            int fr = mergedRegions.getFirstRow();
            int fc = mergedRegions.getFirstColumn();
            int lr = mergedRegions.getLastRow();
            int lc = mergedRegions.getLastColumn();
            map0.put(fr + "," + fc, lr + "," + lc);
            for (int r = fr; r <= lr; r++) {
                for (int c = fc; c <= lc; c++) {
                    map1.put(r + "," + c, "");
                }
            }
            // remove the start cell in cellSpread
            map1.remove(fr + "," + fc);
        }
        // The array is created with the raw Map type, so the generic result is an unchecked
        // conversion.
        return new Map[]{map0, map1};
    }

    /**
     * @param content
     * @param filePath
     * @return void
     * @description: write htmlContent to file
     */
    private static void writeFile(String content, String filePath) {
        // createNewFile does nothing when the file exists, and the FileOutputStream below
        // truncates it, so earlier content is overwritten.
        File file = new File(filePath);
        StringBuilder htmlContent = new StringBuilder();
        try {
            file.createNewFile();
            htmlContent.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>Html Test</title></head><body>");
            htmlContent.append("<div>" + content + "</div>");
            htmlContent.append("</body></html>");
            // println writes the page followed by a line separator; an IOException is only printed
            // and leaves the page unwritten.
            PrintStream ps = new PrintStream(new FileOutputStream(file));
            ps.println(htmlContent);
            ps.close();

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * @description: deal with the background color border of cell
     * @param wb
     * @param sheet
     * @param cell
     * @param buffer
     */
    private static void dealExcelStyle(Workbook wb, Sheet sheet, Cell cell, StringBuffer buffer) {
        // get style
        if (cell == null) {
            // Cells without a Cell object, such as padding or an empty merged top-left, get no
            // attributes.
            return;
        }
        CellStyle cellStyle = cell.getCellStyle();
        if (cellStyle == null) {
            return;
        }
        // vertical align style
        buffer.append("valign='");
        // Every styled cell is vertically centred regardless of its own alignment.
        buffer.append("middle");
        buffer.append("' ");

        // style字符串
        if (wb instanceof XSSFWorkbook) {
            XSSFCellStyle xssfCellStyle = (XSSFCellStyle) cellStyle;
            XSSFFont xssfFont = xssfCellStyle.getFont();
            buffer.append("style='");
            // font size
            buffer.append("font-size: ");
            // Font height is in twentieths of a point and half of it is used as a percentage, so
            // an 11 pt font (height 220) gives "110%".
            buffer.append((xssfFont.getFontHeight() / 2) + "%;");
            // cell width
            int width = (int) sheet.getColumnWidthInPixels(cell.getColumnIndex());
            buffer.append("width:");
            // Width comes from the column, so every cell in one column gets the same pixel width.
            buffer.append(width + "px;");

            // horizontal align style
            buffer.append("text-align:");
            // Horizontal alignment is fixed to center rather than read from the cell style.
            buffer.append("center" + ";");

            // font color
            XSSFColor xc = xssfFont.getXSSFColor();
            // getARGBHex gives eight hex digits AARRGGBB; substring(2) drops the alpha, so
            // "FFFF0000" becomes "#FF0000".
            if (xc != null) {
                // xc.getARGBHex returns alphaRgb
                String fontColor = xc.getARGBHex();
                // get rgb
                fontColor = fontColor.substring(2);
                // set hex to html_rgb,like ff0000
                buffer.append("color:#" + fontColor + ";");
            }
            // background color
            XSSFColor backColor = (XSSFColor) xssfCellStyle.getFillForegroundColorColor();
            // A fill whose ARGB is unavailable adds no background.
            if (backColor != null && backColor.getARGBHex() != null) {
                String bgColor = backColor.getARGBHex();
                bgColor = bgColor.substring(2);
                buffer.append("background-color:#" + bgColor + ";");
            }

            // border color
            buffer.append(getBorderStyle(0, xssfCellStyle.getBorderTop(), xssfCellStyle.getTopBorderXSSFColor()));
            // Sides go top, right, bottom, left, each index matching its bordesr prefix.
            buffer.append(getBorderStyle(1, xssfCellStyle.getBorderRight(), xssfCellStyle.getRightBorderXSSFColor()));
            buffer.append(getBorderStyle(2, xssfCellStyle.getBorderBottom(), xssfCellStyle.getBottomBorderXSSFColor()));
            buffer.append(getBorderStyle(3, xssfCellStyle.getBorderLeft(), xssfCellStyle.getLeftBorderXSSFColor()));

        } else if (wb instanceof HSSFWorkbook) {
            HSSFCellStyle hssfCellStyle = (HSSFCellStyle) cellStyle;
            HSSFFont hssfFont = hssfCellStyle.getFont(wb);
            // HSSF fonts hold a palette index, not a colour; it is resolved through the workbook
            // palette below.
            short fontColorShort = hssfFont.getColor();

            buffer.append("style='");

            // The custom palette resolves indices to the workbook's actual RGB values, including
            // redefined entries.
            HSSFPalette palette = ((HSSFWorkbook) wb).getCustomPalette();
            // font color
            HSSFColor fontColor = palette.getColor(fontColorShort);
            // font size
            buffer.append("font-size: ");
            buffer.append((hssfFont.getFontHeight() / 2) + "%;");

            //  horizontal align style
            buffer.append("text-align:");
            buffer.append("center" + ";");

            // font color to hex_html_font_color
            String fontColorHex = convertToStandardColor(fontColor);
            // Automatic colour comes back null, so no color property is written and the browser
            // default applies.
            if (fontColorHex != null && !"".equals(fontColorHex.trim())) {
                buffer.append("color:");
                buffer.append(fontColorHex + ";");
            }
            // cell width
            int width = (int) sheet.getColumnWidthInPixels(cell.getColumnIndex());
            buffer.append("width:");
            buffer.append(width + "px;");

            // background color
            HSSFColor backColor = palette.getColor(cellStyle.getFillForegroundColor());
            // Fill foreground index resolved the same way; automatic gives no background.
            String backColorHex = convertToStandardColor(backColor);
            if (backColorHex != null && !"".equals(backColorHex.trim())) {
                buffer.append("background-color:");
                buffer.append(backColorHex + ";");
            }
            // border color
            buffer.append(getBorderStyle(palette, 0, cellStyle.getBorderTop(), cellStyle.getTopBorderColor()));
            buffer.append(getBorderStyle(palette, 1, cellStyle.getBorderRight(), cellStyle.getRightBorderColor()));
            buffer.append(getBorderStyle(palette, 3, cellStyle.getBorderLeft(), cellStyle.getLeftBorderColor()));
            // Left is written before bottom here; each side is a separate CSS property, so the
            // order has no effect.
            buffer.append(getBorderStyle(palette, 2, cellStyle.getBorderBottom(), cellStyle.getBottomBorderColor()));
        }

        // Closes the style attribute opened in the matching workbook branch.
        buffer.append("' ");
    }


    /**
     * @description: convert the color to #rrggbb, null for the automatic color
     * @param color
     * @return
     */
    private static String convertToStandardColor(HSSFColor color) {
        // Null colour gives "", automatic gives null, otherwise "#" plus two lowercase hex digits
        // per RGB component, so triplet {255, 0, 128} gives "#ff0080".
        StringBuilder standardColor = new StringBuilder();
        if (color != null) {
            // exclude auto color
            if (HSSFColor.HSSFColorPredefined.AUTOMATIC.getIndex() == color.getIndex()) {
                return null;
            }
            standardColor.append("#");
            for (int j = 0; j < color.getTriplet().length; j++) {
                standardColor.append(fillWithZero(Integer.toHexString(color.getTriplet()[j])));
            }
        }
        return standardColor.toString();
    }

    /**
     * @description: pad a one-digit hex value with a leading zero
     * @param: hex
     * @return: java.lang.String
     */
    private static String fillWithZero(String hex) {
        // Only single-digit values are padded, so 0 becomes "00"; null is returned unchanged.
        if (hex != null && hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * @description: style of border
     * @param: palette
     * @param: index
     * @param: borderStyle
     * @param: borderColor
     * @return: java.lang.String
     */
    private static String getBorderStyle(HSSFPalette palette, int index, BorderStyle borderStyle, short borderColor) {
        // default border style
        if (borderStyle == BorderStyle.NONE) {
            // Even a side with no border is drawn as black 1px solid, so every styled cell appears
            // framed.
            return bordesr[index] + borderStyles[borderStyle.getCode()] + "#000000 1px;";
        } else {
            // An automatic or unresolvable colour falls back to black.
            String threeLineColor = convertToStandardColor(palette.getColor(borderColor));
            if (threeLineColor == null || threeLineColor.length() < 1) {
                threeLineColor = "#000000";
            }
            return bordesr[index] + borderStyles[borderStyle.getCode()] + threeLineColor + " 1px;";
        }
    }

    /**
     * @description: style of border
     * @param: index
     * @param: borderStyle
     * @param: borderColor
     * @return: java.lang.String
     */
    private static String getBorderStyle(int index, BorderStyle borderStyle, XSSFColor borderColor) {
        // A side with no border is also drawn black 1px here; a drawn side without a colour object
        // adds nothing for that side.
        if (borderStyle == BorderStyle.NONE) {
            return bordesr[index] + borderStyles[borderStyle.getCode()] + "#000000 1px;";
        } else if (borderColor != null) {
            String threeLineColor = borderColor.getARGBHex();
            if (threeLineColor == null || threeLineColor.length() < 1) {
                threeLineColor = "#000000";
            } else {
                // The two alpha digits are dropped from the ARGB string, as for the font colour.
                threeLineColor = "#" + threeLineColor.substring(2);
            }
            return bordesr[index] + borderStyles[borderStyle.getCode()] + threeLineColor + " 1px;";
        } else {
            return "";
        }
    }

    /**
     * Returns "" for a null cell or unknown type; otherwise text chosen by the cell's type and
     * format.
     */
    private static String getCellValue(Cell cell) {
        String cellValue = "";
        if (cell == null) {
            return cellValue;
        }
        CellType cellType = cell.getCellType();
        if (cellType == null) {
            return cellValue;
        }
        // formula cell to other type cell
        if (cellType == CellType.FORMULA) {
            // Only the result type is taken from the evaluation; the value is then read from the
            // cell itself. Error and blank results fall to default and give "".
            cellType = evaluator.evaluate(cell).getCellType();
        }
        switch (cellType) {
            case STRING:
                //converted by XSSF cell by RichTextString
                cellValue = cell.getRichStringCellValue().toString();
                break;
            case NUMERIC:

                // Date-formatted numbers use 24-hour HH:mm when the style is the built-in "h:mm"
                // format, and yyyy-MM-dd otherwise, which drops any time of day.
                if (DateUtil.isCellDateFormatted(cell)) {
                    SimpleDateFormat sdf = null;
                    // date format 'h:mm'
                    if (HSSFDataFormat.getBuiltinFormat("h:mm") == cell.getCellStyle().getDataFormat()) {
                        sdf = new SimpleDateFormat("HH:mm");
                    }
                    // date format 'yyyy-mm-dd'
                    else {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    Date date = cell.getDateCellValue();
                    cellValue = sdf.format(date);
                }
                // data format 58 is shown as a date
                else if (cell.getCellStyle().getDataFormat() == 58) {
                    SimpleDateFormat sdf = null;
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    double value = cell.getNumericCellValue();
                    // getJavaDate turns the spreadsheet's serial day number into a Date in the
                    // default time zone.
                    Date date = org.apache.poi.ss.usermodel.DateUtil.getJavaDate(value);
                    cellValue = sdf.format(date);
                } else {
                    // DataFormatter applies the cell's own number format, such as a percentage or
                    // thousands separators, and receives the evaluator for formula cells.
                    DataFormatter df = new DataFormatter();
                    cellValue = df.formatCellValue(cell, evaluator);
                }
                break;
            case BOOLEAN:
                // Booleans render as "true" or "false".
                cellValue = String.valueOf(cell.getBooleanCellValue());
                break;
            // Blank, error and any other type leave cellValue as "".
            default:
                break;
        }
        return cellValue;
    }

}
