/*
 * Shows a searchable list of contacts that have email addresses, and returns the one the user taps
 * to the host activity as a result. Each change to the search field, or to an external edit text
 * attached before the view is built, calls updateAdapter. updateAdapter queries the contacts
 * provider on a background thread, then swaps the cursor into the adapter on the UI thread and
 * notifies registered listeners. A progress dialog is shown when the view is created and is
 * removed after every query callback. The latestQuery counter and the destroyed flag decide
 * whether an arriving cursor is shown or closed. EmailContact is the parcelable value carried in
 * the result intent.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.account.ContactsHelper;
import com.evernote.android.multishotcamera.R;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SystemServices;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MotionInterceptor so the root layout passes touches through interceptTouch before the
 * list sees them.
 */
public class EmailPickerFragment extends EvernoteFragment implements MotionInterceptor {

    protected static final TagLogger LOGGER = TagLogger.forClass(EmailPickerFragment.class);

    private ViewGroup rootView = null;
    private InterceptableRelativeLayout interceptableLayout = null;
    private ListView listView = null;
    protected ContactAdapter adapter = null;
    private EditText searchEditText = null;
    /**
     * Read only in onCreateView, so setSearchVisibility must be called before the view is built to
     * have any effect.
     */
    private int searchVisibility = View.VISIBLE;
    private ViewGroup buttonContainer = null;
    private Button button = null;
    /**
     * Gets the shared text watcher in onCreateView and loses it in onDestroyView, so it must be
     * set before onCreateView.
     */
    private EditText externalEditText = null;
    /**
     * Incremented and read only on the UI thread, by updateAdapter and by its runOnUiThread
     * callback, so no synchronization is needed.
     */
    private int latestQuery = 0;
    /**
     * Set in onDestroy so that query callbacks arriving later close their cursor instead of
     * handing it to the closed adapter.
     */
    private boolean destroyed = false;
    protected List<DataSetListener> listeners = new ArrayList<DataSetListener>();

    // Must be ArrayList b/c of Parcelable
    protected ArrayList<EmailContact> selectedContacts = new ArrayList<EmailContact>();
    /**
     * Assigned only when a contact is added to the selection, never when one is removed.
     */
    protected EmailContact lastSelectedContact = null;

    public static EmailPickerFragment newInstance() {
        return new EmailPickerFragment();
    }

    public void addListener(DataSetListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns 0 until onCreateView has created the adapter.
     */
    public int getContactCount() {
        if(adapter != null) {
            return adapter.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Runs on the worker thread started by updateAdapter. If the query with getContactSelection
     * throws, it retries once with getDefaultFilter. It returns null when both attempts throw or
     * the provider returns null. Any cursor it returns is owned by the caller, who must close it
     * or pass it to the adapter.
     */
    protected Cursor queryContacts(String search) {

        Cursor accountContactsCursor = null;
        try {
            accountContactsCursor = mActivity.getContentResolver().
                    query(ContactsHelper.getEmailUri(search),
                            ContactsHelper.getContactProjection(), ContactsHelper.getContactSelection(search),
                            null, ContactsHelper.getSortOrder());
        } catch (Exception ex) {
            try {
                LOGGER.debug("firstQuery failed, let's try the backup");
                accountContactsCursor = mActivity.getContentResolver().
                        query(ContactsHelper.getEmailUri(search),
                                ContactsHelper.getContactProjection(), ContactsHelper.getDefaultFilter(search),
                                null, ContactsHelper.getSortOrder());
            } catch (Exception e) {
                LOGGER.error("Exception: ", e);
                return null;
            }
        }

        try {

            // A null cursor from the provider ends the same way as a failed query: the caller
            // receives null and the list keeps its current contents.
            if (accountContactsCursor != null) {
                LOGGER.debug("number of contacts in cursor=" + accountContactsCursor.getCount());
                return accountContactsCursor;
            } else {
                LOGGER.debug("contacts cursor is null!!!!");
            }
            return null;

        } catch (Exception e) {
            LOGGER.error("Exception: ", e);
        }

        return null;
    }

    public void setExternalEditText(EditText editText) {
        externalEditText = editText;
    }

    public void setSearchVisibility(int visibility) {
        this.searchVisibility = visibility;
    }

    /**
     * Each call starts its own thread, so with fast typing queries may complete out of order;
     * only the cursor of the latest request is swapped in.
     */
    protected void updateAdapter(final String query) {
        LOGGER.debug("updateAdapter: " + query);
        // Pre-increment gives each request a distinct id. For example, the initial empty query
        // gets 1, typing "a" gets 2 and "ab" gets 3. If the "a" results arrive after "ab" was
        // issued, 2 != 3 and that cursor is closed.
        final int queryId = ++latestQuery;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The provider query runs here, off the UI thread, so typing does not block while
                // contacts load.
                final Cursor cursor = queryContacts(query);

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A cursor that will never reach the adapter is closed here; that covers
                        // stale queries and callbacks arriving after onDestroy.
                        if (cursor != null && (destroyed || queryId != latestQuery)) {
                            cursor.close();
                        } else if (cursor != null) {
                            if (adapter != null) {
                                // swapCursor closes the cursor the adapter held before, so only
                                // the newest result stays open.
                                adapter.swapCursor(cursor);
                            }
                            if (listeners != null || listeners.size() != 0) {
                                // Listeners run after the swap, so a listener calling
                                // getContactCount sees the new result count.
                                for (DataSetListener listener : listeners) {
                                    listener.notifyDataSetChanged();
                                }
                            }
                        }
                        // Runs for every callback, including null or stale results, so a failed
                        // query still dismisses the loading dialog.
                        mActivity.betterRemoveDialog(1351);
                    }
                });
            }
        }).start();
    }

    /**
     * One watcher is shared by the internal search field and the external edit text. Every
     * keystroke starts a new query thread; there is no debouncing.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String query = s.toString();
            updateAdapter(query);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* stub */ }

        @Override
        public void afterTextChanged(Editable s) { /* stub */ }
    };

    /**
     * When listview is clicked, hide the keyboard.
     */
    @Override
    public boolean interceptTouch(MotionEvent motionEvent) {
        // The list's rectangle comes back in global coordinates. Subtracting the layout's top in
        // the window moves it into the layout's frame, where the event's x and y are measured.
        // Only the vertical offset is applied.
        Rect listRect = new Rect();
        int[] location = new int[2];
        interceptableLayout.getLocationInWindow(location);
        listView.getGlobalVisibleRect(listRect);
        listRect.offset(0, -location[1]);
        if (listRect.contains((int) motionEvent.getX(),
                (int) motionEvent.getY())) {
            KeyboardUtils.hideKeyboardWithToken2(mActivity,
                    searchEditText.getApplicationWindowToken(), 0);
        }
        // Returning false lets the touch continue to the list, so a tap both hides the keyboard
        // and selects a row.
        return false;
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {

            // The loading dialog is shown by onCreateView and removed by each query callback in
            // updateAdapter.
            case 1351:
                LOGGER.debug("Showing PROGRESS dialog");
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(R.string.email_picker_loading_contacts));
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                // Cancelling the loading dialog closes the picker without calling setResult.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("Dialog cancelled, so exit");
                        ((EvernoteFragmentActivity) mActivity)
                                .handleFragmentAction(EmailPickerFragment.this,
                                        new Intent("ACTION_FRAGMENT_FINISHED"));
                    }
                });
                return pd;

            default:
                // Only the loading dialog is built here; any other id yields null.
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LOGGER.debug("onCreateView() start");

        // attachToRoot is false because the fragment system attaches the returned view to the
        // container.
        rootView = (ViewGroup)inflater.inflate(R.layout.email_picker_layout, container, false);
        interceptableLayout = rootView.findViewById(R.id.base_layout);
        interceptableLayout.setTouchInterceptor(this);

        searchEditText = rootView.findViewById(R.id.search_field);
        searchEditText.setVisibility(searchVisibility);
        searchEditText.addTextChangedListener(textWatcher);

        if (externalEditText != null) {
            externalEditText.addTextChangedListener(textWatcher);
        }

        listView = rootView.findViewById(R.id.contact_list);
        buttonContainer = rootView.findViewById(R.id.button_container);

        // Only tablets get a visible button, which closes the picker without setting a result. On
        // other devices the container is hidden.
        if(ScreenUtil.isTablet2()) {
            buttonContainer.setVisibility(View.VISIBLE);
            button = rootView.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EvernoteFragmentActivity)mActivity).handleFragmentAction(EmailPickerFragment.this, new Intent("ACTION_FRAGMENT_FINISHED"));
                }
            });
        } else {
            buttonContainer.setVisibility(View.GONE);
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long itemId) {
                LOGGER.debug("position " + position + " clicked");
                // getItem builds a new EmailContact from the cursor row on every call. contains
                // and remove therefore depend on EmailContact.equals comparing name and email, not
                // on object identity.
                EmailContact c = (EmailContact) adapter.getItem(position);
                if (c != null) {
                    if (selectedContacts.contains(c)) {
                        selectedContacts.remove(c);
                    } else {
                        selectedContacts.add(c);
                        lastSelectedContact = c;
                    }
                    // The picker finishes as soon as the selection is non-empty, so a tap that
                    // adds a contact ends it at once. Both the whole list and the last added
                    // contact go into the result. A tap that empties the selection leaves the
                    // picker open.
                    if (selectedContacts.size() > 0) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("EMAIL_CONTACTS", selectedContacts);
                        intent.putExtra("EMAIL_CONTACT", lastSelectedContact);
                        setResult(Activity.RESULT_OK, intent);
                        ((EvernoteFragmentActivity)mActivity).handleFragmentAction(EmailPickerFragment.this, new Intent("ACTION_FRAGMENT_FINISHED"));
                    }
                }
            }
        });

        // The adapter must exist before the first query is started, or the callback would have
        // nothing to swap the cursor into.
        adapter = new ContactAdapter(mActivity);
        listView.setAdapter(adapter);

        // The dialog is shown before the query starts, so the callback's removal always has a
        // dialog to dismiss. The first load uses an empty search string.
        mActivity.betterShowDialog(1351);
        updateAdapter("");

        LOGGER.debug("onCreateView() end");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The external field can outlive this view. Removing the watcher stops its keystrokes from
        // starting queries for a view that no longer exists.
        if (externalEditText != null) {
            externalEditText.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy and the query callbacks both run on the UI thread. Any callback after this
        // point therefore sees destroyed set and closes its own cursor.
        destroyed = true;

        if (adapter != null) {
            adapter.close();
        }
    }

    @Override
    public int getDialogId() {
        // 1350 is separate from the 1351 id used for the loading dialog.
        return 1350;
    }

    @Override
    protected String getFragmentName() {
        return "EmailPickerFragment";
    }

    @Override
    public String getGAName() {
        return "EmailPkrFrag";
    }

    public interface DataSetListener {
        public void notifyDataSetChanged();
    }

    /**
     * Backs the list with one cursor at a time. Column indexes are fixed when the adapter is
     * built. A negative name column switches every row to email-only display.
     */
    private static class ContactAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Cursor cursor = null;
        private int textColor;
        private int nameColumn = 0;
        private int emailColumn = 0;
        private boolean emailOnly = false;

        public ContactAdapter(Context context) {
            inflater = SystemServices.getLayoutInflater(context);
            textColor = context.getResources().getColor(android.R.color.black);
            // The name column index comes from getDefaultMode and the email column from
            // getSortMode. A negative name index means there is no name to show.
            nameColumn = ContactsHelper.getDefaultMode();
            if(nameColumn < 0) {
                emailOnly = true;
            }
            emailColumn = ContactsHelper.getSortMode();
        }

        public void close() {
            if(cursor != null) {
                cursor.close();
            }
        }

        /**
         * Synchronized so a swap and a close cannot interleave on the same field. The old cursor
         * is closed before the reference is replaced, and the notify makes the list redraw from
         * the new rows.
         */
        public synchronized void swapCursor(Cursor cursor) {
            LOGGER.debug("notifyDataSetChanged");
            if(this.cursor != null) {
                this.cursor.close();
            }
            this.cursor = cursor;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if(cursor != null) {
                LOGGER.debug("getCount() " + cursor.getCount());
                return cursor.getCount();
            } else {
                LOGGER.debug("getCount() 0");
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // A missing, closed or out-of-range cursor returns null, and the click handler checks
            // for that before changing the selection.
            if(cursor == null || cursor.isClosed() || position < 0 || position >= cursor.getCount()) {
                return null;
            }
            cursor.moveToPosition(position);
            if (emailOnly)
            {
                // Email-only rows get an empty name, so two contacts with the same address compare
                // as equal.
                return new EmailContact("", cursor.getString(emailColumn));
            }
            return new EmailContact(cursor.getString(nameColumn), cursor.getString(emailColumn));
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // The same guard as getItem. Invalid positions return null instead of a view.
            if(cursor == null || cursor.isClosed() || position < 0 || position >= cursor.getCount()) {
                return null;
            }

            // A holder is created only for a freshly inflated view. Recycled views reuse their
            // tag, which works because emailOnly cannot change after construction.
            if (view == null)
            {
                ViewHolder viewHolder;
                if (emailOnly)
                {
                    view = inflater.inflate(android.R.layout.simple_list_item_1,
                            null);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView) view.findViewById(android.R.id.text1);
                    // Only the system one-line layout gets the text color set explicitly; the
                    // two-line item layout keeps its own styling.
                    viewHolder.title.setTextColor(textColor);
                }
                else
                {
                    view = inflater.inflate(R.layout.email_picker_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView) view.findViewById(android.R.id.text1);
                    viewHolder.subtitle = (TextView) view.findViewById(android.R.id.text2);
                }
                view.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            cursor.moveToPosition(position);
            if (emailOnly)
            {
                viewHolder.title.setText(cursor.getString(emailColumn));
            }
            else
            {
                viewHolder.title.setText(cursor.getString(nameColumn));
                viewHolder.subtitle.setText(cursor.getString(emailColumn));
            }

            return view;
        }

        private static class ViewHolder {
            TextView title;
            TextView subtitle;
        }

    }

    /**
     * Orders contacts by name, then by email when names are equal. For example, ("Ann","b@x")
     * against ("Ann","a@x") compares the emails and returns a positive value. A null name makes
     * compareTo return 0 against any contact.
     */
    public static class EmailContact implements Comparable, Parcelable {

        public String name = null;
        public String email = null;

        public EmailContact(String name, String email) {
            this.name = name;
            this.email = email;
        }

        @Override
        public int compareTo(Object obj) {
            // sort by name; equal names are ordered by email
            EmailContact other = (EmailContact)obj;
            if (name == null) {
                return 0;
            }
            if (name.equals(other.name)) {
                // compare emails
                if (email != null) {
                    return email.compareTo(other.email);
                } else {
                    return 0;
                }
            }
            return name.compareTo(other.name);
        }

        /**
         * Two contacts are equal only when their email and name match, with null matching only
         * null. The class must also match exactly, so subclass instances are never equal to this
         * one.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            EmailContact other = (EmailContact)obj;
            if (email == null) {
                if (other.email != null) {
                    return false;
                }
            } else if (!email.equals(other.email)) {
                return false;
            }
            if (name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!name.equals(other.name)) {
                return false;
            }
            return true;
        }


        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Follows the same fields as equals. result = 31 * (31 * 1 + emailHash) + nameHash,
            // and a null field adds 0. Equal contacts therefore get equal hashes.
            result = prime * result
                     + ((email == null) ? 0 : email.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "EmailContact: " + name + ", " + email;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, name then email, must match the read order in the Parcel
            // constructor below, or the fields would come back swapped.
            dest.writeString(name);
            dest.writeString(email);
       }

        public EmailContact(Parcel in) {
            name = in.readString();
            email = in.readString();
        }

        /**
         * CREATOR lets the ArrayList and single-contact extras in the result intent be rebuilt on
         * the receiving side.
         */
        public static final Parcelable.Creator<EmailContact> CREATOR = new Parcelable.Creator<EmailContact>() {
            @Override
            public EmailContact createFromParcel(Parcel in) {
                return new EmailContact(in);
            }

            @Override
            public EmailContact[] newArray(int size) {
                return new EmailContact[size];
            }
        };
    }

}
