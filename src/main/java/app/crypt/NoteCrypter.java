package app.crypt;

import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.note.composer.richtext.ce.JavascriptCommand;
import com.evernote.util.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteCrypter {
    private String encryptionKey;
    private JSONObject cryptInfo;

    /**
     * Builds a crypt command that decrypts the given text using the stored crypt info.
     */
    public JavascriptCommand.JavascriptCommandBuilder decryptWithInfo(String encryptedText) throws JSONException {
        // The encrypted text goes under "plainText" next to the stored crypt info. The stored info
        // itself is not modified.
        JSONObject data = JsonBuilder.singleToJson("decrypt",
                JsonBuilder.singleToJson("plainText", encryptedText).put("cryptInfo",cryptInfo));
        return new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.CRYPT).setData(data);
    }

    public JavascriptCommand.JavascriptCommandBuilder decryptText(String encryptedText) throws JSONException {
        // Writes into the shared cryptInfo object, so the value stays there for later calls.
        // setCryptInfo must have been called first.
        cryptInfo.put("plainText",encryptedText);
        JSONObject data = JsonBuilder.singleToJson("decrypt", cryptInfo);
        return new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.CRYPT).setData(data);
    }

    /**
     * Command that puts the decrypted text of the pending block into the editor as its text; the
     * text goes into the stored crypt info (see decryptText).
     */
    public JavascriptCommand.JavascriptCommandBuilder decryptToPlainText(String decryptedText) throws JSONException {
        return decryptText(decryptedText);
    }

    /**
     * Command that puts the decrypted markup of the pending block into the editor, next to the
     * stored crypt info (see decryptWithInfo).
     */
    public JavascriptCommand.JavascriptCommandBuilder decryptToHtml(String decryptedHtml) throws JSONException {
        return decryptWithInfo(decryptedHtml);
    }

    /**
     * Changes the items in place and returns the same array. If an item lacks "plainText",
     * getString throws and the earlier items are already encrypted.
     */
    public JSONArray encryptItems(JSONArray decryptedItems) throws JSONException {
        for (int i = 0; i < decryptedItems.length(); i++) {
            JSONObject item = decryptedItems.getJSONObject(i);
            String encString = EvernoteEncryption.encrypt(item.getString("plainText"), encryptionKey);
            item.remove("plainText");
            // The metadata values are strings, not numbers.
            item.put("cipherText", encString).put("length","128").put("cipher","AES");
        }
        return decryptedItems;
    }

    public void setCryptInfo(JSONObject info) {
        this.cryptInfo = info;
    }

    public void setEncryptionKey(String key) {
        this.encryptionKey = key;
    }
}
