/*
 * Logs every pending job request known to JobManager with its id, tag, scheduled time, start and
 * end window. The current time follows, so the timestamps can be compared.
 */
package com.evernote.ui;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import logging2.TagLogger;

class JobDumpThread
  extends Thread
{
  final PreferenceClickHandler handler;
  
  JobDumpThread(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    Set<JobRequest> requests = JobManager.instance().getAllJobRequests();
    String[] descriptions = new String[requests.size()];
    // the scheduled time is only reachable through the private field
    Field scheduledAtField;
    // If the field cannot be found or opened, scheduledAtField stays null and every request is
    // logged with scheduledAt=-2.
    try
    {
      scheduledAtField = JobRequest.class.getDeclaredField("scheduledAt");
      scheduledAtField.setAccessible(true);
    }
    catch (Exception localException1)
    {
      scheduledAtField = null;
    }
    int i = 0;
    for (JobRequest localJobRequest : requests)
    {
      long l = -2L;
      if (scheduledAtField != null)
      {
        try
        {
          // A failed read leaves the -2 marker for that request only.
          l = (Long) scheduledAtField.get(localJobRequest);
        }
        catch (Exception localException2) {}
      }
      // i indexes descriptions in the set's iteration order; the array was sized from the same
      // set.
      descriptions[i] = new StringBuilder(100).append("request{id=").append(localJobRequest.getJobId()).append(", tag=").append(localJobRequest.getTag()).append(", scheduledAt=").append(l).append(", startMs=").append(localJobRequest.getStartMs()).append(", endMs=").append(localJobRequest.getEndMs()).append('}').toString();
      i += 1;
    }
    TagLogger logger = TestPreferenceActivity.LOGGER;
    logger.debug("Pending job requests: " + Arrays.toString(descriptions));
    logger.debug("Current time: " + System.currentTimeMillis());
  }
}
