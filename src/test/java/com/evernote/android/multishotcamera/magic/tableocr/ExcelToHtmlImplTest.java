package com.evernote.android.multishotcamera.magic.tableocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The table OCR result's Excel, as its preview page shows it. */
public class ExcelToHtmlImplTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aRowWithAnEmptyCellAndATickKeepsItsColumns() throws Exception {
        File excel = dir.newFile("table.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(excel)) {
            Row first = wb.createSheet("Sheet1").createRow(0);
            first.createCell(0).setCellValue("Paid");
            first.createCell(2).setCellValue(true); // the middle cell left empty
            Row second = wb.getSheet("Sheet1").createRow(1);
            for (int k = 0; k < 3; k++) {
                second.createCell(k).setCellValue("c" + k);
            }
            wb.write(out);
        }
        File html = new File(dir.getRoot(), "table.html");
        new ExcelToHtmlImpl().readExcelToHtml(excel.getPath(), html.getPath(), true);
        String[] rows = new String(Files.readAllBytes(html.toPath()), "UTF-8").split("<tr>");
        assertEquals(rows[2].split("<td").length, rows[1].split("<td").length);
        assertTrue(rows[1], rows[1].contains("<nobr>true</nobr>"));
    }
}
