/*
 * Lets the user pick up to maxCount images from device albums shown in a three-column grid. Once
 * storage permission is granted, AlbumPresenter loads the folders, which arrive through
 * onFoldersLoaded; the first folder fills the grid and the checked list starts from what is passed
 * in. Selection state lives in checkedFiles, which is shared with the preview screen through
 * PreviewFile events on RxBus. The finish menu item either returns the list with setResult or
 * posts it on RxBus and then waits for an AlbumFile event before closing. The companion's helpers
 * take the activity as an argument and read and change its private state.
 */
package com.obnevio.gallery.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.util.ToastUtils
import com.obnevio.gallery.adapter.AlbumFileAdapter
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.gallery.bean.AlbumFolder
import com.obnevio.gallery.bean.PreviewFile
import com.obnevio.gallery.mvp.AlbumPresenter
import com.obnevio.gallery.mvp.AlbumView
import com.obnevio.gallery.widget.divider.Api21ItemDivider
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import album.AlbumLoader

class GalleryMainActivity : AppCompatActivity(), AlbumView {

    /**
     * Used for both the grid layout manager and the adapter, so the column count and the cell
     * sizing stay in step.
     */
    private val spanCount = 3
    private var presenter: AlbumPresenter? = null
    private var adapter: AlbumFileAdapter? = null
    /**
     * Null until onFoldersLoaded or onBackToMain runs; the footer and subtitle count null as 0. A
     * preview event replaces the whole list rather than merging into it.
     */
    var checkedFiles: ArrayList<AlbumFile>? = null
    private var folders: ArrayList<AlbumFolder>? = null
    private var layoutManager: GridLayoutManager? = null
    private var folderDialog: AlbumFolderDialog? = null

    /**
     * Index into folders for the folder on screen; switchFolder sets it, openPreview and
     * onBackToMain read it.
     */
    private var currentFolderIndex = 0

    private var toolbar: Toolbar? = null
    private var recyclerView: RecyclerView? = null
    private var switchButton: TextView? = null
    private var previewButton: TextView? = null
    private var loadingLayout: LinearLayout? = null

    /**
     * Defaults to 9 and is replaced by the launching intent's value; checked again when finishing
     * and shown in the subtitle and limit toast.
     */
    var maxCount = 9
        private set

    /**
     * Stays empty unless the intent carries EXTRA_FROM_PAGE, and then matches none of the names in
     * onOptionsItemSelected, so the result goes out over RxBus.
     */
    private var fromPage: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_activity)
        // Needed for onBackToMain and finishActivity to receive bus events; undone in onDestroy.
        RxBus.getInstance().register(this)
        val color = resources.getColor(R.color.gallery_color_green)
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.navigationBarColor = Color.BLACK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.statusBarColor = color
            if (color == Color.WHITE || color == resources.getColor(R.color.redesign_color_bg)) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            window.statusBarColor = resources.getColor(R.color.redesign_color_gray)
        }
        val intent = intent
        if (intent != null) {
            intent.getBooleanExtra(EXTRA_FROM_OCR, false)
            // Falls back to 9 when the caller did not pass a limit.
            maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9)
            if (intent.hasExtra(EXTRA_FROM_PAGE)) {
                fromPage = intent.getStringExtra(EXTRA_FROM_PAGE)
            }
        }

        toolbar = findViewById(R.id.album_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar!!.setNavigationOnClickListener(NavigationClickListener(this))
        // Must follow the toolbar lookup because it dereferences toolbar; checkedFiles is still
        // null here, so the subtitle shows 0 of maxCount.
        updateToolbarSubtitle()

        recyclerView = findViewById(R.id.album_recycler_view)
        switchButton = findViewById(R.id.album_footer_btn_switch)
        previewButton = findViewById(R.id.album_footer_btn_preview)
        loadingLayout = findViewById(R.id.album_loading_layout)
        layoutManager = GridLayoutManager(this, spanCount)
        adapter = AlbumFileAdapter(this, spanCount)
        recyclerView!!.layoutManager = layoutManager
        val dividerSize = this.resources.getDimensionPixelSize(R.dimen.gallery_4_dp)
        val r = Api21ItemDivider(0, dividerSize, dividerSize)
        recyclerView!!.addItemDecoration(r)
        recyclerView!!.adapter = adapter
        // Placed after previewButton is found for the same reason; it shows a count of 0 at this
        // point.
        updateFooterText()
        switchButton!!.setOnClickListener(ShortcutItem(this))
        adapter!!.setItemClickListener(FolderItemListener(this))
        adapter!!.setCheckListener(FileCheckListener(this))
        previewButton!!.setOnClickListener(PreviewClickListener(this))

        // Created before loading starts, since onFoldersLoaded appends to it with !!.
        folders = ArrayList()
        presenter = AlbumPresenter(this, this, AlbumLoader.MEDIA_TYPE_IMAGE)

        // Without storage permission nothing loads yet; loading resumes from
        // onRequestPermissionsResult or, after the explanation screen, from onActivityResult.
        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this)
        } else {
            presenter!!.loadAlbums()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from any request are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // 8290 is the request code onRequestPermissionsResult uses to open the explanation screen.
        // Loading is retried only when that screen returns OK with a storage explanation; data!!
        // throws if OK arrives without an intent.
        if (requestCode == 8290) {
            val explanationType = data!!.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.Explanation?
            if (explanationType == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED ||
                    explanationType == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED) {
                presenter?.loadAlbums()
            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The branches go by the result enum's ordinal. Ordinal 0 loads the albums, 1 opens the
        // denied explanation, 2 opens the required explanation, and any other ordinal does
        // nothing, so reordering that enum changes what happens here.
        val permissionResult = PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults).ordinal
        var intent: Intent? = null
        when (permissionResult) {
            0 -> presenter?.loadAlbums()
            1 -> intent = PermissionExplanationActivity.createIntent(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED)
            2 -> intent = PermissionExplanationActivity.createIntent(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED)
            else -> {}
        }

        if (intent != null) {
            this.startActivityForResult(intent, 8290)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Captured before the orientation change so the same item can be scrolled back into view
        // afterwards.
        val startingPosition = layoutManager!!.findFirstVisibleItemPosition()

        val orientation: Int
        // Landscape makes the grid scroll horizontally and portrait vertically; any other
        // orientation value throws AssertionError.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> orientation = GridLayoutManager.HORIZONTAL
            Configuration.ORIENTATION_PORTRAIT -> orientation = GridLayoutManager.VERTICAL
            else -> throw AssertionError("This should not be the case.")
        }
        layoutManager!!.orientation = orientation

        // Setting the adapter again makes the list rebind its items for the new orientation before
        // the saved position is restored.
        recyclerView!!.adapter = adapter
        layoutManager!!.scrollToPosition(startingPosition)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.album_menu_album, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(this)
        if (presenter != null) {
            // Nulling presenter afterwards turns the later presenter?.loadAlbums calls into
            // no-ops.
            presenter!!.detach()
            presenter = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.album_menu_finish) {
            if (checkedFiles != null && checkedFiles!!.size > 0) {
                // For example, with maxCount 9 and 10 checked files, the limit toast shows and the
                // activity stays open.
                if (checkedFiles!!.size > maxCount) {
                    showLimitToast()
                    return true
                }

                // fromPage is the caller's simple class name, set by start(). The e-signature screen,
                // the tool page, its camera and the PDF viewer (which read request 101's result), the
                // note editor (request 122's) and the profile screens (request 2's) get the list through
                // setResult. Others get it posted on RxBus, and the loading overlay stays up until
                // finishActivity runs.
                if (fromPage == "MagicESignatureActivity" || fromPage == "MagicToolPageActivity"
                    || fromPage == "ToolPageCameraActivity" || fromPage == "PDFActivity" || fromPage == "NewNoteFragment"
                    || fromPage == "ProfileActivity" || fromPage == "NewProfileActivity") {
                    val intent = Intent()
                    intent.putExtra(EXTRA_CHECKED_IMAGES, checkedFiles)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    RxBus.getInstance().post(checkedFiles)
                    loadingLayout!!.visibility = View.VISIBLE
                    loadingLayout!!.bringToFront()
                }
            } else {
                ToastUtils.show(R.string.album_toast_please_select_one_item, Toast.LENGTH_SHORT)
            }

            // The finish item is consumed in every branch, including the limit and empty cases.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Appends to folders instead of replacing them. When the adapter exists, the grid shows the
     * first folder's files, so albumFolders must be non-null and non-empty.
     */
    override fun onFoldersLoaded(albumFolders: ArrayList<AlbumFolder>?, checkedImages: ArrayList<AlbumFile>?) {

        if (albumFolders != null) {
            folders!!.addAll(albumFolders)
        }
        // A null checked list becomes an empty one so later size checks read 0.
        this.checkedFiles = checkedImages
        if (checkedImages == null) {
            this.checkedFiles = ArrayList()
        }
        if (adapter != null) {
            adapter!!.setFiles(albumFolders!![0].files)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Receives PreviewFile, the same event type openPreview posts sticky before starting the
     * preview screen.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onBackToMain(aEvent: PreviewFile?) {
        if (aEvent != null) {
            // Takes the event's list as the new selection, then resyncs every file in the current
            // folder. A null or empty list unchecks them all; otherwise a file is checked exactly
            // when the list contains it.
            checkedFiles = aEvent.checkedFiles
            if (folders!!.size != 0) {
                val files = folders!![currentFolderIndex].files
                if (files != null && files.size > 0) {
                    for (file in files) {
                        if (checkedFiles == null || checkedFiles!!.size == 0) {
                            file.setChecked(false)
                        } else {
                            file.setChecked(checkedFiles!!.contains(file))
                        }
                    }

                    // The header is refreshed only when the current folder has files, but the grid
                    // is refreshed either way.
                    updateToolbarSubtitle()
                    updateFooterText()
                }
                if (adapter != null) {
                    adapter!!.setFiles(files)
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    private fun updateFooterText() {
        // For example, 3 checked files are formatted into the preview button's label.
        previewButton!!.text = getString(R.string.album_btn_right_choose_x, if (checkedFiles != null) checkedFiles!!.size else 0)
    }

    private fun updateToolbarSubtitle() {
        // Formats the checked count and the limit, for example 3 and 9.
        toolbar!!.subtitle = getString(R.string.album_toolbar_sub_title,
                if (checkedFiles != null) checkedFiles!!.size else 0, maxCount)
    }

    internal fun showLimitToast() {
        // The limit is passed as a string argument to the format resource.
        ToastUtils.showText(resources.getString(R.string.album_toast_above_limit, maxCount.toString()), Toast.LENGTH_LONG)
    }

    @Keep
    @RxBusSubscribe
    fun finishActivity(aEvent: AlbumFile) {
        loadingLayout!!.visibility = View.GONE
        this.finish()
    }

    companion object {
        init {
            logging2.TagLogger.forClass(GalleryMainActivity::class.java)
        }

        private val EXTRA_FROM_OCR = "EXTRA_FROM_OCR"
        private val EXTRA_CHECKED_IMAGES = "EXTRA_CHECKED_IMAGES"
        private val EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT"
        private val EXTRA_FROM_PAGE = "EXTRA_FROM_PAGE"

        @JvmStatic
        fun start(activity: Activity?, maxCount: Int) {
            if (activity == null) return
            if (activity.isDestroyed || activity.isFinishing) {
                return
            }
            val intent = Intent(activity, GalleryMainActivity::class.java)
            intent.putExtra(EXTRA_FROM_PAGE, activity.javaClass.simpleName)
            intent.putExtra(EXTRA_MAX_COUNT, maxCount)
            activity.startActivityForResult(intent, 101)
        }

        internal fun showFolderDialog(activity: GalleryMainActivity) {
            val folders = activity.folders
            // A single folder with no files means there is nothing to choose, so no dialog is
            // shown; the !! requires folders to have been created in onCreate.
            if (folders!!.size == 1 && (folders[0].files == null || folders[0].files.isEmpty())) {
                return
            }

            // Built once folders exist and then reused. The dialog copies the folder list at
            // construction, so later additions to folders do not appear in it.
            var folderDialog = activity.folderDialog
            if (folderDialog == null) {
                folderDialog = AlbumFolderDialog(activity, activity.folders, FolderSelectListener(activity))
                if (folders.isNotEmpty()) activity.folderDialog = folderDialog
            }

            // Prevents a second show call on a dialog that is already visible.
            if (!folderDialog.isShowing) {
                folderDialog.show()
            }
        }

        internal fun refreshHeader(activity: GalleryMainActivity) {
            activity.updateToolbarSubtitle()
            activity.updateFooterText()
        }

        /**
         * With showAll set, the preview gets the current folder's files; otherwise only the
         * checked files, which requires checkedFiles to be non-null. The PreviewFile also holds
         * the same checkedFiles list object, the tapped position and the limit. PreviewActivity is
         * started without extras, so the PreviewFile travels only over the bus.
         */
        internal fun openPreview(activity: GalleryMainActivity, showAll: Boolean, position: Int) {
            val previewFile = PreviewFile()
            val files = java.util.ArrayList<AlbumFile>()
            // 预览文件
            if (showAll) {
                if (activity.folders!!.size > 0 && activity.folders!![activity.currentFolderIndex] != null) {
                    val albumFolder = activity.folders!![activity.currentFolderIndex]
                    files.addAll(albumFolder.files)
                }
            } else {
                files.addAll(activity.checkedFiles!!)
            }
            previewFile.allFiles = files
            previewFile.checkedFiles = activity.checkedFiles
            previewFile.position = position
            previewFile.maxCount = activity.maxCount
            RxBus.getInstance().postSticky(previewFile)
            activity.startActivityForResult(Intent(activity, PreviewActivity::class.java), 100)
        }

        internal fun switchFolder(activity: GalleryMainActivity, index: Int) {
            // The index is stored before the empty check and is not range-checked. For example,
            // index 2 labels the switch button with folder 2's name, shows its files and scrolls
            // to the top, while an index past the end throws.
            activity.currentFolderIndex = index
            if (activity.folders!!.size == 0) return
            val currentFolder = activity.folders!![index]
            activity.switchButton!!.text = currentFolder.name
            val adapter = activity.adapter
            if (adapter != null) {
                adapter.setFiles(currentFolder.files)
                adapter.notifyDataSetChanged()
                activity.recyclerView!!.scrollToPosition(0)
            }
        }
    }
}
