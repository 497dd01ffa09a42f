/*
 * Holds five descriptive strings about a document and its engine, set and read through plain
 * accessors, and renders them as one semicolon-separated line. No field is validated, so any of
 * them may be null.
 */
package app.docinfo;

import java.util.Formatter;

public class DocumentInfo {
    private String docType;
    private String engineVersion;
    private String language;
    private String objectId;
    private String objectType;

    public String toString() {
        Formatter formatter = new Formatter();
        try {
            // A null field prints as the text "null" through %s. The output order differs from the
            // field order, with object type placed before object id.
            formatter.format("docType: %s; engine version: %s; object type: %s; objectId: %s; language: %s", new Object[]{getDocType(), getEngineVersion(), getObjectType(), getObjectId(), getLanguage()});
            return formatter.toString();
        } finally {
            formatter.close();
        }
    }

    public String getDocType() {
        return this.docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getEngineVersion() {
        return this.engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return this.objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
}
