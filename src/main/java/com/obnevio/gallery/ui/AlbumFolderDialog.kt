/*
 * Shows album folders in a bottom sheet and reports which one the user picks. The constructor
 * copies the given folders and wires an AlbumFolderAdapter to the dialog's RecyclerView. It
 * handles taps itself. A tap on a new position moves the selected flag to that folder, records the
 * index and forwards the tap to the listener. Every tap then dismisses the sheet. When the dialog
 * is created it recolors the host activity's system bars.
 */
package com.obnevio.gallery.ui

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.gallery.adapter.AlbumFolderAdapter
import com.obnevio.gallery.bean.AlbumFolder
import com.obnevio.scannable.R
import app.gallery.common.listener.OnItemClickListener

/**
 * 相册文件夹，类似“所有照片”之类
 */
class AlbumFolderDialog(
        private val activity: Activity,
        list: List<AlbumFolder>?,
        private var listener: OnItemClickListener?)
    : BottomSheetDialog(activity, R.style.Album_Dialog_Folder) {

    private var selectedFolder: AlbumFolder? = null
    private val folders = java.util.ArrayList<AlbumFolder>()
    private lateinit var adapter: AlbumFolderAdapter
    /**
     * Starts at 0, so a first tap on folder 0 only dismisses the sheet and the listener is not
     * told.
     */
    private var selectedIndex = 0

    init {
        setContentView(R.layout.album_dialog_folder)
        setCanceledOnTouchOutside(true)
        if (list != null) {
            // Copied, so the dialog's list does not follow later changes to the caller's list.
            folders.addAll(list)
        }

        if (folders.size > 0) {
            selectedFolder = folders[selectedIndex]
        }

        // Looked up through the dialog's delegate after setContentView; the !! throws if the
        // layout lacks album_folder_list.
        val mRecyclerView = delegate.findViewById<RecyclerView>(R.id.album_folder_list)!!
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        adapter = AlbumFolderAdapter(activity, folders)
        adapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (selectedIndex != position) {
                    // For example, tapping position 2 clears the flag on every other folder and
                    // sets it on folder 2.
                    for (i in folders.indices) {
                        folders[i].setSelected(i == position)
                    }
                    this@AlbumFolderDialog.selectedIndex = position
                    adapter.notifyDataSetChanged()
                    listener?.onItemClick(view, position)
                }
                this@AlbumFolderDialog.dismiss()
            }
        })
        mRecyclerView.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val color = activity.resources.getColor(R.color.gallery_color_green)
        if (activity != null) {
            // The host activity's window is styled, not the dialog's. On M and above the status
            // bar turns green, with dark icons only if that green equals white or the background
            // color; below M it turns gray.
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.navigationBarColor = Color.BLACK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                window.statusBarColor = color
                if (color == Color.WHITE || color == activity.resources.getColor(R.color.redesign_color_bg)) {
                    val decorView = window.decorView
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            } else {
                window.statusBarColor = activity.resources.getColor(R.color.redesign_color_gray)
            }
        }
    }
}
