package com.obnevio.gallery.ui

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.gallery.common.listener.OnItemClickListener
import com.obnevio.gallery.bean.AlbumFile
import listener.CheckCallback
import listener.Tracker

/**
 * The toolbar's back arrow: closes the screen.
 */
internal class NavigationClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}

/**
 * The folder button of the picker: opens the folder list.
 */
internal class ShortcutItem(private val activity: GalleryMainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        GalleryMainActivity.showFolderDialog(activity)
    }
}

/**
 * A tap on an image of the grid: previews the current folder from that image.
 */
internal class FolderItemListener(private val activity: GalleryMainActivity) : OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        GalleryMainActivity.openPreview(activity, true, position)
    }
}

/**
 * A tap on an image's check box. Unchecking always works; checking works while fewer than
 * maxCount images are checked, else the limit toast shows and nothing changes.
 */
internal class FileCheckListener(private val activity: GalleryMainActivity) : Tracker {
    override fun checkFile(file: AlbumFile, callback: CheckCallback) {
        val checked = activity.checkedFiles ?: ArrayList<AlbumFile>().also { activity.checkedFiles = it }
        if (file.isChecked()) {
            file.setChecked(false)
            checked.remove(file)
        } else {
            if (checked.size >= activity.maxCount) {
                activity.showLimitToast()
                callback.onResult(false)
                return
            }
            file.setChecked(true)
            checked.add(file)
        }
        GalleryMainActivity.refreshHeader(activity)
        callback.onResult(true)
    }
}

/**
 * The preview button of the picker: previews the checked images, when there are any.
 */
internal class PreviewClickListener(private val activity: GalleryMainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.checkedFiles.isNullOrEmpty()) {
            return
        }
        GalleryMainActivity.openPreview(activity, false, 0)
    }
}

/**
 * A folder picked in the folder list: the grid shows its images.
 */
internal class FolderSelectListener(private val activity: GalleryMainActivity) : OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        GalleryMainActivity.switchFolder(activity, position)
    }
}

/**
 * Paging in the preview: the page's image becomes the current one.
 */
internal class PageChangeListener(private val activity: PreviewActivity) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        PreviewActivity.selectPage(activity, position)
    }
}

/**
 * The preview's done button: hands the selection back through the bus and closes the preview.
 */
internal class DoneClickListener(private val activity: PreviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}

/**
 * The preview's select button: checks or unchecks the current image, keeping the checked list in
 * step with the flags.
 */
internal class SelectClickListener(private val activity: PreviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val previewFile = activity.previewFile ?: return
        val file = previewFile.getAllFiles().getOrNull(previewFile.getPosition()) ?: return
        if (file.isChecked()) {
            previewFile.getCheckedFiles().remove(file)
            file.setChecked(false)
        } else {
            file.setChecked(true)
            previewFile.getCheckedFiles().add(file)
        }
        activity.updateSelectIcon(file)
        activity.updateHeader()
    }
}

/**
 * A tap on the previewed image: does nothing for now.
 */
internal class AdapterItemClickListener(private val activity: PreviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
    }
}

/**
 * A long press on the previewed image: does nothing for now.
 */
internal class AdapterSelectListener(private val activity: PreviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
