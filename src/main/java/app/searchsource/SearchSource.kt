/*
 * Search origins, each tied to a fixed integer code; the companion map indexes the constants by
 * that code.
 */
package app.searchsource

enum class SearchSource(val value: Int) {
  SEARCH(0),
  RELATED_NOTES(1),
  TYPE_AHEAD(2),
  CONTEXT_SEARCH(3),
  CONTEXT_NOTEBOOK_SEARCH(4),
  CONTEXT_TAG_SEARCH(5);

  companion object {
    private val lookup = values().associateBy { it.value }
  }
}
