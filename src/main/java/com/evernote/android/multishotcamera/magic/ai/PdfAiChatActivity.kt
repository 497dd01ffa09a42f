/*
 * Runs a chat screen where the user asks questions about one converted document, and AI replies
 * appear in a RecyclerView. The activity owns mPdfAiChatList, hands that same list to
 * PdfAiChatAdapter, and changes it in response to user sends and to two view-model LiveData
 * streams. The first stream carries parsed items to handleParseResult, and the second carries
 * response statuses to handleRespStatus. An ANALYZING placeholder marks a pending request, and the
 * input field stays disabled until a finished result or a status replaces it. onCreate must run
 * initUI, initRv and initObserver before initData, because initData needs the adapter and starts a
 * parse whose results arrive through the observers.
 */
package com.evernote.android.multishotcamera.magic.ai

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.convert.getConvertTypeById
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.magic.ai.bean.AiChatItem
import com.evernote.android.multishotcamera.magic.ai.bean.AiParseRespStatus
import com.evernote.android.multishotcamera.magic.ai.bean.ChatContentType
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

/**
 * Acts as the click listener for the close icon and as the TextWatcher that enables or disables
 * the send button.
 */
class PdfAiChatActivity : BetterFragmentActivity(), View.OnClickListener, TextWatcher {

    /**
     * This is the document being chatted about. When it is null, initData and sendQuestion never
     * call the view model.
     */
    private var mConvert: Convert? = null
    /**
     * When true, closing the screen also opens ConvertHistoryActivity.
     */
    private var mFromLocalPhone = false
    /**
     * This transcript is in display order, and the adapter receives this same list through
     * setData. In-place edits, such as those in handleRespStatus, show only after a notify call.
     */
    private val mPdfAiChatList: MutableList<AiChatItem> = ArrayList()
    private var mLayoutManager: LinearLayoutManager? = null
    private var mPdfAiChatAdapter: PdfAiChatAdapter? = null
    /**
     * Assigned in onCreate before initObserver and initData use it.
     */
    private lateinit var viewModel: PdfAiChatViewModel

    /**
     * Scans from the oldest item, so the first non-empty clientId wins and later ids are ignored.
     * It returns an empty string when no item carries one, which sendQuestion reports as service
     * unavailable.
     */
    private fun getClientId(): String {
        for (item in mPdfAiChatList) {
            if (item.clientId.isNotEmpty()) {
                return item.clientId
            }
        }
        return ""
    }

    /**
     * A null item does nothing. Otherwise the newest ANALYZING placeholder is dropped. An item not
     * yet in the list is appended and tracked as a success. An item already present (by AiChatItem
     * equality) only has its row redrawn.
     */
    private fun handleParseResult(aiChatItem: AiChatItem?) {
        Log.i(TAG, "handleParseResult aiChatItem = $aiChatItem")
        if (aiChatItem != null) {
            if (mPdfAiChatList.isNotEmpty()) {
                // 先移除正在解析中的item
                val analyzingItem = mPdfAiChatList.findLast {
                    it.type == ChatContentType.ANALYZING
                }
                if (analyzingItem != null) {
                    mPdfAiChatList.remove(analyzingItem)
                }
            }

            if (!mPdfAiChatList.contains(aiChatItem)) {
                mPdfAiChatList.add(aiChatItem)
                mPdfAiChatAdapter?.setData(mPdfAiChatList)
                scrollRvToBottom()
                trackEvent("accept_answer_success")
            } else {
                // set summary data
                val existItemIndex = mPdfAiChatList.indexOf(aiChatItem)
                if (existItemIndex >= 0) {
                    // Passing the payload 0 lets the adapter rebind just this row instead of the
                    // whole list.
                    mPdfAiChatAdapter?.notifyItemChanged(existItemIndex, 0)
                    scrollRvToBottom()
                } else {
                    mPdfAiChatAdapter?.setData(mPdfAiChatList)
                    scrollRvToBottom()
                }
            }
        }
    }

    /**
     * Rewrites the pending placeholder as a QUESTION item that shows an error tip. For example,
     * PAGE_LIMIT_EXCEEDED shows the size/page tip and keeps the input disabled. The four limit
     * statuses disable input. SUMMARY_EMPTY, AUDIT_FAILED and every other status re-enable it.
     */
    private fun handleRespStatus(status: AiParseRespStatus) {
        val item = mPdfAiChatList.findLast {
            it.type == ChatContentType.ANALYZING
        } ?: mPdfAiChatList.lastOrNull()

        item?.type = ChatContentType.QUESTION

        val enableEditText = when (status) {
            AiParseRespStatus.CHARACTER_LIMIT_EXCEEDED -> {
                item?.summary = getString(R.string.pdf_ai_error_tip_character)
                false
            }
            AiParseRespStatus.PAGE_LIMIT_EXCEEDED -> {
                item?.summary = getString(R.string.pdf_ai_error_tip_size_or_page)
                false
            }
            AiParseRespStatus.EXCEED_REQUEST_LIMIT -> {
                item?.summary = getString(R.string.pdf_ai_error_tip_experiences_quota)
                false
            }
            AiParseRespStatus.EXCEED_HIGH_RISK_REQUEST_LIMIT -> {
                item?.summary = getString(R.string.pdf_ai_error_tip_high_risk_request)
                false
            }
            AiParseRespStatus.SUMMARY_EMPTY -> {
                item?.summary = getString(R.string.pdf_ai_error_tip_no_feedback)
                true
            }
            AiParseRespStatus.AUDIT_FAILED -> {
                item?.summary = getString(R.string.pdf_ai_error_tip_sensitive_content)
                true
            }
            else -> {
                item?.summary = getString(R.string.pdf_ai_error_tip_service_unavailable)
                true
            }
        }
        // A full refresh is used because the item's position is not tracked.
        mPdfAiChatAdapter?.notifyDataSetChanged()

        updateEditTextState(enableEditText)
    }

    /**
     * Used only for a fresh transcript. When offline, it shows a network error and returns without
     * parsing. Otherwise it shows a placeholder, disables input and starts the parse if a convert
     * exists.
     */
    private fun initData() {
        if (AppHelper.isNetworkUnreachable(this)) {
            // 无网状态
            val item = AiChatItem("", getString(R.string.pdf_ai_error_tip_network_unreachable), ChatContentType.QUESTION)
            mPdfAiChatList.add(item)
            mPdfAiChatAdapter?.setData(mPdfAiChatList)
            return
        }

        val item = AiChatItem("", getString(R.string.amsc_pdf_ai_analyzing), ChatContentType.ANALYZING)
        mPdfAiChatList.add(item)
        mPdfAiChatAdapter?.setData(mPdfAiChatList)

        mConvert?.let { convert ->
            updateEditTextState(false)
            viewModel.startPdfAiParse(convert)
        }
    }

    /**
     * Input is re-enabled only when an item reports isSuccessDone. Partial emissions update the
     * transcript but leave the field disabled.
     */
    private fun initObserver() {
        viewModel.pdfAiChatList.observe(this, Observer { aiChatItem ->
            handleParseResult(aiChatItem)
            if (aiChatItem?.isSuccessDone == true) {
                updateEditTextState(true)
            }
        })
        viewModel.aiParseQuota.observe(this, Observer {
            handleRespStatus(it)
        })
    }

    private fun initRv() {
        mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // stackFromEnd keeps a short transcript pinned to the bottom, as chats usually are.
        mLayoutManager?.stackFromEnd = true
        findViewById<RecyclerView?>(R.id.pdf_ai_rv)?.layoutManager = mLayoutManager

        mPdfAiChatAdapter = PdfAiChatAdapter(this).apply {
            spanClickListener = (object : PdfAiChatAdapter.SpanClickListener {
                // Tapping a suggested question sends it exactly as if it had been typed.
                override fun userClickSpan(questionAdvice: String) {
                    sendQuestion(questionAdvice)
                    trackEvent("click_question_advise")
                }

                override fun onCopyClick(summary: String) {
                    // Strips the <a> and </a> tags from the text before copying, so only plain
                    // text reaches the clipboard.
                    val summaryResult = summary.replace("<a>", "").replace("</a>", "").trim()
                    val copyRet = AppHelper.copyToClipboard(this@PdfAiChatActivity, summaryResult)
                    if (copyRet) {
                        ToastUtils.showLong(R.string.ocr_toast_copy_success)
                    } else {
                        ToastUtils.showLong(com.evernote.android.multishotcamera.R.string.ocr_toast_copy_fail)
                    }
                    trackEvent("click_copy")
                }

                override fun onExportClick(summary: String) {
                    // Exports ANSWER items and successful QUESTION items in transcript order, with
                    // tags stripped, together with the tapped item's text.
                    val adapterChatList = mPdfAiChatList.filter { item ->
                        (item.type == ChatContentType.ANSWER || (item.type == ChatContentType.QUESTION && item.isSuccess))
                    }

                    val mappedList: List<String> = adapterChatList.map { aiChatItem ->
                        aiChatItem.summary.replace("<a>", "").replace("</a>", "").trim()
                    }

                    val currItemContent = summary.replace("<a>", "").replace("</a>", "").trim()

                    // 处理导出逻辑
                    PdfAiChatExportDialog.show(supportFragmentManager, mappedList, currItemContent)
                    trackEvent("click_export")
                }
            })
        }
        findViewById<RecyclerView?>(R.id.pdf_ai_rv)?.adapter = mPdfAiChatAdapter
    }

    private fun initUI() {
        val convert = mConvert
        if (convert != null) {
            val convertTypeById = getConvertTypeById(convert.fileType)
            // The title is the convert's fileName followed by the extension of the type looked up
            // from fileType.
            val fileName = "${convert.fileName}${convertTypeById.extension}"

            findViewById<TextView?>(R.id.pdf_ai_filename)?.text = fileName
        }

        findViewById<ImageView>(R.id.pdf_ai_close).setOnClickListener(this)

        // input edittext
        findViewById<EditText?>(R.id.search_src_text)?.filters = arrayOf(InputFilter.LengthFilter(200))
        findViewById<EditText?>(R.id.search_src_text)?.addTextChangedListener(this)

        // input confirm button
        findViewById<TextView?>(R.id.search_close_btn)?.isEnabled = false
        findViewById<TextView?>(R.id.search_close_btn)?.isClickable = false
        findViewById<TextView?>(R.id.search_close_btn)?.setOnClickListener {
            val query = findViewById<EditText?>(R.id.search_src_text)?.text?.toString()
            Log.i(TAG, "searchCloseBtn query = $query")
            // The field is cleared and the keyboard hidden only for a non-empty query.
            // sendQuestion ignores empty queries anyway.
            if (!query.isNullOrEmpty()) {
                findViewById<EditText?>(R.id.search_src_text)?.text?.clear()
                findViewById<EditText?>(R.id.search_src_text)?.clearFocus()
                KeyboardUtils.hideKeyboard(this, findViewById<EditText?>(R.id.search_src_text))
            }
            sendQuestion(query)
            trackEvent("send_question_success")
        }
    }

    /**
     * Posted so the scroll runs after the adapter's pending layout. It scrolls to the last index
     * only when content extends below the visible area.
     */
    private fun scrollRvToBottom() {
        findViewById<RecyclerView?>(R.id.pdf_ai_rv)?.post {
            if (findViewById<RecyclerView?>(R.id.pdf_ai_rv)?.canScrollVertically(1) == true) {
                val itemCount = mPdfAiChatAdapter?.itemCount ?: 0
                findViewById<RecyclerView?>(R.id.pdf_ai_rv)?.scrollToPosition(itemCount - 1)
            }
        }
    }

    /**
     * Guarded by UiUtil.checkTwice, and empty queries are ignored. The user's query is appended
     * before the network and clientId checks, so it stays visible even when an error item follows
     * it. On success, a placeholder is added, input is disabled and the reply comes back through
     * the observers.
     */
    private fun sendQuestion(query: String?) {
        if (UiUtil.checkTwice()) {
            return
        }
        // can not send empty question
        if (query.isNullOrEmpty()) {
            return
        }

        Log.i(TAG, "sendQuestion query = $query")

        // The user's own text is stored with type ANSWER, which the export filter includes.
        val questionItem = AiChatItem("", query, ChatContentType.ANSWER)
        mPdfAiChatList.add(questionItem) // 用户发送的问题

        if (AppHelper.isNetworkUnreachable(this)) {
            // 无网状态
            val item = AiChatItem("", getString(R.string.pdf_ai_error_tip_network_unreachable), ChatContentType.QUESTION)
            mPdfAiChatList.add(item)
            mPdfAiChatAdapter?.setData(mPdfAiChatList)
            scrollRvToBottom()
            return
        }

        // The clientId comes from items already in the transcript, so no question can be sent
        // until an item carrying a non-empty clientId exists.
        val clientId = getClientId()
        if (clientId.isEmpty()) {
            // clientId为空，把所有状态归为解析错误
            val item = AiChatItem("", getString(R.string.pdf_ai_error_tip_service_unavailable), ChatContentType.QUESTION)
            mPdfAiChatList.add(item)
            mPdfAiChatAdapter?.setData(mPdfAiChatList)
            scrollRvToBottom()
            return
        }

        val convert = mConvert
        if (convert != null) {
            val item = AiChatItem("", getString(R.string.amsc_pdf_ai_analyzing), ChatContentType.ANALYZING)
            mPdfAiChatList.add(item)
            mPdfAiChatAdapter?.setData(mPdfAiChatList)
            scrollRvToBottom()

            updateEditTextState(false)

            viewModel.sendQuestion(clientId, query)
        }
    }

    private fun trackEvent(region: String) {
        // Every event uses the fixed first argument "pdf_chat_ai", passes region as the second and
        // leaves the third empty.
        TrackingHelper.trackEvent("pdf_chat_ai", region, "")
    }

    private fun updateEditTextState(isEnable: Boolean) {
        // Nothing happens when the field is already in the requested state. The state is compared
        // inside the post, when the change is applied.
        findViewById<EditText?>(R.id.search_src_text)?.post {
            if (findViewById<EditText?>(R.id.search_src_text)?.isEnabled == isEnable) {
                return@post
            }
            // Enabling also makes the field focusable and requests focus. Disabling removes
            // focusability and clears focus, so the keyboard cannot target the field.
            if (isEnable) {
                findViewById<EditText?>(R.id.search_src_text)?.isEnabled = true
                findViewById<EditText?>(R.id.search_src_text)?.isFocusable = true
                findViewById<EditText?>(R.id.search_src_text)?.isFocusableInTouchMode = true
                findViewById<EditText?>(R.id.search_src_text)?.requestFocus()
            } else {
                findViewById<EditText?>(R.id.search_src_text)?.isEnabled = false
                findViewById<EditText?>(R.id.search_src_text)?.isFocusable = false
                findViewById<EditText?>(R.id.search_src_text)?.isFocusableInTouchMode = false
                findViewById<EditText?>(R.id.search_src_text)?.clearFocus()
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.pdf_ai_close -> {
                if (mFromLocalPhone) {
                    ConvertHistoryActivity.start(this)
                }
                finish()
                // Zero animations make the close happen without a transition.
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_ai_chat)
        // Removing decor padding and forcing the window to MATCH_PARENT makes the screen fill the
        // display.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp

        // The ViewModel is scoped to this activity, so a request in flight survives configuration
        // changes and reports to the new observers.
        viewModel = ViewModelProvider(this)[PdfAiChatViewModel::class.java]

        var fromLocalPhone: Boolean? = null
        val convert: Convert?

        if (savedInstanceState != null) {
            // Restores the flag, the transcript and the convert saved by onSaveInstanceState,
            // clearing the list before refilling it.
            fromLocalPhone = savedInstanceState.getBoolean(SAVE_INSTANCE_FROM_LOCAL_PHONE)
            mPdfAiChatList.clear()
            val parcelableChatList = savedInstanceState.getParcelableArrayList<AiChatItem>(SAVE_INSTANCE_PDF_AI_CHAT_LIST)
            if (!parcelableChatList.isNullOrEmpty()) {
                mPdfAiChatList.addAll(parcelableChatList)
            }
            convert = savedInstanceState.getParcelable(SAVE_INSTANCE_PDF_AI_CONVERT) as? Convert
        } else {
            mPdfAiChatList.clear()
            convert = intent?.getParcelableExtra("extra_pdf_convert") as? Convert
        }
        mConvert = convert

        // A restored value wins. Otherwise the intent extra is used, defaulting to false.
        mFromLocalPhone = fromLocalPhone ?: intent?.getBooleanExtra("extra_pdf_from_local_phone", false) ?: false

        initUI()
        initRv()
        initObserver()
        // An empty list means nothing was restored, so a new parse starts. A restored transcript
        // is only redisplayed, without a new request.
        if (mPdfAiChatList.isEmpty()) {
            initData()
        } else {
            mPdfAiChatAdapter?.setData(mPdfAiChatList)
        }
        trackEvent("show")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVE_INSTANCE_FROM_LOCAL_PHONE, mFromLocalPhone)
        // The list is saved only when non-empty. An empty list therefore leads onCreate to start a
        // fresh parse after recreation.
        if (mPdfAiChatList.size > 0) {
            outState.putParcelableArrayList(SAVE_INSTANCE_PDF_AI_CHAT_LIST, ArrayList(mPdfAiChatList))
        }
        val convert = mConvert
        if (convert != null) {
            outState.putParcelable(SAVE_INSTANCE_PDF_AI_CONVERT, convert)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        // The send button is enabled exactly when the field has text.
        if (TextUtils.isEmpty(editable)) {
            findViewById<TextView?>(R.id.search_close_btn)?.isEnabled = false
            findViewById<TextView?>(R.id.search_close_btn)?.isClickable = false
        } else {
            findViewById<TextView?>(R.id.search_close_btn)?.isEnabled = true
            findViewById<TextView?>(R.id.search_close_btn)?.isClickable = true
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColor(this, resources.getColor(R.color.pdf_ai_status_bg))
    }

    companion object {

        const val TAG = "PdfAiChatActivity"

        /**
         * These bundle keys are used by both onSaveInstanceState and onCreate and must stay
         * identical.
         */
        const val SAVE_INSTANCE_FROM_LOCAL_PHONE = "save_instance_from_local_phone"
        const val SAVE_INSTANCE_PDF_AI_CHAT_LIST = "save_instance_pdf_ai_chat_list"
        const val SAVE_INSTANCE_PDF_AI_CONVERT = "save_instance_pdf_ai_convert"

        /**
         * A null context does nothing. The extra keys must match the ones onCreate reads.
         */
        fun start(context: Context?, convert: Convert, fromLocalPhone: Boolean = false) {
            context?.let {
                val intent = Intent(context, PdfAiChatActivity::class.java)
                intent.putExtra("extra_pdf_convert", convert)
                intent.putExtra("extra_pdf_from_local_phone", fromLocalPhone)
                it.startActivity(intent)
            }
        }
    }
}
