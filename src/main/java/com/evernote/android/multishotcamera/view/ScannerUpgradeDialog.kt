/*
 * Shows a centered, cancelable paywall dialog for one UpgradeType and picks one of three layouts
 * for it. onCreate inflates the layout chosen by getLayoutId, then initView fills the icon, title
 * and description through the matching style method and wires the close and upgrade buttons. Each
 * type maps to an analytics label, which is sent with extrasMap to TrackingHelper when the dialog
 * shows, when it is dismissed and when the upgrade is accepted. Only accepting calls
 * UpgradeListener.upgrade.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.TrackingHelper

class ScannerUpgradeDialog @JvmOverloads constructor(
    activity: Activity,
    private val upgradeType: UpgradeType,
    private val upgradeListener: UpgradeListener,
    private val extrasMap: HashMap<String, String> = HashMap()
) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

  /**
   * This when over UpgradeType has no else, so every constant needs a label here or compilation
   * fails. Types that share a screen still keep distinct labels, e.g. PASS_CODE, RECENT_PASS_CODE
   * and TOOL_PASS_CODE.
   */
  private fun getEventLabel() = when (upgradeType) {
    UpgradeType.ADD_WATERMARK -> "add_watermark"
    UpgradeType.SWITCH_EXPORT -> "remove_watermark"
    UpgradeType.REMOVE_WATER_CLOSE_EXPORT -> "remove_watermark_closebutton"
    UpgradeType.EXPORT_PUZZLE -> "multi_image_stitching_export"
    UpgradeType.PASS_CODE -> "privacy_lock"
    UpgradeType.RECENT_PASS_CODE -> "privacy_lock_scan"
    UpgradeType.TOOL_PASS_CODE -> "privacy_lock_frombox"
    UpgradeType.PDF_EDIT -> "pdf_edit"
    UpgradeType.PDF_EDIT_FROMBOX -> "pdf_edit_frombox"
    UpgradeType.PICTURE_ANNOTATION -> "picture_annotation"
    UpgradeType.PICTURE_ANNOTATION_FROMBOX -> "picture_annotation_frombox"
    UpgradeType.ADD_ESIGNATURE -> "add_signature"
    UpgradeType.PDF_ADD_ESIGNATURE -> "pdf_add_signature"
    UpgradeType.ADD_SIGNATURE_FROMBOX -> "add_signature_frombox"
    UpgradeType.SAVE_ESIGNATURE -> "save_signature"
    UpgradeType.SAVE_SIGNATURE_FROMBOX -> "save_signature_frombox"
    UpgradeType.RECENT_FILE_RECOVER -> "recent_scan_recover"
    UpgradeType.PDF_AI_ANALYSIS -> "pdf_ai_analysis"
    UpgradeType.PICTURE_TO_EXCEL_EXPORT -> "picture_to_excel_export"
    UpgradeType.ERASE_WRITE_EXPORT -> "remove_hand_writing_export"
    UpgradeType.ADD_IMAGE_FILTER -> "add_image_filter"
    UpgradeType.CLOUD_STORAGE -> "cloud_storage_filelist"
    UpgradeType.EXPORT_CERTIFICATE -> "certi_scan"
    UpgradeType.PICTURE_TRANSLATION -> "picture_translation"
  }

  /**
   * Tests the same two predicates in the same order as initView. Types in neither set,
   * EXPORT_CERTIFICATE and PICTURE_TRANSLATION, get the plain layout.
   */
  private fun getLayoutId() =
    if (isNewUiStyle())
      R.layout.amsc_new_upgrade_dialog
    else if (isUiStyleV2())
      R.layout.ocr_upgrade_dialog_v2
    else
      R.layout.amsc_upgrade_dialog

  private fun initView() {
    if (isNewUiStyle()) {
      useNewUiStyle()
    } else if (isUiStyleV2()) {
      useUiStyleV2()
    } else {
      // On the plain layout only the description is set, from the enum's textResId. The layout
      // must contain upgrade_desc, because this lookup is dereferenced directly.
      findViewById<TextView>(R.id.upgrade_desc).setText(upgradeType.textResId)
    }


    // The close and upgrade views are looked up with ?., so a layout without one simply leaves it
    // unwired.
    findViewById<ImageView>(R.id.upgrade_close)?.setOnClickListener {
      TrackingHelper.trackEventWithExtra("Paywall", "dismissed_upsell", getEventLabel(), extrasMap)
      dismiss()
    }
    // Dismisses first, then logs the acceptance, then hands off to the listener, so upgrade() runs
    // after the dialog has been asked to close.
    findViewById<View>(R.id.upgrade_upgrade)?.setOnClickListener {
      dismiss()
      TrackingHelper.trackEventWithExtra("Paywall", "accepted_upsell", getEventLabel(), extrasMap)
      upgradeListener.upgrade()
    }
  }

  /**
   * Types that use the watermark/export layout; each needs a branch in useNewUiStyle.
   */
  private fun isNewUiStyle(): Boolean =
    upgradeType == UpgradeType.ADD_WATERMARK ||
        upgradeType == UpgradeType.SWITCH_EXPORT ||
        upgradeType == UpgradeType.REMOVE_WATER_CLOSE_EXPORT

  /**
   * Types that use the V2 layout. Each needs a branch in useUiStyleV2, or its icon and texts stay
   * as the layout file defines them.
   */
  private fun isUiStyleV2(): Boolean =
    upgradeType == UpgradeType.EXPORT_PUZZLE ||
        upgradeType == UpgradeType.PASS_CODE ||
        upgradeType == UpgradeType.RECENT_PASS_CODE ||
        upgradeType == UpgradeType.TOOL_PASS_CODE ||
        upgradeType == UpgradeType.PDF_EDIT ||
        upgradeType == UpgradeType.PDF_EDIT_FROMBOX ||
        upgradeType == UpgradeType.PICTURE_ANNOTATION ||
        upgradeType == UpgradeType.PICTURE_ANNOTATION_FROMBOX ||
        upgradeType == UpgradeType.ADD_ESIGNATURE ||
        upgradeType == UpgradeType.ADD_SIGNATURE_FROMBOX ||
        upgradeType == UpgradeType.SAVE_ESIGNATURE ||
        upgradeType == UpgradeType.SAVE_SIGNATURE_FROMBOX ||
        upgradeType == UpgradeType.PDF_ADD_ESIGNATURE ||
        upgradeType == UpgradeType.RECENT_FILE_RECOVER ||
        upgradeType == UpgradeType.PDF_AI_ANALYSIS ||
        upgradeType == UpgradeType.PICTURE_TO_EXCEL_EXPORT ||
        upgradeType == UpgradeType.ERASE_WRITE_EXPORT ||
        upgradeType == UpgradeType.ADD_IMAGE_FILTER ||
        upgradeType == UpgradeType.CLOUD_STORAGE


  /**
   * Sets the icon and tip per type. SWITCH_EXPORT and REMOVE_WATER_CLOSE_EXPORT share resources
   * and differ only in their tracking label. The description always comes from textResId, unlike
   * V2, where each branch picks it.
   */
  private fun useNewUiStyle() {
    val upgradeIcon = findViewById<ImageView>(R.id.upgrade_icon)
    val upgradeTip = findViewById<TextView>(R.id.upgrade_tip)
    when (upgradeType) {
      UpgradeType.ADD_WATERMARK -> {
        upgradeIcon.setImageResource(R.drawable.amsc_paywall_icon_add_watermark)
        upgradeTip.setText(R.string.amsc_new_add_watermark_upgrade_tip)
      }
      UpgradeType.SWITCH_EXPORT,
      UpgradeType.REMOVE_WATER_CLOSE_EXPORT -> {
        upgradeIcon.setImageResource(R.drawable.amsc_paywall_icon_export_switch)
        upgradeTip.setText(R.string.amsc_new_export_switch_upgrade_tip)
      }
      else -> {}
    }
    val upgradeDesc = findViewById<TextView>(R.id.upgrade_desc)
    upgradeDesc.setText(upgradeType.textResId)
  }

  /**
   * Sets all three views from V2-specific resources and ignores textResId. For example,
   * ADD_ESIGNATURE and SAVE_ESIGNATURE share the icon and title but get different descriptions.
   */
  private fun useUiStyleV2() {
    val upgradeIcon = findViewById<ImageView>(R.id.upgrade_icon)
    val upgradeTip = findViewById<TextView>(R.id.upgrade_tip)
    val upgradeDesc = findViewById<TextView>(R.id.upgrade_desc)
    when (upgradeType) {
      UpgradeType.EXPORT_PUZZLE -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_puzzle)
        upgradeTip.setText(R.string.amsc_upgrade_v2_puzzle_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_puzzle_desc)
      }
      UpgradeType.PASS_CODE,
      UpgradeType.RECENT_PASS_CODE,
      UpgradeType.TOOL_PASS_CODE -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_passcode_lock)
        upgradeTip.setText(R.string.amsc_upgrade_v2_passcode_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_passcode_desc)
      }
      UpgradeType.PDF_EDIT,
      UpgradeType.PDF_EDIT_FROMBOX -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_pdf_edit)
        upgradeTip.setText(R.string.amsc_upgrade_v2_pdf_edit_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_pdf_edit_desc)
      }
      UpgradeType.PICTURE_ANNOTATION,
      UpgradeType.PICTURE_ANNOTATION_FROMBOX -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_image_annotate)
        upgradeTip.setText(R.string.amsc_upgrade_v2_image_annotate_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_image_annotate_desc)
      }
      UpgradeType.ADD_ESIGNATURE,
      UpgradeType.PDF_ADD_ESIGNATURE,
      UpgradeType.ADD_SIGNATURE_FROMBOX -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_signature)
        upgradeTip.setText(R.string.amsc_upgrade_v2_signature_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_add_signature_desc)
      }
      UpgradeType.SAVE_ESIGNATURE,
      UpgradeType.SAVE_SIGNATURE_FROMBOX -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_signature)
        upgradeTip.setText(R.string.amsc_upgrade_v2_signature_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_signature_desc)
      }
      UpgradeType.RECENT_FILE_RECOVER -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_recent_file_recover)
        upgradeTip.setText(R.string.amsc_upgrade_v2_recent_file_recover_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_recent_file_recover_desc)
      }
      UpgradeType.PDF_AI_ANALYSIS -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_pdf_ai_analysis)
        upgradeTip.setText(R.string.amsc_upgrade_v2_pdf_ai_analysis_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_pdf_ai_analysis_desc)
      }
      UpgradeType.PICTURE_TO_EXCEL_EXPORT -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_picture_to_excel_export)
        upgradeTip.setText(R.string.amsc_upgrade_v2_picture_to_excel_export_title)
        upgradeDesc.setText(R.string.amsc_upgrade_v2_picture_to_excel_export_desc)
      }
      UpgradeType.ERASE_WRITE_EXPORT -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_erase_write_export)
        upgradeTip.setText(R.string.amsc_upgrade_erase_write_export_title)
        upgradeDesc.setText(R.string.amsc_erase_write_export_upgrade_desc)
      }
      UpgradeType.ADD_IMAGE_FILTER -> {
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_add_image_filter)
        upgradeTip.setText(R.string.amsc_upgrade_add_image_filter_title)
        upgradeDesc.setText(R.string.amsc_add_image_filter_upgrade_desc)
      }
      UpgradeType.CLOUD_STORAGE ->{
        upgradeIcon.setImageResource(R.drawable.amsc_upgrade_paywall_cloud_storage)
        upgradeTip.setText(R.string.amsc_upgrade_v2_cloud_storage_title)
        upgradeDesc.setText(R.string.amsc_cloud_storage_upgrade_desc)
      }
      else -> {}
    }

  }

  /**
   * The content view must be set before initView, because findViewById finds nothing until the
   * layout is inflated. The saw_upsell event is sent only after the views are wired.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // getLayoutId and initView both depend on upgradeType, which is fixed at construction, so the
    // inflated layout and the fill path always match.
    setContentView(getLayoutId())
    if (window != null) {
      window.setGravity(Gravity.CENTER)
    }
    // Back presses and outside taps close the dialog without the dismissed_upsell event, which
    // only the close button logs.
    setCanceledOnTouchOutside(true)
    setCancelable(true)

    initView()
    TrackingHelper.trackEventWithExtra("Paywall", "saw_upsell", getEventLabel(), extrasMap)
  }

  /**
   * Called only from the upgrade button, after dismiss and the accepted_upsell event.
   */
  interface UpgradeListener {

    fun upgrade()
  }

  /**
   * textResId is the description shown by the plain and watermark layouts; the V2 layouts ignore
   * it. Several constants share one string, e.g. the three pass-code types.
   */
  enum class UpgradeType(@StringRes val textResId: Int) {
    EXPORT_CERTIFICATE(R.string.amsc_export_certificate_upgrade_desc),
    ADD_WATERMARK(R.string.amsc_add_watermark_upgrade_desc),
    SWITCH_EXPORT(R.string.amsc_switch_export_upgrade_desc),
    REMOVE_WATER_CLOSE_EXPORT(R.string.amsc_switch_export_upgrade_desc),
    PASS_CODE(R.string.amsc_pass_code_upgrade_desc),
    RECENT_PASS_CODE(R.string.amsc_pass_code_upgrade_desc),
    TOOL_PASS_CODE(R.string.amsc_pass_code_upgrade_desc),
    SAVE_ESIGNATURE(R.string.amsc_esignature_upgrade_desc),
    ADD_ESIGNATURE(R.string.amsc_add_esignature_upgrade_desc),
    SAVE_SIGNATURE_FROMBOX(R.string.amsc_esignature_upgrade_desc),
    ADD_SIGNATURE_FROMBOX(R.string.amsc_add_esignature_upgrade_desc),
    PICTURE_ANNOTATION(R.string.amsc_picture_annotation_upgrade_desc),
    PICTURE_ANNOTATION_FROMBOX(R.string.amsc_picture_annotation_upgrade_desc),
    PDF_ADD_ESIGNATURE(R.string.amsc_add_esignature_upgrade_desc),
    PDF_EDIT(R.string.amsc_pdf_edot_desc),
    PDF_EDIT_FROMBOX(R.string.amsc_pdf_edot_desc),
    EXPORT_PUZZLE(R.string.amsc_export_puzzle_upgrade_desc),
    RECENT_FILE_RECOVER(R.string.amsc_recent_file_recover_upgrade_desc),
    PDF_AI_ANALYSIS(R.string.amsc_pdf_ai_analysis_upgrade_desc),
    PICTURE_TO_EXCEL_EXPORT(R.string.amsc_picture_to_excel_export_upgrade_desc),
    PICTURE_TRANSLATION(R.string.amsc_picture_translation_upgrade_desc),
    ERASE_WRITE_EXPORT(R.string.amsc_erase_write_export_upgrade_desc),
    ADD_IMAGE_FILTER(R.string.amsc_add_image_filter_upgrade_desc),
    CLOUD_STORAGE(R.string.amsc_cloud_storage_upgrade_desc),
  }
}
