/*
 * Parses one Google SKU details JSON string into a Price, exposing the amount in micros with a
 * scale factor of 1000000 so the shared Price calculations can convert it to currency units.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import com.evernote.util.Log2;

import org.json.JSONObject;

import logging2.TagLogger;

public class GooglePrice extends Price {

  protected static final TagLogger LOGGER = TagLogger.forTag(GooglePrice.class.getSimpleName());

  /**
   * Google amounts are in micros: 4990000 divided by this factor gives 4.99.
   */
  private static final int MICRO_UNIT_SCALE_FACTOR = 1000000;

  private String productId;

  private String type;

  private String price;

  private  long priceAmountMicros;

  private String priceCurrencyCode;

  private String title;

  private String description;

  public GooglePrice(String productDetailsString) {
    try {
      JSONObject content;
      // getString throws on a missing key, so parsing stops there: earlier fields keep their
      // values and later ones stay null, while a missing micros amount alone is tolerated, with
      // optLong giving 0.
      content = new JSONObject(productDetailsString);
      productId = content.getString("productId");
      type = content.getString("type");
      price = content.getString("price");
      priceAmountMicros = content.optLong("price_amount_micros");
      priceCurrencyCode = content.getString("price_currency_code");
      title = content.getString("title");
      description = content.getString("description");

      Log2.logNonDebug(LOGGER, "Got GooglePrice: " + productDetailsString);

    } catch (Exception e) {
      LOGGER.error("GooglePrice - exception thrown in constructor", e);
    }
  }

  @Override
  public String getCurrencyCode() {
    return priceCurrencyCode;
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
    return productId;
  }

  @Override
  public float getUnitPrice() {
    // Returns micros, not currency units; for example, a yearly 59990000 goes through
    // getPerMonthPriceOfYearlyPrice as 59990000 / 12 / 1000000, about 4.999 before formatting.
    return priceAmountMicros;
  }

  @Override
  public int getUnitPriceScaleFactor() {
    return MICRO_UNIT_SCALE_FACTOR; 
  }

  @Override
  public boolean isValid() {
    // A missing productId or price, including one left null by a parse failure, marks the price as
    // invalid.
    return !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(price);
  }

  @Override
  public String toString() {
    return productId + " " + price;
  }
}
