package com.obnevio.wallet.request.reply.model;

import androidx.annotation.Keep;

/**
 * Base of the wallet service's replies; each reply type adds the fields of its JSON body.
 */
@Keep
public class Reply {
}
