package com.evernote.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.android.encryption.EvernoteEncryption;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;

/** An encrypted note block is decrypted in the background with the passphrase the user types. */
@RunWith(HostRunner.class)
public class CipherAsyncTaskTest {

    private final List<String> results = new ArrayList<>();

    private final TaskCallback<String> callback = new TaskCallback<String>() {
        @Override
        public void complete(Exception ex, String result) {
            results.add(ex == null ? result : "failed: " + ex);
        }

        @Override
        public void cancel() {
            results.add("cancelled");
        }
    };

    @Test
    public void rightPassphraseGivesTheTextAndWrongOneGivesNothing() throws Exception {
        String block = EvernoteEncryption.encrypt("PIN 4711", "open sesame");
        CipherAsyncTask task = new CipherAsyncTask(RuntimeEnvironment.getApplication(), callback);

        task.runCipher(block, "open sesame", "AES").get();
        task.runCipher(block, "guess", "AES").get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertEquals("PIN 4711", results.get(0));
        assertNull(results.get(1));
    }
}
