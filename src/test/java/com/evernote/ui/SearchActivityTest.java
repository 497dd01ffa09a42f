package com.evernote.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;

/** The refine-search filters become the search grammar's terms. */
@RunWith(HostRunner.class)
public class SearchActivityTest {

    @Test
    public void filtersBecomeSearchTerms() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();

        String query = activity.buildQueryString(true, false, null, null,
                new ArrayList<>(Arrays.asList("Images")),
                new ArrayList<>(Arrays.asList("Checked to-dos")),
                new ArrayList<>(Arrays.asList(
                        new SearchActivity.DateParam("Created", "day-1"),
                        // A picked date (MM-dd-yyyy) is written as yyyyMMdd.
                        new SearchActivity.DateParam("Updated", "05-31-2024"))),
                null);

        assertEquals("resource:image/* todo:true created:day-1 updated:20240531", query);
    }
}
