/*
 * Wraps an Amazon in-app item as a Price, copying its SKU, price string, type, title and
 * description at construction; it carries no currency code, symbol or numeric amount.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import com.amazon.inapp.purchasing.Item;

import logging2.TagLogger;

public class AmazonPrice extends Price {
  protected static final TagLogger LOGGER = TagLogger.forTag(AmazonPrice.class.getSimpleName());

  private String price;

  private Item.ItemType itemType;

  private String sku;

  private String title;

  private String description;

  public AmazonPrice(final Item item) {
    try {
      sku = item.getSku();
      price = item.getPrice();
      itemType = item.getItemType();
      title = item.getTitle();
      description = item.getDescription();
    } catch (Exception e) {
      LOGGER.error("AmazonPrice - exception thrown in constructor", e);
    }
  }

  @Override
  public String getCurrencyCode() {
    // A null currency code makes Price.getPerMonthPriceOfYearlyPrice and getYearlySavings return
    // null for Amazon prices.
    return null;
  }

  @Override
  public String getCurrencySymbol() {
    return null;
  }

  @Override
  public int getFractionalDigits() {
    return -1;
  }

  @Override
  public String getPriceString() {
    return price;
  }

  @Override
  public String getProductSku() {
    return sku;
  }

  @Override
  public float getUnitPrice() {
    return 0;
  }

  @Override
  public int getUnitPriceScaleFactor() {
    return 1;
  }

  @Override
  public boolean isValid() {
    return !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(price);
  }

  @Override
  public String toString() {
    return sku + " " + price;
  }
}
