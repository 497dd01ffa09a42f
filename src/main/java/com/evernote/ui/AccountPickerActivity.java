/*
 * Lists the accounts from accountManager.getAccountList(false), sorted, and returns the one the
 * user taps as the activity result, or RESULT_CANCELED on back. A bit mask read from the launch
 * intent picks the layout, whether the intent's account is highlighted, and whether business rows
 * show a subtitle. Picking a business account with no default business notebook first launches
 * DefaultBusinessNotebookActivity and parks the account in mPendingResult. The picker then
 * finishes only when that activity returns RESULT_OK.
 */
package com.evernote.ui;

import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.ktx.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.errors.MessageException;
import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.state.State;
import com.evernote.client.Account2;
import com.evernote.client.AccountBundler;
import com.evernote.client.AccountManager2;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Lets the user pick one of the accounts and returns it as the activity result.
 */
public class AccountPickerActivity extends EvernoteActivity {
    protected final AccountManager2 accountManager = ServiceLocator.accountManager();
    /**
     * Only set when the SHOW_ACCOUNT_FROM_INTENT bit is on. The adapter compares each row against
     * it to mark the selected row, so null means no row is selected.
     */
    protected Account2 account;//Account shown as selected in the list


    private static final int SHOW_SINGLE_ACCOUNT_MODE = 1 << 0;
    private static final int SHOW_NAME_ONLY_MODE = 1 << 1;
    private static final int SHOW_ACCOUNT_FROM_INTENT = 1 << 2;

    /**
     * Default 12 is binary 1100: 12 & 1 = 0 (not single), 12 & 2 = 0 (not name-only), 12 & 4 = 4
     * (account from intent), and the 8 bit matches no constant here. onCreate overwrites it with
     * EXTRA_SHOW_MODE when present.
     */
    private int showMode = 12;//Indicates how the AccountPickerActivity will be displayed.

    @State(AccountBundler.class)
    protected Account2 mPendingResult;

    public static final class LaunchIntentBuilder {

        /**
         * Built with the application context, so no activity is needed. getIntent2 returns this
         * same instance, so a later setAccount call still changes an intent already handed out.
         */
        private final Intent intent = new Intent(Evernote.getAppContext(), AccountPickerActivity.class);

        public Intent getIntent2() {
            return intent;
        }

        /**
         * Puts the account into the launch intent.
         *
         * @param account the account to put, may be null
         * @return the builder
         */
        public LaunchIntentBuilder setAccount(@Nullable Account2 account) {
            ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
            return this;
        }
    }

    //Used to determine whether the AccountPickerActivity is in single mode
    private boolean isSingleMode() {
        return (showMode & SHOW_SINGLE_ACCOUNT_MODE) != 0;
    }

    //Used to determine whether the AccountPickerActivity will display only the name of the account.
    private boolean isNameOnlyMode() {
        return (showMode & SHOW_NAME_ONLY_MODE) != 0;
    }

    private boolean isAccountFromIntent() {
        return (showMode & SHOW_ACCOUNT_FROM_INTENT) != 0;
    }

    //Checks whether all the existing accounts have a database
    private boolean checkDatabasesExist() {
        // Returns false at the first account whose database path is null, including when a
        // MessageException left it null. An IOException only logs and toasts, then moves on to the
        // next account, so it does not fail the check. With no accounts it returns true.
        for (AppAccountInfo appAccountInfo : AccountUtils.getUserInfos()) {
            String resolveDbFilePath = null;
            try {
                try {
                    resolveDbFilePath = AccountDatabaseHelper.resolveDbFilePath(this, appAccountInfo);
                } catch (MessageException me) {
                    EvernoteActivity.LOGGER.error(me);
                }

                if (resolveDbFilePath == null) {
                    EvernoteActivity.LOGGER.error(appAccountInfo.getUsername() + " does NOT have a database");
                    ToastUtils.showLongText(appAccountInfo.getUsername() + " does NOT have a database");
                    return false;
                }

            } catch (IOException ioe) {
                EvernoteActivity.LOGGER.error(ioe);
                ToastUtils.showLongText("Error while fetching database path");
            }
        }
        return true;
    }

    @Override
    protected boolean isPinLockable() {
        return false;
    }

    /*
    In the following method we handle the result of the call to the DefaultBusinessNotebookActivity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://Request code of DefaultBusinessNotebookActivity
                // Request 1 comes only from finishWithAccount. On RESULT_OK the parked account is
                // returned. On any other result it is cleared and the picker stays open for
                // another choice.
                if (resultCode == RESULT_OK) {
                    if (mPendingResult != null)
                        finishWithAccount(mPendingResult);
                    else
                        mPendingResult = null;
                } else {
                    mPendingResult = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; finishing goes through finishWithAccount(null), which sets
        // RESULT_CANCELED.
        finishWithAccount(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before the layout choice and the mode checks below, which all test showMode
        // bits.
        showMode = getIntent().getIntExtra("EXTRA_SHOW_MODE", showMode);
        int layoutId = isSingleMode() ? R.layout.account_picker_short : R.layout.account_picker;
        setContentView(layoutId);


        if (isAccountFromIntent()) {
            account = accountManager.getAccountOrActive(getIntent());
        }

        // With no active account the picker closes at once, passing mPendingResult, which yields
        // RESULT_CANCELED when it is null.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            finishWithAccount(mPendingResult);
            return;
        }

        // The database check runs only on first creation, not after recreation.
        if (savedInstanceState == null) {
            if (!checkDatabasesExist()) {
                finishWithAccount(mPendingResult);
                return;
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        AccountAdapter accountAdapter = new AccountAdapter();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(accountAdapter);

        // With the default mode 12 this branch runs, since bit 1 is clear.
        if (!isSingleMode()) {
            findViewById(R.id.account_picker_multi_only_view).setVisibility(View.GONE);

            View titleView = findViewById(androidx.media.R.id.title);
            titleView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline reaches 100 px left of and above the view and 200 px past its
                    // right edge, with the bottom at the view's height. For a 300 x 50 view the
                    // rect is (-100, -100, 500, 50).
                    outline.setRect(-100, -100, view.getWidth() + 200, view.getHeight());
                }
            });
        }
    }

    protected void finishWithAccount(@Nullable Account2 account) {
        final Intent data;
        // A business account whose default business notebook guid is empty, with the test
        // preference not suppressing the dialog, is not returned yet. Instead it is parked, the
        // notebook chooser starts with request code 1, and the activity stays open. Otherwise null
        // gives RESULT_CANCELED, and any other account gives RESULT_OK with the account in the
        // result intent.
        if (account != null && account.isBusiness() && TextUtils.isEmpty(account.getAccountInfo().getDefaultBusinessNotebookGuid())
                && !PrefKeys.TestPrefKeys.neverShowDefaultBusinessNotebookDialog.getValue()) {
            /*
            In the following conditional we check whether we have a business account without default notebook set
            so we can open the DefaultBusinessNotebookActivity.
             */
            mPendingResult = account;
            data = new Intent(this, DefaultBusinessNotebookActivity.class);
            ServiceLocator.accountManager().putAccountIntentExtra(data, account);
            startActivityForResult(data,1);
            return;
        }
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            data = new Intent();
            accountManager.putAccountIntentExtra(data, account);
            setResult(RESULT_OK, data);
        }
        finish();
    }


    /*
    Holds the views of one account row.
     */
    protected class AccountViewHolder extends RecyclerView.ViewHolder {
        protected final View root;
        protected final AvatarImageView avatar;
        protected final View badge;
        protected final TextView nameText;
        protected final TextView subtitleText;

        /**
         * Looks up the row views once per holder. Both row layouts need all five ids, since
         * binding uses every one of them.
         */
        protected AccountViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.account_picker_row_root);
            avatar = itemView.findViewById(R.id.account_avatar_image);
            badge = itemView.findViewById(R.id.account_picker_badge);
            nameText = itemView.findViewById(R.id.account_picker_item_name);
            subtitleText = itemView.findViewById(R.id.account_subtitle_text);
        }
    }

    /*
    Shows the accounts in the RecyclerView.
     */
    protected class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {
        /**
         * A copy of the account list, taken once when the adapter is built and sorted in the
         * constructor. Later account changes do not appear until a new adapter is made.
         */
        private List<Account2> accounts = new ArrayList<>(accountManager.getAccountList(false));

        public AccountAdapter() {
            Collections.sort(accounts, AccountUtils.ACCOUNT_COMPARATOR);
        }
        
        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout resource id returned by getItemViewType and is inflated
            // directly.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new AccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            final Account2 account = accounts.get(position);
            final AppAccountInfo info = account.getAccountInfo();

            AccountUtils.getAccountKey(account);

            if (isNameOnlyMode()) {
                holder.nameText.setText(info.getDisplayName());
            } else {
                holder.nameText.setText(info.getDisplayName());
            }

            boolean selected = AccountPickerActivity.this.account != null && AccountPickerActivity.this.account.equals(account);
            holder.root.setSelected(selected);
            // Each row passes its own account to finishWithAccount, which may open the notebook
            // chooser instead of finishing.
            holder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishWithAccount(account);
                }
            });

            // Every visibility is set in both branches because holders are recycled. Otherwise a
            // business row reused for a personal account would keep its badge or subtitle.
            if (account.isBusiness()) {
                holder.avatar.setVisibility(View.GONE);
                holder.badge.setVisibility(View.VISIBLE);
                if (isNameOnlyMode()) {
                    holder.subtitleText.setVisibility(View.GONE);
                } else {
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setText(info.getBusinessName());
                }
            } else {
                holder.avatar.setVisibility(View.VISIBLE);
                holder.badge.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
                holder.avatar.setAccount(account);
                holder.avatar.loadUrl(info.getAvatarUrl());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The same layout id comes back for every position, so all rows share one view type.
            return isSingleMode() ? R.layout.account_picker_short_item : R.layout.account_picker_item;
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }
    }
}
