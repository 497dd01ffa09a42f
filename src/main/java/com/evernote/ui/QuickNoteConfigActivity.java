package com.evernote.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evernote.PreferenceStore;
import com.evernote.ui.skittles.SkittleType;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

/**
 * Lets the user pick the quick-note buttons: every note type this account can create is listed
 * with a check mark, and the checked ones are stored as QUICK_NOTE_BUTTON_CONFIGURATION_V2 when
 * the screen is left.
 */
public class QuickNoteConfigActivity extends ENActivity {

    private static final TagLogger LOGGER = TagLogger.forClass(QuickNoteConfigActivity.class);

    private static final String KEY_CONFIGURATION = "QUICK_NOTE_BUTTON_CONFIGURATION_V2";

    private SkittleType[] types;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        types = SkittleType.enabledValues();
        List<String> titles = new ArrayList<>(types.length);
        for (SkittleType type : types) {
            titles.add(getString(type.getText()));
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        setContentView(listView);

        List<SkittleType> chosen = readConfiguration();
        for (int i = 0; i < types.length; i++) {
            listView.setItemChecked(i, chosen.contains(types[i]));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stored in list order, which is the order the buttons show in.
        ArrayList<SkittleType> selected = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            if (listView.isItemChecked(i)) {
                selected.add(types[i]);
            }
        }
        PreferenceStore.writeStringList(KEY_CONFIGURATION, SkittleType.toStringArrayList(selected));
    }

    /**
     * The stored choice, or the default set when none is stored or it cannot be read.
     */
    private List<SkittleType> readConfiguration() {
        try {
            List<String> stored = PreferenceStore.getStringList(KEY_CONFIGURATION);
            if (stored != null && !stored.isEmpty()) {
                return SkittleType.fromStringList(stored);
            }
        } catch (JSONException e) {
            LOGGER.error("could not read the quick note configuration", e);
        }
        return SkittleType.getNotetypeDefaultConfig();
    }
}
