/*
 * Acts as a redirect: on creation it opens WebActivity on the redeem page under the active
 * account's service URL, records an activate event, and finishes its host activity.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;

public class TicketExchangePreferenceFragment
  extends EvernotePreferenceFragment
{
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Uri uri = Uri.parse(ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getServiceUrl() + "/embedded-web/redeem?appName=Scannable#/inputRedeem");
    startActivity(WebActivity.createActivateIntent(getActivity(), uri));
    Tracker.trackEvent("activate", "click_activate_entry", "");
    getActivity().finish();
  }
}
