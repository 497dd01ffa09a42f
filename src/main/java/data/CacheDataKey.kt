/*
 * Names cache entries, each paired with the string key its data is stored under.
 */
package data

enum class CacheDataKey(val value: String) {
    APP_DATA("a_data"),
    CLASSIFICATION_DATA("c_data"),
    PUBLIC_NOTE_URI("public_note_uri");
    companion object {
        private val lookup = CacheDataKey.values().associateBy(CacheDataKey::value)

    }
}
