package com.evernote.android.multishotcamera.magic.translateocr;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The languages a recognised text is translated between. */
@RunWith(start.HostRunner.class)
public class TranslateLanguageUtilTest {

    @Test
    public void withNoTargetSavedTheTextIsTranslatedIntoAnOfferedTarget() {
        TranslateLanguageUtil.INSTANCE.setMTargetLanguage(null); // none picked yet, and none saved on a fresh install
        List<TranslateLanguageBean> targets = TranslateLanguageUtil.INSTANCE.fetchAllTargetLanguageData();
        TranslateLanguageBean target = TranslateLanguageUtil.INSTANCE.getSelectTargetLanguage(RuntimeEnvironment.getApplication());
        assertTrue(target.getCode(), targets.contains(target));
    }
}
