/*
 * Holds at most one AccountAuthenticatorResponse in a lazily created process-wide singleton, so
 * that separate components can report an authenticator outcome. A caller stores the response with
 * setResponse, then sends an error, continuation or result through it. Sending leaves the response
 * in place, so the caller must call clearResponse itself.
 */
package app.account;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcelable;

public class AuthResponseHolder {
  private static AuthResponseHolder instance = null;

  private AccountAuthenticatorResponse response = null;

  public static synchronized AuthResponseHolder getInstance() {
    if (instance == null) {
      instance = new AuthResponseHolder();
    }
    return instance;
  }

  /**
   * The argument must be an AccountAuthenticatorResponse or null; any other Parcelable fails the
   * cast with ClassCastException.
   */
  public void setResponse(Parcelable response) {
    this.response = (AccountAuthenticatorResponse) response;
  }

  public void clearResponse() {
    this.response = null;
  }

  public boolean hasResponse() {
    return response != null;
  }

  public void sendError(int errorCode, String string) {
    // Reads the field once into a local, so a clearResponse between the null check and the call
    // cannot cause a null dereference.
    AccountAuthenticatorResponse response = this.response;
    if (response != null) {
      response.onError(errorCode, string);
    }
  }

  public void sendRequestContinued() {
    AccountAuthenticatorResponse response = this.response;
    if (response != null) {
      response.onRequestContinued();
    }
  }

  public void sendResult(Bundle result) {
    AccountAuthenticatorResponse response = this.response;
    if (response != null) {
      response.onResult(result);
    }
  }
}
