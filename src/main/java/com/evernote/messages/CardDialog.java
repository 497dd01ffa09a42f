package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.AppAccountInfo;

/**
 * Contains a generic promo card.
 */
public class CardDialog extends Dialog {
    protected Activity activity;
    protected AppAccountInfo account;
    protected ViewGroup container;
    protected PromoCardView card;

    /**
     * CardDialog is a simple Dialog that draws PromoCardView in the center of the screen.
     * CardDialog automatically registers itself as a parent Dialog of a CardView.
     *
     * @param activity          Activity to show this dialog in.
     * @param account           The account
     * @param card              PromoCardView to display in this Dialog.
     */
    public CardDialog(Activity activity, AppAccountInfo account, PromoCardView card) {
        // Registers itself with the card so a divider tap can dismiss it when the card has neither
        // a click handler nor a MessageCard.
        super(activity, R.style.Theme_Evernote_EmbeddedDialog);
        this.card = card;
        card.setDialog(this);
        this.activity = activity;
        this.account = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);

        container = (ViewGroup) findViewById(R.id.container);
        // Built in onCreate, after setContentView, so the container exists.
        View view = card.createView(activity, account, container);
        container.addView(view);
        // Set after createView so it replaces the dialog_box background set while binding.
        view.setBackgroundResource(R.drawable.dialog_material_background);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
