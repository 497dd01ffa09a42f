/*
 * A survey view that shows tag options from a config value in a grid and lets the user toggle
 * them. On submit it posts the chosen tags as JSON to the account's service URL with the auth
 * token as a header, then detaches itself from its parent. Cancel only detaches it. The grid's
 * column count and the margins depend on orientation. A registered listener is told to refresh
 * only when the post succeeds and at least one tag was chosen.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.util.DimensionUtil;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback;
import config.ConfigManager;
import http.HttpClient;
import logging2.TagLogger;

public class EverhubUserSurveyDialog extends ConstraintLayout {
    protected static final TagLogger logger = TagLogger.forClass(EverhubUserSurveyDialog.class);

    public EverhubUserSurveyDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    public EverhubUserSurveyDialog(@NonNull Context context,
                                   @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EverhubUserSurveyDialog(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private TextView titleView;
    private RecyclerView tagList;
    private TextView submitButton;
    private  TextView cancelButton;
    private LinearLayout buttonContainer;
    private GridLayoutManager layoutManager;
    private NoteTagAdapter adapter;
    /**
     * Set through setOnDialogClickListener and may stay null, so it is checked before use in the
     * success callback.
     */
    private DialogRefreshListener refreshListener;

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children directly, and the
        // findViewById calls below rely on those ids existing in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.everhub_user_survey_dialog, this);
        titleView = findViewById(R.id.title);
        tagList = findViewById(R.id.survey_tag_list);
        submitButton = findViewById(R.id.dialog_submit_button);
        cancelButton = findViewById(R.id.markup_discard_button);
        buttonContainer = findViewById(R.id.survey_button_container);
        // Starts with two columns; updateLayoutForOrientation at the end of initViews may change
        // this to four.
        layoutManager = new GridLayoutManager(getContext(), 2);
        tagList.setLayoutManager(layoutManager);
        adapter = new NoteTagAdapter();
        tagList.setAdapter(adapter);

        // Each item gets 10dp above and 10dp below, so adjacent rows end up 20dp apart.
        tagList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = DimensionUtil.dpToPx(getContext(), 10.0F);
                outRect.bottom = DimensionUtil.dpToPx(getContext(), 10.0F);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If reading the token throws, the exception is swallowed and the header carries
                // this initial value.
                String authToken = "";
                try {
                    authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
                } catch (Exception e){

                }
                // The request body has the form {"tag": [selected tags in selection order]}.
                JSONObject params = new JSONObject();
                JSONArray tags = new JSONArray();
                try {
                    for (String tag : adapter.getSelectedTags()) {
                        tags.put(tag);
                    }
                    params.put("tag", tags);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The service URL is read again here with no try, and the dialog is removed from
                // its parent right after enqueue, without waiting for the response.
                HttpClient.getInstance().post().jsonParams(params).addHeader("auth", authToken).url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl()
                        + "/third/discovery/client/restful/public/blog-user/tags-of-interest")
                        .enqueue(new ResponseCallback(){
                            @Override
                            public void onFailure(int i, String s) {
                                logger.info("everhub user tags : onFailure " + s);
                            }

                            @Override
                            public void onSuccess(int i, String s) {
                                logger.info("everhub user tags : onSuccess " + s);
                                // Reads the adapter's live selection list, so the refresh depends
                                // on what is selected when the response arrives.
                                if (refreshListener != null && !adapter.getSelectedTags().isEmpty()) {
                                    refreshListener.onRefresh();
                                }
                            }
                        });

                ((ViewGroup)getParent()).removeView(EverhubUserSurveyDialog.this);
            }
        });

        // Cancel detaches the dialog without sending anything or touching the listener.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup)getParent()).removeView(EverhubUserSurveyDialog.this);
            }
        });
        // Applies the orientation current at construction; later changes need an outside call to
        // updateLayoutForOrientation.
        updateLayoutForOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Portrait gives two columns, a title constrained to the list's right edge and larger top
     * margins. Landscape gives four columns and an unconstrained right edge. Any other value
     * leaves the parameters unchanged.
     */
    public void updateLayoutForOrientation(int orientation) {
        ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams)titleView.getLayoutParams();
        ConstraintLayout.LayoutParams tagListLayoutParams = (LayoutParams)tagList.getLayoutParams();
        ConstraintLayout.LayoutParams btnContainerLayoutParams = (LayoutParams)buttonContainer.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(2);
            titleLayoutParams.rightToRight = tagList.getId();
            titleLayoutParams.topMargin = DimensionUtil.dpToPx(getContext(), 38.0F);
            tagListLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            tagListLayoutParams.topMargin = DimensionUtil.dpToPx(getContext(), 23.0F);
            btnContainerLayoutParams.height = DimensionUtil.dpToPx(getContext(), 70.0F);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(4);
            titleLayoutParams.rightToRight = LayoutParams.UNSET;
            titleLayoutParams.topMargin = DimensionUtil.dpToPx(getContext(), 15.0F);
            tagListLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            tagListLayoutParams.topMargin = DimensionUtil.dpToPx(getContext(), 15.0F);
            btnContainerLayoutParams.height = DimensionUtil.dpToPx(getContext(), 90.0F);
        }
        titleView.setLayoutParams(titleLayoutParams);
        tagList.setLayoutParams(tagListLayoutParams);
    }

    /**
     * Holds the tag's text view, which serves both as the label and as the selectable toggle.
     */
    public static class NoteTagHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public NoteTagHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.survey_tag_text);
        }
    }

    /**
     * Keeps every tag option alongside the list of selected ones. The selected list is shared with
     * the dialog through getSelectedTags.
     */
    public static class NoteTagAdapter extends RecyclerView.Adapter {
        /**
         * Parsed once when the adapter is created, from a JSON string array in config; Gson
         * returns null for an empty string, which the null checks below treat as zero items.
         */
        private List<String> tagOptions = new Gson().fromJson(ConfigManager.getInstance().getValue("tagOfInterestOption", ""), new TypeToken<List<String>>() {}.getType());
        private List<String> selectedTagOptions = new ArrayList<>();

        @Override
        public int getItemCount() {
            return tagOptions == null ? 0 : tagOptions.size();
        }

        /**
         * Returns the live list rather than a copy, so the caller sees later toggles.
         */
        public List<String> getSelectedTags() {
            return selectedTagOptions;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (tagOptions != null && position < tagOptions.size()) {
                NoteTagHolder tagHolder = (NoteTagHolder) holder;
                tagHolder.tagText.setText(tagOptions.get(position));
                // Selection is re-derived from the list on every bind because holders are recycled
                // across positions.
                tagHolder.tagText.setSelected(selectedTagOptions.contains(tagOptions.get(position)));
                tagHolder.tagText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles based on the view's current selected state, using the position
                        // captured at bind time.
                        boolean isSelected = tagHolder.tagText.isSelected();
                        if (isSelected) {
                            selectedTagOptions.remove(tagOptions.get(position));
                        } else {
                            // The contains check keeps the list free of duplicates when the same
                            // tag is added twice.
                            if (!selectedTagOptions.contains(tagOptions.get(position))) {
                                selectedTagOptions.add(tagOptions.get(position));
                            }
                        }
                        tagHolder.tagText.setSelected(!isSelected);
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NoteTagHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.note_tag_item, null, false));
        }
    }

    /**
     * Replaces any earlier listener; passing null disables the refresh callback.
     */
    public void setOnDialogClickListener(DialogRefreshListener dialogClickListener) {
        this.refreshListener = dialogClickListener;
    }

    public interface DialogRefreshListener {
        void onRefresh();
    }
}
