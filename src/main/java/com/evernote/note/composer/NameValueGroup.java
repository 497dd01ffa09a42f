/*
 * Mutable holder pairing a name and label with an ordered list of key-value entries and a map of
 * extra string values. All fields are public, and the list and map start empty rather than null.
 */
package com.evernote.note.composer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named group of name-value entries.
 */
public class NameValueGroup {

  public static class NameValueEntry {

    public String key;
    public String value;

    public NameValueEntry(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  public String      label;
  public String      name;
  public Map<String, String>               extras = new HashMap<String, String>();
  public List<NameValueEntry> entries = new ArrayList<NameValueEntry>();

  public NameValueGroup(String name, String label) {
    this.name = name;
    this.label = label;
  }

}
