/*
 * Inflates one context card per wrapper and fills it from the wrapper's related content or,
 * failing that, from its note; it also inflates the single education card. Both views are inflated
 * with the parent only for layout parameters and are not attached to it, so callers must add the
 * returned views themselves.
 */
package com.evernote.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evernote.R;
import com.evernote.util.SystemServices;
import logging2.TagLogger;

import java.util.ArrayList;

public class ContextCardFactory {
    private static final TagLogger LOG = TagLogger.forTag(ContextCardFactory.class.getSimpleName());

    public static ArrayList<ContextCard> createContextCards(Context context, ViewGroup parent, ArrayList<ContextItemWrapper> list) {
        ArrayList<ContextCard> cardList = new ArrayList<>();
        ContextCard card;

        final LayoutInflater inflater = SystemServices.getLayoutInflater(context);

        // Each card is inflated before its wrapper is checked, so a wrapper that holds neither
        // content nor note still costs one inflation, which is then dropped.
        for (ContextItemWrapper wrapper : list) {
            card = (ContextCard) inflater.inflate(R.layout.context_card_with_labels, parent, false);

            // When a wrapper holds both, related content takes precedence and the note is ignored.
            if (wrapper.getRelatedContent() != null) {
                card.updateWithRelatedContent(context, wrapper.getRelatedContent());
            } else if (wrapper.getNote() != null) {
                card.updateWithRelatedNote(context, wrapper.getNote(), wrapper.isLinked(), wrapper.isBusinessNote());
            } else {
                LOG.warn("createContextCards - content and note were null!");

                continue;
            }

            // Only filled cards reach this point, so the returned list can be shorter than the
            // input list; for example, 4 wrappers with one empty give 3 cards.
            card.setContextItemWrapper(wrapper);

            cardList.add(card);
        }

        LOG.debug("createContextCards - returning list with " + cardList.size() + " context cards");

        return cardList;
    }

    public static ContextEducationCard createContextEducationCard(Context context, ViewGroup parent, boolean sourcesAreEnabled) {
        ContextEducationCard educationCard;

        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        educationCard = (ContextEducationCard) inflater.inflate(R.layout.context_education_view, parent, false);

        // The sources flag is handed to the card before it is returned, so the caller receives a
        // card that is ready to display.
        educationCard.prepareForDisplay(context, sourcesAreEnabled);

        return educationCard;
    }
}
