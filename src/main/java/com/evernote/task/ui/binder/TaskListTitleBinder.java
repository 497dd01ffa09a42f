package com.evernote.task.ui.binder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.scannable.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A section header of the task lists, with a button that adds a list.
 */
public class TaskListTitleBinder extends ItemViewBinder<String, TaskListTitleBinder.TitleHolder> {

    public interface Listener {
        void onAddClick();
    }

    private final Listener listener;

    public TaskListTitleBinder(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = TaskListRows.newRow(parent);
        ImageView add = new ImageView(parent.getContext());
        int padding = TaskListRows.dp(parent.getContext(), 12);
        add.setPadding(padding, padding, padding, padding);
        add.setImageResource(R.drawable.ic_add_task_list);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(add, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TitleHolder(row, title, add);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, @NonNull String item) {
        holder.title.setText(item);
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick();
            }
        });
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView add;

        TitleHolder(View itemView, TextView title, ImageView add) {
            super(itemView);
            this.title = title;
            this.add = add;
        }
    }
}
