/*
 * Builds string_grouping_lookup, which maps single characters to the uppercase letter or "#" they
 * group under. createTable uses version 132 and upgrade uses old version 118. Both create the
 * table if it is missing and then refill it from scratch by walking fixed code point ranges inside
 * one transaction. upgrade does nothing for any other old version, while the private createTable
 * throws for versions other than 118 and 132.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;


import java.text.Normalizer;
import java.util.Locale;

import logging2.TagLogger;

public class StringGroupingLookupTableUpgrade {
    static final TagLogger LOGGER = TagLogger.forClass(StringGroupingLookupTableUpgrade.class);

    public static void createTable(SQLiteDatabase db) throws SQLException {
        String tableName = "string_grouping_lookup";
        createTable(db, tableName, 132);
    }

    /**
     * Deletes every row first, so a refill never collides with start_char primary keys left from
     * an earlier run. This delete runs outside the transaction below. The grouping depends on the
     * default locale, which drives the uppercasing.
     */
    private static void fillInTable(SQLiteDatabase db, String tableName) {
        db.delete(tableName, null, null);
        long startTime = System.currentTimeMillis();
        // Each pair is an inclusive range of code points. Every value fits in a char, so the cast
        // below loses nothing.
        int[][] blocks = new int[][]{new int[]{33, 126}, new int[]{161, 255}, new int[]{256, 383}, new int[]{384, 591}, new int[]{688, 767}, new int[]{768, 879}, new int[]{880, 1023}, new int[]{1024, 1279}, new int[]{1280, 1327}, new int[]{1328, 1423}, new int[]{1424, 1535}, new int[]{1536, 1791}};
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues(2);
            Locale locale = Locale.getDefault();
            int blockIndex = 0;
            while (blockIndex < blocks.length) {
                int[] block = blocks[blockIndex];
                for (int charInt = block[0]; charInt <= block[1]; charInt++) {
                    if (Character.isDefined(charInt)) {
                        String charStr = Character.toString((char) charInt);
                        // Example: 'a' (97) normalizes to "a" and uppercases to "A", a letter that
                        // differs from the input, so the row a→A is stored. 'A' (65) maps to
                        // itself and is skipped. '!' (33) is not a letter, so it is stored as !→#.
                        String groupChar = Normalizer.normalize(charStr, Normalizer.Form.NFC).substring(0, 1).toUpperCase(locale);
                        if (Character.isLetter(groupChar.charAt(0))) {
                            // Letters that already are their own group are not stored.
                            if (groupChar.equals(charStr)) {
                                continue;
                            }
                        } else {
                            groupChar = "#";
                        }
                        values.put("start_char", charStr);
                        values.put("group_char", groupChar);
                        db.insert(tableName, null, values);
                    }
                }
                blockIndex++;
            }
            // Without this call, endTransaction rolls back every insert made during this run.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LOGGER.info("Time to build string group table: " + (System.currentTimeMillis() - startTime));
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int createTableVersion) {
        if (createTableVersion != 118) {
            throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        if (oldVersion == 118) {
            createTable(db, "string_grouping_lookup", oldVersion);
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int createTableVersion) throws SQLException {
        if (createTableVersion == 132) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (start_char TEXT PRIMARY KEY," + "group_char TEXT);");
            fillInTable(db, tableName);
        } else if (createTableVersion == 118) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (start_char TEXT PRIMARY KEY," + "group_char TEXT);");
            fillInTable(db, tableName);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
        }
    }
}
