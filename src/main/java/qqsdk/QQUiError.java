package qqsdk;

/**
 * An error reported by {@link QQApi}: a code, a message and optional detail.
 */
public class QQUiError {

    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public QQUiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
