package app.collect;

import com.evernote.android.collect.R;

/**
 * Image mode groups, each with the string resources of its two tabs.
 */
public enum CollectImageMode2 {
    /**
     * B and D share the first tab string, as do C and E; each pair differs only in its second tab
     * string.
     */
    A_DOC_PHOTO("A_DocPhoto", R.string.collect_image_mode_document, R.string.collect_image_mode_photo_tab),
    B_SCANNED_PHOTO("B_ScannedPhoto", R.string.collect_image_mode_scanned, R.string.collect_image_mode_photo_tab),
    C_CLEANED_PHOTO("C_CleanedPhoto", R.string.collect_image_mode_cleaned, R.string.collect_image_mode_photo_tab),
    D_SCANNED_ORIGINAL("D_ScannedOriginal", R.string.collect_image_mode_scanned, R.string.collect_image_mode_photo),
    E_CLEANED_ORIGINAL("E_CleanedOriginal", R.string.collect_image_mode_cleaned, R.string.collect_image_mode_photo),
    ;

    private final String mGroupName;
    private final int mFirstTabStringRes;
    private final int mSecondTabStringRes;

    CollectImageMode2(String groupName, int firstTabRes, int secondTabRes) {
        mGroupName = groupName;
        mFirstTabStringRes = firstTabRes;
        mSecondTabStringRes = secondTabRes;
    }

    public int getFirstTabStringRes() {
        return mFirstTabStringRes;
    }


    /**
     * Each constant has its own group name, unlike the tab resources, which repeat across
     * constants.
     */
    public String getGroupName() {
        return mGroupName;
    }

    public int getSecondTabStringRes() {
        return mSecondTabStringRes;
    }
}
