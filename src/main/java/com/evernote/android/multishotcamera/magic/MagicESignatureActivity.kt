/*
 * Lets the user place signature bitmaps over a document page image, restyle them, and save the
 * result as a new Image record that replaces or sits beside the original. onCreate reads the
 * extras, builds the color picker, loads saved signatures from a per-account folder in the
 * background, and sizes the page view and overlay container to the same scaled size. Signatures
 * come from the saved list, from a scan (request 1 places the bitmap directly, request 2 goes to
 * cropping) or from the album (request 101, then cropping). Saving merges a capture of the overlay
 * onto the raw, colored and enhanced layers, writes new files, and builds the new Image. It then
 * either returns it through setResult or, for the signature tool, opens the gallery. mESignatures,
 * mCurSelectESignatureBean and mAnyESignatureSelect are shared by these paths, and
 * initEditGroupView must run before initImage.
 */
package com.evernote.android.multishotcamera.magic

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.adapter.ESignatureColorAdapter
import com.evernote.android.multishotcamera.magic.adapter.ESignatureImageAdapter
import com.evernote.android.multishotcamera.magic.adapter.ESignatureImageBean
import com.evernote.android.multishotcamera.util.ESignatureHelper
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.ESignatureDialog
import com.evernote.android.multishotcamera.view.ESignatureImageView
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.Rotation
import com.evernote.util.ActionBarUtils
import com.scanlibrary.ScanResultReader
import com.obnevio.gallery.ui.GalleryMainActivity
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.scannable.ProfileBaseActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.toolpage.ToolFeature
import com.obnevio.scannable.toolpage.ToolPageCameraActivity

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch

import kotlinx.android.synthetic.main.activity_magic_add_esignature.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import scannable.access.ScannerActions
import scanner.api.ScannerApi.ScannerApiHolder
import scanner.user.ScannerUserManager
import app.logging.LogForest

/**
 * Screen for stamping signatures onto one page; it implements View.OnClickListener so a single
 * onClick serves every toolbar button registered in initListener.
 */
class MagicESignatureActivity : ProfileBaseActivity(), View.OnClickListener {

    companion object {
        const val TAG = "MagicESignatureActivity"

        const val EXTRA_IMAGE = "EXTRA_IMAGE"

        const val EXTRA_IS_COPY_IMAGE = "EXTRA_IS_COPY"

        /**
         * Returns null when the activity is null, destroyed or finishing, or when image is null;
         * otherwise returns an Intent carrying image under EXTRA_IMAGE for the caller to launch.
         */
        fun createIntent(activity: Activity?, image: Image?): Intent? {
            return if (null != activity && !activity.isDestroyed && !activity.isFinishing) {
                if (null == image) {
                    null
                } else {
                    val intent = Intent(activity, MagicESignatureActivity::class.java)
                    intent.putExtra(EXTRA_IMAGE, image)
                    intent
                }
            } else null
        }

        /**
         * Same guards as createIntent, but silently does nothing on failure; on success it
         * launches with request code 861, and the result holds EXTRA_IMAGE and EXTRA_IS_COPY_IMAGE
         * as set in onEsignatureResult.
         */
        fun start4Result(activity: Activity?, image: Image?) {
            if (null != activity && !activity.isDestroyed && !activity.isFinishing) {
                if (null == image) {
                    return
                }
                val intent = Intent(activity, MagicESignatureActivity::class.java)
                intent.putExtra(EXTRA_IMAGE, image)
                activity.startActivityForResult(intent, 861)
            }
        }
    }

    // extra
    private var mImage: Image? = null
    /**
     * Read from "extra_tool_feature_type"; FEATURE_SIGNATURE changes the upgrade dialog type, the
     * offer code and how onEsignatureResult finishes.
     */
    private var mToolFeatureType: ToolFeature? = null

    // 加载文件
    val mESignatures = ArrayList<ESignatureImageBean>()
    /**
     * Stays null until refreshList first runs with a non-empty list, which then calls
     * initESignatureAdapter.
     */
    private var esignatureAdapter: ESignatureImageAdapter? = null

    // 当前选中的电子签名
    var mCurSelectESignatureBean: ESignatureImageBean? = null

    // 当前图片是否选中电子签名
    private var mAnyESignatureSelect = false
    /**
     * Kept so onStop can dismiss the add menu if it is still showing.
     */
    private var mESignatureDialog: ESignatureDialog? = null

    /**
     * Assigned in initEditGroupView; initImage reads its itemHeight, so onCreate must call
     * initEditGroupView first.
     */
    private lateinit var colorAdapter: ESignatureColorAdapter

    // progress
    private var mProgressDialog: OcrLoadingDialog? = null

    // subscribe
    private val mDisposables = CompositeDisposable()

    /**
     * 根据当前状态，是否展示编辑电子签名的group
     */
    private fun changeBottomGroupView(willAnySelect: Boolean) {
        // Skips the toggle and refresh when nothing changes; because the flag starts false, the
        // first call with false from initEditGroupView returns here and the layout's initial
        // visibilities stay in place.
        if (mAnyESignatureSelect == willAnySelect) {
            return
        }
        mAnyESignatureSelect = willAnySelect
        // The add group and the edit group are mutually exclusive: the add group shows when no
        // signature is selected, the edit group when one is.
        group_add_esignature.visibility = if (!willAnySelect) View.VISIBLE else View.GONE
        group_edit_esignature.visibility = if (willAnySelect) View.VISIBLE else View.GONE
        // Passes false so only the tips text and list visibility update, without notifying the
        // adapter.
        refreshTipsAndList(false)
    }

    /**
     * 电子签名选中状态变化时
     */
    private fun onSelectEsignatureChanged(curESignatureImgView: ESignatureImageView?) {
        // 选中电子签名，需要允许点击完成
        amsc_esignature_save.isSelected = !esignature_container.isEmpty()
        // A null view means every placed signature is now unselected; the save button's selected
        // state depends only on whether the container holds any signature.
        if (null == curESignatureImgView) {
            // 没电子签名被选中
            changeBottomGroupView(false)
        } else {
            // 有电子签名被选中，且电子签名一定被加到图中了
            changeBottomGroupView(true)
            // Syncs the color picker and thickness bar to the selected view so edits start from
            // its current values.
            refreshColorAndThickness(curESignatureImgView)
        }
    }

    /**
     * 非高级用户，默认cap2个
     */
    private fun getAddESignatureCountLimit(): Int {
        // Compared in onClick against mESignatures.size, the number of saved signatures, not the
        // number placed on the page; e.g. a non-advanced user with 2 saved signatures who taps add
        // gets the upgrade dialog.
        return if (isAdvancedUser()) 8 else 2
    }

    /**
     * 是否是高级用户
     */
    private fun isAdvancedUser(): Boolean {
        // A missing user makes the left side null, which never equals the level, so that case
        // counts as non-advanced.
        return ScannerUserManager.getInstance().getScannerUser()?.level == ScannerUserLevel.ADVANCED.level
    }

    private fun isESignatureSaveAvailable(): Boolean {
        // Saving the merged page is gated on the same advanced level; other users get the upgrade
        // dialog with isEdit true.
        return isAdvancedUser()
    }

    /**
     * 添加电子签名时超数量
     */
    private fun showAddESignatureAboveLimit() {
        // The limit from getAddESignatureCountLimit is formatted into the message, so advanced
        // users see 8.
        AlertDialog.Builder(this)
            .setMessage(
                String.format(
                    getString(R.string.amsc_add_esignature_above_limit),
                    getAddESignatureCountLimit()
                )
            )
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * isEdit is true on the save path and false on the add path; the signature tool feature
     * selects the FROMBOX variants.
     */
    private fun getUpgradeType(isEdit: Boolean): ScannerUpgradeDialog.UpgradeType {
        return if (mToolFeatureType == ToolFeature.FEATURE_SIGNATURE) {
            if (isEdit) ScannerUpgradeDialog.UpgradeType.SAVE_SIGNATURE_FROMBOX else ScannerUpgradeDialog.UpgradeType.ADD_SIGNATURE_FROMBOX
        } else {
            if (isEdit) ScannerUpgradeDialog.UpgradeType.SAVE_ESIGNATURE else ScannerUpgradeDialog.UpgradeType.ADD_ESIGNATURE
        }
    }

    /**
     * Offer codes follow the same two-by-two choice as getUpgradeType, so the dialog and the
     * payment offer stay matched.
     */
    private fun getOfferCode(isEdit: Boolean): String {
        return if (mToolFeatureType == ToolFeature.FEATURE_SIGNATURE) {
            if (isEdit) "save_signature_frombox" else "add_signature_frombox"
        } else {
            if (isEdit) "save_signature" else "add_signature"
        }
    }

    /**
     * 编辑电子签名时
     */
    private fun showUpgradeDialog(isEdit: Boolean) {
        // The dialog's upgrade callback opens payment with the offer code for the same isEdit
        // value.
        ScannerUpgradeDialog(this, getUpgradeType(isEdit), object : ScannerUpgradeDialog.UpgradeListener {
            override fun upgrade() {
                ScannerActions.openPaymentWithOffer(this@MagicESignatureActivity, getOfferCode(isEdit))
            }
        }).show()
    }

    /**
     * 相册的回调
     */
    private fun onAlbumResult(result: Intent?) {
        // A null result ends here without any feedback.
        result ?: return
        // Only the first picked file is used, opened through its file's Uri.
        val files = result.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
        if (files.isNullOrEmpty()) {
            return
        }
        val imageUri = Uri.fromFile(java.io.File(files[0].path))
        // The picked path is opened as a file Uri through the content resolver; a null descriptor
        // skips cropping.
        val parcelFileDescriptor = contentResolver.openFileDescriptor(imageUri, "r")
        if (null != parcelFileDescriptor) {
            val image: Bitmap? = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.fileDescriptor)
            // The descriptor is closed right after decoding, because the bitmap already holds the
            // pixel data handed to startCrop.
            parcelFileDescriptor.close()
            startCrop(image)
        }
    }

    /**
     * Any exception while launching the crop screen is logged at level 5 and otherwise dropped, so
     * the user sees nothing happen.
     */
    private fun startCrop(bitmap: Bitmap?) {
        runCatching {
            // 切图
            MagicESignatureCropActivity.start4Result(this, bitmap)
        }.onFailure { e ->
            // 出异常了
            if (LogForest.isLoggable(5, null)) {
                LogForest.log(5, null, e, "【ESignatureMenu】crop error")
            }
        }
    }

    /**
     * Computed once, on first access, from the current account id; in a Kotlin string template a
     * null id prints as "null", giving "esignature/user-null".
     */
    private val path: String by lazy {
        filesDir.toString() + "/esignature/user-${ScannerApiHolder.get().getAccount()?.id}"
    }

    /**
     * 是否保留原图
     */
    private fun showIfRetainOriginalImg() {
        // The positive button deletes the original (createNewImage(false)); the negative button
        // keeps it (createNewImage(true)).
        AlertDialog.Builder(this)
            .setMessage(R.string.amsc_if_retain_original_img)
            .setPositiveButton(R.string.amsc_delete_original_img) { dialog, _ ->
                // 删除原图
                createNewImage(false)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.amsc_retain_original_img) { dialog, _ ->
                // 保留原图
                createNewImage(true)
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * 电子签名结果回调
     */
    private fun onEsignatureResult(isCopy: Boolean, newImage: Image?) {
        // Both the original and the new image are required; otherwise it returns without setting a
        // result or finishing.
        val image = mImage ?: return
        newImage ?: return
        // For the signature tool, PreviewInfo is updated and the gallery opens instead of
        // returning a result to the caller.
        if (mToolFeatureType != null && mToolFeatureType == ToolFeature.FEATURE_SIGNATURE) {
            val mImages = mutableListOf<Image>()
            if (isCopy) {
                mImages.add(newImage)
                mImages.add(image)
                // Copy mode keeps the original in PreviewInfo and links newImage to it.
                PreviewInfo.insert(image, newImage)//填充对应的 document关联
            } else {
                mImages.add(newImage)
                PreviewInfo.insert(image, newImage)//填充对应的 document关联
                // Replace mode links newImage first, then removes the original from PreviewInfo.
                PreviewInfo.delete(image)//取消对应的 document关联
                // Files are deleted on the IO dispatcher only when PreviewInfo no longer holds the
                // image and the database has no row with its guid, so files still used by a stored
                // image remain.
                lifecycleScope.launch(Dispatchers.IO) {
                    // 数据库中已无该图时，删除其文件
                    if (!PreviewInfo.contains(image)
                        && MagicDatabase.instance().imageDao().loadImageByGuid(image.guid).isEmpty()
                    ) {
                        MagicFileHelper.deleteFilesForImage(image)
                    }
                }
            }
            // newImage is added in both arms above, so this check passes and the method ends here
            // for the signature tool, without setResult.
            if (mImages.isNotEmpty()) {
                PreviewInfo.scanFileType = ScanFileType.COMMON
                // 打开相册
                ScannerActions.openGallery(this, mToolFeatureType!!)
                finish()
                return
            }
        }
        // Same PreviewInfo bookkeeping and conditional file cleanup as the tool branch, for
        // callers that expect a result.
        if (isCopy) {
            PreviewInfo.insert(image, newImage)
        } else {
            PreviewInfo.insert(image, newImage)
            PreviewInfo.delete(image)
            lifecycleScope.launch(Dispatchers.IO) {
                // 数据库中已无该图时，删除其文件
                if (!PreviewInfo.contains(image)
                    && MagicDatabase.instance().imageDao().loadImageByGuid(image.guid).isEmpty()
                ) {
                    MagicFileHelper.deleteFilesForImage(image)
                }
            }
        }
        // The caller of start4Result receives the new image and whether the original was kept.
        val intent = Intent()
        intent.putExtra(EXTRA_IMAGE, newImage)
        intent.putExtra(EXTRA_IS_COPY_IMAGE, isCopy)
        setResult(Activity.RESULT_OK, intent)
        // 结束自己
        finish()
    }

    /**
     * A missing tool feature extra casts to null, which selects the non-tool paths throughout.
     */
    private fun initExtras() {
        mImage = intent.getParcelableExtra(EXTRA_IMAGE)
        mToolFeatureType = intent?.getSerializableExtra("extra_tool_feature_type") as ToolFeature?
    }

    private fun initESignatureAdapter() {
        if (null == esignatureAdapter) {
            // The first callback places a saved signature and remembers it as current; the second
            // runs when delete mode changes so the buttons swap.
            esignatureAdapter = ESignatureImageAdapter(this, mESignatures, { esignature ->
                if (null != esignature) {
                    mCurSelectESignatureBean = esignature
                    addESignaturesToImg(
                        BitmapFactory.decodeFile(esignature.path),
                        esignature.path
                    )
                }
            }, {
                updateButtonState()
            })
            val recyclerView = findViewById<RecyclerView>(R.id.rv_esignature) ?: return
            // Saved signatures scroll as a horizontal strip.
            val layoutManger = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = layoutManger
            recyclerView.adapter = esignatureAdapter
        }
    }

    /**
     * 加到图中
     */
    private fun addESignaturesToImg(image: Bitmap?, esSignaturePath: String?) {
        // A full container or an undecodable bitmap adds nothing, with no message.
        if (esignature_container.aboveLimitCount()) {
            return
        }
        if (null == image) {
            return
        }
        // 1. 获取默认位置
        val imgWidth = amsc_img.width
        val imgHeight = amsc_img.height
        // The smaller of the two half-size ratios; e.g. a view of 800x1000 and a signature of
        // 400x100 give min(800/2/400, 1000/2/100) = min(1.0, 5.0) = 1.0.
        val maxRatio = (imgWidth / 2f / image.width).coerceAtMost(imgHeight / 2f / image.height)
        // Saved signatures bring their color from the file's Exif; scanned ones (null path) pass
        // null.
        esignature_container.addSignature(
            image, maxRatio,
            if (esSignaturePath.isNullOrEmpty()) null else ESignatureHelper.getColorInExif(esSignaturePath)
        )
    }

    private fun initAddGroupView() {
        // Added to mDisposables so onDestroy disposes it if loading is still running.
        mDisposables.add(
            ESignatureHelper.ioOperate {
                val esignaturesDir = File(path)
                if (esignaturesDir.exists() && esignaturesDir.isDirectory) {
                    val esignatureArray = esignaturesDir.listFiles()
                    if (!esignatureArray.isNullOrEmpty()) {
                        // 遍历图
                        val countDownLatch = CountDownLatch(esignatureArray.size)
                        esignatureArray.forEach { file ->
                            val bitmap = BitmapFactory.decodeFile(file.path)
                            // 进行透明度处理
                            ESignatureHelper.transparentBitmap(bitmap) {
                                mESignatures.add(ESignatureImageBean(file.path, it))
                                countDownLatch.countDown()
                            }
                        }
                        // 等异步操作执行完成
                        countDownLatch.await()
                    }
                }
                // Always reports true; subscribe hides the loader and refreshes with
                // showESignature true, which creates the adapter when any signature was found.
                return@ioOperate true
            }.subscribe {
                loading_esignature.visibility = View.GONE
                refreshTipsAndList(true)
            }
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initEditGroupView() {
        // Starts at black; picking a color stores it in the Exif of mCurSelectESignatureBean's
        // file, which is the last picked or scanned signature, and recolors the container's
        // signature.
        colorAdapter = ESignatureColorAdapter(
            this, "#000000", ESignatureHelper.COLORS
        ) { pickColor ->
            // 点击颜色
            colorAdapter.curColor = pickColor
            mCurSelectESignatureBean?.let {
                ESignatureHelper.saveColorToExif(it.path, pickColor)
            }
            // 图片也要重新变化
            esignature_container.changeESignatureColor(pickColor)
            colorAdapter.notifyDataSetChanged()
        }
        rv_esignature_color.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_esignature_color.adapter = colorAdapter
        // Sets the save button state; the group toggle returns early because the flag is already
        // false.
        onSelectEsignatureChanged(null)
    }

    private fun initListener() {
        tv_add_esignature.setOnClickListener(this)
        amsc_home_back_img.setOnClickListener(this)
        amsc_esignature_save.setOnClickListener(this)
        amsc_esignature_delete.setOnClickListener(this)
        iv_confirm_thickness.setOnClickListener(this)
        // The container reports a newly selected view, or null on deselection.
        esignature_container.eSignatureSelectChange = { imgView ->
            // 有改变，判断是否需要隐藏edit group
            onSelectEsignatureChanged(imgView)
        }
        seek_esignature_thickness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Fires on every progress change, including the programmatic ones from
                // refreshColorAndThickness, so the thickness is reapplied then as well.
                esignature_container.changeESignatureThickness(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    private fun initImage() {
        // The local bitmap shadows the field; if the image file cannot be decoded, the layout
        // keeps its default sizes.
        val image = mImage ?: return
        val mImage = BitmapFactory.decodeFile(MagicFileHelper.getImageToShow(image).path) ?: return
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        // Width fit, leaving 26dp of horizontal margin.
        val ratioW = (screenWidth - ESignatureHelper.dp2px(this, 26)).toFloat() / mImage.width
        val tipHeight = ESignatureHelper.dp2px(this, 20) + ESignatureHelper.dp2px(this, 60)
        val bottomActionToolHeight = ESignatureHelper.dp2px(this, 44) + ESignatureHelper.dp2px(this, 6)
        // Reserves the larger of the tips area (80dp) and the toolbar (50dp) plus 1.5 color items;
        // e.g. with 160px and 100px + 1.5×80px = 220px, 220px is reserved.
        val renderToolMax = tipHeight.toFloat().coerceAtLeast(
            bottomActionToolHeight + (colorAdapter.itemHeight * 1.5).toFloat()
        )
        // Final scale is the smaller of the width fit and the height left after the bars and tool
        // area; e.g. 1028px width over a 2000x3000 image gives 0.514, and 1864px height gives
        // 0.621, so 0.514 is used and the view is 1028x1542.
        val ratioH = ratioW.coerceAtMost(
            with(ESignatureHelper) { (screenHeight - getSystemActionBarHeightInPixels()
                    - getNavigationBarHeight() - getStatusBarHeight() - renderToolMax) }
                    / mImage.height
        )
        // 内容图片，算出渲染层的大小
        amsc_img.layoutParams = (amsc_img.layoutParams as? ConstraintLayout.LayoutParams)?.also { params ->
            params.width = (mImage.width * ratioH).toInt()
            params.height = (mImage.height * ratioH).toInt()
        }
        // 贴图层
        esignature_container.layoutParams = (esignature_container.layoutParams as? ConstraintLayout.LayoutParams)?.also { params ->
            params.width = (mImage.width * ratioH).toInt()
            params.height = (mImage.height * ratioH).toInt()
        }
        // The bottom menu takes the reserved tool height used in the calculation above.
        bottom_menu_height.layoutParams = bottom_menu_height.layoutParams?.also {
            it.height = renderToolMax.toInt()
        }
        amsc_img.setImageBitmap(mImage)
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.amsc_home_back_img -> {
                // With nothing placed, back finishes at once; otherwise the user must confirm
                // discarding.
                if (esignature_container.isEmpty()) {
                    finish()
                    return
                }
                confirmGiveUpModify()
            }
            R.id.tv_add_esignature -> {
                ESignatureHelper.trackAdd("click")
                // A full container ignores the tap; the saved-count limit is checked next.
                if (esignature_container.aboveLimitCount()) {
                    return
                }
                if (mESignatures.size >= getAddESignatureCountLimit()) {
                    if (isAdvancedUser()) {
                        showAddESignatureAboveLimit()
                    } else {
                        showUpgradeDialog(false)
                    }
                    return
                }
                // 展示弹窗
                showAddESignatureMenu()
            }
            R.id.amsc_esignature_save -> {
                ESignatureHelper.trackEdit("click_save")
                // Nothing placed means nothing to save.
                if (esignature_container.isEmpty()) {
                    return
                }
                if (isESignatureSaveAvailable()) {
                    showIfRetainOriginalImg()
                } else {
                    showUpgradeDialog(true)
                }
            }
            R.id.iv_confirm_thickness -> {
                // Confirming thickness deselects everything, as tapping outside does.
                handleSelectEsignatureChanged()
            }
            R.id.amsc_esignature_delete -> {
                // Leaves delete mode, redraws the list and restores the save button.
                esignatureAdapter?.mInDelete = false
                esignatureAdapter?.notifyDataSetChanged()
                updateButtonState()
            }
        }
    }

    private fun showAddESignatureMenu() {
        // The first callback opens the album picker and the second opens the camera tool page;
        // their results come back in onActivityResult.
        val tempESignatureDialog = ESignatureDialog(this, {
            ESignatureHelper.trackAdd("click_album")
            GalleryMainActivity.start(this, 1)
        }, {
            ESignatureHelper.trackAdd("click_scan")
            ToolPageCameraActivity.startWithoutMaxCount(this, mToolFeatureType, true)
        })
        mESignatureDialog = tempESignatureDialog
        tempESignatureDialog.show()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches that no child view consumes clear the selection and delete mode.
        handleSelectEsignatureChanged()
        return super.onTouchEvent(event)
    }

    /**
     * Exits delete mode only while the list is visible, then unselects every selected view in the
     * container and updates the bottom groups.
     */
    private fun handleSelectEsignatureChanged() {
        //防止正在删除电子签名的时候，点击其他区域仍然可以删除
        if (null != esignatureAdapter && esignatureAdapter!!.mInDelete
            && rv_esignature != null && rv_esignature.visibility == View.VISIBLE
        ) {
            esignatureAdapter?.mInDelete = false
            esignatureAdapter?.notifyDataSetChanged()
        }
        // 已选中
        esignature_container.changeUnSelect { img ->
            img.isSelect
        }
        // 手动触发选中改变
        onSelectEsignatureChanged(null)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshColorAndThickness(curESignatureImgView: ESignatureImageView) {
        // 还原 color
        if (colorAdapter.curColor != curESignatureImgView.mCurSampleColor) {
            // Notifies only when the color actually differs, avoiding a full redraw of the color
            // strip.
            colorAdapter.curColor = curESignatureImgView.mCurSampleColor
            colorAdapter.notifyDataSetChanged()
        }
        // 还原 thinkness
        if (seek_esignature_thickness.progress != curESignatureImgView.sampleSimilarityPercent) {
            // Setting progress triggers onProgressChanged, which pushes the same thickness back to
            // the container.
            seek_esignature_thickness.progress = curESignatureImgView.sampleSimilarityPercent
        }
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
            this,
            resources.getColor(R.color.black_opacity_90),
            true
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed (returns true) only when signatures are placed, in order to show the
        // discard dialog.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果不为空，则需要提醒用户
            if (esignature_container.isEmpty()) {
                return super.onKeyDown(keyCode, event)
            }
            // 提示用户，是否要放弃修改
            confirmGiveUpModify()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_add_esignature)
        initExtras()
        // Must precede initImage, which reads colorAdapter.itemHeight from the lateinit field.
        initEditGroupView()
        // Starts the background load of saved signatures; the list appears when it completes.
        initAddGroupView()
        initImage()
        initListener()
        if (mToolFeatureType == ToolFeature.FEATURE_SIGNATURE) {
            ESignatureHelper.track("show", "")
        }
    }

    override fun onDestroy() {
        // Dismisses a progress dialog that is still showing and disposes pending loads and saves,
        // so their callbacks no longer touch views.
        hideProgressDialog()
        mDisposables.dispose()
        super.onDestroy()
    }

    private fun confirmGiveUpModify() {
        AlertDialog.Builder(this)
            .setMessage(R.string.amsc_sure_give_up_modify)
            .setPositiveButton(R.string.amsc_give_up_modify) { dialog, _ ->
                dialog.dismiss()
                // Discarding finishes without setting a result.
                finish()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Deselects first so every signature view is unselected when the overlay is captured below;
     * any exception raised here is only logged.
     */
    private fun createNewImage(isCopy: Boolean) {
        runCatching {
            // 先取消选中
            esignature_container.changeUnSelect { img ->
                img.isSelect
            }
            // 要重新生成图，生成RGB原图，生成底层，生成增强层，
            val image = mImage ?: return
            // The progress dialog appears only once an image is present, and subscribe hides it
            // again.
            showProgressDialog()
            ESignatureHelper.ioOperate {
                // 根据 show属性，看 是取哪个产生
                val imageBitmap = if (image.show == UiShowType.RAW.name) {
                    // The layer currently shown is captured from the page view; other layers are
                    // decoded from file and scaled to the view size, so each matches the overlay's
                    // dimensions.
                    getScreenshot(amsc_img)
                } else {
                    val imageFile = MagicFileHelper.getImageFile(image)
                    val origin = BitmapFactory.decodeFile(imageFile.path)
                    with(ESignatureHelper) { origin.scaledBitmap(amsc_img.width, amsc_img.height) }
                }
                // mergeBitmap recycles the base layer and returns null when either input is
                // missing.
                val imageEsignatureBitmap = mergeBitmap(imageBitmap, getScreenshot(esignature_container))
                // The colored layer exists only if it is shown or the original has a colored file;
                // otherwise null flows through and no colored file is written.
                val coloredBitmap = if (image.show == UiShowType.COLORED.name) {
                    getScreenshot(amsc_img)
                } else if (image.coloredFileName.isNotEmpty()) {
                    val coloredFile = MagicFileHelper.getColoredFile(image)
                    val origin = BitmapFactory.decodeFile(coloredFile.path)
                    with(ESignatureHelper) { origin.scaledBitmap(amsc_img.width, amsc_img.height) }
                } else {
                    null
                }
                val coloredEsignatureBitmap = mergeBitmap(coloredBitmap, getScreenshot(esignature_container))
                // Enhanced layer, chosen by the same rule as the colored one.
                val enhanceBitmap: Bitmap? = if (image.show == UiShowType.ENHANCE.name) {
                    getScreenshot(amsc_img)
                } else if (image.enhanceFileName.isNotEmpty()) {
                    val enhanceFile = MagicFileHelper.getEnhanceFile(image)
                    val origin = BitmapFactory.decodeFile(enhanceFile.path)
                    with(ESignatureHelper) { origin.scaledBitmap(amsc_img.width, amsc_img.height) }
                } else {
                    null
                }
                val enhanceEsignatureBitmap = mergeBitmap(enhanceBitmap, getScreenshot(esignature_container))
                // 构建新图，生成新文件，copy旧数据
                val newImage = Image()
                val mRootFileParent = PreviewInfo
                // The new image's position is the current count, so it is appended after the
                // existing pages.
                val imagesCount = mRootFileParent.imagesCount
                val timeMillis = System.currentTimeMillis()
                // file
                val newFileName = MagicFileHelper.createPreviewFile(
                    applicationContext,
                    timeMillis,
                    ".png"
                )
                // If the raw merge produced nothing, the original raw file is copied unchanged.
                if (null != imageEsignatureBitmap) {
                    // 生成图
                    MagicFileHelper.saveNewFile(newFileName, image.mime, imageEsignatureBitmap)
                } else {
                    MagicFileHelper.copyFile(MagicFileHelper.getImageFile(image), newFileName)
                }
                // file
                newImage.show = UiShowType.RAW.name
                MagicPresenter.getInstance(application).buildForRawInfo(newImage, newFileName)
                // show moves to COLORED only when a merged colored layer exists and the original
                // had a colored file.
                if (null != coloredEsignatureBitmap && image.coloredFileName.isNotEmpty()) {
                    // 生成图
                    val newColorName = MagicFileHelper.createColoredFile(
                        mRootFileParent.documentGuid,
                        timeMillis,
                        ".png"
                    )
                    MagicFileHelper.saveNewFile(newColorName, image.mime, coloredEsignatureBitmap)
                    newImage.coloredFileName = newColorName.name
                    newImage.show = UiShowType.COLORED.name
                    MagicPresenter.getInstance(application).buildForColoredInfo(newImage, newColorName)
                }
                // ENHANCE is set last, so it takes precedence; e.g. an original shown as COLORED
                // that also has an enhance file yields a new image shown as ENHANCE.
                if (null != enhanceEsignatureBitmap && image.enhanceFileName.isNotEmpty()) {
                    // 生成图
                    val newEnhanceName = MagicFileHelper.createEnhanceFile(
                        mRootFileParent.documentGuid,
                        timeMillis,
                        ".png"
                    )
                    MagicFileHelper.saveNewFile(newEnhanceName, image.mime, enhanceEsignatureBitmap)
                    newImage.enhanceFileName = newEnhanceName.name
                    newImage.show = UiShowType.ENHANCE.name
                }
                // 构建bean
                newImage.let {
                    // A fresh guid makes a separate record; the timestamps share the value used
                    // for the file names.
                    it.guid = UUID.randomUUID().toString()
                    it.documentGuid = mRootFileParent.documentGuid
                    it.createTime = timeMillis
                    it.updateTime = timeMillis
                    it.position = imagesCount
                    it.rotation = Rotation.UP.angle
                    it.active = Active.ACTIVE.ordinal
                    it.scanType = mRootFileParent.getScanType()
                    it.fromLocal = true
                    it.filterType = image.filterType
                    it.filterProgress = image.filterProgress
                }
                // Merged bitmaps are released after saving; their base layers were already
                // recycled inside mergeBitmap.
                imageEsignatureBitmap?.recycle()
                coloredEsignatureBitmap?.recycle()
                enhanceEsignatureBitmap?.recycle()
                newImage
            }.subscribe { newImage ->
                hideProgressDialog()
                // Runs after the background build, routing to PreviewInfo and the result or the
                // gallery.
                onEsignatureResult(isCopy, newImage)
            }
        }.onFailure { e ->
            if (LogForest.isLoggable(5, null)) {
                LogForest.log(5, null, e, "【ESignatureMenu】saveReplaceOriginalImg error")
            }
        }
    }

    private fun mergeBitmap(bottomImageBitmap: Bitmap?, topImageBitmap: Bitmap?): Bitmap? {
        // Either bitmap missing or recycled gives null, which callers treat as "layer absent".
        if (null == bottomImageBitmap || bottomImageBitmap.isRecycled
            || null == topImageBitmap || topImageBitmap.isRecycled
        ) {
            return null
        }
        // A mutable ARGB_8888 copy serves as the canvas; the top bitmap is stretched to the
        // bottom's full size, e.g. 1028x1542 onto 1028x1542 draws 1:1.
        val canvasBitmap = bottomImageBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(canvasBitmap)
        val canvasRect = Rect(0, 0, bottomImageBitmap.width, bottomImageBitmap.height)
        val sourceRect = Rect(0, 0, topImageBitmap.width, topImageBitmap.height)
        canvas.drawBitmap(topImageBitmap, sourceRect, canvasRect, null)
        // Detaches the canvas; the bottom bitmap is then recycled, so callers must not reuse it,
        // while the top bitmap stays valid.
        canvas.setBitmap(null)
        bottomImageBitmap.recycle()
        return canvasBitmap
    }

    private fun getScreenshot(view: View): Bitmap {
        view.isDrawingCacheEnabled = true
        val bitmap = view.drawingCache
        // Copies the drawing cache before the cache is turned off, so the returned bitmap outlives
        // it.
        val croppedBitmap = Bitmap.createBitmap(bitmap)
        view.isDrawingCacheEnabled = false
        return croppedBitmap
    }

    // =================================== esignature save to file ====================================

    private fun saveESignatureToFile(esSignatureImg: Bitmap, saveBlock: (path: String) -> Unit) {
        // Writes a JPEG named by timestamp into the per-account folder and passes its path to
        // saveBlock in subscribe; the disposable is tracked for onDestroy.
        mDisposables.add(ESignatureHelper.ioOperate {
            val saveFile = File(path, "esignature_" + System.currentTimeMillis() + ".jpg")
            MagicFileHelper.saveNewFile(saveFile, "image/jpeg", esSignatureImg)
            saveFile.path
        }.subscribe {
            saveBlock(it)
        })
    }

    // =================================== progress ====================================

    private fun showProgressDialog() {
        // No dialog is created while finishing or destroyed.
        if (isFinishing || isDestroyed) {
            return
        }
        mProgressDialog = OcrLoadingDialog(this)
        (mProgressDialog as OcrLoadingDialog).show()
    }

    private fun hideProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog?.let {
                // The reference is cleared only when the dialog was showing; a dialog that was not
                // showing keeps its reference.
                if (it.isShowing) {
                    it.dismiss()
                    mProgressDialog = null
                }
            }
        }
    }

    // =================================== 编辑栏按钮状态 ====================================

    private fun updateButtonState() {
        // In delete mode the delete button replaces the save button.
        if (null != esignatureAdapter && esignatureAdapter!!.mInDelete) {
            amsc_esignature_save?.visibility = View.GONE
            amsc_esignature_delete?.visibility = View.VISIBLE
        } else {
            amsc_esignature_save?.visibility = View.VISIBLE
            amsc_esignature_delete?.visibility = View.GONE
        }
    }

    override fun onStop() {
        // Dismisses the add menu when the screen stops, and drops the reference.
        mESignatureDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                mESignatureDialog = null
            }
        }
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results return early, before super is called.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // 扫描电子签名回调
            1 -> {
                // A scanned signature is placed on the page, saved to file, then its transparent
                // version joins the list as the current bean, and the list scrolls to it.
                if (esignature_container.aboveLimitCount()) {
                    return
                }
                // Tracking happens only after the limit check passes.
                ESignatureHelper.trackAdd("add_success")
                val esignatureIconBitmap = if (data == null) null else ScanResultReader.getResultBitmap(data)
                esignatureIconBitmap ?: return
                // 加到图中
                addESignaturesToImg(esignatureIconBitmap, null)
                // 保存到文件
                saveESignatureToFile(esignatureIconBitmap) { path ->
                    ESignatureHelper.transparentBitmapIO(esignatureIconBitmap) {
                        // The list and views are updated on the main thread.
                        runOnUiThread {
                            val curBean = ESignatureImageBean(path, it)
                            mCurSelectESignatureBean = curBean
                            // 加到清单里
                            mESignatures.add(curBean)
                            refreshTipsAndList(true, true)
                        }
                    }
                }
            }
            // Scan result sent to cropping instead of being placed directly.
            2 -> {
                val i = data
                val bitmap = if (i == null) null else ScanResultReader.getResultBitmap(i)
                startCrop(bitmap)
            }
            // Album result: the first picked file is decoded and cropped.
            101 -> {
                onAlbumResult(data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The adapter refreshes only when the list is non-empty and showESignature is true; the tips
     * text and list visibility always update.
     */
    fun refreshTipsAndList(showESignature: Boolean, scrollToEnd: Boolean = false) {
        val noESignatures = mESignatures.isEmpty()
        if (!noESignatures && showESignature) {
            refreshList(scrollToEnd)
        }
        tv_empty_tips.visibility = if (noESignatures) View.VISIBLE else View.GONE
        tv_empty_tips.setText(R.string.amsc_empty_esignature_tips)
        rv_esignature.visibility = if (noESignatures) View.GONE else View.VISIBLE
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList(scrollToEnd: Boolean = false) {
        // A null adapter is created and attached, which covers the first fill; an existing one is
        // notified.
        esignatureAdapter.let {
            if (null == it) {
                initESignatureAdapter()
            } else {
                it.notifyDataSetChanged()
            }
        }
        if (scrollToEnd) {
            // Reached only with a non-empty list, so lastIndex is at least 0.
            rv_esignature.layoutManager?.scrollToPosition(mESignatures.lastIndex)
        }
    }
}
