/*
 * Runs the note search screen, where a text field decides whether a history fragment or a result
 * fragment fills the container. Clearing the field brings in the history fragment and raises the
 * keyboard, while the search key, Enter or a picked history entry brings in the result fragment
 * and hides the keyboard. The result fragment starts its first search when its view is created and
 * reads the keyword back through getKeyword; later searches go through its refreshSearch. On
 * creation the activity posts a type-1 single-page event over RxBus and only then registers for
 * it, so other registered instances can close.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.search.ActionModeListeningEditText;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.TextHelper;
import com.obnevio.base.BaseActivity;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.EverhubKeepSingleActivityEvent;
import com.obnevio.rxbus.RxBusSubscribe;

import com.obnevio.rxbus.RxBus;

public class EverHubNoteSearchActivity extends BaseActivity {
    public ActionModeListeningEditText searchEditText;
    private ImageView clearButton;
    private TextView cancelButton;
    /**
     * Set only by switchFragment, so it is the fragment last swapped into the container; the show
     * methods compare it with the cached fragments to avoid repeating a swap.
     */
    private EvernoteFragment currentFragment;

    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text shows the clear button, and empty text hides it and returns to
            // history, whether the text was emptied by typing, by the clear button or by setText.
            if(s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
                showHistoryFragment();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private EverHubNoteSearchHistoryFragment historyFragment;
    private EverHubNoteSearchResultFragment resultFragment;

    public String getKeyword() {
        return searchEditText.getText().toString();
    }

    /**
     * The position argument is not used. With keyword "abc", setText fires the watcher, which
     * shows the clear button, and the cursor is put after the third character before the search
     * runs. With an empty keyword the watcher switches to history first, and showResultFragment
     * then skips the switch because the keyword is empty.
     */
    public void setQueryAndSearch(int position, String keyword) {
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());
        showResultFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no exit transition.
        overridePendingTransition(0,0);
    }

    @RxBusSubscribe
    @Keep
    public void finishCurPageEvent(EverhubKeepSingleActivityEvent event) {
        // A started instance ignores type-1 events, so it survives its own kind of announcement;
        // any other type, or a type-1 event reaching an instance that is not started, finishes it.
        if (event.mActivityPageType == 1 && mActivityIsStarted) {
            return;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_search);
        initViews();

        showHistoryFragment();

        Tracker.trackEvent("discover", "search_page", "show_search_page");

        // The post comes before register, so this instance is not yet subscribed when its own
        // announcement goes out.
        RxBus.getInstance().post(new EverhubKeepSingleActivityEvent(1));
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    private void showHistoryFragment() {
        // Swaps only when history is not already showing, so repeated clears do not rebuild it;
        // the fragment is created once and reused.
        if(currentFragment != historyFragment || !(currentFragment instanceof EverHubNoteSearchHistoryFragment)){
            if(historyFragment == null) {
                historyFragment = EverHubNoteSearchHistoryFragment.newInstance();
            }
            switchFragment(historyFragment);

            InputMethodManager imm = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText,InputMethodManager.SHOW_IMPLICIT);
            // Keeps the keyboard up while history is shown, because this is where the user types a
            // new query.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showResultFragment() {
        // When results are already showing, the same fragment reruns the search with the new
        // keyword. Otherwise it is created on first use and swapped in only for a non-empty
        // keyword, and its view creation starts the search.
        if(currentFragment == resultFragment && currentFragment instanceof EverHubNoteSearchResultFragment) {
            resultFragment.refreshSearch();
        } else {
            if(resultFragment == null) {
                resultFragment = EverHubNoteSearchResultFragment.newInstance();
            }
            if(!TextHelper.isEmpty(getKeyword())){
                switchFragment(resultFragment);
            }
        }
        // The keyboard is hidden in every branch, including an empty keyword that switches
        // nothing.
        KeyboardUtils.hideKeyboardWithToken2(this, searchEditText.getApplicationWindowToken(), 0);
    }

    private void switchFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both fragments are placed under the same tag string.
        transaction.replace(com.evernote.android.multishotcamera.R.id.fragment_container, fragment, "search_history_fragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Commit the transaction
        transaction.commitAllowingStateLoss();
        // Runs the replace at once, so the new fragment's view (and the result search it starts)
        // exists before currentFragment is updated.
        getSupportFragmentManager().executePendingTransactions();
        currentFragment = fragment;
    }

    private void initViews() {
        cancelButton = findViewById(R.id.note_search_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clearButton = findViewById(R.id.note_search_edittext_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText = findViewById(R.id.note_search_edittext);
        searchEditText.setHint(getResources().getString(R.string.note_search_hint));
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the IME search action or the Enter key-down event; returning false for
                // anything else lets the field process the key normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // search action
                    showResultFragment();

                    Tracker.trackEvent("discover", "search_page","begin_search");
                    return true;
                }

                return false;
            }
        });
    }

}
