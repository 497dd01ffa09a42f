/*
 * Exposes the string values of selected ContentClass constants, read from those objects so the two
 * cannot drift apart. Reading any of them first runs ContentClass's static initialisation, which
 * builds those constants through its cache.
 */
package alnemex;

public class ContentClassNames {
    /**
     * This class contains the names of some of the content classes
     */
    public static final String SNOTE_CLASS = ContentClass.SNOTE.getValue();

    public static final String QMEMO_CLASS = ContentClass.QMEMO.getValue();

    public static final String POST_WEB_CLIP_CLASS = ContentClass.POST_WEB_CLIP.getValue();

    public static final String WECHAT_CLIP_CLASS = ContentClass.WECHAT_CLIP.getValue();

    public static final String WECHAT_CLIP_DISABLE_CLASS = ContentClass.WECHAT_CLIP_DISABLE.getValue();

    public static final String WECHAT_CLIP_ANDROID_POST_CLASS = ContentClass.WECHAT_CLIP_ANDROID_POST.getValue();

    public static final String WECHAT_CLIP_ANDROID_POST_DISABLE_CLASS = ContentClass.WECHAT_CLIP_ANDROID_POST_DISABLE.getValue();

    public static final String AUTO_ABSTRACT_CLASS = ContentClass.AUTO_ABSTRACT.getValue();
}
