package privinix

/**
 * Where an editor that is downloaded comes from and how it is laid out once unpacked.
 */
interface ParsedDocument {
    /** Where the zip of the editor is downloaded from. */
    val url: String
    val zipFileName: String
    /** The folder the zip is unpacked into. */
    val folderName: String
    /** The page of the editor inside that folder. */
    val entryPageName: String
    /** The file that remembers the url of the editor downloaded last. */
    val urlFileName: String
    val editorName: String
}
