/*
 * Callbacks through which a payment flow reports success, error or cancellation.
 */
package com.evernote.payment;

public interface PaymentListener {

	void onSuccess(PaymentOrder order);
	
	void onError(String errorCode, String errorMessage);

	void onCancelled();

}
