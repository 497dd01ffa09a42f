/*
 * Builds a settings row as a FrameLayout with a title, a summary, a right-hand title and an arrow.
 * init reads these values, a top margin and a background color from XML attributes and inflates
 * the row layout into itself. onFinishInflate then calls populateView to push the stored values
 * into the child views and wire the container's tap to the listener. The title, summary and
 * rightTitle setters, and setBackground, later update both the field and the child view. The
 * layout is inflated only when attrs is non-null, so the children exist only for rows created from
 * XML.
 */
package com.evernote.android.multishotcamera.setting.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.evernote.android.multishotcamera.R

class ItemWithArrowRight @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced in init by the XML value, or by 0 (fully transparent) when the attribute is absent,
     * so this default holds only when attrs is null.
     */
    @ColorInt
    private var bgColor = 0xFFFFFF
    private var summaryText: String? = null
    private var titleText: String? = null
    private var rightTitleText: String? = null
    /**
     * Holds pixels; init defaults it to 10dp, for example 10 × 3.0 = 30 px at density 3.0.
     */
    private var marginTop = 0f
    /**
     * Set through setOnItemClickListener; a tap on the row before it is set is ignored.
     */
    private lateinit var mOnItemClickListener: OnItemClickListener

    /**
     * The getter turns null into "", so readers never get null even though the setter accepts it.
     * Setting null or "" hides the summary view.
     */
    var summary: String?
        get() = summaryText ?: ""
        set(value) {
            summaryText = value
            val textView = findViewById<TextView>(R.id.item_arrow_summary)
            populateTextView(textView, summaryText)
            invalidate()
        }

    /**
     * Works like summary: a null value reads back as "", and empty text hides the title view.
     */
    var title: String?
        get() = titleText ?: ""
        set(value) {
            titleText = value
            val textView = findViewById<TextView>(R.id.item_arrow_title)
            populateTextView(textView, titleText)
            invalidate()
        }

    /**
     * Works like summary, applied to the right-hand title view.
     */
    var rightTitle: String?
        get() = rightTitleText ?: ""
        set(value) {
            rightTitleText = value
            val textView = findViewById<TextView>(R.id.item_arrow_right_title)
            populateTextView(textView, rightTitleText)
            invalidate()
        }

    /**
     * Runs after the property initializers above, so the values read here override their defaults.
     */
    init {
        attrs?.let {
            val displayMetrics = context.resources.displayMetrics
            val density = displayMetrics.density
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ItemWithArrowRight)
            summaryText = typedArray.getString(R.styleable.ItemWithArrowRight_item_arrow_summary)
            titleText = typedArray.getString(R.styleable.ItemWithArrowRight_item_arrow_title)
            rightTitleText =
                typedArray.getString(R.styleable.ItemWithArrowRight_item_arrow_right_title)
            marginTop = typedArray.getDimension(R.styleable.ItemWithArrowRight_item_arrow_margin_top, 10 * density)
            bgColor = typedArray.getInt(R.styleable.ItemWithArrowRight_item_arrow_background, 0)

            // attachToRoot is true, so the inflated views become children of this frame, and the
            // findViewById calls in populateView and the setters resolve against it.
            LayoutInflater.from(context).inflate(R.layout.amsc_item_arrow_right, this, true)
            typedArray.recycle()
        }
    }

    /**
     * GONE, rather than INVISIBLE, means an empty line takes no space in the row.
     */
    private fun populateTextView(textView: TextView, text: String?) {
        textView.text = text
        textView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    private fun populateView() {
        val summaryTextView = findViewById<TextView>(R.id.item_arrow_summary)
        populateTextView(summaryTextView, summaryText)

        val textView = findViewById<TextView>(R.id.item_arrow_title)
        populateTextView(textView, titleText)

        val rightTextView = findViewById<TextView>(R.id.item_arrow_right_title)
        populateTextView(rightTextView, rightTitleText)

        findViewById<LinearLayout>(R.id.item_arrow_bg).setBackgroundColor(bgColor)

        val linearContainer = findViewById<LinearLayout>(R.id.item_arrow_container)
        // The cast is to FrameLayout.LayoutParams, so the container must sit directly in this
        // frame. Only the top margin is replaced; left, right and bottom keep their current
        // values.
        val frameLayoutParams =
            linearContainer.layoutParams as LayoutParams
        frameLayoutParams.setMargins(
            (linearContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            marginTop.toInt(),
            (linearContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
            (linearContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        )

        // Assigning layoutParams requests a new layout, which is what makes the changed top margin
        // take effect.
        findViewById<LinearLayout>(R.id.item_arrow_container).layoutParams =
            frameLayoutParams

        findViewById<LinearLayout>(R.id.item_arrow_container).setOnClickListener {
            if (::mOnItemClickListener.isInitialized) mOnItemClickListener.onClick()
        }
    }

    /**
     * The children from init's inflation exist by now, so populateView can find them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        populateView()
    }

    /**
     * With no argument, the color is 0, which clears the background to transparent.
     */
    fun setBackground(@ColorInt bgColor: Int = 0) {
        this.bgColor = bgColor
        findViewById<LinearLayout>(R.id.item_arrow_bg).setBackgroundColor(this.bgColor)
        invalidate()
    }

    /**
     * Disabling the container also stops its click listener from getting taps. The safe calls make
     * this do nothing if the children were never inflated.
     */
    fun setItemEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.item_arrow_title)?.isEnabled = enabled
        findViewById<LinearLayout>(R.id.item_arrow_container)?.isEnabled = enabled
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.item_arrow_title)?.setTextColor(color)
    }

    interface OnItemClickListener {
        fun onClick()
    }
}
