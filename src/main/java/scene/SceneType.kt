package scene

/**
 * The kind of recognition asked of the OCR service; typeCode is the value sent as "sceneType".
 */
enum class SceneType(val typeCode: Int) {
    SCENE_TYPE_OCR(1),
    SCENE_TYPE_TRANSLATE(2)
}
