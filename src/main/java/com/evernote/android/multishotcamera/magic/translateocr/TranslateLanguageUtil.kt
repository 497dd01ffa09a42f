/*
 * Keeps the source and target translation language catalogs and the user's choice for each. A
 * catalog holds two built-in entries followed by entries parsed as JSON from a remote config key.
 * fetchAll* rebuilds the cached catalogs, and getSelect* searches them by code. A choice is cached
 * in memory and stored by code in MagicPref. getSelect* tries memory first, then the stored code,
 * then a built-in default, and writes back whatever it finds. A fetch must run before the first
 * getSelect* call, or the search sees an empty list and the default is written over the stored
 * code.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.content.Context
import android.util.Log
import app.logging.LogForest
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import config.ConfigManager

object TranslateLanguageUtil {
    /**
     * These caches are null until the first get or set. After that, getSelect* returns them
     * directly and does not read preferences again.
     */
    var mSourceLanguage: TranslateLanguageBean? = null
    var mTargetLanguage: TranslateLanguageBean? = null


    /**
     * zhAndEn and eng make up the built-in source list, and zhTrans and engTrans make up the
     * built-in target list. eng and engTrans show the same names but have different codes, so each
     * one matches only in its own list.
     */
    val zhAndEn: TranslateLanguageBean = TranslateLanguageBean(
        fullName = LanguageName(cn = "中/英自动", en = "Chinese/English"),
        shortName = LanguageName(cn = "中/英", en = "ZH/EN"),
        code = "CHN_ENG"
    )

    val eng: TranslateLanguageBean = TranslateLanguageBean(
        fullName = LanguageName(cn = "英文", en = "English"),
        shortName = LanguageName(cn = "英文", en = "EN"),
        code = "ENG"
    )

    val zhTrans: TranslateLanguageBean = TranslateLanguageBean(
        fullName = LanguageName(cn = "中文", en = "Chinese"),
        shortName = LanguageName(cn = "中文", en = "ZH"),
        code = "Chinese"
    )

    val engTrans: TranslateLanguageBean = TranslateLanguageBean(
        fullName = LanguageName(cn = "英文", en = "English"),
        shortName = LanguageName(cn = "英文", en = "EN"),
        code = "English"
    )


    /**
     * The defaults are used when no code is stored, or when the stored code is not in the current
     * catalog.
     */
    private val defaultSourceLanguage = zhAndEn
    private val defaultTargetLanguage = engTrans

    //OCR 所支持的语言列表 key
    private const val SCANNER_OCR_LANGUAGE_LIST_KEY = "scanner_ocr_language_list_key"

    //翻译所支持语言列表 key
    private const val SCANNER_TRANSLATION_LANGUAGE_LIST_KEY = "scanner_translation_language_list_key"
    /**
     * Only fetchAllSourceLanguageData and fetchAllTargetLanguageData fill these lists. getSelect*
     * searches them as they are and never fetches on its own.
     */
    private val allSourceLanguageList = arrayListOf<TranslateLanguageBean>()
    private val allTargetLanguageList = arrayListOf<TranslateLanguageBean>()

    /**
     * Reads the remote value as a JSON array of beans. Any failure, including malformed JSON, is
     * logged and gives an empty list. If Gson returns null, the assignment to a non-null ArrayList
     * throws, and that error is caught the same way.
     */
    private fun getApolloSourceLanguageData(): List<TranslateLanguageBean> {
        try {
            val languageData = ConfigManager.getInstance().getValue(SCANNER_OCR_LANGUAGE_LIST_KEY, "")
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TranslateLanguageBean objects instead of plain maps.
            val dataType = object : TypeToken<java.util.ArrayList<TranslateLanguageBean?>?>() {}.type
            val dataListNew: ArrayList<TranslateLanguageBean> =
                Gson().fromJson(languageData, dataType)
            val logger = LogForest
            // priority 4: info
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "getApolloSourceLanguageData size :${dataListNew.size}")
            }
            return dataListNew
        } catch (t: Throwable) {
            val logger = LogForest
            // priority 6: error
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "getApolloSourceLanguageData exception:$t")
            }
        }
        return ArrayList<TranslateLanguageBean>()
    }

    /**
     * Works the same as the source version, but reads the translation language key.
     */
    private fun getApolloTargetLanguageData(): List<TranslateLanguageBean> {
        try {
            val languageData = ConfigManager.getInstance().getValue(SCANNER_TRANSLATION_LANGUAGE_LIST_KEY, "")
            val dataType = object : TypeToken<java.util.ArrayList<TranslateLanguageBean?>?>() {}.type
            val dataListNew: ArrayList<TranslateLanguageBean> =
                Gson().fromJson(languageData, dataType)
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "getApolloTargetLanguageData size :${dataListNew.size}")
            }
            return dataListNew
        } catch (t: Throwable) {
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "getApolloTargetLanguageData exception:$t")
            }
        }
        return ArrayList<TranslateLanguageBean>()
    }

    /**
     * Builds a new list on each call, so changes the caller makes to the result never reach the
     * built-in entries.
     */
    private fun getDefaultSourceLanguageData(): List<TranslateLanguageBean> {
        val sourceLanguageDataList = mutableListOf<TranslateLanguageBean>()
        sourceLanguageDataList.add(zhAndEn)
        sourceLanguageDataList.add(eng)
        return sourceLanguageDataList
    }

    private fun getDefaultTargetLanguageData(): List<TranslateLanguageBean> {
        val sourceLanguageDataList = mutableListOf<TranslateLanguageBean>()
        sourceLanguageDataList.add(zhTrans)
        sourceLanguageDataList.add(engTrans)
        return sourceLanguageDataList
    }

    /**
     * Fills both caches. Call this before the first getSelect* call.
     */
    fun fetchAllLanguageData() {
        fetchAllSourceLanguageData()
        fetchAllTargetLanguageData()
    }


    /**
     * Built-ins come first and remote entries are appended without removing duplicates. For
     * example, three remote entries give a size of 5. If a remote entry reuses a built-in code, it
     * appears twice, and find returns the built-in copy.
     */
    fun fetchAllSourceLanguageData(): List<TranslateLanguageBean> {
        val resultList = mutableListOf<TranslateLanguageBean>()
        resultList.addAll(getDefaultSourceLanguageData())
        resultList.addAll(getApolloSourceLanguageData())
        // The cache is cleared and refilled in place, and the cache itself is returned rather than
        // a copy. A later fetch therefore changes a list that was already handed out.
        allSourceLanguageList.clear()
        allSourceLanguageList.addAll(resultList)
        val logger = LogForest
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "fetchAllSourceLanguageData size :${allSourceLanguageList.size}")
        }
        return allSourceLanguageList
    }

    /**
     * Mirrors the source fetch, using the target built-ins and the translation key.
     */
    fun fetchAllTargetLanguageData() : List<TranslateLanguageBean> {
        val resultList = mutableListOf<TranslateLanguageBean>()
        resultList.addAll(getDefaultTargetLanguageData())
        resultList.addAll(getApolloTargetLanguageData())
        allTargetLanguageList.clear()
        allTargetLanguageList.addAll(resultList)
        val logger = LogForest
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "fetchAllTargetLanguageData size :${allTargetLanguageList.size}")
        }
        return allTargetLanguageList
    }

    /**
     * Works through memory, then the stored code, then zhAndEn. For example, a stored "ENG" that
     * is in the catalog resolves to eng. A stored code missing from the catalog resolves to
     * zhAndEn.
     */
    fun getSelectSourceLanguage(context: Context): TranslateLanguageBean {
        var tempSourceLanguage = mSourceLanguage
        if (tempSourceLanguage == null) {
            val source = MagicPref.getString(
                context,
                "TRANSLATE_SOURCE_LANGUAGE",
                defaultSourceLanguage.code
            )
            tempSourceLanguage = allSourceLanguageList.find { it.code == source }
            if (tempSourceLanguage == null) {
                tempSourceLanguage = defaultSourceLanguage
            }
            // Writing back fills mSourceLanguage, so later calls return right away. If the default
            // was chosen, it also replaces the stored code.
            setSelectSourceLanguage(context, tempSourceLanguage)
        }

        return tempSourceLanguage
    }

    /**
     * Follows the same order as the source lookup, with engTrans as the fallback.
     */
    fun getSelectTargetLanguage(context: Context): TranslateLanguageBean {
        var tempTargetLanguage = mTargetLanguage
        if (tempTargetLanguage == null) {
            val targetLanguageBeanStr = MagicPref.getString(
                context,
                "TRANSLATE_TARGET_LANGUAGE",
                defaultTargetLanguage.code
            )
            tempTargetLanguage = allTargetLanguageList.find { it.code == targetLanguageBeanStr }
            if (tempTargetLanguage == null) {
                tempTargetLanguage = defaultTargetLanguage
            }
            setSelectTargetLanguage(context, tempTargetLanguage)
        }

        return tempTargetLanguage
    }

    /**
     * Memory and preferences are updated together. Only the code is stored, so a new process has
     * to resolve it against a fetched catalog.
     */
    fun setSelectSourceLanguage(context: Context, sourceLanguageBean:TranslateLanguageBean){
        mSourceLanguage = sourceLanguageBean
        MagicPref.setString(context,"TRANSLATE_SOURCE_LANGUAGE", sourceLanguageBean.code)
    }

    fun setSelectTargetLanguage(context: Context, targetLanguageBean:TranslateLanguageBean){
        mTargetLanguage = targetLanguageBean
        MagicPref.setString(context,"TRANSLATE_TARGET_LANGUAGE",targetLanguageBean.code)
    }

}
