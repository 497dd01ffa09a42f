/*
 * An exception carrying an InAppBilling.ResponseCode, built either from a code value or from the
 * code's name string.
 */
package app.billing;

public class BillingException extends Exception {
  private static final long serialVersionUID = 1L;
  private InAppBilling.ResponseCode mRespCode = null;

  /**
   * valueOf throws IllegalArgumentException for a string that matches no ResponseCode name.
   */
  public BillingException(String respCode) {
    super("Got error response code: " + respCode);
    this.mRespCode = InAppBilling.ResponseCode.valueOf(respCode);
  }

  public InAppBilling.ResponseCode getErrorCode() {
    return mRespCode;
  }

  public BillingException(InAppBilling.ResponseCode respCode) {
    super("Got error response code: " + respCode);
    this.mRespCode = respCode;
  }
}
