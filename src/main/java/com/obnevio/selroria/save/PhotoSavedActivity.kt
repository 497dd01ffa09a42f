/*
 * Lists the user's saved ID photos in a two-column grid, or shows an empty-state layout with a
 * shoot button when there are none. onCreate sets the layout and obtains PhotoSavedViewModel. It
 * then wires the views, observes savedPhotos, and only then asks the view model to load, so the
 * list it posts reaches updateList. Tapping an item opens the share screen for a result. A photo
 * reported there as deleted is removed from the LiveData list, and that re-triggers the observer
 * and the adapter refresh.
 */
package com.obnevio.selroria.save

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.selroria.R
import com.obnevio.selroria.bean.SavedIdPhoto
import com.obnevio.selroria.share.PhotoShareActivity
import identity.photo.config.PhotoConfig
import app.selroria.AnalyticsHelper
import app.selroria.ViewStyleUtils

class PhotoSavedActivity : AppCompatActivity() {

    /**
     * Null until onCreate assigns it, which is why every use goes through ?. calls.
     */
    private var viewModel: PhotoSavedViewModel? = null


    private fun initData() {
        viewModel?.loadSavedPhotoList()
    }

    private fun initObserve() {
        // The observer is bound to this activity's lifecycle, so it only receives updates while
        // the activity is at least started.
        viewModel?.savedPhotos?.observe(this) { list ->
            updateList(list)
        }
    }

    private fun initView() {
        ViewStyleUtils.applyStatusBarStyle(
            this,
            ContextCompat.getColor(this, R.color.identity_color_F3F3F3)
        )
        findViewById<ImageView>(R.id.back_button)?.setOnClickListener {
            onBackClick(it)
        }
        findViewById<RecyclerView>(R.id.rv_saved_photo)?.layoutManager =
            GridLayoutManager(this, 2)
        // First access to the lazy adapter happens here, creating it with the item-click callback.
        findViewById<RecyclerView>(R.id.rv_saved_photo)?.adapter = adapter
        findViewById<TextView>(R.id.tv_go_shoot)?.setOnClickListener {
            onShootClick(it)
        }
    }

    /**
     * A null or empty list shows the empty layout. Otherwise the same list instance goes to the
     * adapter, which stores it without copying.
     */
    private fun updateList(list: MutableList<SavedIdPhoto?>?) {
        if (list.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.rv_saved_photo).visibility = View.GONE
            findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.rv_saved_photo).visibility = View.VISIBLE
            findViewById<View>(R.id.empty_layout).visibility = View.GONE
            adapter.setItems(list)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Launches the shooting flow and then closes this screen, so it is not left underneath.
     */
    private fun onShootClick(view: View) {
        PhotoConfig.PhotoConfigHolder.obtain().startLaser(this@PhotoSavedActivity)
        finish()
    }

    private fun onItemClick(savedPhoto: SavedIdPhoto?) {
        AnalyticsHelper.trackEvent(
            category = "id_photo_history",
            action = "click_pic"
        )
        // Request code 10001 is matched in onActivityResult.
        PhotoShareActivity.startForResult(this, savedPhoto, 10001)
    }

    private val adapter by lazy {
        PhotoSavedAdapter { idPhoto ->
            onItemClick(idPhoto)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a back press on the share screen, leave the list
        // unchanged.
        if (resultCode != RESULT_OK) return
        if (requestCode == 10001) {
            // Remove the photo deleted on the share screen from the list
            data?.getParcelableExtra<SavedIdPhoto>("delete_photo_info")?.let {
                // Removes the first item with a matching id from the current list in place, then
                // reassigns it as the value. That reassignment notifies the observer, so
                // updateList runs again and switches to the empty layout if the last photo was
                // removed. If no id matches, the list is reposted unchanged.
                viewModel?.savedPhotos?.value = viewModel?.savedPhotos?.value?.apply {
                    find { item -> item?.id == it.id }?.let { found -> remove(found) }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<ViewDataBinding>(
            this,
            R.layout.identity_activity_saved_photo
        )
        // Attaches a data binding to the empty-state view found inside the inflated layout.
        DataBindingUtil.bind<ViewDataBinding>(
            findViewById(R.id.empty_layout)
        )
        viewModel = ViewModelProvider(this)[PhotoSavedViewModel::class.java]


        AnalyticsHelper.trackEvent(
            category = "id_photo_history",
            action = "show"
        )
        initView()
        initObserve()
        initData()
    }

    companion object
}
