/*
 * Declares no fields or methods, so every instance carries no data.
 */
package com.obnevio.wallet.request.reply.model;

public class PlaceholderModel {
}
