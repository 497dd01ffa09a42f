/*
 * Hosts a note view fragment and, when one was restored, a note list fragment inside the dual-pane
 * layout, and forwards dialogs, menus, keys, sync events and activity results to whichever
 * fragment owns them. A single note list container view is reused in both orientations: onCreate
 * records the landscape and portrait layout parameters and ids, and the apply*Layout methods swap
 * them in along with the matching action bar and toggle button. findPosition, called back by the
 * list fragment, decides between single-note and list mode from the note count. Toggle clicks,
 * title taps and setFullScreen then show or hide the list and toggle through shared visibility
 * state. onCreate must run first, because every other method relies on the views and parameters it
 * captures.
 */
package com.evernote.ui.tablet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.gestureframework.EAbsoluteLayout;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.IntentUriUtil;
import com.evernote.util.ScreenUtil;

import logging2.TagLogger;

public abstract class NoteViewActivity extends EvernoteFragmentActivity implements NoteListFragment.ItemPositionResolver {
   protected static final TagLogger log = TagLogger.forClass(NoteViewActivity.class);
   protected ImageView activeToggle;
   protected EAbsoluteLayout contentLayout;
   protected Animation hideAnimation;
   /**
    * Posted with a five second delay by showToggleButton and removed by both show and hide, so at
    * most one auto-hide is pending at a time.
    */
   final Runnable hideToggleRunnable;
   protected Handler uiHandler;
   protected boolean controlsEnabled;
   /**
    * The id and layout parameters the note list container had when inflated; applyLandscapeLayout
    * puts them back on the same container.
    */
   int landscapeId;
   ViewGroup.LayoutParams landscapeLayoutParams;
   View landscapeBar;
   ViewGroup noteListContainer;
   NoteListFragment noteListFragment;
   NoteViewFragment noteViewFragment;
   /**
    * Taken from note_list_container2 before that view is removed, so that applyPortraitLayout can
    * give the remaining container the portrait id and placement.
    */
   int portraitId;
   ViewGroup.LayoutParams portraitLayoutParams;
   View portraitBar;
   boolean resumed;
   protected boolean fullScreenMode;
   /**
    * Stays true until findPosition sees more than one note; while true, the toggle button and list
    * controls do nothing.
    */
   protected boolean singleNoteMode;
   protected ImageView primaryToggle;
   protected TextView titleView;
   protected ImageView secondaryToggle;
   protected GestureDetector gestureDetector;
   /**
    * A value of -1 means the padding of the parent container has not been captured yet;
    * setFullScreen records all four values on its first real call.
    */
   int savedPaddingTop;
   int savedPaddingBottom;
   int savedPaddingLeft;
   int savedPaddingRight;
   /**
    * Points at landscapeBar or portraitBar for the current orientation, and setNoteListVisible
    * shows or hides it together with the list container.
    */
   View currentBar;
   
   public NoteViewActivity() {
      this.uiHandler = new Handler();
      this.noteViewFragment = null;
      this.noteListFragment = null;
      this.noteListContainer = null;
      this.currentBar = null;
      this.landscapeBar = null;
      this.portraitBar = null;
      this.savedPaddingTop = -1;
      this.savedPaddingBottom = -1;
      this.savedPaddingLeft = -1;
      this.savedPaddingRight = -1;
      this.singleNoteMode = true;
      this.controlsEnabled = true;
      this.landscapeLayoutParams = null;
      this.landscapeId = 0;
      this.portraitLayoutParams = null;
      this.portraitId = 0;
      this.fullScreenMode = false;
      this.hideAnimation = null;
      this.gestureDetector = null;
      this.hideToggleRunnable = new Runnable() {
         @Override
         public void run() {
            NoteViewActivity.this.hideToggleButton();
         }
      };
      this.resumed = false;
   }
   
   /**
    * Returns at once when controls are disabled, when there is no active toggle, or in single-note
    * mode. The icon reflects what a click will do: an arrow while the list is hidden, plus an
    * auto-hide timer, and a notes-list icon while the list is shown.
    */
   protected void showToggleButton() {
      if(this.controlsEnabled) {
         // Cancels any earlier auto-hide, so the five second timer restarts from this call.
         this.uiHandler.removeCallbacks(this.hideToggleRunnable);
         if(this.activeToggle != null) {
            if(!this.singleNoteMode) {
               // When ScreenUtil.isTablet2() is true and the activity is not full screen, the list
               // stays docked beside the note, so no toggle is shown.
               if(ScreenUtil.isTablet2() && !this.fullScreenMode) {
                  return;
               }
               this.activeToggle.setVisibility(View.VISIBLE);
               if(this.noteListContainer.getVisibility() != View.VISIBLE) {
                  // auto-hide the toggle after five seconds
                  this.uiHandler.postDelayed(this.hideToggleRunnable, 5000L);
                  if(this.activeToggle == this.primaryToggle) {
                     this.activeToggle.setImageResource(R.drawable.action_bar_left_arrow);
                  }
                  else {
                     this.activeToggle.setImageResource(R.drawable.action_bar_right_arrow);
                  }
               }
               else if(this.activeToggle == this.primaryToggle) {
                  this.activeToggle.setImageResource(R.drawable.action_bar_notes_list);
               }
               else {
                  this.activeToggle.setImageResource(R.drawable.action_bar_notes_list_icon);
               }
            }
         }
      }
   }
   
   /**
    * Each dialog id is routed to the fragment that DialogIdHelper matches, with the view fragment
    * checked first; if neither matches, only id reaches the superclass and nestId is dropped.
    */
   public Dialog buildDialog(int id, int nestId) {
      log.debug("buildDialog id=" + id + ", arg=" + nestId);
      if(this.noteViewFragment != null && DialogIdHelper.isSameDialog(id, this.noteViewFragment)) {
         return this.noteViewFragment.buildDialog(id, nestId);
      }
      if(this.noteListFragment != null && DialogIdHelper.isSameDialog(id, this.noteListFragment)) {
         return this.noteListFragment.buildDialog(id, nestId);
      }
      return super.buildDialog(id);
   }
   
   public EvernoteFragment createFragment() {
      return null;
   }
   
   /**
    * When a list fragment exists, an intent whose component short class name contains
    * "NoteViewActivity" (for example ".ui.tablet.NoteViewActivity") is loaded into the current
    * note view fragment instead of starting a new activity; every other action goes to the
    * superclass.
    */
   public void handleFragmentAction(Fragment fragment, Intent intent, int code, Bundle data) {
      if(this.noteListFragment != null) {
         log.debug("handleFragmentAction() fragment=" + fragment + " component=" + intent.getComponent());
         ComponentName content = intent.getComponent();
         if(content != null) {
            String shortClassName = content.getShortClassName();
            log.debug("handleFragmentAction() shortClassName=" + shortClassName);
            if(shortClassName != null && shortClassName.contains("NoteViewActivity") && this.noteViewFragment != null) {
               this.noteViewFragment.handleIntent(intent);
               return;
            }
         }
      }
      super.handleFragmentAction(fragment, intent, code, data);
   }
   
   /**
    * Both fragments are notified, view first, and false is returned in every case.
    */
   protected boolean handleSyncEvent(Context ctx, Intent intent) {
      log.debug("handleSyncEvent()");
      if(this.noteViewFragment != null) {
         this.noteViewFragment.handleSyncEvent(ctx, intent);
      }
      if(this.noteListFragment != null) {
         this.noteListFragment.handleSyncEvent(ctx, intent);
      }
      return false;
   }
   
   /**
    * Request code 103 is handed to the note view fragment. For request code 1 with RESULT_OK and
    * data, an intent aimed at this class is applied in place; otherwise the activity passes the
    * data back to its caller when it is not the task root, or starts the data intent itself when
    * it is. The superclass is called in every case afterwards.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      log.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode);
      if(requestCode == 103) {
         if(this.noteViewFragment != null) {
            this.noteViewFragment.onActivityResult(requestCode, resultCode, data);
         }
      }
      else if(requestCode == 1 && resultCode == RESULT_OK && data != null) {
         if(IntentUriUtil.isIntentForClass(data, NoteViewActivity.class)) {
            this.noteViewFragment.handleFragmentAction(data);
         }
         else if(!this.isTaskRoot()) {
            this.setResult(RESULT_OK, data);
            this.finish();
         }
         else {
            this.startActivity(data);
         }
      }
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The orientation is read from the current resources rather than from newConfig before the
      // matching layout is applied.
      if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         this.applyLandscapeLayout();
      }
      else {
         this.applyPortraitLayout();
      }
      if(this.noteViewFragment != null) {
         this.noteViewFragment.onConfigurationChanged(newConfig);
      }
   }
   
   protected void onCreate(Bundle savedInstance) {
      // The dialog call origin is set before super.onCreate so that it is in place for anything
      // the superclass starts.
      this.mShowDialogCallOrigin = com.evernote.messages.CardTriggerHandler.Trigger.IN_NOTE;
      log.debug("onCreate()");
      super.onCreate(savedInstance);
      this.setContentView(R.layout.dual_pane_layout);
      this.contentLayout = this.findViewById(R.id.parent_fragment_container);
      this.noteListContainer = this.findViewById(R.id.note_list_container);
      Intent intent = this.getIntent();
      // The extra is put on the launching intent before NoteViewFragment.newInstance receives it,
      // so the fragment sees FULL_SCREEN_ONLY as true.
      intent.putExtra("FULL_SCREEN_ONLY", true);
      // A fresh start creates the view fragment under the tag "NOTE_VIEW". After recreation, both
      // fragments are looked up by tag instead, so noteListFragment can only be non-null on that
      // path.
      if(savedInstance == null) {
         log.debug("onCreate() - (savedInstance == null)");
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         this.noteViewFragment = NoteViewFragment.newInstance(intent);
         transaction.add(R.id.fragment_container, this.noteViewFragment, "NOTE_VIEW");
         this.singleNoteMode = true;
         transaction.commit();
      }
      else {
         log.debug("onCreate() - (savedInstance != null)");
         // A failed cast or lookup is logged and swallowed, so the fragment fields may stay null
         // and every later use checks them.
         try {
            this.noteViewFragment = (NoteViewFragment)this.getSupportFragmentManager().findFragmentByTag("NOTE_VIEW");
            this.noteListFragment = (NoteListFragment)this.getSupportFragmentManager().findFragmentByTag("NOTE_LIST");
            log.debug("onCreate() - mNoteViewFragment=" + this.noteViewFragment);
            Bundle extras = intent.getExtras();
            if(extras != null) {
               log.debug("onCreate() - extras != null");
               // On restore, the list fragment gets the saved POSITION (0 when it is absent), this
               // activity as its position resolver, and the NOTE_LIST_INFO intent to reload.
               Intent noteListIntent = (Intent)extras.getParcelable("NOTE_LIST_INFO");
               log.debug("onCreate() - noteListIntent=" + noteListIntent);
               if(this.noteListFragment != null) {
                  this.noteListFragment.selectPosition(extras.getInt("POSITION", 0), null);
                  log.debug("Setting NoteListListener");
                  this.noteListFragment.setSortResolver(this);
                  this.noteListFragment.handleIntent(noteListIntent);
               }
            }
         }
         catch(Exception e) {
            log.error("Exception (possibly valid) while trying to restore references to fragments", e);
         }
      }
      // A layout with no list container makes the note view fragment the main fragment, and no
      // orientation state is captured.
      if(this.noteListContainer != null) {
         this.landscapeLayoutParams = this.noteListContainer.getLayoutParams();
         this.landscapeId = this.noteListContainer.getId();
         this.currentBar = this.findViewById(R.id.action_button_bar_landscape);
         this.landscapeBar = this.currentBar;
         this.activeToggle = this.findViewById(R.id.primary_toggle);
         this.primaryToggle = this.activeToggle;
         View portraitContainer = this.findViewById(R.id.note_list_container2);
         if(portraitContainer != null) {
            this.portraitLayoutParams = portraitContainer.getLayoutParams();
            this.portraitId = portraitContainer.getId();
            ((ViewGroup)portraitContainer.getParent()).removeView(portraitContainer);
            this.portraitBar = this.findViewById(R.id.action_button_bar_portrait);
            this.secondaryToggle = this.findViewById(R.id.secondary_toggle);
         }
      }
      else {
         this.mMainFragment = this.noteViewFragment;
      }
      // A VIEW intent always opens in single-note mode with the list collapsed.
      if("android.intent.action.VIEW".equals(intent.getAction())) {
         this.singleNoteMode = true;
         this.hideNoteList();
      }
      if(this.noteViewFragment != null) {
         // The home icon is consumed here: it records a close event and finishes the activity
         // rather than navigating up.
         this.noteViewFragment.setHomeIconClickedListener(new EvernoteFragment.HomeIconInterceptor() {
            @Override
            public boolean interceptHomeIconClick(EvernoteFragment fragment) {
               Tracker.trackEvent("internal_android_click", NoteViewActivity.this.getGAName(), "close", 0L);
               NoteViewActivity.this.finish();
               return true;
            }
         });
      }
      this.titleView = this.findViewById(R.id.note_title);
      this.hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_slse);
      // The toggle only becomes GONE when this fade ends, so hideToggleButton takes effect after
      // the animation rather than at once.
      this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            if(NoteViewActivity.this.activeToggle != null) {
               NoteViewActivity.this.activeToggle.setVisibility(View.GONE);
            }
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }
      });
      // Runs last because it needs titleView, the toggles and noteListFragment to be set already;
      // when no list fragment exists, no listeners are attached.
      this.setupTouchListeners();
   }
   
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      if(this.noteViewFragment != null) {
         this.noteViewFragment.onCreateContextMenu(menu, v, menuInfo);
      }
   }
   
   protected Dialog onCreateDialog(int dialogId) {
      if(DialogIdHelper.isSameDialog(dialogId, this.noteViewFragment)) {
         return this.noteViewFragment.onCreateDialog(dialogId);
      }
      if(this.noteListFragment != null && DialogIdHelper.isSameDialog(dialogId, this.noteListFragment)) {
         return this.noteListFragment.onCreateDialog(dialogId);
      }
      return super.onCreateDialog(dialogId);
   }
   
   /**
    * The fragment adds its items before the superclass, and true is always returned so the menu is
    * displayed.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      if(this.noteViewFragment != null) {
         this.noteViewFragment.onCreateOptionsMenu(menu, this.getMenuInflater());
      }
      super.onCreateOptionsMenu(menu);
      return true;
   }
   
   protected void onDestroy() {
      log.debug("onDestroy()");
      super.onDestroy();
   }
   
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The view fragment gets the first chance at each key; the superclass only sees keys the
      // fragment did not consume.
      if(this.noteViewFragment == null || !this.noteViewFragment.onKeyDown(keyCode, event)) {
         return super.onKeyDown(keyCode, event);
      }
      return true;
   }
   
   /**
    * Unlike onCreateDialog, the superclass is called only when neither fragment owns the id.
    */
   protected void onPrepareDialog(int dialogId, Dialog dialog) {
      if(DialogIdHelper.isSameDialog(dialogId, this.noteViewFragment)) {
         this.noteViewFragment.onPrepareDialog(dialogId, dialog);
      }
      else if(this.noteListFragment != null && DialogIdHelper.isSameDialog(dialogId, this.noteListFragment)) {
         this.noteListFragment.onPrepareDialog(dialogId, dialog);
      }
      else {
         super.onPrepareDialog(dialogId, dialog);
      }
   }
   
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Each time the menu is prepared, the list collapses wherever hideNoteList allows it.
      this.hideNoteList();
      if(this.noteViewFragment != null) {
         this.noteViewFragment.onPrepareOptionsMenu(menu);
      }
      return super.onPrepareOptionsMenu(menu);
   }
   
   /**
    * The orientation layout is reapplied on every resume, so changes made while paused are picked
    * up.
    */
   protected void onResume() {
      log.debug("onResume()");
      super.onResume();
      this.resumed = false;
      if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         this.applyLandscapeLayout();
      }
      else {
         this.applyPortraitLayout();
      }
   }
   
   protected void onSaveInstanceState(Bundle outState) {
      log.debug("onSaveInstanceState()");
      super.onSaveInstanceState(outState);
   }
   
   protected void onStart() {
      log.debug("onStart()");
      super.onStart();
   }
   
   protected void onStop() {
      log.debug("onStop()");
      super.onStop();
   }
   
   /**
    * Always returns -1, so the list keeps its own default position; the lookup is used only to
    * decide the display mode. The decision is posted to the UI thread and reads the cursor count
    * when it runs. Example: with a count of 5 and no tablet docking, list mode starts and the
    * toggle appears. With a count of 1, the list is hidden and single-note mode is restored.
    */
   public int findPosition(NoteListCursor helper, int defaultPos, String guid) {
      log.debug("noteListUpdated() - helperCount=" + (helper == null ? "null" : (Object)Integer.valueOf(helper.getCount()))
            + " pos=" + defaultPos);
      if(helper != null) {
         this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
               if(helper.getCount() > 1) {
                  if((!ScreenUtil.isTablet2()) || (NoteViewActivity.this.fullScreenMode)) {
                     NoteViewActivity.this.singleNoteMode = false;
                     NoteViewActivity.this.showToggleButton();
                  }
                  else {
                     NoteViewActivity.this.singleNoteMode = false;
                     NoteViewActivity.this.setNoteListVisible(true);
                  }
               }
               else {
                  NoteViewActivity.this.singleNoteMode = true;
                  NoteViewActivity.this.setNoteListVisible(false);
                  // singleNoteMode is already true here, so hideToggleButton returns without doing
                  // anything.
                  NoteViewActivity.this.hideToggleButton();
               }
            }
         });
      }
      return -1;
   }
   
   /**
    * Acts only when the list is not docked (ScreenUtil.isTablet2() false, or full screen) and the
    * list is currently visible. It then points the arrow icon back toward the list and restarts
    * the auto-hide timer through showToggleButton.
    */
   protected void hideNoteList() {
      if(!ScreenUtil.isTablet2() || this.fullScreenMode) {
         if(this.noteListContainer != null && this.noteListContainer.getVisibility() == View.VISIBLE) {
            this.setNoteListVisible(false);
            if(this.activeToggle == this.primaryToggle) {
               this.activeToggle.setImageResource(R.drawable.action_bar_left_arrow);
            }
            else {
               this.activeToggle.setImageResource(R.drawable.action_bar_right_arrow);
            }
            this.showToggleButton();
         }
      }
   }
   
   /**
    * Only applies in list mode. It cancels the pending timer and starts the fade only while the
    * list is hidden, so the toggle stays on screen whenever the list is open.
    */
   protected void hideToggleButton() {
      if(!this.singleNoteMode) {
         this.uiHandler.removeCallbacks(this.hideToggleRunnable);
         if(this.noteListContainer.getVisibility() != View.VISIBLE) {
            this.activeToggle.startAnimation(this.hideAnimation);
         }
      }
   }
   
   /**
    * Calls with the current mode return at once, which keeps the padding capture and layout rules
    * from being applied twice.
    */
   public void setFullScreen(boolean fullScreen) {
      if(fullScreen == this.fullScreenMode) {
         return;
      }
      View parentContainer = this.findViewById(R.id.parent_fragment_container);
      // Example: a first call with true records the padding (say 16 on each side) and clears it to
      // 0; a later call with false restores the 16s.
      if(this.savedPaddingTop == -1) {
         this.savedPaddingTop = parentContainer.getPaddingTop();
         this.savedPaddingBottom = parentContainer.getPaddingBottom();
         this.savedPaddingLeft = parentContainer.getPaddingLeft();
         this.savedPaddingRight = parentContainer.getPaddingRight();
      }
      // The mode is set before hideNoteList runs, because hideNoteList only acts on tablets when
      // fullScreenMode is true.
      this.fullScreenMode = fullScreen;
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.findViewById(R.id.fragment_container).getLayoutParams();
      if(fullScreen) {
         parentContainer.setPadding(0, 0, 0, 0);
         this.hideNoteList();
         if(ScreenUtil.isTablet2()) {
            // Verb 0 is RelativeLayout.LEFT_OF and verb 2 is ABOVE. In full screen both are
            // anchored to -1 instead of to the list containers.
            layoutParams.addRule(0, -1);
            layoutParams.addRule(2, -1);
         }
      }
      else {
         // In single-note mode, or without tablet docking, the list and bar are collapsed when
         // leaving full screen; otherwise they come back docked beside the note.
         if(this.singleNoteMode || !ScreenUtil.isTablet2()) {
            this.hideToggleButton();
            this.noteListContainer.setVisibility(View.GONE);
            this.currentBar.setVisibility(View.GONE);
         }
         else {
            this.noteListContainer.setVisibility(View.VISIBLE);
            this.currentBar.setVisibility(View.VISIBLE);
         }
         parentContainer.setPadding(this.savedPaddingLeft, this.savedPaddingTop, this.savedPaddingRight, this.savedPaddingBottom);
         if(ScreenUtil.isTablet2()) {
            this.activeToggle.setVisibility(View.GONE);
            if(this.singleNoteMode) {
               layoutParams.addRule(0, -1);
               layoutParams.addRule(2, -1);
            }
            else {
               // Places the note to the left of the landscape container id and above the portrait
               // one, which are the ids the apply*Layout methods assign to the shared container.
               layoutParams.addRule(0, R.id.note_list_container);
               layoutParams.addRule(2, R.id.note_list_container2);
            }
         }
      }
   }
   
   @SuppressLint("ClickableViewAccessibility")
   protected void setupTouchListeners() {
      if(this.titleView != null && this.noteListFragment != null) {
         this.gestureDetector = new GestureDetector(this, new ToggleGestureListener());
         this.titleView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
               NoteViewActivity.this.gestureDetector.onTouchEvent(event);
               return false;
            }
         });
      }
      if(this.secondaryToggle != null && this.noteListFragment != null) {
         this.secondaryToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Both toggles share one click rule: a GONE toggle reappears first, a toggle shown
               // with the list hidden opens the list, and otherwise the list is closed.
               if(NoteViewActivity.this.secondaryToggle.getVisibility() == View.GONE) {
                  NoteViewActivity.this.showToggleButton();
               }
               else if(NoteViewActivity.this.noteListContainer.getVisibility() != View.VISIBLE) {
                  NoteViewActivity.this.showNoteList();
               }
               else {
                  NoteViewActivity.this.hideNoteList();
               }
            }
         });
      }
      if(this.primaryToggle != null && this.noteListFragment != null) {
         this.primaryToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               if(NoteViewActivity.this.primaryToggle.getVisibility() == View.GONE) {
                  NoteViewActivity.this.showToggleButton();
               }
               else if(NoteViewActivity.this.noteListContainer.getVisibility() != View.VISIBLE) {
                  NoteViewActivity.this.showNoteList();
               }
               else {
                  NoteViewActivity.this.hideNoteList();
               }
            }
         });
      }
   }
   
   /**
    * The container and the current orientation's bar always change together; currentBar must have
    * been set in onCreate before this runs.
    */
   protected void setNoteListVisible(boolean visible) {
      if(visible) {
         this.noteListContainer.setVisibility(View.VISIBLE);
         this.currentBar.setVisibility(View.VISIBLE);
      }
      else {
         this.noteListContainer.setVisibility(View.GONE);
         this.currentBar.setVisibility(View.GONE);
      }
   }
   
   /**
    * Runs only when a list fragment exists. The shared container takes the landscape parameters
    * and id, the landscape bar mirrors the container's visibility, and the portrait bar is hidden.
    * The secondary toggle's visibility then moves to the primary toggle.
    */
   protected void applyLandscapeLayout() {
      if(this.noteListFragment != null) {
         this.noteListFragment.setHighlightEnabled(false);
         this.noteListContainer.setLayoutParams(this.landscapeLayoutParams);
         this.noteListContainer.setId(this.landscapeId);
         this.noteListContainer.forceLayout();
         this.currentBar = this.landscapeBar;
         this.currentBar.setVisibility(this.noteListContainer.getVisibility());
         this.portraitBar.setVisibility(View.GONE);
         if(this.secondaryToggle != null) {
            int visibility = this.secondaryToggle.getVisibility();
            this.secondaryToggle.setVisibility(View.GONE);
            this.activeToggle = this.primaryToggle;
            if(this.noteListContainer.getVisibility() == View.VISIBLE) {
               this.activeToggle.setImageResource(R.drawable.action_bar_notes_list);
               this.activeToggle.setVisibility(visibility);
            }
            else {
               this.activeToggle.setImageResource(R.drawable.action_bar_left_arrow);
               // 0 is View.VISIBLE: a toggle that was showing with the list hidden goes through
               // showToggleButton, which restarts its five second auto-hide.
               if(visibility == 0) {
                  this.showToggleButton();
               }
               else {
                  this.activeToggle.setVisibility(visibility);
               }
            }
         }
      }
   }
   
   /**
    * Mirrors applyLandscapeLayout with the portrait parameters, the portrait bar and the secondary
    * toggle.
    */
   protected void applyPortraitLayout() {
      if(this.noteListFragment != null) {
         this.noteListFragment.setHighlightEnabled(false);
         this.noteListContainer.setLayoutParams(this.portraitLayoutParams);
         this.noteListContainer.setId(this.portraitId);
         this.noteListContainer.forceLayout();
         this.currentBar = this.portraitBar;
         this.currentBar.setVisibility(this.noteListContainer.getVisibility());
         this.landscapeBar.setVisibility(View.GONE);
         if(this.primaryToggle != null) {
            int visibility = this.primaryToggle.getVisibility();
            this.primaryToggle.setVisibility(View.GONE);
            this.activeToggle = this.secondaryToggle;
            if(this.noteListContainer.getVisibility() == View.VISIBLE) {
               this.activeToggle.setVisibility(visibility);
               this.activeToggle.setImageResource(R.drawable.action_bar_notes_list_icon);
            }
            else {
               this.activeToggle.setImageResource(R.drawable.action_bar_right_arrow);
               if(visibility == 0) {
                  this.showToggleButton();
               }
               else {
                  this.activeToggle.setVisibility(visibility);
               }
            }
         }
      }
   }
   
   /**
    * Acts only when controls are enabled, the list is not docked, list mode is active and the list
    * is hidden. A pending auto-hide is left in place, but hideToggleButton will not fade the
    * toggle while the list is visible.
    */
   protected void showNoteList() {
      if(this.controlsEnabled) {
         if((!ScreenUtil.isTablet2()) || (this.fullScreenMode)) {
            if(!this.singleNoteMode) {
               if(this.noteListContainer != null && this.noteListContainer.getVisibility() != View.VISIBLE) {
                  this.activeToggle.setVisibility(View.VISIBLE);
                  if(this.activeToggle == this.primaryToggle) {
                     this.activeToggle.setImageResource(R.drawable.action_bar_notes_list);
                  }
                  else {
                     this.activeToggle.setImageResource(R.drawable.action_bar_notes_list_icon);
                  }
                  this.setNoteListVisible(true);
               }
            }
         }
      }
   }
   
   public boolean isPinLockable() {
      return true;
   }
   
   /**
    * Used as the screen label in the Tracker event sent when the home icon closes the activity.
    */
   public String getGAName() {
      return "NoteViewActivity";
   }
   
   /**
    * Gives title taps a toggle effect. A GONE toggle is shown. A visible toggle with the list open
    * closes the list and then fades the toggle, because hideToggleButton runs once the list is
    * GONE. A visible toggle with the list closed just fades. An INVISIBLE toggle is left as it is,
    * and false is returned in every case.
    */
   private class ToggleGestureListener extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDown(MotionEvent event) {
         if(NoteViewActivity.this.activeToggle.getVisibility() == View.GONE) {
            NoteViewActivity.this.showToggleButton();
         }
         else if(NoteViewActivity.this.activeToggle.getVisibility() == View.VISIBLE) {
            if(NoteViewActivity.this.noteListContainer.getVisibility() == View.VISIBLE) {
               NoteViewActivity.this.hideNoteList();
               NoteViewActivity.this.showToggleButton();
            }
            NoteViewActivity.this.hideToggleButton();
            return false;
         }
         return false;
      }
   }
}
