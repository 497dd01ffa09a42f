/*
 * Interprets the outcome of a plain-HTTP request as a cleartext-policy check: an error means the
 * request was refused, and a success means it went through.
 */
package com.evernote.ui;

import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import java.net.UnknownServiceException;

import io.reactivex.observers.DisposableSingleObserver;

class CleartextTestObserver
  extends DisposableSingleObserver<Integer>
{
  final PreferenceClickHandler handler;
  
  CleartextTestObserver(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void onError(Throwable paramThrowable)
  {
    // OkHttp reports a policy-blocked plain-HTTP call as UnknownServiceException with a message
    // starting "CLEARTEXT"; any other error is logged as unexpected.
    if ((paramThrowable instanceof UnknownServiceException) && (paramThrowable.getMessage() != null) && (paramThrowable.getMessage().startsWith("CLEARTEXT")))
    {
      ToastUtils.showLongText("Cleartext is successfully blocked");
      return;
    }
    ToastUtils.showLongText("Something unexpected happen, take a look at the log");
    TestPreferenceActivity.LOGGER.error("Unexpected exception while testing insecure HTTP traffic", paramThrowable);
  }
  
  @Override
  public void onSuccess(Integer paramInteger)
  {
    // Reaching onSuccess means the response arrived unblocked; the message shown depends only on
    // the API level.
    if (SystemUtils.isApiLevel24Plus())
    {
      ToastUtils.showLongText("ATTENTION: cleartext traffic is not blocked");
      return;
    }
    ToastUtils.showLongText("Cleartext can't be blocked pre N");
  }
}
