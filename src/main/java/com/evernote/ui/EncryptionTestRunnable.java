/*
 * Decrypts a fixed ciphertext with fixed inputs through the encryption library's decrypt, then
 * logs the result and shows it in a toast.
 */
package com.evernote.ui;

import android.widget.Toast;
import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.util.ToastUtils;

class EncryptionTestRunnable
  implements Runnable
{
  final PreferenceClickHandler handler;
  
  EncryptionTestRunnable(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    String str = EvernoteEncryption.decrypt("RU5DMHWMdTDRcA5Wh69SiAopCSIsa04YpGgvmyevuEkftKWGKV1n+sRpitw2D+wfUw8b+UrgD8GJdiHAvrbsQ+dc/jBp//mukUwTs+udPs37LEk2N7VLrN1ODfXyQxR+R5ufJGznLc1wqM8/umi2S2YifN3=", "password");
    TestPreferenceActivity.LOGGER.debug("result=" + str);
    // A null result, treated as a decryption failure, is shown as "error".
    ToastUtils.showText(str == null ? "error" : str, Toast.LENGTH_SHORT);
  }
}
