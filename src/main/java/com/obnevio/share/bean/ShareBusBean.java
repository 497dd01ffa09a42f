package com.obnevio.share.bean;

/**
 * Posted on the event bus when a share through another app has finished.
 */
public class ShareBusBean {

    public boolean isShareSuccess;
}
