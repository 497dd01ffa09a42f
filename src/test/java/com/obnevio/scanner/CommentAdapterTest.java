package com.obnevio.scanner;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The comment list makes and fills its rows, wrapping each position onto the comments. */
@RunWith(start.HostRunner.class)
public class CommentAdapterTest {

    @Test
    public void aRowShowsTheCommentItsPositionWrapsOnto() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<CommentBean> comments = new ArrayList<>();
        for (String name : new String[] {"Ann", "Ben", "Cai"}) {
            comments.add(new CommentBean("", name, "Editor", new Content("Handy " + name, ""), new ArrayList<>()));
        }
        CommentAdapter adapter = new CommentAdapter(context, comments);

        CommentAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 7);

        assertEquals("Ben", row.getUsername().getText().toString());
        assertEquals("Handy Ben", row.getCommentContent().getText().toString());
    }
}
