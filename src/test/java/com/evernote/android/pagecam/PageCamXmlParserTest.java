package com.evernote.android.pagecam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import start.HostRunner;

/** The page-detection engine's XML output is read into the page's type, mode, corners and title. */
@RunWith(HostRunner.class)
public class PageCamXmlParserTest {

    private static final String XML = "<PageCamera>"
            + "<ProcType>Plain</ProcType><ProcUnit>CPU</ProcUnit><DocType>Receipt</DocType>"
            + "<DocArea Conf=\"90\" x0=\"10\" y0=\"20\" x1=\"300\" y1=\"22\" x2=\"310\" y2=\"400\" x3=\"12\" y3=\"405\"/>"
            + "<DocFeatures><TextType>Printed</TextType><Title Conf=\"80\">  Invoice 42 </Title></DocFeatures>"
            + "</PageCamera>";

    @Test
    public void confidentReceiptIsReadAsDocumentWithItsCornersAndTitle() {
        PageCamXmlResult result = new PageCamXmlParser(XML).getResult();

        assertEquals(PageCamDocType.DOCUMENT, result.getDocType());
        assertEquals(ProcessingMode.PLAIN, result.getProcessingType());
        assertEquals(ProcessingUnit.CPU, result.getProcessingUnit());

        PageCamQuad area = result.getDocumentArea();
        assertEquals(90, area.getConfLevel());
        assertEquals(10, area.getTopLeftX());
        assertEquals(22, area.getTopRightY());
        assertEquals(310, area.getBottomRightX());
        assertEquals(405, area.getBottomLeftY());

        assertEquals("Invoice 42", result.getDocFeatures().getTitle());
        assertEquals(80, result.getDocFeatures().getTitleConfidence());
        assertEquals(PrintType.PRINTED, result.getDocFeatures().getTextType());
    }

    @Test
    public void unsureHandwrittenPageIsKeptAsPhoto() {
        String xml = XML.replace("Conf=\"90\"", "Conf=\"5\"").replace("Printed", "Handwritten");

        assertEquals(PageCamDocType.PHOTO, new PageCamXmlParser(xml).getResult().getDocType());
    }
}
