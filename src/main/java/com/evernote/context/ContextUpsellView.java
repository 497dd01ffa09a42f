/*
 * Shows a prompt card with a document icon, an all-caps label and a description chosen from the
 * account type and locale, while the title and dismiss button stay hidden. Child views are looked
 * up lazily on the first bind or setOnClickListener call, so the layout holding the prompt ids
 * must already be inside this view by then. setDismissListener does no lookup of its own, so one
 * of those two calls must come first.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.util.LocaleUtil;
import com.evernote.util.SvgImageUtil;
import com.evernote.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ContextUpsellView extends LinearLayout
{
    private ImageView icon;
    private TextView title;
    private TextView description;
    private TextView label;
    private TextView dismissButton;


    public ContextUpsellView(Context context)
    {
        super(context);
    }


    public ContextUpsellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public ContextUpsellView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    /**
     * A null icon is the only marker of whether these lookups have run; bind and
     * setOnClickListener both check it.
     */
    private void initViews()
    {
        icon = (ImageView) findViewById(R.id.prompt_icon);
        title = (TextView) findViewById(R.id.prompt_title);
        description = (TextView) findViewById(R.id.prompt_description);
        label = (TextView) findViewById(R.id.prompt_label);
        dismissButton = (TextView) findViewById(R.id.dismiss_button);
    }


    /**
     * Only the icon, title and label receive the shared click listener. The dismiss button keeps
     * its own listener, and the description is not clickable.
     */
    private List<View> getClickableViews()
    {
        List<View> list = new ArrayList<>();

        list.add(icon);
        list.add(title);
        list.add(label);

        return list;
    }


    /**
     * Business users get the business text regardless of locale. Otherwise a Japanese locale
     * selects its own personal text, and all other locales get the default personal text.
     */
    private void updateDescription()
    {
        if (ViewUtils.getAccount4(this).getAccountInfo().isBusinessUser()) {
            description.setText(getResources().getString(R.string.context_prompt_business));
        } else if (LocaleUtil.isJapanese()) {
            description.setText(getResources().getString(R.string.context_prompt_personal_ja));
        } else {
            description.setText(getResources().getString(R.string.context_prompt_personal));
        }
    }


    public void bind(Context context)
    {
        if (icon == null) {
            initViews();
        }

        SvgImageUtil.setSvgImageToLayout(icon, R.raw.generic_document, context);
        icon.setVisibility(View.VISIBLE);

        // The title and dismiss button are hidden again on every bind, even though listeners can
        // still be set on them.
        title.setVisibility(View.GONE);

        dismissButton.setVisibility(View.GONE);

        label.setText(R.string.context_prompt);
        label.setAllCaps(true);

        updateDescription();
    }


    public void setDismissListener(OnClickListener listener)
    {
        dismissButton.setOnClickListener(listener);
    }


    /**
     * The listener is spread over the child views instead of being set on the layout itself. super
     * is never called, so taps outside those children do nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        if (icon == null) {
            initViews();
        }
        for (View view : getClickableViews()) {
            view.setOnClickListener(listener);
        }
    }
}
