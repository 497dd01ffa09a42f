/*
 * Contract for cards that can pop up on their own: a handler refreshes the card's status, answers
 * wantToShow for a Trigger that says where or why the check happens, and shows a dialog. Each
 * Trigger carries a short string that toString returns. The two lists split the eleven triggers
 * between activity paths and background paths, and each trigger is in exactly one list.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.Account2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Interface that handles messages that want to appear automatically in Activities.
 */
public interface CardTriggerHandler {

    enum Trigger {
        ACTIVITY_RESULT("activityResult"),
        BEFORE_FLE("beforeFLE"),
        AFTER_FLE("afterFLE"),
        OTHER("other"),
        IN_NOTE("inNote"),
        NOTE_DONE("afterNote"),
        FROM_BACKGROUND("immediately"),
        FROM_DEEP_LINK("fromDeeplink"),
        FROM_NOTIFICATIONS("fromNotification"),
        EVERNOTE_OVERVIEW("evernoteOverview"),
        MAIN_ACTIVITY("mainActivity");

        /**
         * String form returned by toString; it differs from the constant name, so FROM_BACKGROUND
         * prints "immediately".
         */
        String name;

        Trigger(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Interface fields are implicitly public static final, and the unmodifiable wrapper stops
     * callers from changing which triggers are members.
     */
    List<Trigger> activityTriggers = Collections.unmodifiableList(new ArrayList<Trigger>() {
        {
            add(Trigger.ACTIVITY_RESULT);
            add(Trigger.OTHER);
            add(Trigger.NOTE_DONE);
            add(Trigger.MAIN_ACTIVITY);
        }
    });

    List<Trigger> backgroundTriggers = Collections.unmodifiableList(new ArrayList<Trigger>() {
        {
            add(Trigger.FROM_BACKGROUND);
            add(Trigger.FROM_DEEP_LINK);
            add(Trigger.IN_NOTE);
            add(Trigger.FROM_NOTIFICATIONS);
            add(Trigger.EVERNOTE_OVERVIEW);
            add(Trigger.BEFORE_FLE);
            add(Trigger.AFTER_FLE);
        }
    });

    void updateStatus(MessageManager messageManager, Account2 account, MessageCards.MessageDefinition card, Context context);

    boolean showDialog(Context context, Account2 account, MessageCards.DialogType.DialogTypeMarker reason);

    boolean wantToShow(Context context, Account2 account, Trigger reason);
}
