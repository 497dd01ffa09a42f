/*
 * Converts Attachment2 to and from a PlistDict node. Name and hash are optional in both
 * directions: fromJson defaults them to null and toJson writes them only when present. uri and
 * mime are always written and expected on read.
 */
package app.notebook;

import android.net.Uri;

import bplist.JsonNode;
import bplist.PlistDict;

public class AttachmentJson {
    public static Attachment2 fromJson(JsonNode node) {
        if (node == null) {
            // A missing node maps to no attachment rather than an error.
            return null;
        }
        // A node that is not a PlistDict throws ClassCastException here.
        PlistDict json = (PlistDict)node;
        String uriId = json.getString("uri");
        Uri uri = Uri.parse(uriId);
        return new Attachment2(
                json.getStringOrDefault("name", null),
                uri,
                json.getString("mime"),
                json.getDataOrDefault("hash", null));
    }

    public static JsonNode toJson(Attachment2 attachment) {
        PlistDict json = new PlistDict();
        String name = attachment.name;
        if (name != null) {
            json.putString("name", name);
        }
        // A null uri throws NullPointerException here.
        json.putString("uri", attachment.uri.toString());
        byte[] hash = attachment.hash;
        if (hash != null) {
            json.putData("hash", hash);
        }
        json.putString("mime", attachment.mime);
        return json;
    }
}
