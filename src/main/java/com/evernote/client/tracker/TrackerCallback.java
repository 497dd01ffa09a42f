/*
 * Package-private contract: accept a non-null TagLogger, and reset.
 */
package com.evernote.client.tracker;

import androidx.annotation.NonNull;

import logging2.TagLogger;

interface TrackerCallback {

    void setLogger(@NonNull TagLogger logger);

    void reset();
}
