package com.obnevio.widget;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A shown carousel that the user never touches moves on to the next page by itself. */
@RunWith(start.HostRunner.class)
public class AutoLoopRecyclerViewV2Test {

    @Test
    public void anUntouchedCarouselScrollsByItself() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoLoopRecyclerViewV2 carousel = new AutoLoopRecyclerViewV2(activity);
        List<Integer> scrolledTo = new ArrayList<>();
        carousel.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
                scrolledTo.add(position);
            }
        });
        carousel.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Page " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });

        activity.setContentView(carousel);
        waitUntil(() -> !scrolledTo.isEmpty());

        assertEquals(Integer.valueOf(1), scrolledTo.get(0));
    }
}
