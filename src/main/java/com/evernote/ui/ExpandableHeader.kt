/*
 * A title-only group, with an empty guid and no child notebook rows.
 */
package com.evernote.ui

class ExpandableHeader(title: String) : ExpandableNotebookItem(title, "", listOf())
