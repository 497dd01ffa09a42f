package com.obnevio.base

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragment
import org.jetbrains.anko.AnkoLogger

open class BaseFragment : EvernoteFragment(), AnkoLogger {

  companion object {
    private val fragmentName = BaseFragment::class.java.name

    /**
     * Log tag of the base class, for subclasses that have none of their own.
     */
    const val TAG = "BaseFragment"
  }

  /**
   * The child fragment last shown in a container by showFragment or replaceChildFragment, or
   * null when none is shown (or it was hidden again).
   */
  private var currentFragment: Fragment? = null

  /**
   * Subclasses report this base class name unless they override it.
   */
  override fun getFragmentName(): String {
    return fragmentName
  }

  override fun getDialogId(): Int {
    return 0
  }

  /**
   * The page name reported for this screen; the fragment name unless a subclass overrides it.
   */
  open fun getPageName(): String {
    return getFragmentName()
  }

  /**
   * Title that initToolbar puts on the toolbar; empty unless a subclass overrides it.
   */
  open val title: String
    get() = ""

  /**
   * Menu resource that initToolbar inflates into the toolbar; 0 means no menu.
   */
  open fun getMenuResId(): Int {
    return 0
  }

  /**
   * Takes the toolbar of the fragment's own layout as this fragment's toolbar, puts the title on
   * it and inflates getMenuResId() into it. Menu item clicks go to onOptionsItemSelected, and
   * onOptionsMenuCreated is called once the menu is there.
   */
  fun initToolbar(toolbar: Toolbar) {
    setToolbar(toolbar)
    toolbar.title = title
    val menuResId = getMenuResId()
    if (menuResId != 0) {
      toolbar.inflateMenu(menuResId)
      toolbar.setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }
      onOptionsMenuCreated(toolbar.menu)
    }
  }

  /**
   * Called by initToolbar after the toolbar menu has been inflated.
   */
  open fun onOptionsMenuCreated(menu: Menu?) {
  }

  /**
   * Adds a child fragment to the container, unless it is already added (the child fragment
   * manager keeps it when the view is created again).
   */
  fun addFragment(fragment: Fragment, containerId: Int) {
    if (fragment.isAdded) {
      return
    }
    childFragmentManager.beginTransaction()
        .add(containerId, fragment)
        .commitAllowingStateLoss()
  }

  /**
   * Shows the fragment in the container in place of what it held, and keeps it as the current
   * fragment.
   */
  open fun showFragment(targetFragment: Fragment, reqCode: Int) {
    childFragmentManager.beginTransaction()
        .replace(reqCode, targetFragment)
        .commitAllowingStateLoss()
    currentFragment = targetFragment
  }

  /**
   * Removes the current fragment; afterwards no fragment is current.
   */
  open fun hideFragment(actionId: Int) {
    currentFragment?.let {
      childFragmentManager.beginTransaction()
          .remove(it)
          .commitAllowingStateLoss()
    }
    currentFragment = null
  }

  /**
   * The fragment last shown by showFragment or replaceChildFragment, null if none is shown.
   */
  fun getCurrentFragment(): Fragment? {
    return currentFragment
  }

  /**
   * Replaces what the container shows with the fragment, as showFragment does (subclasses that
   * adjust their layout around the shown fragment do so here too).
   */
  fun replaceChildFragment(fragment: Fragment, containerId: Int) {
    showFragment(fragment, containerId)
  }
}
