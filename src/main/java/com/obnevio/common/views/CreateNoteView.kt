/*
 * Builds a quick-note launcher from an inflated layout: a FlowLayout of note-type tiles, an
 * expandable parent with a tap-to-close mask, and a secondary panel opened by long-pressing the
 * arrow. initViews runs once from every constructor and wires all the listeners. A tile tap either
 * hands the SkittleType to an external Skittle.ItemClickListener or builds a quick-note intent
 * itself and starts it. The notebook GUID comes from this view, then TextStore, then the
 * NotebookGuidSource. expand and collapse toggle the parent, the mask and the two arrow icons as a
 * pair, and isExpanded reads that state back.
 */
package com.obnevio.common.views

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import animation.ElasticInterpolator
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleType
import com.evernote.util.ActivityTracker
import com.evernote.util.ServiceLocator
import com.obnevio.scannable.R
import com.obnevio.discoveryinxiang.ui.FlowLayout
import org.jetbrains.anko.AnkoLogger
import app.scan.dpToPx
import app.screen.ScreenLayout
import app.state.TextStore
import app.common.support.AnimationHelper
import app.common.support.QuickNoteManager

class CreateNoteView : RelativeLayout, View.OnClickListener, View.OnLongClickListener,
        AnkoLogger {

    /**
     * Last source for the target notebook. It is asked at tap time, so it can be set after
     * construction.
     */
    private var callback: NotebookGuidSource? = null
    /**
     * When set, tiles launch nothing themselves and only report the tapped type before collapsing.
     */
    private var itemClickListener: Skittle.ItemClickListener? = null
    private var panel: RelativeLayout? = null
    private var business: Boolean = false
    /**
     * Highest-priority notebook for tile launches; an empty value counts as unset.
     */
    private var notebookGuid: String = ""
    private var shortcutFilter = ""

    interface NotebookGuidSource {
        fun getNotebookGuid(): String?
    }
    fun setBackgroundAnimationHidden(hide: Boolean) {
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this RelativeLayout,
     * so the findViewById calls in initViews can resolve them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_views_create_note, this, true)
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_views_create_note, this, true)
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_views_create_note, this, true)
        initViews()
    }

    /**
     * Only views that are currently VISIBLE get the fade-out, so repeated calls do not replay it.
     * Visibility becomes GONE at once while the animation still plays.
     */
    private fun hideViews(vararg views: View) {
        for (view in views) {
            if (view.visibility == View.VISIBLE) {
                view.startAnimation(AnimationHelper.loadAnimation2(context, R.anim.common_account_fp_menu_fade_out2))
                view.visibility = View.GONE
                AnimationHelper.attachClearOnEnd(view)
            }
        }
    }

    private fun initViews() {
        // Clearing first keeps a repeated initViews call from duplicating tiles.
        if (findViewById<FlowLayout>(R.id.layer_view_crate_note_container).childCount > 0) {
            findViewById<FlowLayout>(R.id.layer_view_crate_note_container).removeAllViews()
        }
        val skittles = QuickNoteManager.getQuickNoteTypesForSpace(shortcutFilter)
        // Worked example at density 3: outerPadding is 60 px and padding is 15. With a shortest
        // side of 1080, width is 1020 and iconWidth is (1020 - 60) / 4 = 240, so four tiles fit
        // inside the 990 px between paddings.
        val outerPadding = context.dpToPx(20)
        val padding = outerPadding / 4
        val width = ScreenLayout.getShortestSide(context) - outerPadding
        val lp1 = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        findViewById<FlowLayout>(R.id.layer_view_crate_note_container).layoutParams = lp1
        findViewById<FlowLayout>(R.id.layer_view_crate_note_container).setPadding(padding, padding, padding, padding)

        val iconWidth = (width - outerPadding) / 4
        val iconHeight = context.dpToPx(90)
        val lp2 = ViewGroup.LayoutParams(iconWidth, iconHeight)
        // The `!!` here and on skittleType throw if the manager returns null or a null entry.
        for (skittleType in skittles!!) {
            // Passing this as parent without attaching only resolves the item's root layout
            // params; the tile is added to the container further down.
            val view = LayoutInflater.from(getContext()).inflate(R.layout.share_view_skittles_item, this, false)
            val title = view.findViewById(R.id.title) as TextView
            val icon =  view.findViewById(R.id.icon) as ImageView
            title.text = context.getString(skittleType!!.text)
            icon.setImageResource(skittleType.icon)
            view.setOnClickListener {
                if (itemClickListener != null) {
                    itemClickListener?.onSkittleClick(view, skittleType)
                    collapse()
                    return@setOnClickListener

                } else {
                    // OCR tiles start nothing on this path and only collapse the view.
                    if (skittleType != SkittleType.OCR) {
                        val intent = QuickNoteManager.getQuickNoteIntent(context, Intent(), skittleType, true)
                        // A null intent launches nothing, but the view still collapses.
                        if (intent != null) {
                            // Target notebook: the one set on this view, else the stored one, else the callback's
                            if (!TextUtils.isEmpty(notebookGuid)) {

                                intent.putExtra("NOTEBOOK_GUID", notebookGuid)
                            } else if (!TextUtils.isEmpty(TextStore.value)) {

                                intent.putExtra("NOTEBOOK_GUID", TextStore.value)
                            } else if (callback != null && !TextUtils.isEmpty(callback?.getNotebookGuid())) {

                                intent.putExtra("NOTEBOOK_GUID", callback?.getNotebookGuid())
                            }
                            // The default account goes into the intent before launch, and the tile
                            // is the transition's source view.
                            ServiceLocator.accountManager().putAccountIntentExtra(intent, ServiceLocator.defaultAccount())
                            ActivityTracker.startActivityWithTransition(context, intent, view)
                        }
                    }
                    collapse()
                }
            }
            view.layoutParams = lp2
            findViewById<FlowLayout>(R.id.layer_view_crate_note_container).addView(view)
        }
        findViewById<View>(R.id.bg_view_crate_note_mask).setOnClickListener { collapse() }
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnClickListener { expand() }
        // A long press reaches onLongClick, which opens the secondary panel instead of expanding.
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnLongClickListener(this)
        // The expanded-state shortcut always opens a TEXT note. It consults only TextStore for the
        // notebook and ignores notebookGuid and callback.
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).setOnClickListener {
            val intent = QuickNoteManager.getQuickNoteIntent(context, Intent(), SkittleType.TEXT, true)
            if (intent != null) {
                if (!TextUtils.isEmpty(TextStore.value)) {
                    intent.putExtra("NOTEBOOK_GUID", TextStore.value)
                }
                ServiceLocator.accountManager().putAccountIntentExtra(intent, ServiceLocator.defaultAccount())
                ActivityTracker.startActivityWithTransition(context, intent, findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note))
            }
            collapse()
        }
        // Kept for showPanel and hidePanel; `!!` throws if the layout lacks this id.
        panel = findViewById(R.id.layer_view_crate_note_panel_fp_support)
        panel!!.setOnClickListener(this)
        findViewById<TextView>(R.id.button1_fp_support).setOnClickListener(this)
        findViewById<TextView>(R.id.button2_fp_support).setOnClickListener(this)
    }

    private fun showViews(vararg views: View) {
        for (view in views) {
            if (view.visibility == View.GONE) {
                view.startAnimation(AnimationHelper.loadAnimation2(context, R.anim.common_account_fp_menu_fade_in2))
                view.visibility = View.VISIBLE
                AnimationHelper.attachClearOnEnd(view)
            }
        }
    }

    private fun showPanel() {
        panel?.let{showViews(it)}
    }

    fun close() {
        collapse()
    }
    /**
     * Derived from the parent's visibility, which only expand and collapse change.
     */
    val isExpanded: Boolean
        get() = findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility == View.VISIBLE

    /**
     * Hides the parent immediately and then plays the slide-down on it. It runs after every tile
     * tap and from close, even when the view is already collapsed.
     */
    fun collapse() {
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(
                AnimationHelper.loadAnimation2(
                        context,
                        R.anim.common_anim_quick_launch_slide_down_out
                )
        )
        hideViews(findViewById<View>(R.id.bg_view_crate_note_mask))
        // Swaps the arrows back, the reverse of expand.
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.GONE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.VISIBLE
    }

    fun hidePanel() {
        panel?.let{hideViews(it)}
    }

    /**
     * fillAfter keeps the slide-up's final frame, and the duration is forced to 300 ms whatever
     * the resource sets.
     */
    fun expand() {
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.VISIBLE
        val anim = AnimationHelper.loadAnimation2(context, R.anim.common_account_fp_menu_slide_up)
        anim.fillAfter = true

        anim.duration = 300
        anim.interpolator = ElasticInterpolator(1f)
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(anim)
        AnimationHelper.attachClearOnEnd(findViewById<LinearLayout>(R.id.bg_view_crate_note_parent))
        showViews(findViewById<View>(R.id.bg_view_crate_note_mask))
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.GONE
    }

    /**
     * All three ids only hide the panel. A null view gives a null id, which matches no branch.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.layer_view_crate_note_panel_fp_support -> {
                hidePanel()
            }
            R.id.button1_fp_support -> hidePanel()
            R.id.button2_fp_support -> hidePanel()
        }

    }

    override fun onLongClick(v: View?): Boolean {
        val id = v?.id
        when (id) {
            R.id.ic_view_crate_note_arrow_menu -> {
                showPanel()
            }
        }
        // Returning true consumes the long press even for other views, so no plain click follows
        // it.
        return true
    }
    fun setCallback(c: NotebookGuidSource) {
        callback = c
    }
    fun setIsBusiness(isBusiness: Boolean) {
        business = isBusiness;
    }

    /**
     * Affects only later taps, because each tile reads the field when clicked.
     */
    fun setItemClickListener(listener:  Skittle.ItemClickListener) {
        itemClickListener = listener
    }

    fun setNotebookGuid(guid: String) {
        notebookGuid = guid
    }

}
