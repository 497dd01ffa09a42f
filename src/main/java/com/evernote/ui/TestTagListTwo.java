/*
 * A one-element string list holding "Test Tag", filled in its constructor.
 */
package com.evernote.ui;

import java.util.ArrayList;

class TestTagListTwo
  extends ArrayList<String>
{
  final PreferenceClickHandler handler;
  
  TestTagListTwo(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
    add("Test Tag");
  }
}
