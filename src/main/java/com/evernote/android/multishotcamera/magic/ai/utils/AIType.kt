/*
 * Names each AI feature with the string that launchAIReport sends as the "from" parameter of the
 * report page URL.
 */
package com.evernote.android.multishotcamera.magic.ai.utils

enum class AIType(val value: String) {

    YXBJ_AI_WRITING("AI_YXBJ_Writing"),
    YXBJ_AI_LIST("AI_YXBJ_List"),
    YXBJ_AI_OUTLINE("AI_YXBJ_Outline"),
    YXBJ_AI_CHATPDF("AI_YXBJ_chatPDF"),
    YXBJ_AI_TIDY_UP("AI_YXBJ_tidyUp"),
    VERSE_AI_WRITING("AI_Verse_Writing"),
    VERSE_COPOLET("AI_Verse_Copilot"),
    VERSE_CHATPDF("AI_Verse_chatPDF"),
    SCANNABLE_AI("AI_Scannable"),
}
