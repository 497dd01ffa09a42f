/*
 * Group that keeps its own NotebookItem alongside its child rows, with an empty guid.
 */
package com.evernote.ui

class ExpandableNotebooks(title: String, val groupItem: NotebookItem, items: List<NotebookItem>) : ExpandableNotebookItem(title, "", items)
