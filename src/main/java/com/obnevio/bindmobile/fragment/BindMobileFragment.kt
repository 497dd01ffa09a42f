/*
 * Collects a mobile number and an SMS code and binds them through BindMobileViewModel, shown
 * either as a dialog or inside a host activity. Requesting a code first calls
 * checkMobileRegistration. A 200 result then calls requestSmsVerifyCode, and an otpSent of true
 * starts a 60-second resend countdown. Submitting calls requestBindMobile: a bindSuccess of true
 * hands the number to callback.onBindMobileResult and closes, while bindErrorCode is mapped to a
 * tip. setDialogMode and callback must be set before onCreateView, because the close icon, the
 * view model's service and the first tracking event are all set up there.
 */
package com.obnevio.bindmobile.fragment

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.obnevio.bindmobile.R
import com.obnevio.bindmobile.databinding.LayoutFragmentMobileBindBinding
import com.obnevio.bindmobile.vm.BindMobileViewModel
import app.logging.LogForest
import mobile.bind.DialogCallback
import mobile.bind.MobileBindApi
import com.evernote.util.KeyboardUtils
import network.NetworkUtil
import com.evernote.util.ToastUtils
import app.component.ComponentFinder

class BindMobileFragment :DialogFragment(){

    /**
     * Prefix used in every log line, after "Mobile_Bind:".
     */
    val TAG: String = "BindMobileFragment"
    /**
     * Scoped to this fragment, and observed again in initObserver each time the view is created.
     */
    private val viewModel: BindMobileViewModel by viewModels()

    /**
     * Every access goes through safe calls, so timer ticks and posted runnables do nothing while
     * no binding is set.
     */
    var binding: LayoutFragmentMobileBindBinding? = null
        private set
    /**
     * Read in onCreateView for track(4) and copied into viewModel.service in bindViews, so
     * assigning it after the view exists doesn't reach the view model.
     */
    var callback: MobileBindApi? = null
    private var dialogHelper: DialogCallback? = null
    /**
     * Picks between dismiss() and finishing the host activity in closeFragment; when true, it also
     * shows the close icon, the card background and the window setup in onStart.
     */
    private var dialogMode: Boolean = false

    /**
     * Lazy, so the lookup through ComponentFinder first runs on the first countdown tick, when the
     * fragment is attached.
     */
    val plurals: PluralFormatter by lazy {
        ComponentFinder
            .getFromFragment(this, PluralFormatterProvider::class.java)
            .formatter
    }

    /**
     * Both watchers react only after an edit and re-check both fields, so a change in either field
     * can enable or disable submit.
     */
    private val phoneTextWatcher: TextWatcher = object : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            refreshButtonState()
        }

    }

    private val codeTextWatcher: TextWatcher = object : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            refreshButtonState()
        }

    }

    /**
     * Returns true for every action, so the default IME handling never runs. NEXT on the mobile
     * field hides the keyboard and drops focus instead of moving to the code field, and DONE on
     * the code field submits.
     */
    private val editorActionListener =
        TextView.OnEditorActionListener { tv, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "Mobile_Bind: $TAG IME_ACTION_NEXT")
                    }
                    // The cast holds because bindViews attaches this listener only to the two
                    // EditText fields.
                    hideKeyBoard(tv as EditText)
                    tv.clearFocus()
                }

                EditorInfo.IME_ACTION_DONE -> {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "Mobile_Bind: $TAG IME_ACTION_DONE")
                    }
                    submitBind()
                }
            }
            true
        }

    /**
     * A 60-second window that ticks every second. One instance serves the whole fragment:
     * startCountDown starts it and onDestroy cancels it.
     */
    private val countDownTimer = object : CountDownTimer(60 * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors, so 59,400 ms left shows "59" and anything under 1,000 ms
            // shows "0".
            val string = (millisUntilFinished / 1000).toString()
            binding?.tvStateSend?.post {
                // Formats the resend tip with the remaining seconds bound to the placeholder "N".
                binding?.tvStateSend?.text = plurals.format(
                    R.string.format_tip_resend, "N", string
                )
            }
        }

        // Once a code has been sent, the send label is re-enabled only here; failed requests
        // re-enable it in the observers instead.
        override fun onFinish() {
            binding?.tvStateSend?.post {
                binding?.tvStateSend?.isEnabled = true
                binding?.tvStateSend?.setText(R.string.txt_request_verification_code)
            }
        }
    }

    /**
     * Call this before the view is created, because onCreateView, onStart and closeFragment all
     * read the flag.
     */
    fun setDialogMode(dialogMode: Boolean){
        this.dialogMode = dialogMode
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LayoutFragmentMobileBindBinding.inflate(inflater, container, false)

        bindViews()
        initObserver()
        // Tracking event 4 marks view creation, and onNextClick reports event 5.
        callback?.track(4)
        val view = binding?.root
        if (dialogMode){
            binding?.ivClose?.visibility = View.VISIBLE
            binding?.root?.setBackgroundResource(R.drawable.pdf_ai_bg_trial)
        }

        // dialog is the DialogFragment's own dialog and is null when the fragment is embedded
        // rather than shown as a dialog.
        dialogHelper?.onDialogClick(dialog, view)
        return view
    }

    private fun bindViews() {
        binding?.tvBindMobile?.setOnClickListener { onNextClick(it) }
        binding?.etInputMobile?.apply {
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setOnEditorActionListener(editorActionListener)
            addTextChangedListener(phoneTextWatcher)
        }
        binding?.etInputSmsCode?.apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener(editorActionListener)
            addTextChangedListener(codeTextWatcher)

        }
        binding?.tvStateSend?.setOnClickListener { onSendCodeClick(it) }
        // Posted so the keyboard request runs after the field is attached to a window.
        binding?.etInputMobile?.post { showPhoneKeyboard() }
        binding?.ivClose?.setOnClickListener { onCloseClick(it) }
        viewModel.service = callback
    }

    private fun onNextClick(m: View) {

        submitBind()
        callback?.track(5)
    }

    private fun onSendCodeClick(v: View) {
        val mobile = binding?.etInputMobile?.text?.toString()?.trim()?:""

        if (mobile.isNullOrEmpty()) {
            //提示用户
            showError(resources.getString(R.string.txt_tip_input_mobile))
            return
        }
        // Numbers shorter than 11 characters are rejected before any network call;
        // refreshButtonState uses the same 11-character minimum for the submit button.
        if (mobile.length < 11) {
            showError(resources.getString(R.string.txt_tip_error_invalid_mobile))
            return
        }

        // A true result from NetworkUtil.isValidMobile stops here with the virtual-number tip.
        if(NetworkUtil.isValidMobile(mobile)){
            showError(resources.getString(R.string.txt_tip_invaild_phone_virtual))
            return
        }

        // Disabled to block repeat requests. It is re-enabled by the checkResult observer (except
        // when an SMS request starts), by otpSent false, or when the countdown finishes.
        v.isEnabled = false
        hideError()
        activity?.apply {
            viewModel.checkMobileRegistration(this, mobile)
        }

    }

    private fun showPhoneKeyboard() {
        showKeyBoard(binding?.etInputMobile)
    }

    private fun onCloseClick(m: View) {
        closeFragment()
    }

    private fun initObserver() {
        viewModel.checkResult.observe(viewLifecycleOwner) { status ->
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "Mobile_Bind: $TAG initObserver mCheckRegistrationStatus status=$status")
            }
            when(status){
                200 ->{//not register
                    val mobile = binding?.etInputMobile?.text?.toString()?.trim()
                    if (mobile != null) {
                        activity?.apply {
                            viewModel.requestSmsVerifyCode(this, mobile)
                        }
                        // Leaves the send label disabled, since the otpSent observer now decides
                        // whether it comes back.
                        return@observe
                    }
                }
                409 ->{//is register
                    showError(getString(R.string.txt_tip_error_mobile_registed))
                }
                400 ->{//invalid phone
                    showError(getString(R.string.txt_tip_error_invalid_mobile))
                }
                else ->{//error
                    showError(getString(R.string.txt_tip_error_universal))
                }
            }

            // Reached for every status except a 200 that started an SMS request, so the user can
            // try again.
            binding?.tvStateSend?.isEnabled = true

        }

        viewModel.otpSent.observe(viewLifecycleOwner) { status ->
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "Mobile_Bind: $TAG initObserver mGetSMSVerifyCodeStatus status=$status")
            }
            when(status) {
                true -> {
                    // The countdown starts only after the view model confirms the SMS was sent.
                    startCountDown()
                    binding?.etInputSmsCode?.post { showCodeKeyboard() }
                }
                false -> {
                    binding?.tvStateSend?.isEnabled = true
                }
                else ->{

                }
            }
        }

        viewModel.bindErrorCode.observe(viewLifecycleOwner){ code ->
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "Mobile_Bind: $TAG initObserver mBindMobileErrCodeData code=$code")
            }
            showBindError(code)
            // Clears the code so it must be typed again; this also fires codeTextWatcher, which
            // disables submit.
            binding?.etInputSmsCode?.setText("")
        }
        viewModel.bindSuccess.observe(viewLifecycleOwner){result ->
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "Mobile_Bind: $TAG initObserver mBindMobileResultStatus status=$result")
            }
            if(result){
                // Passes back the trimmed number, or an empty string when no view is bound, before
                // closing.
                callback?.onBindMobileResult(binding?.etInputMobile?.text?.toString()?.trim() ?: "")
                closeFragment()
            }

            // Runs after closeFragment, so the keyboard is hidden even while the dialog or
            // activity is going away.
            if (result == true) {
                hideKeyBoard(binding?.etInputSmsCode)
            }
        }
        viewModel.loading.observe(viewLifecycleOwner){ loading ->
            if(loading) showLoading() else hideLoading()
        }

        viewModel.tipResId.observe(viewLifecycleOwner){resId ->
            resId?.let {
                showError(resources.getString(resId))
            }
        }

        viewModel.otpCode.observe(viewLifecycleOwner){ msg ->
            activity?.let { ToastUtils.showText(msg, Toast.LENGTH_SHORT) }
        }
    }

    private fun showBindError(code: String?){
        // The invalid-OTP code and the missing-value code both map to the wrong-code tip, and
        // "used" maps to the already-registered tip. Null or unknown codes get the generic tip.
        val errMsg = when(code){
            "phone.number.bind.invalid.otp", "validation.required.valueNotPresent" -> getString(R.string.txt_tip_error_wrong_sms_code)
            "phone.number.bind.error.used" -> getString(R.string.txt_tip_error_mobile_registed)
            else -> getString(R.string.txt_tip_error_universal)
        }
        showError(errMsg)
    }

    /**
     * The tip stays visible until hideError, which runs only when a new code is requested.
     */
    private fun showError(message: String) {
        binding?.tvTipError?.apply {
            visibility = View.VISIBLE
            text = message
        }
    }

    private fun hideError() {
        binding?.tvTipError?.visibility = View.GONE
    }

    /**
     * In activity mode this finishes the whole host activity, not only the fragment.
     */
    private fun closeFragment(){
        if(dialogMode)
            dismiss()
        else
            activity?.finish()
    }

    /**
     * Does nothing when either field is empty after trimming, so DONE with an empty code leaves
     * the keyboard up.
     */
    private fun submitBind(){
        val phone = binding?.etInputMobile?.text?.toString()?.trim()
        if(!phone.isNullOrEmpty()){
            val code = binding?.etInputSmsCode?.text?.toString()?.trim()
            if(!code.isNullOrEmpty()){
                activity?.apply {
                    viewModel.requestBindMobile(this, phone, code)
                }
                hideKeyBoard(binding?.etInputSmsCode)
                binding?.etInputSmsCode?.clearFocus()
            }
        }
    }

    private fun refreshButtonState() {
        val phone = binding?.etInputMobile?.text?.toString()?.trim()

        // TextUtils.isEmpty(null) returns true, so `!!` is reached only for a non-null phone. A
        // 10-character number disables submit, and 11 or more moves on to the code check.
        val phoneValid = !TextUtils.isEmpty(phone) && phone?.length!! >= 11
        if (!phoneValid) {
            disableSubmitButton()
            return
        }

        val code = binding?.etInputSmsCode?.text?.toString()?.trim()

        val valid = !TextUtils.isEmpty(code)
        if (!valid) disableSubmitButton() else enableSubmitButton()
    }

    private fun disableSubmitButton() {
        binding?.tvBindMobile?.apply {
            // Dimmed to 30% alpha while disabled.
            setAlpha(0.3f)
            isEnabled = false
        }
    }

    private fun enableSubmitButton() {
        binding?.tvBindMobile?.apply {
            setAlpha(1f)
            isEnabled = true
        }
    }

    private fun showLoading(){
        binding?.layoutProgress?.visibility = View.VISIBLE
    }

    private fun hideLoading(){
        binding?.layoutProgress?.visibility = View.GONE
    }

    private fun showKeyBoard(et: EditText?) {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Mobile_Bind: $TAG showKeyBoard")
        }
        // Skipped when the field is null.
        et?.let { KeyboardUtils.showKeyboard2(it.context, et) }
    }

    private fun hideKeyBoard(et: EditText?) {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Mobile_Bind: $TAG hideKeyBoard")
        }
        et?.let { KeyboardUtils.hideKeyboard(it.context, et) }
    }

    private fun startCountDown(){
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Mobile_Bind: $TAG startCountDown")
        }
        countDownTimer.start()
    }

    private fun showCodeKeyboard(){
        showKeyBoard(binding?.etInputSmsCode)
    }

    override fun onResume() {
        super.onResume()
        dialogHelper?.onDialogCancel(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, which shows the dialog, so the window already exists when its
        // attributes are set.
        if (dialogMode)
            setupDialogWindow(dialog)
        dialogHelper?.onDialogDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogHelper?.onDialogShow(dialog, view)
    }

    /**
     * Falls back to the default dialog when no helper supplies one.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog  = dialogHelper?.dialog
        ?: super.onCreateDialog(savedInstanceState)


    private fun setupDialogWindow(dialog: Dialog?){
        dialog?.let {
            it.setCanceledOnTouchOutside(true)
            it.setCancelable(true)

            // Color 0 is fully transparent, so only the layout's own background shows.
            it.window?.setBackgroundDrawable(ColorDrawable(0))

            val dialogWindow = it.window?.attributes
            dialogWindow?.apply {
                // No dimming behind the dialog, and the width is fixed to R.dimen.d_330.
                dimAmount = 0f
                width = resources.getDimensionPixelOffset(R.dimen.d_330)
            }
            // Assigned back so the window applies the changed attributes.
            it.window?.attributes = dialogWindow
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending ticks so the timer doesn't keep posting to this fragment after it is
        // destroyed.
        countDownTimer.cancel()
    }
}
