/*
 * Hosts the ID photo home screen. onViewCreated wires the banner GIF, a two-column grid of sizes
 * and three entry buttons, then loads specs from PhotoConfig. Every entry point, including taps on
 * a size, records an analytics event and then passes through showPrivacyDialogIfNeeded, which
 * stops navigation and shows PrivacyDialog until the agreement check passes. After the gate,
 * IdPhotoWebActivity opens at the PhotoConfig channel prefix joined with a page path.
 * onHiddenChanged restarts the GIF, reruns the gate and retries loading whenever the fragment
 * becomes visible again.
 */
package com.obnevio.selroria.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.ToastUtils
import com.obnevio.selroria.R
import com.obnevio.selroria.bean.IdPhotoSpec
import com.obnevio.selroria.databinding.IdentityFragmentIdPhotoHomeBinding
import com.obnevio.selroria.web.IdPhotoPage.PAGE_ALL_SPEC
import com.obnevio.selroria.web.IdPhotoPage.PAGE_CUSTOM_SPEC
import com.obnevio.selroria.web.IdPhotoPage.PAGE_SEARCH
import com.obnevio.selroria.web.IdPhotoPage.PAGE_SPEC_DETAIL
import com.obnevio.selroria.web.IdPhotoWebActivity
import app.logging.LogForest
import app.selroria.AnalyticsHelper
import app.selroria.PreferenceHelper
import app.AppContext
import identity.photo.config.PhotoConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * 证件照的Home页面Fragment
 */
internal class IdPhotoHomeFragment: Fragment() {
    /**
     * Null or empty means specs have not been loaded yet, and onHiddenChanged uses that to call
     * initData again.
     */
    private var photoSpecs: List<IdPhotoSpec>? = null
    /**
     * Cached result of the privacy check; once it is true, needsPrivacyAgreement is no longer
     * consulted for this fragment instance.
     */
    private var privacyAgreed = false
    private var logoGif: GifDrawable? = null
    /**
     * Created lazily on first access in initView, so the click lambda can call fragment methods. A
     * spec without a specId opens nothing, and a null name for the chosen language becomes an
     * empty title.
     */
    private val adapter by lazy { HomePhotoSizeAdapter{ spec ->
        AnalyticsHelper.trackEvent("id_photo_home", "click_common", spec.toString())
        // 没有同意隐私协议，需要弹出对话框等待用户同意
        if (showPrivacyDialogIfNeeded()) return@HomePhotoSizeAdapter
        val isCn = AppContext.get().resources.configuration.locale.language == "zh"
        spec.specId?.let { specId ->
            startActivity(
                IdPhotoWebActivity.createIntentWithSpecId(
                    requireContext(),
                    PhotoConfig.PhotoConfigHolder.obtain().getChannel() + PAGE_SPEC_DETAIL.url,
                    (if (isCn) spec.specName else spec.specNameEn) ?: "",
                    specId
                )
            )
        }
    } }

    private fun openSearchPage(view: View) {
        AnalyticsHelper.trackEvent("id_photo_home", "click_search")
        if (showPrivacyDialogIfNeeded()) return
        startActivity(
            IdPhotoWebActivity.createIntent(
                requireContext(),
                PhotoConfig.PhotoConfigHolder.obtain().getChannel() + PAGE_SEARCH.url,
                resources.getString(PAGE_SEARCH.titleRes)
            )
        )
    }

    private fun openHotPage(view: View) {
        AnalyticsHelper.trackEvent("id_photo_home", "click_hot")
        if (showPrivacyDialogIfNeeded()) return
        startActivity(
            IdPhotoWebActivity.createIntent(
                requireContext(),
                PhotoConfig.PhotoConfigHolder.obtain().getChannel() + PAGE_ALL_SPEC.url,
                resources.getString(PAGE_ALL_SPEC.titleRes)
            )

        )
    }

    private fun openCustomPage(view: View) {
        AnalyticsHelper.trackEvent("id_photo_home", "click_custom")
        if (showPrivacyDialogIfNeeded()) return
        startActivity(
            IdPhotoWebActivity.createIntent(
                requireContext(),
                PhotoConfig.PhotoConfigHolder.obtain().getChannel() + PAGE_CUSTOM_SPEC.url,
                resources.getString(PAGE_CUSTOM_SPEC.titleRes)
            )
        )
    }

    /**
     * Returns true only when the stored agreement flag is true and the stored version is not
     * behind PhotoConfig. showPrivacyDialogIfNeeded treats true as agreed and false as needing the
     * dialog.
     */
    fun needsPrivacyAgreement(): Boolean {
        return PreferenceHelper.getBoolean("sp_identity_privacy_policy_is_agree", false) &&
                !isPrivacyPolicyUpdated() &&
                !isPrivacyPolicyUpdated()
    }

    private fun isPrivacyPolicyUpdated(): Boolean {
        // For example, a stored version of 2 against a config version of 3 gives true, so
        // agreement is asked again; with nothing stored, the default 1 is compared.
        return PreferenceHelper.getInt("latest_identity_photo_privacy_changed_version_code", 1) < PhotoConfig.PhotoConfigHolder.obtain().getVersion()
    }

    /**
     * @return true 如果用户未同意，需要弹出协议提示窗口，等待用户同意
     */
    private fun showPrivacyDialogIfNeeded(): Boolean {
        // Preferences are read again only while the user has not yet agreed, so an agreement given
        // through the dialog lasts for this instance.
        if (!privacyAgreed) {
            privacyAgreed = needsPrivacyAgreement()
        }
        if (!privacyAgreed) {
            val listener = object : PrivacyListener{
                override fun agree() {
                    privacyAgreed = true
                }

                override fun refuse() {
                    ToastUtils.show(R.string.identity_privacy_refuse_tips, 0)
                    // After the toast, the config preload waits 500 ms on the fragment's lifecycle
                    // scope, so it is dropped if that scope ends first.
                    lifecycleScope.launch {
                        delay(500L)
                        PhotoConfig.PhotoConfigHolder.obtain().preload(requireContext())
                    }
                }
            }
            PrivacyDialog(
                requireContext(),
                listener
            ).show()
            // True tells the caller to drop its navigation; the user must tap again after
            // agreeing.
            return true
        } else {
            return false
        }
    }

    private fun initData() {
        photoSpecs = PhotoConfig.PhotoConfigHolder.obtain().getSpecs()
        // A non-null list shows the size group even when it is empty; only null hides it. toList
        // gives the adapter its own copy, apart from the list PhotoConfig returned.
        photoSpecs?.let {
            view?.findViewById<Group>(R.id.normal_size_group)?.visibility = View.VISIBLE
            adapter.setSpecs(it.toList())
        }?:run{
            view?.findViewById<Group>(R.id.normal_size_group)?.visibility = View.GONE
        }
    }

    private fun initView() {
        activity?.let {
            // Decoded once per view. onDestroyView recycles and clears it, so a recreated view
            // decodes it again.
            if(logoGif==null){
                logoGif = if (AppContext.get().resources.configuration.locale.language == "zh"){
                    GifDrawable(it.assets, "idphoto_home_logo_zh.gif")
                }else{
                    GifDrawable(it.assets, "idphoto_home_logo_en.gif")
                }
            }
            view?.findViewById<GifImageView>(R.id.iv_home_banner)?.setImageDrawable(logoGif)
        }
        // Two columns, so five specs fill three rows, with the last row half empty.
        view?.findViewById<RecyclerView>(R.id.rv_normal_size)?.setLayoutManager(
            GridLayoutManager(requireContext(), 2)
        )
        view?.findViewById<RecyclerView>(R.id.rv_normal_size)?.setAdapter(adapter)
        view?.findViewById<LinearLayout>(R.id.ll_search)?.setOnClickListener{
            openSearchPage(it)
        }

        view?.findViewById<ConstraintLayout>(R.id.cl_hot_photo)?.setOnClickListener{
            openHotPage(it)
        }

        view?.findViewById<ConstraintLayout>(R.id.cl_custom_photo)?.setOnClickListener{
            openCustomPage(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return IdentityFragmentIdPhotoHomeBinding.inflate(inflater, container, false).root
    }


    override fun onDestroyView() {
        // Recycle frees the GIF's native memory. Clearing the field makes initView build a new GIF
        // instead of reusing the recycled one.
        logoGif?.recycle()
        logoGif = null
        super.onDestroyView()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        try {
            if (!isHidden) {
                logoGif?.start()
                showPrivacyDialogIfNeeded()
                if(photoSpecs.isNullOrEmpty()){
                    initData()
                }
                AnalyticsHelper.trackEvent("id_photo_home", "show")
            } else {
                logoGif?.stop()
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "hidden change error $e")
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first so the adapter is attached before initData fills it and sets the
        // group's visibility.
        initView()
        initData()
    }

    companion object
}
