/*
 * Groups fixed string sets for membership tests: MIME types by category, the relative directory
 * entries and source identifiers. Each set is a public static HashSet filled once in a static
 * initializer when the class loads. Lookups are exact, case-sensitive string matches, so
 * "IMAGE/PNG" does not match "image/png".
 */
package app.mimetypes;

import java.util.HashSet;
import java.util.Set;

public class FileTypes {

    /**
     * Despite its name, this set also holds audio, video, PDF and ink types, so a containment test
     * accepts "audio/mpeg" as well as "image/png".
     */
    public static final Set<String> imageTypes = new HashSet<String>();
    static {
        imageTypes.add("image/gif");
        imageTypes.add("image/jpeg");
        imageTypes.add("image/png");
        imageTypes.add("audio/wav");
        imageTypes.add("audio/mpeg");
        imageTypes.add("audio/amr");
        imageTypes.add("application/vnd.evernote.ink");
        imageTypes.add("application/pdf");
        imageTypes.add("video/mp4");
        imageTypes.add("audio/aac");
        imageTypes.add("audio/mp4");
    }

    public static final Set<String> officeTypes = new HashSet<String>();
    static {
        // Older and vnd.ms- spellings of the same document types sit side by side, so a file
        // labeled with either spelling matches.
        officeTypes.add("application/msword");
        officeTypes.add("application/mspowerpoint");
        officeTypes.add("application/excel");
        officeTypes.add("application/vnd.ms-word");
        officeTypes.add("application/vnd.ms-powerpoint");
        officeTypes.add("application/vnd.ms-excel");
        officeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        officeTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        officeTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        officeTypes.add("application/vnd.apple.pages");
        officeTypes.add("application/vnd.apple.numbers");
        officeTypes.add("application/vnd.apple.keynote");
        officeTypes.add("application/x-iwork-pages-sffpages");
        officeTypes.add("application/x-iwork-numbers-sffnumbers");
        officeTypes.add("application/x-iwork-keynote-sffkey");
    }

    public static final Set<String> scriptTypes = new HashSet<String>();
    static {
        scriptTypes.add("application/x-sh");
        scriptTypes.add("application/x-bsh");
        scriptTypes.add("application/sql");
        scriptTypes.add("application/x-sql");
    }

    public static final Set<String> relativeDirNames = new HashSet<String>();
    static {
        // Holds the current and parent directory entries.
        relativeDirNames.add(".");
        relativeDirNames.add("..");
    }

    public static final Set<String> clipperSources = new HashSet<String>();
    static {
        // Matched exactly, so a source that differs only in case is not found.
        clipperSources.add("yx_default");
        clipperSources.add("clipper_chr");
        clipperSources.add("clipper_qq");
        clipperSources.add("clipper_360aq");
        clipperSources.add("clipper_360js");
        clipperSources.add("clipper_saf");
        clipperSources.add("clipper_common");
    }
}
