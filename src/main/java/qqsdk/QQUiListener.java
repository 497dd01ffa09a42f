package qqsdk;

/**
 * Receives the outcome of a request made through {@link QQApi}.
 */
public interface QQUiListener {

    void onComplete(Object response);

    void onError(QQUiError error);

    void onCancel();

    void onWarning(int code);
}
