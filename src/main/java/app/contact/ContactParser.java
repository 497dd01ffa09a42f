/*
 * Turns contact note markup into ContactData in two passes. The first pass walks XmlPullParser
 * events and reads the x-evernote style markers on each element. A type marker opens a ParsedNode,
 * and the text that follows is routed into that node's context (label) or value. Link types take
 * their value from an href, and image nodes take en-media type and hash. A node ends when the
 * element that opened it closes, and it is kept only if it gathered a value or a media hash. The
 * second pass copies each kept node into ContactData by its type, and all parsing state is local
 * to one parse call.
 */
package app.contact;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import logging2.TagLogger;

public class ContactParser {
    /**
     * Scratch record for one field while the markup is walked; depth is the parser depth of the
     * element that opened it and decides where it ends.
     */
    private class ParsedNode {
        public int depth;
        public String type;     // values are "email", "phone", etc.
        public String editableType;
        public String context;
        public String value;

        public String mediaType;
        public String mediaHash;

        /**
         * Used by toString for the debug log: non-null strings are wrapped in double quotes
         * without escaping, and null is printed bare.
         */
        private String quote( String input ) {
            return input == null ? "null" : "\"" + input + "\"";
        }

        @Override
        public String toString() {
            String ret = "{ ";
            ret += "depth:" + depth;
            ret += ", type:" + quote(type);
            ret += ", editableType:" + quote(editableType);
            ret += ", context:" + quote(context);
            ret += ", value:" + quote(value);
            ret += ", mediaType:" + quote(mediaType);
            ret += ", mediaHash:" + quote(mediaHash);
            ret += " }";
            return ret;
        }
    }

    /**
     * Creates the list on first use and returns it, so callers must store the result back; a null
     * emails list comes back holding one item.
     */
    private ArrayList<ContactItem> addItem( ArrayList<ContactItem> array, String  context, String value ) {
        if( array == null )
            array = new ArrayList<ContactItem>();

        ContactItem item = new ContactItem();
        item.label = context;
        item.value = value;

        array.add( item );
        return array;
    }

    /**
     * Same lazy-creation contract as addItem, for lists of plain strings.
     */
    private ArrayList<String> addString( ArrayList<String> array, String value ) {
        if( array == null )
            array = new ArrayList<String>();
        array.add( value );
        return array;
    }

    public ContactData parse(String contactHTML)
    throws XmlPullParserException, IOException
    {
        // Set once a 'contact' marker is seen; after that, 'contact-info-section' markers are
        // skipped instead of opening a node.
        boolean seenContact = false;
        ParsedNode node = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(contactHTML));

        ArrayList<ParsedNode> array = new ArrayList<ParsedNode>();

        // Routing flags for the open node: wantText sends text to context, isValue records that a
        // value marker was seen, isMedia allows en-media attributes, and isLinkedIn marks link
        // types whose value comes from an href.
        boolean isValue = false, wantText = false, isMedia = false, isLinkedIn = false;
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next() )
        {
            // At START_TAG and END_TAG this is the element's own depth, so a node's opening and
            // closing tags report the same number.
            int depth = parser.getDepth();

            if (eventType == XmlPullParser.START_DOCUMENT) {

            }
            else if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                int count = parser.getAttributeCount();

                if ( name.equals("en-media") ) {
                    // Media attributes are taken only while the open node is a profile or card
                    // image.
                    if( isMedia && node != null ) {
                        for( int i = 0; i < count; i++ ) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if( attrName.equals("type") )
                                node.mediaType = attrValue;
                            else if( attrName.equals("hash") )
                                node.mediaHash = attrValue;
                        }
                    }
                }
                else if (name.equals("a")) {
                    // For linkedin, facebook and contact-url nodes, the first href inside the
                    // value part becomes the value, and their text never does.
                    if( isValue && isLinkedIn && node != null ) {
                        for( int i = 0; i < count; i++ ) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if( attrName.equals("href") ) {
                                node.value = attrValue;
                                break;
                            }
                        }
                    }
                }
                else {
                    for( int i = 0; i < count; i++ ) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);

                        if( attrName.equals("style") ) {
                            // Declarations are split on a semicolon plus any following spaces and
                            // then trimmed, so 'a: b;  x-evernote:email' yields 'a: b' and
                            // 'x-evernote:email'.
                            String[] array2 = attrValue.split("; *");
                            for( String item : array2 ) {
                                item = item.trim();

                                if ( item.startsWith("x-evernote:") ) {
                                    // Only markers with exactly one colon count:
                                    // 'x-evernote:email' gives type 'email', while a marker
                                    // containing a second colon is ignored.
                                    String[] array3 = item.split(":");
                                    if (array3.length == 2) {
                                        String context = array3[1].trim();

                                        if (context.equals("contact")) {
                                            seenContact = true;
                                            continue;
                                        }
                                        else if( context.equals("contact-info-section") && seenContact ) {
                                            // This is skipped only after 'contact'; before that,
                                            // the marker falls through and opens a node of that
                                            // type like any other.
                                            continue;
                                        }

                                        // A context marker turns on label capture for the open
                                        // node and then clears isValue below; without a node it is
                                        // ignored.
                                        if( context.equals("context") ) {
                                            // see if current node should deal with contextual info
                                            if( node != null ) {
                                                wantText = true;
                                            }
                                            else continue;
                                        }
                                        else if( context.equals("value") ) {
                                            // only set if we may need to catch text
                                            if( node != null ) {
                                                // Switches text from the label to the value; the
                                                // continue that follows keeps isValue set, even when
                                                // there is no node.
                                                wantText = false;
                                                isValue = true;
                                            }
                                            continue;
                                        }
                                        else {
                                            // only create node if cannot reuse
                                            if( node != null && node.type.equals(context) ) {
                                                // A nested element with the same type marker keeps
                                                // filling the open node and keeps its depth and
                                                // flags, so the node ends with the outer element.
                                                continue;
                                            }
                                            else {
                                                // A different type replaces the open node, and a
                                                // node that has not reached its end tag is dropped
                                                // without being stored.
                                                node = new ParsedNode();
                                            }
                                            node.depth = depth;
                                            node.type = context;

                                            // The flags are recomputed for each new node, so text
                                            // routing follows the newest type.
                                            isMedia = context.equals("profile-image") || context.equals("card-image");
                                            wantText = false;
                                            isLinkedIn = context.equals("linkedin") || context.equals("facebook") || context.equals("contact-url");
                                        }

                                        isValue = false;
                                    }
                                }
                                else if ( item.startsWith("-evernote-editable:") ) {
                                    String[] array3 = item.split(":");
                                    if (array3.length == 2) {
                                        // Like the type markers, this needs exactly one colon, and
                                        // it is ignored when no node is open.
                                        if( node != null )
                                            node.editableType = array3[1].trim();
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                parser.getName();

                // The node closes at an end tag of its own depth, and it is discarded if it has
                // neither a value nor a media hash. The flags stay as they are, but text is
                // ignored until another node opens.
                if( node != null && node.depth == depth ) {
                    if( node.value != null || node.mediaHash != null ) {
                        array.add(node);
                    }
                    node = null;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // Whitespace-only text is skipped and other text is trimmed; repeated text for the
                // same part is joined with newlines, so two address lines give 'line1\nline2'.
                if (parser.isWhitespace() == false) {
                    String text = parser.getText().trim();

                    if (node != null) {
                        // Label capture takes priority over value routing while wantText is set.
                        if (wantText) {
                            if (node.context != null)
                                text = node.context + "\n" + text;
                            node.context = text;
                        }
                        else if (isValue) {
                            if (isLinkedIn == false) {
                                if (node.value != null)
                                    text = node.value + "\n" + text;
                                node.value = text;
                            }
                        }
                        else if (!isLinkedIn){
                                // Text seen before any value marker also becomes the value for
                                // non-link types, so a field written without a value marker still
                                // gets its text.
                                if (node.value != null)
                                    text = node.value + "\n" + text;
                                node.value = text;
                        }
                    }
                }
            }
        }

        // Nodes are applied in document order: a later node overwrites a single-valued field, list
        // fields keep every entry, and types not matched here are dropped.
        ContactData data = new ContactData();
        for (ParsedNode node2 : array) {
            String type = node2.type;

            if( node2.value != null ) {
                if( type.equals("display-as") )
                    data.displayName = node2.value;
                else if( type.equals("contact-org") )
                    data.organization = node2.value;
                else if( type.equals("contact-title") )
                    data.title = node2.value;
                else if( type.equals("contact-url") )
                    data.urls = addItem( data.urls, node2.context, node2.value );
                else if( type.equals("email") )
                    data.emails = addItem( data.emails, node2.context, node2.value );
                else if( type.equals("phone") )
                    data.phones = addItem( data.phones, node2.context, node2.value );
                else if( type.equals("address") )
                    data.addresses = addItem( data.addresses, node2.context, node2.value );
                else if( type.equals("twitter") )
                    data.twitters = addString( data.twitters, node2.value );
                else if( type.equals("weibo") )
                    data.weibos = addString( data.weibos, node2.value );
                else if( type.equals("linkedin") )
                    data.linkedin = node2.value;
                else if( type.equals("facebook") )
                    data.facebook = node2.value;
                else if( type.equals("note-body") )
                    data.noteBody = node2.value;
            }

            // The hash feeds only the two image fields: the last profile image wins, and card
            // images accumulate.
            if( node2.mediaHash != null ) {
                if( type.equals("profile-image") )
                    data.profileImage = node2.mediaHash;
                if( type.equals("card-image") ) {
                    if( data.cardImages == null )
                        data.cardImages = new ArrayList<String>();
                    data.cardImages.add(node2.mediaHash);
                }
            }

            // Every stored node is logged, including those whose type matched no field.
            TagLogger.debug( node2.toString() );
        }

        return data;
    }
}
