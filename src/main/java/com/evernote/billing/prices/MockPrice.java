package com.evernote.billing.prices;

/**
 * A fixed display price for the mock billing screen, e.g. "$1.99": a US dollar amount in cents,
 * with no sku.
 */
public class MockPrice extends Price {

  private final String mPriceString;

  public MockPrice(String priceString) {
    mPriceString = priceString;
  }

  @Override
  public String getCurrencyCode() {
    return "USD";
  }

  @Override
  public String getCurrencySymbol() {
    return "$";
  }

  @Override
  public int getFractionalDigits() {
    return 2;
  }

  @Override
  public String getPriceString() {
    return mPriceString;
  }

  @Override
  public String getProductSku() {
    return null;
  }

  /**
   * The amount in cents: "$1.99" gives 199.
   */
  @Override
  public float getUnitPrice() {
    return Math.round(Float.parseFloat(mPriceString.replaceAll("[^0-9.]", "")) * getUnitPriceScaleFactor());
  }

  @Override
  public int getUnitPriceScaleFactor() {
    return 100;
  }

  @Override
  public boolean isValid() {
    return mPriceString != null;
  }

  @Override
  public String toString() {
    return mPriceString;
  }
}
