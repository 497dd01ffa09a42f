/*
 * Contract for building a card's View inside a parent, plus CardActions, which describes the
 * card's buttons by index: size gives the count, getText the label and handleClick the response.
 */
package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;

/**
 * Interface for providing views for MessageCards.
 */
public interface CardViewProvider {

    View createView(Context context, AppAccountInfo account, ViewGroup parent);

    public interface CardActions {

        int size();

        /** @return true=notify MessageManager */
        boolean handleClick(int which);

        String getText(int which);
    }
}
