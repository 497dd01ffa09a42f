/*
 * Sample screen that hosts BindMobileFragment in container_bind and gives it a stub MobileBindApi
 * that returns fixed values. onCreate inflates the binding, and initView then sets the click
 * listeners and shows the fragment. Tapping the close icon or the root layout finishes the
 * activity, while taps on the container are consumed.
 */
package com.obnevio.bindmobile.sample

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.obnevio.bindmobile.R
import com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBinding
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.bindmobile.vm.BindMobileViewModel
import app.logging.LogForest
import mobile.bind.MobileBindApi
import io.reactivex.Single
import org.json.JSONObject

class BindSampleActivity: AppCompatActivity() {

  val tag = "BindSampleActivity"
    private var binding: LayoutActivityBindSampleBinding? = null
    var currentFragment: Fragment? = null
      private set

    /**
     * This single stub callback is handed to each fragment that createBindFragment builds.
     */
    private val bindListener = BindMobileCallback()

  private val viewModel: BindMobileViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = LayoutActivityBindSampleBinding.inflate(layoutInflater)
    // Binding was assigned on the line above, so the !! does not throw here.
    setContentView(binding!!.root)

    initView()
  }

  override fun finish() {
    super.finish()
    // Passing 0 and 0 turns off the closing animation.
    overridePendingTransition(0, 0)
  }

  /**
   * 切换 Fragment.
   *
   * @param fragment 新 Fragment
   */
  private fun switchFragment(fragment: Fragment?) {
    val logger = LogForest
    // The message string is only built when INFO logging is enabled.
    if (logger.isLoggable(Log.INFO, null)) {
      logger.log(Log.INFO, null, null, "Mobile_Bind: $tag switchFragment targetFragment=$fragment, curFragment=$currentFragment")
    }
    // A null target is still logged but changes nothing.
    if (fragment == null) return

    supportFragmentManager.beginTransaction().apply {
      currentFragment?.also { hide(it) }
      if (!fragment.isAdded) {
        // The first time a fragment appears it is added under its class name as the tag, and after
        // that it is only shown.
        add(R.id.container_bind, fragment, fragment.javaClass.name)
      } else {
        show(fragment)
      }
      currentFragment = fragment
      commitAllowingStateLoss()
    }
  }

  private fun initView() {
    binding?.ivClose?.setOnClickListener { onImageClick(this, it) }
    binding?.rootLayout?.setOnClickListener { onContainerClick(this, it) }
    // The empty listener makes the frame consume taps, so they don't reach rootLayout, whose
    // listener finishes the activity.
    binding?.containerBind?.setOnClickListener { onFrameClick(it) }
    switchFragment(createBindFragment())
  }

  private fun onFrameClick(view: View) {
    // 消费点击事件，不做处理
  }

  /**
   * 创建绑定 Fragment.
   */
  private fun createBindFragment(): Fragment = BindMobileFragment().apply {
    callback = bindListener
  }

  private class BindMobileCallback : MobileBindApi {
    /**
     * Returns 0 for every number.
     */
    override fun onCheckMobile(mobile: String): Int {
      return 0
    }

    override fun onGetOptCode(mobile: String): Single<JSONObject> {
      // Each subscription produces an empty JSONObject.
      return Single.fromCallable { emptyOptResult() }
    }

    private fun emptyOptResult(): JSONObject {
      return JSONObject()
    }

    override fun onBindMobile(mobile: String, opt: String): Single<JSONObject> {
      return Single.fromCallable { emptyBindResult() }
    }

    private fun emptyBindResult(): JSONObject {
      return JSONObject()
    }

    override fun isDebug(): Boolean {
      return false
    }

    /**
     * Tracking events are discarded.
     */
    override fun track(trackType: Int, vararg trackValue: Any?) {

    }

    override fun onBindMobileResult(result: String) {
      TODO("Not yet implemented")
    }
  }

    /**
     * Both click handlers finish the activity, whichever view was tapped.
     */
    private fun onImageClick(sampleActivity: BindSampleActivity, clickView: View) {
      sampleActivity.finish()
    }

    private fun onContainerClick(sampleActivity: BindSampleActivity, clickView: View) {
      sampleActivity.finish()
    }

  companion object
}
