/*
 * Builds a Price from a server price object whose unit price is counted in steps of ten to the
 * minus fractionalDigits. The constructor scales it to currency units and formats the display
 * string once, and getPriceString returns that stored text.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import org.json.JSONObject;

import logging2.TagLogger;

public class WebPrice extends Price {
  protected static final TagLogger LOGGER = TagLogger.forTag(WebPrice.class.getSimpleName());

  private String mCountry;

  private String mCurrencyCode;

  private String mUnitPrice;

  private int mFractionalDigits;

  private String mSymbol;

  private String displayPrice;

  private String sku;

  public WebPrice(String sku, JSONObject priceObject) {
    try {
      this.sku = sku;
      mUnitPrice = priceObject.optString("unitprice");
      mCurrencyCode = priceObject.optString("currency");
      // optInt gives 0 when the key is absent, so the scale factor becomes 1 and the amount is
      // read as whole units.
      mFractionalDigits = priceObject.optInt("fractionalDigits");
      mCountry = priceObject.optString("country");
      mSymbol = priceObject.optString("symbol");

      // Can't use the WebPrice's getPriceString() here since that whole method relies on this method being called.
      // Once this method is called getPriceString() will return its value.
      displayPrice = formatPrice(getUnitPrice() / getUnitPriceScaleFactor() + "", mCurrencyCode, mFractionalDigits,
          mSymbol);
    } catch (Exception e) {
      LOGGER.error("WebPrice - exception thrown in constructor", e);
    }
  }

  @Override
  public String getCurrencyCode() {
    return mCurrencyCode;
  }

  @Override
  public String getCurrencySymbol() {
    return mSymbol;
  }

  @Override
  public int getFractionalDigits() {
    return mFractionalDigits;
  }

  @Override
  public String getPriceString() {
    return displayPrice;
  }

  @Override
  public String getProductSku() {
    return sku;
  }

  @Override
  public float getUnitPrice() {
    // optString returns an empty string for a missing unitprice, so this throws
    // NumberFormatException; in the constructor that is caught, which leaves displayPrice null and
    // isValid false.
    return Float.parseFloat(mUnitPrice);
  }

  @Override
  public int getUnitPriceScaleFactor() {
    if (mFractionalDigits < 0) {
      LOGGER.error("getUnitPriceScaleFactor - mFractionalDigits is negative; returning 1");
      return 1;
    }

    // Two fractional digits give 100, and zero give 1.
    return (int) Math.pow(10, mFractionalDigits);
  }

  @Override
  public boolean isValid() {
    return !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(displayPrice);
  }

  @Override
  public String toString() {
    return sku + " " + displayPrice;
  }
}
