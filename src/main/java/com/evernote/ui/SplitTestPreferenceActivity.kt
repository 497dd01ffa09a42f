/*
 * Builds a screen with one preference category for each GtmExperiment that has a base test,
 * showing its group data and letting the user override or clear the test's group. onCreate sets up
 * the toolbar and builds the first screen. The options-menu search field stores its text in query
 * and rebuilds the screen, which then keeps only matching test ids. Override and unset actions
 * also rebuild it, so the screen is regenerated from TestGroups after every change.
 */
package com.evernote.ui

import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.view.Menu
import android.widget.ImageView

import androidx.appcompat.widget.SearchView

import com.evernote.android.multishotcamera.R
import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.DrawableUtils
import com.evernote.util.SystemServices
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.appcompat.queryTextChangeEvents
import com.jakewharton.rxbinding3.view.clicks

class SplitTestPreferenceActivity : LockablePreferenceActivity() {
    /**
     * Holds both search-view subscriptions from onCreateOptionsMenu, so onDestroy can end them
     * together.
     */
    private val disposables = CompositeDisposable()

    /**
     * The current search text. It stays null until the search view reports text, and null is
     * treated like a blank query, which keeps every test.
     */
    private var query: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(mToolBar)
        supportActionBar.setDisplayOptions(6)
        val backArrow = resources.getDrawable(R.drawable.ic_arrow_back_24)
        DrawableUtils.setColorFilter2(backArrow, resources.getColor(R.color.white))
        mToolBar.navigationIcon = backArrow

        // Builds the first screen before any menu exists, while query is still null, so all tests
        // are listed.
        refreshPreferenceScreen2()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.split_test_menu, menu)
        val searchView = menu.findItem(R.id.search).actionView as SearchView
        // The search field opens expanded with an empty query. Passing false does not submit it,
        // and clearFocus keeps the keyboard from opening at once.
        searchView.isIconified = false
        searchView.setQuery("", false)
        searchView.clearFocus()

        // Track the search text change
        disposables.add(
            searchView.queryTextChangeEvents()
                .map { it.queryText.toString() }
                .subscribe {
                    // RxBinding's text-change stream emits the current text on subscribe, so this
                    // runs once at once with an empty query and then on each keystroke.
                    query = it
                    refreshPreferenceScreen2()
                }
        )

        // Track the search close button clicks
        disposables.add(
            searchView.findViewById<ImageView>(R.id.search_close_btn).clicks()
                .subscribe {
                    // Clearing the text also fires the text-change subscription, which resets
                    // query and lists all tests again.
                    searchView.setQuery("", true)
                    runOnUiThread {
                        SystemServices.inputMethodManager(this@SplitTestPreferenceActivity)
                            .hideSoftInputFromWindow(searchView.windowToken, 0)
                    }
                }
        )

        return true
    }

    override fun onStop() {
        // The TestGroups cache is cleared so values are read again next time.
        super.onStop()
        TestGroups.clearCache()
    }

    override fun onDestroy() {
        // Ends both search subscriptions.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Returning false rejects every fragment named to this PreferenceActivity, so the activity
     * shows only the screen it builds itself.
     */
    override fun isValidFragment(fragmentName: String): Boolean {
        return false
    }

    private fun refreshPreferenceScreen2() {
        // The cache is cleared first so that every value below is read again.
        TestGroups.clearCache()

        // A new screen is built each time and swapped in at the end, instead of editing the old
        // one.
        val prefScreen = preferenceManager.createPreferenceScreen(this)

        for (gtmExp in GtmExperiment.values()) {
            val baseTest = gtmExp.baseTest ?: continue

            // The category is made before the filter check but is added only when the test passes.
            val category = PreferenceCategory(this)
            val testName = baseTest.testIdAsString

            // With a non-blank query, a test is kept only when its id contains the query, ignoring
            // case. The query "ab" keeps test "abc".
            if (!query.isNullOrBlank() && !testName.contains(query!!, true)) continue

            category.title = testName
            prefScreen.addPreference(category)

            val currentGroup = Preference(this)
            currentGroup.title = "Groups = ${baseTest.groupNames}"
            category.addPreference(currentGroup)

            // Only version-2 tests show their bucket, their hash and whether the version code
            // feeds the hash.
            if (gtmExp.isV2Test) {
                val bucket = Preference(this)
                bucket.title = "Bucket = ${baseTest.getTestBucket(this)}; Hash = ${baseTest.getTestHash(this)}"
                category.addPreference(bucket)

                val usesABI = Preference(this)
                usesABI.title = "Uses VERSION_CODE in hash = ${baseTest.useVersionCodeInBucketCalculation()}"
                category.addPreference(usesABI)
            }

            val currentGroupName = Preference(this)
            currentGroupName.title = "Natural group = ${baseTest.getEnabledTestGroup(false)}"
            category.addPreference(currentGroupName)

            val overridden = Preference(this)
            overridden.title = "Test is currently overridden = ${baseTest.isGroupOverridden}"
            category.addPreference(overridden)

            val includeDevice = Preference(this)
            includeDevice.title = "Device is included in test = ${baseTest.shouldIncludeDeviceInTest()}"
            category.addPreference(includeDevice)

            // Group Prefs
            if (baseTest.isGroupOverridden) {
                // An existing override is shown together with an action that clears it and
                // rebuilds the screen.
                val overridden2 = Preference(this)
                overridden2.title = "Override group = ${baseTest.overrideGroup}"
                category.addPreference(overridden2)

                val unset = Preference(this)
                unset.title = "ACTION - Click here to unset overridden group"
                unset.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    baseTest.clearGroupOverride()
                    refreshPreferenceScreen2()
                    return@OnPreferenceClickListener false
                }
                category.addPreference(unset)
            }

            //user override
            if (baseTest.testGroups.isNotEmpty()) {
                // The list's entries and stored values are the same group names, so the chosen
                // value is the group name itself. A current override is preselected.
                val overridePref = ListPreference(this)
                overridePref.key = testName
                overridePref.isPersistent = true
                overridePref.title = "ACTION - Click here to override your group"
                overridePref.dialogTitle = "Pick your override group"
                overridePref.entries = baseTest.groupNamesArray
                overridePref.entryValues = baseTest.groupNamesArray
                if (baseTest.isGroupOverridden) {
                    overridePref.value = baseTest.overrideGroup
                }
                overridePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    baseTest.setOverrideGroup(newValue as String)
                    refreshPreferenceScreen2()
                    // Returning false stops the framework from storing the value. The override is
                    // kept through setOverrideGroup and shown by the rebuild.
                    return@OnPreferenceChangeListener false
                }
                category.addPreference(overridePref)
            } else {
                // Tests without a group list take free text instead, trimmed before it is set, so
                // " B " becomes "B".
                val editPreference = EditTextPreference(this)
                editPreference.dialogTitle = "Set your override value"
                editPreference.title = "ACTION - Click here to override your group"
                editPreference.key = testName
                editPreference.isPersistent = true
                if (baseTest.isGroupOverridden) {
                    editPreference.setDefaultValue(baseTest.overrideGroup)
                }
                editPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    baseTest.setOverrideGroup((newValue as String).trim())
                    refreshPreferenceScreen2()
                    return@OnPreferenceChangeListener false
                }
                category.addPreference(editPreference)
            }

            //clear test state
            val reset = Preference(this)
            reset.title = "ACTION - Clear test state data"
            category.addPreference(reset)
            // Clearing test state does not rebuild the screen, so the rows above keep their old
            // values until the next refresh.
            reset.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                baseTest.clearTestState()
                return@OnPreferenceClickListener true
            }
        }
        preferenceScreen = prefScreen
    }
}
