package app.pdf2;

import java.util.ArrayList;

/**
 * The system font files a CustomFontSelector tries by default, in order; missing files are
 * skipped.
 */
public class DefaultFontPaths extends ArrayList<String> {
    public DefaultFontPaths() {
        add("/system/fonts/Roboto-Regular.ttf");
        add("/system/fonts/DroidSans.ttf");
        add("/system/fonts/NotoSansCJK-Regular.ttc");
        add("/system/fonts/DroidSansFallback.ttf");
        add("/system/fonts/NotoNaskhArabic-Regular.ttf");
        add("/system/fonts/NotoSansHebrew-Regular.ttf");
    }
}
