package com.evernote.ui.gallery;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import logging2.TagLogger;

public class AddressLookup {
    protected static final TagLogger LOG = TagLogger
            .forClass(AddressLookup.class);

    // This is a separate synchronous method which should only be called if
    // you're in a
    // worker thread, otherwise it will block your UI thread
    public static String getAddressText(final double lat, final double lng,
            final Context context) {
        // Exactly (0, 0) is treated as no location and returns null without calling the geocoder.
        if (lat == 0.0 && lng == 0.0) {
            return null;
        }

        String text = null;

        try {
            final Address address = lookupAddress(lat, lng, context);
            if (address != null) {
                // Try some different levels of granularity
                text = address.getAddressLine(0);

                if (text == null || "null".equals(text)) {
                    text = address.getThoroughfare();
                    if (text == null || "null".equals(text)) {
                        text = address.getFeatureName();
                    }
                }

            }
            return text;
        } catch (final Exception e) {
            LOG.error(e.toString(), e);
            return null;
        }
    }

    // This is a separate synchronous method which should only be called if
    // you're in a
    // worker thread, otherwise it will block your UI thread
    public static Address lookupAddress(final double lat, final double lng,
            final Context context) {
        Address address = null;

        try {
            final Geocoder gc = new Geocoder(context);
            List<Address> addresses = null;

            // Without a geocoder backend nothing is queried and null is returned. At most one
            // result is requested.
            if (Geocoder.isPresent()) {
                addresses = gc.getFromLocation(lat, lng, 1);
            }

            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }

        } catch (final Exception e) {
            LOG.error(e.toString(), e);
        }

        return address;
    }

}
