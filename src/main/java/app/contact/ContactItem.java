/*
 * One labelled entry; the parser stores the entry's context text in label.
 */
package app.contact;

public class ContactItem {
    public String value;
    public String label;
}
