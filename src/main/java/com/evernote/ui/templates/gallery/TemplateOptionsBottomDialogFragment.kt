/*
 * Shows option choices from the CE editor in a bottom sheet. onCreate reads the options and a
 * correlation id from the arguments, and the adapter is built lazily from them when onViewCreated
 * sets up the RecyclerView. When an option is picked, it is reported with the correlation id to
 * the parent fragment if that fragment is a DialogResultListener, and the sheet closes. The sheet
 * opens expanded and dismisses itself when it becomes hidden or collapsed.
 */
package com.evernote.ui.templates.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.scannable.R

class TemplateOptionsBottomDialogFragment : BottomSheetDialogFragment() {

    private lateinit var correlationId: String

    private lateinit var options: Array<OptionsPopupOption>

    /**
     * The adapter is lazy, so options must be set in onCreate before it is first used; reading it
     * earlier throws for an uninitialized lateinit.
     */
    private val adapter: TemplateOptionsBottomSheetAdapter by lazy(AdapterProvider(this))

    /**
     * Caches views found by id. onDestroyView clears it, so a recreated view never gets child
     * views from the old one.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are required; the !! throws if either is missing.
        correlationId = arguments!!.getString("SI_CORRELATION_ID_KEY")!!
        options = arguments!!.getParcelableArray("SI_OPTIONS_KEY") as Array<OptionsPopupOption>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.template_options_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onStart() {
        super.onStart()
        (view?.parent as? View)?.let { parentView ->
            val behavior = BottomSheetBehavior.from(parentView)

            // The sheet opens expanded. Because a collapsed sheet dismisses itself, one drag down
            // closes it rather than leaving it at peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            dismiss()
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            dismiss()
                        }
                    }
                }

            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getDetail<RecyclerView>(R.id.option_item_scroll_view)).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = this@TemplateOptionsBottomDialogFragment.adapter
        }
    }

    /**
     * Returns the cached view or looks it up and caches it. It must be called while the view
     * exists, because a failed lookup stores null and then throws at the !!.
     */
    private fun <T : View> getDetail(resId: Int): T {
        if (viewCache == null) viewCache = HashMap()
        val cacheView = viewCache!![resId]
        return cacheView as T? ?: let {
            val view = this.view?.findViewById<T>(resId)
            viewCache!![resId] = view
            view!!
        }
    }

    /**
     * options is read when the lazy adapter is first created, not when this provider is built.
     */
    private class AdapterProvider(private val fragment: TemplateOptionsBottomDialogFragment) : () -> TemplateOptionsBottomSheetAdapter {
        override fun invoke(): TemplateOptionsBottomSheetAdapter {
            return TemplateOptionsBottomSheetAdapter(
                fragment.options,
                OptionsSelectListener(this)
            )
        }

        private class OptionsSelectListener(private val provider: AdapterProvider) : (OptionsPopupOption) -> Unit {
            override fun invoke(it: OptionsPopupOption) {
                (provider.fragment.parentFragment as? DialogResultListener)?.onOptionsPopupResult(
                        provider.fragment.correlationId,
                        it
                )

                // The sheet is dismissed after the report, even when the parent is not a
                // DialogResultListener and nothing was reported.
                provider.fragment.dismiss()
            }
        }
    }
}
