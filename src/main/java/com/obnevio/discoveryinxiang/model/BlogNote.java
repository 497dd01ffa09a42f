package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * What the note detail page hands to the app: the shown note.
 */
@Keep
public class BlogNote {

  public NoteFeedsItem blogNote;
}
