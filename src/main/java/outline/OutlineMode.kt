package outline

/**
 * How the mind map editor shows a note: as an outline or as a mind map.
 */
enum class OutlineMode {
    OUTLINE,
    MIND
}
