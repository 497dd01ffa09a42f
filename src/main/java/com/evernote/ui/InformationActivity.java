/*
 * Reads a raw text resource, converts it from HTML into styled text and shows it in one TextView.
 * Each start of the screen also reports a page view to the tracker.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.SystemUtils;
import com.evernote.util.FileUtils2;
import com.obnevio.scannable.R;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class InformationActivity extends LockableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_page);
        final TextView textView = findViewById(R.id.attributions_text);
        // Load and parse the text off the main thread, then show it on the main thread
        Single.fromCallable(new Callable<CharSequence>() {
            @Override
            public CharSequence call() throws Exception {
                // Newlines become br tags because HTML parsing would otherwise fold them into
                // spaces, and the resource file's line layout would be lost.
                String htmlString = FileUtils2.readRawResourceAsText(getApplicationContext(),
                        R.raw.permission_text).toString().replace("\n", "<br/>");
                // The overload that takes flags exists only from API 24. Older devices use the
                // one-argument form, which matches legacy mode.
                if (SystemUtils.isApiLevel24Plus()) {
                    return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
                }
                return Html.fromHtml(htmlString);
            }
        }).subscribeOn(Schedulers.io())
                .onErrorReturnItem("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence s) throws Exception {
                textView.setText(s);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker.trackPage("/attributions");
    }


}
