package com.obnevio.wallet.request.reply.model;

import androidx.annotation.Keep;

/**
 * One benefit (transcription packet) record: its title, when it was granted, how many it holds
 * and its state (0 and 1 usable; 2, 3 and 4 no longer usable, each with its own icon).
 */
@Keep
public class BenefitRecord {
    public String title;
    public long time;
    public int count;
    public int status;
}
