package com.evernote.android.multishotcamera.setting.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.ColorInt
import com.evernote.android.multishotcamera.R

/**
 * Builds a settings row as a FrameLayout with a title, a summary and a Switch. init reads the
 * texts, the initial on state, a top margin and a background color from XML attributes and
 * inflates the layout. onFinishInflate then calls populateView to apply these values and forward
 * Switch changes to an optional listener. The setters update both the stored value and the child
 * view, and the layout exists only when attrs is non-null.
 */
class ItemWithSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @ColorInt
    private var bgColor = 0xFFFFFF
    private var summaryText: String? = null
    private var titleText: String? = null
    /**
     * setSwitchOn and XML set this field. A user's tap changes only the Switch, so after a tap
     * this field can differ from what the Switch shows.
     */
    private var switchOnState = false
    private var mOnCheckedChangeListener: OnCheckedChangeListener? = null
    private var marginTop = 0f

    interface OnCheckedChangeListener {
        /**
         * The parameter receives the Switch's new checked state, not a view.
         */
        fun onCheckedChanged(button: Boolean)
    }

    fun setSummary(summary: String?) {
        summaryText = summary
        val textView: TextView = findViewById<TextView>(R.id.item_switch_summary)
        populateTextView(textView, summaryText)
        invalidate()
    }

    fun setTitle(title: String?) {
        titleText = title
        val textView: TextView = findViewById<TextView>(R.id.item_switch_title)
        populateTextView(textView, titleText)
        invalidate()
    }

    /**
     * Once populateView has attached its listener, changing the checked value here also fires the
     * registered OnCheckedChangeListener. Setting the same value fires nothing.
     */
    fun setSwitchOn(switchOn: Boolean) {
        findViewById<Switch>(R.id.item_switch_button).isChecked = switchOn
        this.switchOnState = switchOn
        invalidate()
    }

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ItemWithSwitch)
            summaryText = typedArray.getString(R.styleable.ItemWithSwitch_item_switch_summary)
            titleText = typedArray.getString(R.styleable.ItemWithSwitch_item_switch_title)
            switchOnState = typedArray.getBoolean(R.styleable.ItemWithSwitch_item_switch_on, false)
            // The margin defaults to 0 here, unlike the 10dp default in the arrow row.
            marginTop = typedArray.getDimension(R.styleable.ItemWithSwitch_item_switch_margin_top, 0f)
            bgColor = typedArray.getInt(R.styleable.ItemWithSwitch_item_switch_background, 0)
            LayoutInflater.from(context).inflate(R.layout.amsc_item_switch_button, this, true)
            typedArray.recycle()
        }
    }

    private fun populateTextView(textView: TextView, text: String?) {
        textView.text = text
        textView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    private fun populateView() {
        val summaryTextView: TextView = findViewById<TextView>(R.id.item_switch_summary)
        populateTextView(summaryTextView, summaryText)

        val textView: TextView = findViewById<TextView>(R.id.item_switch_title)
        populateTextView(textView, titleText)

        findViewById<Switch>(R.id.item_switch_button).isChecked = switchOnState
        findViewById<LinearLayout>(R.id.item_switch_bg_container).setBackgroundColor(bgColor)

        val linearContainer: LinearLayout = findViewById<LinearLayout>(R.id.item_switch_container)
        // The container must be a direct child of this frame for this FrameLayout.LayoutParams
        // cast to hold. Only the top margin changes.
        val frameLayoutParams = linearContainer.layoutParams as LayoutParams
        frameLayoutParams.setMargins(
            (linearContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            marginTop.toInt(),
            (linearContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
            (linearContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        )

        findViewById<LinearLayout>(R.id.item_switch_container).layoutParams = frameLayoutParams
        // The listener is attached after isChecked was set from XML, so the initial state never
        // reaches the callback.
        findViewById<Switch>(R.id.item_switch_button)
            .setOnCheckedChangeListener { _, isChecked ->
                mOnCheckedChangeListener?.onCheckedChanged(isChecked)
            }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        populateView()
    }

    fun setBackground(@ColorInt bgColor: Int = 0) {
        this.bgColor = bgColor
        findViewById<LinearLayout>(R.id.item_switch_bg_container).setBackgroundColor(this.bgColor)
        invalidate()
    }

    /**
     * May be called before or after inflation, because the Switch's lambda reads this field only
     * when a change happens.
     */
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        mOnCheckedChangeListener = listener
    }

    /**
     * Only the title and the Switch are disabled, so the summary keeps its normal look.
     */
    fun setSwitchEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.item_switch_title)?.isEnabled = enabled
        findViewById<Switch>(R.id.item_switch_button)?.isEnabled = enabled
    }
}
