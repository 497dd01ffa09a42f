/*
 * Issues a single GET to a fixed plain-HTTP address and returns the response status code; any
 * network failure propagates as the thrown exception.
 */
package com.evernote.ui;

import com.evernote.util.ServiceLocator;

import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

class HttpRequestCallable
  implements Callable<Integer>
{
  final PreferenceClickHandler handler;
  
  HttpRequestCallable(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public Integer call()
    throws Exception
  {
    // try-with-resources closes the response after its code is read.
    try (Response response = ServiceLocator.httpClient().execute(new Request.Builder().url("http://notes-app.example/").build()).execute())
    {
      return response.code();
    }
  }
}
