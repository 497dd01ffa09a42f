/*
 * Shows a dialog-styled activity that explains why a permission is needed and hands the user's
 * choice back to a waiting caller. A worker thread calls checkPermission or waitForExplanation.
 * That call starts the activity once per Explanation and blocks on a CountDownLatch kept in the
 * static pendingLatches map. The activity records its outcome in explanationResults through
 * finishWithResult, and counts the latch down in onStop once it is finishing. Explanations tied to
 * a Permission send the user to the system app-details settings and report whether the permission
 * is held on return; the others report which button was pressed. UI code uses the launchFrom
 * methods, which register the latch and start the activity for a result instead of blocking.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.permission.PermissionManager.PermissionState;
import com.evernote.android.permission.R;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import logging2.TagLogger;

/**
 * Activity to show and explanation dialog for permissions.
 */
public class PermissionExplanationActivity extends AppCompatActivity implements TouchInterceptor
{

    /**
     * Each constant is one of two kinds, chosen by its constructor. A Permission-based one has
     * only a message and links to system settings. A title-and-message one has no Permission and
     * offers request-again and deny buttons.
     */
    public static enum Explanation
    {

        LOCATION_CALENDAR_NEW_NOTE(R.string.permission_explanation_location_calendar_new_note_title,
                R.string.permission_explanation_location_calendar_new_note_message),
        LOCATION_REFINE_SEARCH(R.string.permission_explanation_location_refine_search_message, Permission.LOCATION),
        LOCATION_REFINE_SEARCH_DENIED(R.string.permission_explanation_location_refine_search_message_denied, Permission.LOCATION,
                true),
        STORAGE_ATTACHMENT(R.string.permission_explanation_storage_attachment_title, R.string.permission_explanation_storage_attachment_message),
        STORAGE_REQUIRED(R.string.permission_explanation_storage_export_resource_message, Permission.STORAGE),
        STORAGE_REQUIRED_DENIED(R.string.permission_explanation_storage_export_resource_message_denied, Permission.STORAGE, true),
        CONTACTS_CARD_SCAN(R.string.permission_explanation_contacts_card_scan_title, R.string.permission_explanation_contacts_card_scan_message),
        CONTACTS_WORK_CHAT_THREAD(R.string.permission_explanation_contacts_work_chat_title, R.string.permission_explanation_contacts_work_chat_message),
        CAMERA(R.string.permission_explanation_camera_message, Permission.CAMERA),
        CAMERA_DENIED(R.string.permission_denied_explanation_camera_message, Permission.CAMERA, true);

        /**
         * Zero for Permission-based constants; onCreate shows the title view only when this is
         * non-zero.
         */
        @StringRes
        private final int mTitleId;

        @StringRes
        private final int mMessageId;

        private final Permission mPermission;

        /**
         * Selects the positive button label in onCreate: go-to-settings when true,
         * permission-settings otherwise.
         */
        private final boolean mDeniedForever;

        /**
         * True exactly for constants built with a Permission; decides which listener and button
         * labels onCreate installs.
         */
        private final boolean mLinkSettings;

        private Explanation(@StringRes int messageId, @NonNull Permission permission)
        {
            this(messageId, permission, false);
        }

        private Explanation(@StringRes int messageId, @NonNull Permission permission, boolean deniedForever)
        {
            mTitleId = 0;
            mMessageId = messageId;
            mPermission = permission;
            mDeniedForever = deniedForever;
            mLinkSettings = true;
        }

        private Explanation(@StringRes int titleId, @StringRes int messageId)
        {
            mTitleId = titleId;
            mMessageId = messageId;
            mPermission = null;
            mDeniedForever = false;
            mLinkSettings = false;
        }

        @StringRes
        int getMessageId()
        {
            return mMessageId;
        }

        Permission getPermission()
        {
            return mPermission;
        }

        @StringRes
        int getTitleId()
        {
            return mTitleId;
        }

        boolean isDeniedForever()
        {
            return mDeniedForever;
        }

        boolean isLinkSettings()
        {
            return mLinkSettings;
        }

    }

    protected static final TagLogger LOGGER = TagLogger.forClass(PermissionExplanationActivity.class);

    private static final String EXTRA_EXPLANATION = "EXTRA_EXPLANATION";

    /**
     * Request code for the app-details settings screen; onActivityResult here handles only this
     * code.
     */
    private static final int REQUEST_PERMISSION_SETTINGS = 9280;

    /**
     * Request code used when callers start this activity for a result; that result is delivered to
     * the caller's own onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SETTINGS_ACTIVITY = 8290;

    /**
     * Holds one latch per Explanation while a dialog for it is pending. Access is guarded by
     * synchronizing on the map itself, so concurrent waiters for the same Explanation share one
     * latch and one activity launch.
     */
    private static final Map<Explanation, CountDownLatch> pendingLatches = new EnumMap<>(Explanation.class);

    /**
     * Holds the last outcome per Explanation, written by finishWithResult and read by
     * waitForExplanation after the latch opens; a missing entry reads as false.
     */
    private static final Map<Explanation, Boolean> explanationResults = new EnumMap<>(Explanation.class);

    private Explanation explanation;

    protected InterceptableRelativeLayout baseLayout = null;

    protected ViewGroup dialogView = null;

    protected ScrollView scrollView = null;

    private TextView titleView = null;

    private TextView messageView = null;

    private TextView positiveButton = null;

    private TextView negativeButton = null;


    /**
     * Returns GRANTED at once when the permission is held; otherwise asks PermissionManager, and
     * shows the explanation and blocks only when the answer is EXPLAIN. For example, with storage
     * missing and EXPLAIN returned, a positive outcome triggers a second requestPermission whose
     * state is returned, while a negative outcome returns EXPLAIN unchanged. Must run off the UI
     * thread because waitForExplanation throws there.
     */
    @WorkerThread
    public static PermissionState checkPermission(Context context, Permission permission, Explanation explanation)
    {
        if (PermissionManager.get().hasPermission(permission))
        {
            return PermissionState.GRANTED;
        }
        else
        {
            PermissionState permissionState = PermissionManager.get().requestPermission(permission);
            if (permissionState == PermissionState.EXPLAIN)
            {
                if (PermissionExplanationActivity.waitForExplanation(context, explanation))
                {
                    // possible change, check again!
                    permissionState = PermissionManager.get().requestPermission(permission);
                }
            }

            return permissionState;
        }
    }

    /**
     * The Explanation travels as a Serializable extra, which onCreate reads back.
     */
    public static Intent createIntent(@NonNull Context context, Explanation explanation)
    {
        Intent intent = new Intent(context, PermissionExplanationActivity.class);
        intent.putExtra(EXTRA_EXPLANATION, explanation);
        return intent;
    }

    /**
     * Adds a latch only if none exists, so an already pending dialog keeps its latch. A later
     * waitForExplanation for the same Explanation then waits on that latch without starting a
     * second activity.
     */
    private static void registerLatch(Explanation explanation)
    {
        synchronized (pendingLatches)
        {
            if (!pendingLatches.containsKey(explanation))
            {
                pendingLatches.put(explanation, new CountDownLatch(1));
            }
        }
    }

    /**
     * Blocks until the activity for this Explanation finishes and returns its recorded result.
     * Only the caller that finds no latch starts the activity; later callers wait on the same
     * latch.
     */
    @WorkerThread
    public static boolean waitForExplanation(Context context, Explanation explanation)
    {
        // Blocking the main thread would stall the very activity that releases the latch.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            throw new IllegalStateException("Don't call this method from the UI thread");
        }

        CountDownLatch latch;

        synchronized (pendingLatches)
        {
            latch = pendingLatches.get(explanation);
            if (latch == null)
            {
                latch = new CountDownLatch(1);
                pendingLatches.put(explanation, latch);

                Intent intent = createIntent(context, explanation);
                // Starting an activity from a non-Activity context requires a new task.
                if (!(context instanceof Activity))
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }

        try
        {
            // Released by onStop when the activity is finishing.
            latch.await();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag and reports false, as if the user declined.
            LOGGER.error("Interruption while waiting for explanation to close", e);
            Thread.currentThread().interrupt();
            return false;
        }

        Boolean result = explanationResults.get(explanation);
        // A missing entry yields false.
        return result != null && result;
    }

    /**
     * Non-blocking entry for UI code. The result arrives through the caller's onActivityResult
     * under REQUEST_PERMISSION_SETTINGS_ACTIVITY, while the registered latch still lets worker
     * threads wait on the same dialog.
     */
    public static void launchFromActivity(Activity activity, Explanation explanation)
    {
        registerLatch(explanation);
        activity.startActivityForResult(createIntent(activity, explanation), REQUEST_PERMISSION_SETTINGS_ACTIVITY);
    }

    /**
     * Same as launchFromActivity, with the fragment's activity as the context.
     */
    public static void launchFromFragment(Fragment fragment, Explanation explanation)
    {
        registerLatch(explanation);
        fragment.startActivityForResult(createIntent(fragment.getActivity(), explanation),
                REQUEST_PERMISSION_SETTINGS_ACTIVITY);
    }

    /**
     * Same as launchFromActivity, with the support fragment's context.
     */
    public static void launchFromSupportFragment(androidx.fragment.app.Fragment fragment, Explanation explanation)
    {
        registerLatch(explanation);
        fragment.startActivityForResult(createIntent(fragment.getContext(), explanation),
                REQUEST_PERMISSION_SETTINGS_ACTIVITY);
    }

    /**
     * Records the outcome in the static map for blocked waiters and as the activity result, with
     * the Explanation extra, for launchFrom callers. It does not finish the activity, so each
     * caller follows it with finish().
     */
    protected void finishWithResult(boolean result)
    {
        Intent intent = new Intent();
        if (explanation != null)
        {
            explanationResults.put(explanation, result);
            intent.putExtra(EXTRA_EXPLANATION, explanation);
        }
        setResult(result ? RESULT_OK : RESULT_CANCELED, intent);
    }

    /**
     * Does nothing before initViews has found the button.
     */
    protected void setNegativeButton(int textId, View.OnClickListener listener)
    {
        if (negativeButton != null)
        {
            negativeButton.setText(getString(textId));
            negativeButton.setOnClickListener(listener);
        }
    }

    protected void setPositiveButton(int textId, View.OnClickListener listener)
    {
        if (positiveButton != null)
        {
            positiveButton.setText(getString(textId));
            positiveButton.setOnClickListener(listener);
        }
    }

    /**
     * Any touch whose screen coordinates fall outside the dialog's visible bounds closes the
     * activity, keeping whatever result was last recorded. Returning false lets the event continue
     * to the views.
     */
    @Override
    public boolean onInterceptTouch(MotionEvent event)
    {
        final Rect dialogBounds = new Rect();
        dialogView.getGlobalVisibleRect(dialogBounds);
        if (!dialogBounds.contains((int)event.getRawX(), (int)event.getRawY()))
        {
            dismiss();
        }
        return false;
    }

    /**
     * Guarded by baseLayout, so repeated calls do nothing. Installs no-op click listeners that
     * onCreate then replaces with the real ones.
     */
    protected void initViews()
    {
        if (baseLayout != null)
        {
            return;
        }

        baseLayout = findViewById(R.id.base_layout);
        baseLayout.setTouchInterceptor(this);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        dialogView = findViewById(R.id.date_picker_dialog);
        scrollView = findViewById(R.id.scroll_view);
        positiveButton = findViewById(R.id.positive_button);
        negativeButton = findViewById(R.id.negative_button);

        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // empty implementation, will be overwritten later
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // empty implementation
            }
        });
    }

    /**
     * Handles only the return from app settings; the result is whether the permission is now held,
     * whatever resultCode says.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_PERMISSION_SETTINGS)
        {
            boolean granted = PermissionManager.get().hasPermission(explanation.getPermission());
            finishWithResult(granted);
            finish();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        setContentView(R.layout.activity_permission_explanation);
        initViews();

        explanation = (Explanation)getIntent().getSerializableExtra(EXTRA_EXPLANATION);
        // Recording false first means a back press, an outside touch or any other finish without a
        // button reports a decline.
        finishWithResult(false); // default

        // no explanation selected (this shouldn't really happen if called properly)
        if (explanation == null)
        {
            LOGGER.error("No explanation selected", new NullPointerException());
            finish();
            return;
        }

        // Permission-based explanations have title id 0 and keep the title hidden.
        if (explanation.getTitleId() != 0)
        {
            titleView.setText(explanation.getTitleId());
            titleView.setVisibility(View.VISIBLE);
        }

        // set text values
        messageView.setText(getString(explanation.getMessageId()));
        messageView.setVisibility(View.VISIBLE);

        // Permission-based explanations: positive opens this app's details screen in system
        // settings and waits for its return in onActivityResult; negative declines.
        if (explanation.isLinkSettings())
        {
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (v.getId() == R.id.positive_button)
                    {
                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI selects this app's own settings page.
                        myAppSettings.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(myAppSettings, REQUEST_PERMISSION_SETTINGS);
                    }
                    else
                    {
                        finishWithResult(false);
                        finish();
                    }
                }
            };

            setPositiveButton(explanation.isDeniedForever() ? R.string.go_to_settings : R.string.permission_settings, listener);
            setNegativeButton(R.string.permission_cancel, listener);
        }
        else
        {
            // Title-and-message explanations: the result is simply whether the positive button was
            // pressed.
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finishWithResult(v.getId() == R.id.positive_button);
                    finish();
                }
            };

            setPositiveButton(R.string.permission_request_again, listener);
            setNegativeButton(R.string.permission_deny, listener);
        }

    }

    /**
     * Only a finishing activity releases waiters, so a stop caused by opening the settings screen
     * leaves the latch in place until the activity later finishes. Removing the latch lets a later
     * call start a fresh dialog.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (isFinishing() && explanation != null)
        {
            synchronized (pendingLatches)
            {
                CountDownLatch latch = pendingLatches.remove(explanation);
                if (latch != null)
                {
                    latch.countDown();
                }
            }
        }
    }

    /**
     * Called for outside touches; closes without changing the recorded result.
     */
    protected void dismiss()
    {
        finish();
    }
}
