/*
 * Builds the share dialog that shows the note's title and summary from ShareContent and lets the
 * user choose a visibility range. Submit passes the chosen right type to setProgress, which starts
 * publishing. Close dismisses the dialog and calls reset. The expand entry toggles the range panel
 * and its arrow icon.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.ui.helper.ENAlertDialogBuilder;

public class YXQzoneDialogBuilder extends ENAlertDialogBuilder {

    private ShareContent content;
    /**
     * Starts at 1, the value the public entry sets, so submitting without opening the range panel
     * uses it.
     */
    private int rightType = 1;
    public YXQzoneDialogBuilder(ShareContent presenter, Context context) {
        super(context);
        content = presenter;
        init();
    }

    private void onSubmit() {
    }

    /**
     * Creates the dialog here so that the close listener can dismiss that exact instance.
     */
    private void init() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext()
                .getApplicationContext());
        View view = inflater.inflate(R.layout.share_qzone_share_dialog, null);
        final Dialog dialog = this.setView(view).create();
        final TextView expandLable = view.findViewById(R.id.expand_lable);
        ((TextView)view.findViewById(R.id.title)).setText(content.getTitle());
        ((TextView)view.findViewById(R.id.summary)).setText(content.getContent());
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setProgress(rightType);
                onSubmit();
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                content.reset();
            }
        });
        final View expand = view.findViewById(R.id.expand);
        view.findViewById(R.id.expand_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's current visibility decides the toggle, and the arrow icon is swapped
                // to match.
                if(expand.getVisibility() == View.VISIBLE) {
                    expand.setVisibility(View.GONE);
                    expandLable.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                }
                else {
                    expand.setVisibility(View.VISIBLE);
                    expandLable.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_fill, 0);
                }
            }
        });

        final View publicRange = view.findViewById(R.id.public_range);
        final View privateRange = view.findViewById(R.id.private_range);
        final View friendRange = view.findViewById(R.id.friend_range);
        // Each entry shows only its own marker, updates the label, and sets its right type: public
        // 1, private 4, friends 2.
        view.findViewById(R.id.public_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicRange.setVisibility(View.VISIBLE);
                privateRange.setVisibility(View.INVISIBLE);
                friendRange.setVisibility(View.INVISIBLE);
                expandLable.setText(R.string.me_and_public);
                rightType = 1;
            }
        });
        view.findViewById(R.id.private_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicRange.setVisibility(View.INVISIBLE);
                privateRange.setVisibility(View.VISIBLE);
                friendRange.setVisibility(View.INVISIBLE);
                expandLable.setText(R.string.me_only);
                rightType = 4;
            }
        });
        view.findViewById(R.id.friend_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicRange.setVisibility(View.INVISIBLE);
                privateRange.setVisibility(View.INVISIBLE);
                friendRange.setVisibility(View.VISIBLE);
                expandLable.setText(R.string.me_and_friends);
                rightType = 2;
            }
        });

    }
}
