/*
 * Lets an object report whether it can be dismissed right now.
 */
package com.evernote.ui.note;

public interface Cancellable {
    boolean canDismiss();
}
