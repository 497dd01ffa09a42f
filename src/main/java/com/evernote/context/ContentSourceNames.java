/*
 * Resolves the display name shown for a related-content source. Two static tables, filled once in
 * the static initializer, hold a fixed name per known source id and the locales in which the
 * server-supplied name is preferred. getSourceName uses the server name for unknown ids or when
 * the current locale is listed for the id, and the fixed name otherwise. A null preference or a
 * null id yields an empty string.
 */
package com.evernote.context;

import com.evernote.util.LocaleUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import api.rpc.RelatedContentSourcePreference;

import logging2.TagLogger;

public class ContentSourceNames {
    protected static final TagLogger log = TagLogger.forTag(ContentSourceNames.class.getSimpleName());
    /**
     * Fixed names keyed by source id; an id being present here is what makes getSourceName
     * consider it known.
     */
    private static HashMap<String, String> sourceNames = new HashMap();
    /**
     * Per source id, the locales in which the preference's own name wins over the fixed one; every
     * id filled below lists the same two locales.
     */
    private static HashMap<String, HashSet<Locale>> sourceLocales = new HashMap();

    public ContentSourceNames() {
    }

    public static String getSourceName(RelatedContentSourcePreference relatedContentSourcePreference) {
        if (relatedContentSourcePreference == null) {
            log.error("getSourceName - relatedContentSourcePreference is null; returning empty string");
            return "";
        } else {
            String sourceId = relatedContentSourcePreference.getSourceId();
            if (sourceId == null) {
                log.error("getSourceName - sourceId is null; returning empty string");
                return "";
            } else if (!sourceNames.containsKey(sourceId)) {
                return relatedContentSourcePreference.getSourceName();
            } else {
                // Membership uses Locale.equals, so only exact matches count: for "nikkei" a
                // current locale of Locale.JAPAN or Locale.JAPANESE returns the server name, while
                // Locale.US returns "Nikkei".
                HashSet<Locale> locales = (HashSet)sourceLocales.get(sourceId);
                return locales != null && locales.contains(LocaleUtil.getCurrentLocale()) ? relatedContentSourcePreference.getSourceName() : (String)sourceNames.get(sourceId);
            }
        }
    }

    static {
        sourceNames.put("nikkei", "Nikkei");
        sourceNames.put("nikkei.bp.business", "Nikkei Business Online");
        sourceNames.put("nikkei.bp.itpro", "ITpro");
        sourceNames.put("nikkei.bp.kenplatz", "Nikkei Architecture");
        sourceNames.put("nikkei.bp.tech", "Nikkei Technology Online");
        sourceLocales.put("nikkei", new HashSet(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.business", new HashSet(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.itpro", new HashSet(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.kenplatz", new HashSet(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.tech", new HashSet(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
    }
}
