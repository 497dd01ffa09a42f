package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.ENActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter listing the signed-in accounts, with separate layouts for personal and
 * business accounts in the closed spinner and in the drop-down.
 *
 * The selected index is the position of the account the hosting activity currently works in.
 * The requested index is the last position handed out through {@link #getItem(int)} that is not
 * the selected one, i.e. the account the user picked most recently, even if the host put the
 * spinner back while it asks for more input (such as a default business notebook).
 */
public class AccountSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Account2> accounts = new ArrayList<>();
    private final int personalItemLayout;
    private final int personalDropdownLayout;
    private final int businessItemLayout;
    private final int businessDropdownLayout;
    private int requestedIndex = -1;

    public AccountSpinnerAdapter(Context context, Iterable<Account2> accounts,
                                 int personalItemLayout, int personalDropdownLayout,
                                 int businessItemLayout, int businessDropdownLayout) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        for (Account2 account : accounts) {
            this.accounts.add(account);
        }
        this.personalItemLayout = personalItemLayout;
        this.personalDropdownLayout = personalDropdownLayout;
        this.businessItemLayout = businessItemLayout;
        this.businessDropdownLayout = businessDropdownLayout;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Account2 getItem(int position) {
        if (position != getSelectedIndex()) {
            requestedIndex = position;
        }
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return accounts.get(position).getId();
    }

    /** Position of the given account, or -1 when it is not listed. */
    public int indexOf(Account2 account) {
        return accounts.indexOf(account);
    }

    /** Position of the account the hosting activity currently uses, or -1. */
    public int getSelectedIndex() {
        if (context instanceof ENActivity) {
            return indexOf(((ENActivity) context).getAccount());
        }
        return -1;
    }

    /** Position of the account most recently picked by the user, or -1. */
    public int getRequestedIndex() {
        return requestedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Account2 account = accounts.get(position);
        return bindView(account, account.isBusiness() ? businessItemLayout : personalItemLayout, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Account2 account = accounts.get(position);
        return bindView(account, account.isBusiness() ? businessDropdownLayout : personalDropdownLayout, parent);
    }

    private View bindView(Account2 account, int layoutId, ViewGroup parent) {
        View view = inflater.inflate(layoutId, parent, false);
        View title = view.findViewById(R.id.title);
        if (title instanceof TextView) {
            String name = account.isBusiness()
                    ? account.getAccountInfo().getBusinessName()
                    : account.getAccountInfo().getDisplayName();
            ((TextView) title).setText(name);
        }
        return view;
    }
}
