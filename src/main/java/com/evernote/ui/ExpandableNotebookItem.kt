/*
 * Sealed base of expandable list groups whose child rows are NotebookItem values.
 */
package com.evernote.ui

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

sealed class ExpandableNotebookItem(title: String, guid: String, items: List<NotebookItem>) : ExpandableGroup<NotebookItem>(title, guid, items)
