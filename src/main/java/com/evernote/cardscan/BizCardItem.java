/*
 * Holds one field read from a scanned card (position, size, orientation, weight, text and field
 * kind), filled in by BizCardParser. toString prints a missing type as "null".
 */
package com.evernote.cardscan;

public class BizCardItem {
    @Override
    public String toString() {
        String typeS = null;
        if (type != null) {
            typeS = type.name();
        }
        return BizCardItem.class.getSimpleName() + "[type: " + typeS + "; value: " + value + "; xPos: " + xPos + "; yPos: " + yPos + "; width: " + width +
               "; height: " + height + "; orient: " + orient + "; weight: " + weight + "]";
    }

    public enum ItemType {
        NAME, EMAIL, PHONE, FAX, MOBILE, TITLE, COMPANY, URL, WEB, ADDRESS, TWITTER
    }

    public int xPos;
    public int yPos;
    public int width;
    public int height;
    public int orient;
    public int weight;
    public String value;
    public ItemType type;
}
