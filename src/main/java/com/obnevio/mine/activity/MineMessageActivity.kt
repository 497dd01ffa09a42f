/*
 * Hosts the message list screen. The launching intent carries a fixed FRAGMENT_ID extra. On
 * creation the activity adds the current account to its own intent, sets up a toolbar with a back
 * icon, and replaces its container with a message list fragment.
 */
package com.obnevio.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.android.multishotcamera.R
import com.evernote.sharing.profile.ProfileMyMessageListFragment
import com.evernote.util.ServiceLocator
import com.obnevio.base.BaseActivity

/**
 * 消息列表页
 */
class MineMessageActivity : BaseActivity() {

    companion object {

        /**
         * start launches this intent directly, and callers that need to adjust the intent can use
         * this method instead.
         */
        fun createIntent(context: Context): Intent=Intent(context,MineMessageActivity ::class.java).apply {
            putExtra("FRAGMENT_ID",3750)
        }

        fun start(context: Context){
            context.startActivity(createIntent(context))
        }
    }

    /**
     * Back closes the activity without the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The account extra is added before super.onCreate runs, so the intent already carries it
        // during base setup.
        ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container_layout)
        // The toolbar title is set again to the same string in initToolbar2.
        title = getString(R.string.message)

        initToolbar2()

        showMessageList()
    }

    private fun initToolbar2(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        toolbar.setTitle(R.string.message)
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_black_100))
        toolbar.setNavigationIcon(R.drawable.mine_back_a)
        // The navigation icon closes the activity, the same as back.
        toolbar.setNavigationOnClickListener{
            finish();
        }
    }


    private fun showMessageList() {
        val fragment = ProfileMyMessageListFragment()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        // commitAllowingStateLoss lets the replace run even after the state has been saved, at the
        // cost of the transaction possibly not being restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

}
