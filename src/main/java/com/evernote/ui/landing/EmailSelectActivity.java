/*
 * Shows the email addresses passed in the EMAILS_EXTRA string array, followed by one extra option
 * for using the user's own email, and returns the choice to the caller. The click listener
 * finishes with RESULT_OK. It returns SELECTED_EMAIL_EXTRA holding the chosen address, or
 * SELECT_OWN_EMAIL_EXTRA set to true when the last row is picked.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media.R;

import com.evernote.ui.ENActivity;
import com.evernote.util.SystemServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging2.TagLogger;

public class EmailSelectActivity extends ENActivity {
    protected static final TagLogger LOG = TagLogger.forTag(EmailSelectActivity.class.getSimpleName());
    protected List<String> emails;

    /**
     * Reuses convertView when one is given and fills its text view with the address at that
     * position.
     */
    private class EmailAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public EmailAdapter(Context context, List<String> list) {
            super(context, 0, list);
            this.inflater = SystemServices.getLayoutInflater(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.sort_option_list_item, viewGroup, false);
            }
            String email = (String) getItem(position);
            ((TextView) view.findViewById(R.id.text)).setText(email);
            return view;
        }
    }

    @Override
    public void finish() {
        // The slide-out animation is set after super.finish(), so it applies to this exit.
        super.finish();
        overridePendingTransition(0, R.anim.bottom_slide_out);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.email_list_dialog);
        String[] stringArrayExtra = getIntent().getStringArrayExtra("EMAILS_EXTRA");
        if (stringArrayExtra != null) {
            // The capacity leaves room for the own-email option appended below. With no extra, the
            // list holds only that option.
            this.emails = new ArrayList<>(stringArrayExtra.length + 1);
            Collections.addAll(this.emails, stringArrayExtra);
        } else {
            this.emails = new ArrayList<>(1);
        }
        // The last entry lets the user pick their own email.
        this.emails.add(getResources().getString(R.string.email_select_other_email_option));
        ListView listView = findViewById(R.id.notebook_page_list);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.en_light_grey)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // The last position is always the own-email option, because it is appended after
                // all the passed addresses.
                if (position == EmailSelectActivity.this.emails.size() - 1) {
                    intent.putExtra("SELECT_OWN_EMAIL_EXTRA", true);
                } else {
                    intent.putExtra("SELECTED_EMAIL_EXTRA", EmailSelectActivity.this.emails.get(position));
                }
                EmailSelectActivity.this.setResult(RESULT_OK, intent);
                EmailSelectActivity.this.finish();
            }
        });
        listView.setAdapter(new EmailAdapter(this, this.emails));
    }
}
