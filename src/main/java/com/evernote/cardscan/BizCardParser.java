/*
 * Reads the XML result of a card scan and sorts its fields by kind. parse walks the root element's
 * children and builds a BizCardItem from each item element's attributes and its t child. Each item
 * goes into the list for its type, and parse tallies the orient values along the way. At the end,
 * the most common orient value is stored in orientation. skip steps past any element that is not
 * handled, and toString dumps every list in a fixed order.
 */
package com.evernote.cardscan;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import logging2.TagLogger;

public class BizCardParser {
    /**
     * One list per ItemType, each keeping items in document order; an item with no recognized type
     * goes into none of them.
     */
    public Collection<BizCardItem> names = new ArrayList<>();
    public Collection<BizCardItem> emails = new ArrayList<>();
    public Collection<BizCardItem> phones = new ArrayList<>();
    public Collection<BizCardItem> mobiles = new ArrayList<>();
    public Collection<BizCardItem> faxes = new ArrayList<>();
    public Collection<BizCardItem> titles = new ArrayList<>();
    public Collection<BizCardItem> companies = new ArrayList<>();
    public Collection<BizCardItem> urls = new ArrayList<>();
    public Collection<BizCardItem> webs = new ArrayList<>();
    public Collection<BizCardItem> addresses = new ArrayList<>();
    public Collection<BizCardItem> twitters = new ArrayList<>();
    public int orientation;
    public String value;

    /**
     * Counts how many items declared each orient value. Nothing here or in the lists is ever
     * cleared, so a second parse call on the same instance appends to the lists and adds to these
     * counts.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> orientCounts = new HashMap<Integer, Integer>();


    /**
     * Requires a start tag and advances to the matching end tag by counting depth, so children
     * nested to any depth are passed over. For <a><b/></a>, depth goes 1, then 2 on <b>, 1 on </b>
     * and 0 on </a>, where the loop stops. Text events leave depth unchanged.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth += 1;
                    break;
                case XmlPullParser.END_TAG:
                    depth -= 1;
                    break;
            }
        }
    }

    /**
     * Throws XmlPullParserException on malformed input or on non-whitespace text between tags,
     * which nextTag rejects. A non-integer numeric attribute throws NumberFormatException. Items
     * stored before a failure stay in the lists.
     */
    public void parse(StringReader reader) throws XmlPullParserException, IOException {

        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(reader);
        // Moves from the document start to the root element; only that it is a start tag is
        // checked, not its name.
        if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
            parser.nextTag();
        }

        parser.require(XmlPullParser.START_TAG, null, null);
        // Each pass handles one direct child of the root; nextTag returns END_TAG when the root
        // closes, which ends the loop.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("item")) {
                final BizCardItem item = new BizCardItem();
                int iAttr = 0;
                // Unknown attribute names are logged and ignored, and any attribute that is absent
                // leaves its field at 0 or null.
                for (int ccAttr = parser.getAttributeCount(); iAttr < ccAttr; iAttr++) {
                    String attrName = parser.getAttributeName(iAttr);

                    if (attrName.equals("x")) {
                        item.xPos = Integer.parseInt(parser.getAttributeValue(iAttr));
                    } else if (attrName.equals("y")) {
                        item.yPos = Integer.parseInt(parser.getAttributeValue(iAttr));
                    } else if (attrName.equals("w")) {
                        item.width = Integer.parseInt(parser.getAttributeValue(iAttr));
                    } else if (attrName.equals("h")) {
                        item.height = Integer.parseInt(parser.getAttributeValue(iAttr));
                    } else if (attrName.equals("orient")) {
                        // Besides setting the item's orient, this bumps the tally for that value;
                        // three items with orient 90 leave 90 mapped to 3.
                        Integer ival = Integer.parseInt(parser.getAttributeValue(iAttr));
                        item.orient = ival;
                        Integer cAll = orientCounts.get(ival);
                        if (cAll == null) {
                            // This is our first item with the given orient
                            cAll = 0;
                        }
                        //noinspection UnnecessaryBoxing
                        Integer countVal = cAll + 1;
                        orientCounts.put(ival, countVal);
                    } else if (attrName.equals("fldType")) {
                        // Matching is exact and case-sensitive, so "Name" is logged as unknown and
                        // leaves type null.
                        String attrVal = parser.getAttributeValue(iAttr);
                        if (attrVal.equals("name")) {
                            item.type = BizCardItem.ItemType.NAME;
                        } else if (attrVal.equals("email")) {
                            item.type = BizCardItem.ItemType.EMAIL;
                        } else if (attrVal.equals("phone")) {
                            item.type = BizCardItem.ItemType.PHONE;
                        } else if (attrVal.equals("fax")) {
                            item.type = BizCardItem.ItemType.FAX;
                        } else if (attrVal.equals("mobile")) {
                            item.type = BizCardItem.ItemType.MOBILE;
                        } else if (attrVal.equals("title")) {
                            item.type = BizCardItem.ItemType.TITLE;
                        } else if (attrVal.equals("company")) {
                            item.type = BizCardItem.ItemType.COMPANY;
                        } else if (attrVal.equals("url")) {
                            item.type = BizCardItem.ItemType.URL;
                        } else if (attrVal.equals("web")) {
                            item.type = BizCardItem.ItemType.WEB;
                        } else if (attrVal.equals("address")) {
                            item.type = BizCardItem.ItemType.ADDRESS;
                        } else if (attrVal.equals("twitter")) {
                            item.type = BizCardItem.ItemType.TWITTER;
                        } else {
                            TagLogger.warn("Unknown bizcard item type: " + attrVal);
                        }
                    } else {
                        TagLogger.warn("Unknown bizcard attribute: " + attrName);
                    }
                }

                // The next tag is either the item's own end tag (an empty item, nothing more read)
                // or its first child. A t child supplies the weight from its w attribute, plus the
                // text; any other child is skipped whole.
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    String tNamel = parser.getName();
                    if (tNamel.equals("t")) {
                        int i = 0;
                        for (int cc = parser.getAttributeCount(); i < cc; i++) {
                            String attrName = parser.getAttributeName(i);
                            if (attrName.equals("w")) {
                                item.weight = Integer.parseInt(parser.getAttributeValue(i));
                            }
                        }
                        // nextText leaves the parser on </t>, so the following nextTag reaches the
                        // item's end tag.
                        item.value = parser.nextText();
                    } else {
                        skip(parser);
                    }
                    // Skip over the item's end tag
                    parser.nextTag();
                }

                // An item with a missing or unknown fldType is dropped here, although its orient
                // value was already counted.
                if (item.type != null) {
                    switch (item.type) {
                        case NAME:
                            names.add(item);
                            break;

                        case EMAIL:
                            emails.add(item);
                            break;

                        case FAX:
                            faxes.add(item);
                            break;

                        case PHONE:
                            phones.add(item);
                            break;

                        case MOBILE:
                            mobiles.add(item);
                            break;

                        case TITLE:
                            titles.add(item);
                            break;

                        case COMPANY:
                            companies.add(item);
                            break;

                        case URL:
                            urls.add(item);
                            break;

                        case WEB:
                            webs.add(item);
                            break;

                        case ADDRESS:
                            addresses.add(item);
                            break;

                        case TWITTER:
                            twitters.add(item);
                            break;
                    }
                }
            } else {
                // Any child not named item is logged and skipped together with everything inside
                // it.
                TagLogger.warn("Can't recognized tag: " + name);
                skip(parser);
            }
        }

        // Picks the orient value with the highest count; with counts {0: 1, 90: 3} orientation
        // becomes 90. The comparison is strict, so on a tie the key met first in HashMap iteration
        // wins, and that order is not specified.
        orientation = 0;
        if (!orientCounts.isEmpty()) {
            Integer myOrient = 0, myOrientCount = 0;
            for (Integer key : orientCounts.keySet()) {
                Integer cAll = orientCounts.get(key);
                if (myOrientCount < cAll) {
                    myOrient = key;
                    myOrientCount = cAll;
                }
            }
            orientation = myOrient;
        }
    }

    /**
     * One line per item, grouped in the order names, emails, phones, mobiles, faxes, titles,
     * companies, urls, webs, addresses, twitters. The orientation comes last, with no trailing
     * newline.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        for (BizCardItem item : this.names) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.emails) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.phones) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.mobiles) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.faxes) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.titles) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.companies) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.urls) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.webs) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.addresses) {
            sb.append(item.toString()).append('\n');
        }

        for (BizCardItem item : this.twitters) {
            sb.append(item.toString()).append('\n');
        }

        sb.append("orient: " + this.orientation);

        return sb.toString();
    }
}
