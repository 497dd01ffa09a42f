package com.evernote.billing.prices;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.CollectionUtils;
import com.evernote.util.Log2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging2.TagLogger;

/**
 * getUnitPrice() / getUnitPriceScaleFactor() is the amount in whole currency units. A negative
 * getFractionalDigits() means the currency's default digits.
 */
public abstract class Price implements Serializable {

  private static final TagLogger LOGGER = TagLogger.forTag(Price.class.getSimpleName());

  private static final boolean ROUND_SAVINGS = true;

  public abstract String getCurrencyCode();

  public abstract String getCurrencySymbol();

  public abstract int getFractionalDigits();

  public abstract String getPriceString();

  public abstract String getProductSku();

  public abstract float getUnitPrice();

  public abstract int getUnitPriceScaleFactor();

  public abstract boolean isValid();

  @Nullable
  private static String formatPrice(final float price, final Price rawPrice) {
    // The float goes through String.valueOf, so non-finite values become "NaN" or "Infinity";
    // BigDecimal rejects those and the result is null.
    return formatPrice(String.valueOf(price), rawPrice.getCurrencyCode(), rawPrice.getFractionalDigits(),
        rawPrice.getCurrencySymbol());
  }

  @Nullable
  static String formatPrice(@NonNull String price, @Nullable String currencyCode, int fractionalDigits, @Nullable String currencySymbol) {
    return formatPrice(price, currencyCode, fractionalDigits, currencySymbol, false);
  }

  @Nullable
  private static String formatPrice(@Nullable String price, @Nullable String currencyCode,
      int fractionalDigits, @Nullable String currencySymbol, boolean round) {
    // Missing price or currency code yields null instead of an exception.
    if (price == null) {
      LOGGER.warn("formatPrice - price is null; returning null");
      return null;
    } else if (currencyCode == null) {
      LOGGER.warn("formatPrice - currencyCode is null; returning null");
      return null;
    }

    try {
      final Currency currency = Currency.getInstance(currencyCode);
      // NumberFormat uses the default locale for layout; only the currency is overridden.
      final NumberFormat intFmt = NumberFormat.getCurrencyInstance();
      intFmt.setCurrency(currency);
      intFmt.setGroupingUsed(true);
      // Negative fractionalDigits fall back to the currency default, e.g. 2 for USD and 0 for JPY.
      if (fractionalDigits >= 0) {
        intFmt.setMaximumFractionDigits(fractionalDigits);
      } else {
        intFmt.setMaximumFractionDigits(currency.getDefaultFractionDigits());
      }

      final BigDecimal bigDecimal = new BigDecimal(price);

      final String priceString;
      if (round) {
        // Rounds to the nearest whole unit before formatting, e.g. 45.89 becomes 46.
        priceString = intFmt.format(Math.round(bigDecimal.doubleValue()));
      } else {
        priceString = intFmt.format(bigDecimal.doubleValue());
      }

      if (currencySymbol == null) {
        return priceString;
      }

      // Replace the currency's own symbol with the given one
      final String officialCurrencySymbol = currency.getSymbol(new Locale(currencyCode));
      // If the formatted text lacks the official symbol, replaceFirst changes nothing.
      // Pattern.quote and quoteReplacement keep regex characters in symbols literal.
      if (officialCurrencySymbol == null || TextUtils.equals(currencySymbol, officialCurrencySymbol)) {
        return priceString;
      } else {
        return priceString.replaceFirst(Pattern.quote(officialCurrencySymbol), Matcher.quoteReplacement(currencySymbol));
      }
    } catch (Exception e) {
      // Any failure, such as an unknown currency code in Currency.getInstance, yields null.
      LOGGER.error("formatPrice - exception thrown formatting price: ", e);
      return null;
    }
  }

  /**
   * Queries the passed <code>yearlyPrice</code> to get the per-month price of it. This is determined by
   * dividing the yearly price by twelve and then formatting that as a price string.
   * The actual algorithm for this is:
   * <ul>
   * <li>Get getUnitPrice() from yearlyPrice</li>
   * <li>Divide it by twelve</li>
   * <li>Divide the result by getUnitPriceScaleFactor()</li>
   * <li>Format the new per-month price using formatPrice()</li>
   * </ul>
   *
   * @param yearlyPrice the price to use as the basis of the per-month price calculation
   * @return <code>null</code> if the yearlyPrice passed is invalid; otherwise, a String representation of
   *         the <code>yearlyPrice</code> price divided by twelve
   */
  @Nullable
  public static String getPerMonthPriceOfYearlyPrice(@Nullable final Price yearlyPrice) {
    if (yearlyPrice == null) {
      LOGGER.warn("getPerMonthPriceOfYearlyPrice - yearlyPrice is null; returning null");
      return null;
    } else if (yearlyPrice.getCurrencyCode() == null) {
      LOGGER.warn("getPerMonthPriceOfYearlyPrice - getCurrencyCode() returned null; returning null");
      return null;
    }

    // Example with a web price of unitprice "4999" and 2 fractional digits: 4999 / 12 = 416.58,
    // then / 100 = 4.1658, formatted in USD as "$4.17".
    return formatPrice((yearlyPrice.getUnitPrice() / 12f) / yearlyPrice.getUnitPriceScaleFactor(),
        yearlyPrice);
  }

  /**
   * Gets a String of the amount one could potentially save on yearlyPrice compared to paying for monthlyPrice
   * for a year. Returns null if yearlyPrice and/or monthlyPrice is null. Also returns null if
   * monthlyPrice.getCurrencyCode() is null. The currency of monthlyPrice is used for formatting. This is determined
   * by calculating how much one would spend in a year on monthlyPrice vs buying yearlyPrice. The result of
   * subtracting yearlyPrice from that is the calculated amount and then depending on the value of ROUND_SAVINGS it
   * is then formatted (rounded).
   * The actual algorithm for this is:
   * <ul>
   * <li>Get getUnitPrice() from monthlyPrice and multiply it by 12</li>
   * <li>Get getUnitPrice() from yearlyPrice</li>
   * <li>Multiply monthlyPrice by 12 and subtract yearlyPrice from it</li>
   * <li>Divide the result of that by getUnitPriceScaleFactor() of yearlyPrice</li>
   * <li>Format the new savings price using formatPrice</li>
   * </ul>
   *
   * @param monthlyPrice the monthly price
   * @param yearlyPrice the yearly price
   * @return <code>null</code> if monthlyPrice or yearlyPrice is null, or monthlyPrice has no currency code;
   *         otherwise, a String representing the amount of money saved per year on yearlyPrice vs monthlyPrice
   */
  @Nullable
  public static String getYearlySavings(@Nullable final Price monthlyPrice, @Nullable final Price yearlyPrice) {
    final String priceString;

    if (monthlyPrice == null || yearlyPrice == null) {
      LOGGER.warn("getYearlySavings - monthlyPrice and/or yearlyPrice are null; returning null");
      return null;
    } else if (monthlyPrice.getCurrencyCode() == null) {
      LOGGER.warn("getYearlySavings - getCurrencyCode() returned null; returning null");
      return null;
    }

    Log2.logNonDebug(LOGGER, "monthlyPrice sku = " + monthlyPrice.getProductSku() + ", yearlyPrice sku = " + yearlyPrice.getProductSku());
    // Both prices must use the same currency and scale, since yearlyPrice's scale divides and
    // monthlyPrice's currency formats. Example: monthly 799, yearly 4999, scale 100 gives (9588 −
    // 4999) / 100 = 45.89, shown as 46. A yearly price above twelve months gives a negative
    // amount.
    priceString = String.valueOf( ((monthlyPrice.getUnitPrice() * 12f) - yearlyPrice.getUnitPrice()) / yearlyPrice.getUnitPriceScaleFactor());
    return formatPrice(priceString, monthlyPrice.getCurrencyCode(), monthlyPrice.getFractionalDigits(),
        monthlyPrice.getCurrencySymbol(), ROUND_SAVINGS);
  }

  /**
   * Returns whether or not the passed skuToPriceMap is valid. Currently that means that it is non-null, non-empty,
   * and contains a non-null and valid price for each of the passed SKUs.
   *
   * @param skuToPriceMap a Map of an SKU String to its price (Price)
   * @param productIdsContraint the SKUs that must have a valid price in the map
   * @return true if skuToPriceMap is valid; else false
   */
  public static boolean isValidMap(@Nullable final Map<String, Price> skuToPriceMap, @Nullable final String... productIdsContraint) {
    if (skuToPriceMap == null) {
      LOGGER.warn("isValidMap - skuToPriceMap is null; returning false");
      return false;
    } else if (skuToPriceMap.isEmpty()) {
      LOGGER.warn("isValidMap - skuToPriceMap is empty; returning false");
      return false;
    }

    // With no SKUs passed, any non-empty map is valid.
    if (!CollectionUtils.isEmptyArray(productIdsContraint)) {
      for (final String constraint : productIdsContraint) {
        final Price test = skuToPriceMap.get(constraint);
        if (test == null) {
          LOGGER.warn("isValidMap - skuToPriceMap does not have a Price for sku " + constraint +
              "; returning false");
          return false;
        } else if (!test.isValid()) {
          LOGGER.warn("isValidMap - Price object for sku " + constraint + " failed isValid() test; returning false");
          return false;
        }
      }
    }

    return true;
  }
}
