/*
 * Tracks whether external storage is usable by listening to media and USB mass-storage broadcasts.
 * It turns them into a mounted flag and a status string for the user. The receiver registered at
 * construction updates the flag, stores or clears an unmount time in preferences, and closes
 * databases when storage goes away. On a USB connection it starts a waiter thread that broadcasts
 * SD_CARD_STILL_MOUNTED if nothing settles the event within 30 seconds. isMounted and
 * getSdCardStatus report storage as unavailable or checking during that 30-second window, and
 * while a stored unmount time younger than 20 seconds has not yet been handled. The static helpers
 * build dialogs and filter intents for activities.
 */
package app.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import app.scan.ScannableIntentKt;
import logging2.TagLogger;

import java.io.File;

/**
 * Manages the state of the SD card and provides convenience methods
 * for dealing with SD-card related functions.
 * 
 * Tracks whether the sdcard is currently mounted based on broadcast
 * intents for the mounting/unmounting of the SD card.
 */
public class SdCardManager {
	protected static final TagLogger log = TagLogger.forClass(SdCardManager.class);

	/**
	 * Created lazily by getInstance only; getSdCardManager resolves its object through
	 * ServiceLocator instead.
	 */
	private static SdCardManager instance = null;	
	
	/**
	 * Static, so it starts false in each process. Once true, checkRecentUnmount returns false
	 * without reading preferences. The receiver sets it on every handled event, and
	 * checkRecentUnmount sets it when the stored time is absent or old.
	 */
	protected static boolean unmountHandled = false;
    /**
     * Time of the latest UMS_CONNECTED event, where 0 means none is pending. It is read by
     * isMounted and getSdCardStatus and reset by the waiter thread when it finishes.
     */
    protected static long lastUmsConnectedMs = 0;
	
	protected Context appContext = null;
	/**
	 * The current waiter. It is replaced on each UMS_CONNECTED and set to null on a mount or
	 * unmount event, and is written from both the receiver and the waiter thread.
	 */
	protected UnmountWaitThread unmountWaiter = null;
		
	/**
	 * Assumed true until the receiver sees an unmount-type broadcast.
	 */
	private boolean mounted = true;
	

	
	/**
	 * Every static helper in this class goes through this lookup, never through getInstance.
	 */
	public static synchronized SdCardManager getSdCardManager(Context context) {
		return ServiceLocator.sdCardManager(context.getApplicationContext());
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single instance. The application context
	 * is kept, so the singleton does not hold on to an Activity.
	 */
	public static synchronized SdCardManager getInstance(Context context) {
		if (instance == null) {
			instance = new SdCardManager(context.getApplicationContext());
		}
		return instance;
	}
	
	private SdCardManager(Context context) {
		appContext = context;
		// The receiver is registered on construction, so the manager starts tracking events as
		// soon as it exists.
		registerSdCardReceiver(context);
	}
	
	/**
	 * Returns true while the stored unmount time is under 20000 ms old. Example: stored at 1000
	 * and checked at 15000 gives 14000 elapsed, so true; at 25000 it gives 24000, so
	 * unmountHandled is set and the check is false from then on. Because the receiver sets
	 * unmountHandled right after recording a time, the stored value matters only while the flag is
	 * still false, as at process start.
	 */
	private synchronized boolean checkRecentUnmount(Context context) {
		if (unmountHandled) {
			return false;
		}
		
		// Account for recent unmount activity
		long lastUnmountMS = PreferenceStore.getPreferences(context).getLong("LAST_UNMOUNT_MS", 0);
		if (lastUnmountMS > 0) {
			long elapsedMS = System.currentTimeMillis() - lastUnmountMS;

			if (elapsedMS < 20000) {
			    log.debug("RECENT UNMOUNT ACTIVITY DETECTED!!!!! wait time: " + (20000 - elapsedMS));
				return true;
			} else {
				unmountHandled = true;
			}
		} else {
		    unmountHandled = true;
		}
			
		log.debug("checkForRecentUnmount() end");
		return false;
	}
	
	public static ProgressDialog createProgressDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.checking_sdcard));
		dialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it while storage is being checked.
		dialog.setCancelable(false);
		return dialog;
	}
	
	public static AlertDialog createUnmountDialog(Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
		         .setTitle(R.string.invalid_sdcard_title)
		         .setMessage(getStatusText(activity))
		         .create();
		
		String btnText = activity.getString(R.string.button_kill);
        // The button and a back-press cancel both dismiss the dialog and then call AppHelper's
        // kill method, so there is no way out that keeps the app running.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                AppHelper.killEvernote2(activity);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                AppHelper.killEvernote2(activity);
            }
        });
		return dialog;		
	}
	

    /**
     * Gives null when storage is mounted and no other state applies.
     */
    public static String getStatusText(Context context) {
        SdCardManager sdManager = SdCardManager.getSdCardManager(context);

        return sdManager.getSdCardStatus();
    }

	/**
	 * Returns false when ServiceLocator yields no manager.
	 */
	public static boolean isSdCardMounted() {
		Context inst = Evernote.getAppContext();
		SdCardManager manager = SdCardManager.getSdCardManager(inst);
		if (manager != null) {
			return manager.isMounted();			
		}
		return false;
	}
	
	/**
	 * Unlike isSdCardMounted, a missing manager counts as mounted here.
	 */
	public static boolean isSdCardMountedIn(Context context) {
		SdCardManager manager = SdCardManager.getSdCardManager(context.getApplicationContext());
		if (manager != null) {
			return manager.isMounted();			
		}
		log.debug("isMounted=true - no manager");
		return true;
	}

	public static boolean isSdCardUri(Uri uri) {
		if (uri != null) {
			try {
				File evernoteExternalStorageDir = Environment.getExternalStorageDirectory();
				String uriString = uri.toString();
				
				if (uriString.indexOf("file:///") != -1) {
					uriString = uriString.substring(7);
				} 
				
				log.debug("evernote path = " + evernoteExternalStorageDir.toString() + " sdcard file = " + uriString);

				if (uriString.equalsIgnoreCase(evernoteExternalStorageDir.toString())) {
					return true;
				}
			} catch (Exception e) {
				// treated as not matching the sd card
			}
		}
		return false;
	}	
	

	
	/**
	 * An empty action counts as relevant, and any action outside the listed unmount-type ones does
	 * not. A listed action is relevant unless it carries a URI that is not the storage directory;
	 * a missing URI counts as relevant.
	 */
	public static boolean isRelevantUnmountIntent(Intent intent) {
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return true;
		} 
		
		if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
				Intent.ACTION_MEDIA_EJECT.equals(action) ||  
				Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || 
				Intent.ACTION_MEDIA_REMOVED.equals(action) || 
				Intent.ACTION_MEDIA_SHARED.equals(action) || 
				Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)) { 
			
			Uri uri = intent.getData();
			if (uri != null) {
				if (isSdCardUri(uri)) {
					return true;
				} else {
					log.error("Path is not used by Evernote");
					return false;
				}	
			} else {
				return true;
			}				
		} else {
			return false;
		}
	}
	
	public static void registerMountReceiver(Activity activity, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		// A filter with a data scheme matches only intents that carry data, so the data-less
		// broadcasts are registered on a second filter below.
		filter.addDataScheme("file");
		activity.registerReceiver(receiver, filter);
		
		filter = new IntentFilter("com.evernote.SD_CARD_STILL_MOUNTED");
		filter.addAction(Intent.ACTION_UMS_CONNECTED);
		activity.registerReceiver(receiver, filter);		
	}	

	/**
	 * The same 30-second window drives the waiter thread's timeout and the checks in isMounted and
	 * getSdCardStatus.
	 */
	private static final long UMS_CONNECTED_TIMEOUT = 30000;


	private BroadcastReceiver mountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {						
			boolean shouldHandle = true;
			Uri uri = intent.getData();
			// Intents that carry a URI are handled only if its scheme-specific part contains the
			// storage path and isSdCardUri accepts the URI. Data-less UMS intents are always
			// handled.
			if (uri != null) {
				String realPath = uri.getSchemeSpecificPart();

				if (realPath != null) {
					String realSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					if (!realPath.contains(realSdPath)) {
						shouldHandle=false;
						log.debug("Mount event for non-sdcard path " + realPath + ", do nothing");
					}
				}
				if (shouldHandle && !isSdCardUri(uri)) {
					shouldHandle = false;
					log.debug("event is not for evernote sdcard");					
				}
			} 
			
			if (shouldHandle) {
				// Mounted again: the flag goes true and the stored unmount time is cleared. A
				// pending waiter is cancelled and SD_CARD_STILL_MOUNTED is sent at once rather
				// than after the timeout. The cancelled waiter then sees that unmountWaiter is
				// null and resets lastUmsConnectedMs itself.
				if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || Intent.ACTION_UMS_DISCONNECTED.equals(intent.getAction())) {					
					log.debug("SD CARD IS MOUNTED AGAIN action=" + intent.getAction() + " !!!!!!!!!!!!!!!!!!!!!!!");
					updateMountState2(true);
					unmountHandled = true;
					clearLastUnmountTime(context);
					UnmountWaitThread waiter = unmountWaiter;
					if (waiter != null) {
						waiter.cancel2();
						unmountWaiter = null;
						Intent androidIntent = new Intent("com.evernote.SD_CARD_STILL_MOUNTED");
						ScannableIntentKt.sendScannableBroadcast(appContext, androidIntent);
					}		
				} else {
					if (Intent.ACTION_UMS_CONNECTED.equals(intent.getAction())) {

                        log.debug("POSSIBLY UNMOUNTING THE SD CARD  action="
                                + intent.getAction()
                                + " !!!!!!!!!!!!!!!!!!!!!!!");
                        // The mount flag is left as it is, but the timestamp makes isMounted
                        // return false for the next 30 seconds.
                        lastUmsConnectedMs = System.currentTimeMillis();

                        // Start the UNMOUNT waiter thread.  If no UNMOUNTED action is received
                        // within 30 seconds of the UMS CONNECTED event, consider the
                        // unmount not happening.
                        UnmountWaitThread oldWaiter = unmountWaiter;
                        // The new waiter is stored before the old one is cancelled, so the old
                        // thread's end check fails and it leaves the new waiter and the timestamp
                        // alone.
                        unmountWaiter = new UnmountWaitThread(UMS_CONNECTED_TIMEOUT);
                        if (oldWaiter != null) {
                            oldWaiter.cancel2();
                        }
                        unmountWaiter.start();
                    } else {
                        // Any other handled action, such as unmounted, eject, removed or shared,
                        // marks storage gone, drops any pending waiter, and stores the time for
                        // the 20-second check.
                        updateMountState2(false);

                        UnmountWaitThread waiter = unmountWaiter;
                        if (waiter != null) {
                            waiter.cancel2();
                            unmountWaiter = null;
                        }

                        recordUnmountTime(context);
                    }
                    log.debug("UNMOUNTING THE SD CARD  action="
                            + intent.getAction() + " !!!!!!!!!!!!!!!!!!!!!!!");

                    try {
                        // Reached from both the UMS_CONNECTED branch and the unmount branch, so
                        // databases are closed as soon as a USB connection is seen, before any
                        // unmount is confirmed.
                        AccountUtils.closeAllDatabases();
                    } catch (Exception ex) {
                        // DO Nothing
                    }

                    try {
                        // Thumbnail stores for all accounts are closed on a separate thread, so
                        // the receiver returns without waiting. Failures there are only logged.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
                                        ThumbnailStoreManager.closeDataStore(account);
                                    }
                                } catch (Throwable t) {
                                    log.error("sdcard:closedatastore", t);
                                }
                            }
                        }).start();

                        log.debug("Called close on Thumbnail DB!!!!!!!!!!!!!!!!!!!!!!!");
                    } catch (Exception ex) {
                        // Do Nothing
                    }

                    // Normal UNMOUNTED action

                    unmountHandled = true;
				}
			}
		}
	};
	
	private void registerSdCardReceiver(Context context) {
		log.debug("Register SD Card Receiver ++++++++++++++++++++");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// MEDIA_MOUNTED is included here, unlike registerMountReceiver, because this receiver is
		// what restores the mounted flag.
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addDataScheme("file");
		context.registerReceiver(mountReceiver, filter);
		
		// The UMS actions carry no file URI, so they need a filter without the data scheme.
		filter = new IntentFilter(Intent.ACTION_UMS_CONNECTED);
		filter.addAction(Intent.ACTION_UMS_DISCONNECTED);
		context.registerReceiver(mountReceiver, filter);
	}
	
	/**
	 * Waits on its own monitor for up to the timeout. cancel2 sets the flag and notifies, waking
	 * the wait early. If cancel2 runs before run starts, run returns at once and leaves
	 * unmountWaiter and lastUmsConnectedMs untouched.
	 */
	private class UnmountWaitThread extends Thread {
		
		private long timeoutMs = 0;
		private boolean cancelled = false;
		
		public UnmountWaitThread(long timeoutInMs) {
			timeoutMs = timeoutInMs;
		}
		
		/**
		 * Synchronized with run; because wait releases the monitor, cancel2 can enter while run is
		 * waiting.
		 */
		public synchronized void cancel2() {
			log.debug("cancel()");
			cancelled= true;
			notify();
		}
		
		@Override
		public synchronized void run() {
			log.debug("run() start");

			if (cancelled) {
				return;
			}
			
			try {
				log.debug("waiting for unmount events ###############");
				wait(timeoutMs);
			} catch (InterruptedException e) {
				// nothing to do
			}			
			log.debug("wait over canceled=" + cancelled + " #############");

			// SD_CARD_STILL_MOUNTED is sent only when the full wait passed without a cancel,
			// meaning no mount or unmount event arrived.
			if (!cancelled) {
				Intent intent = new Intent("com.evernote.SD_CARD_STILL_MOUNTED");
				ScannableIntentKt.sendScannableBroadcast(appContext, intent);
			}
			// Shared state is cleared only when no newer waiter has replaced this one.
			if (unmountWaiter == null || unmountWaiter == this) {
				unmountWaiter = null;
				lastUmsConnectedMs = 0;
			}
			
			log.debug("run() end");
		}
	}
	
	public void clearLastUnmountTime(Context context) {
		PreferenceStore.getPreferences(context).edit().remove("LAST_UNMOUNT_MS").apply();
	}
	/**
	 * Returns a text describing why storage is unavailable, or null if none applies.
	 */
	public String getSdCardStatus() {
		// Account for recent UMS connection
        if (lastUmsConnectedMs > 0) {
            // Example: connected at t and queried at t+10000 gives 10000 < 30000, so the checking
            // text is returned.
            if ((System.currentTimeMillis() - lastUmsConnectedMs) < UMS_CONNECTED_TIMEOUT) {
                log.debug("getSDCardStatus returning checking because of recent UMS_CONNECTED event");
                return appContext.getString(R.string.checking_sdcard);
            }
        }

        // Goes through the static helper and so through ServiceLocator's manager, which applies
        // both time windows.
        if (!isSdCardMounted()) {
            return appContext.getString(R.string.no_sdcard);
        }
        
		String status = null;
		String state = null;
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			log.error("getSDCardStatus - exception thrown in Environment.getExternalStorageState(): ", e);
			SystemUtils.reportException(e);
		}
		
		// A failed state read leaves state null, which reports no storage.
		if (TextUtils.isEmpty(state)) {
			return appContext.getString(R.string.no_sdcard);
		} else {
			// States map as follows: checking gives the checking text; shared and read-only give
			// the no-storage text; removed, unmounted, unmountable, no file system and bad removal
			// give the removed text. Mounted and any state not listed leave status null.
			if (Environment.MEDIA_CHECKING.equals(state)) {
				status = appContext.getString(R.string.sdcard_checking);			
			} else if (Environment.MEDIA_SHARED.equals(state)) {
				status = appContext.getString(R.string.no_sdcard);			
			} else if (Environment.MEDIA_REMOVED.equals(state) || 
					Environment.MEDIA_UNMOUNTED.equals(state) ||
					Environment.MEDIA_UNMOUNTABLE.equals(state) ||
					Environment.MEDIA_NOFS.equals(state) || 
					Environment.MEDIA_BAD_REMOVAL.equals(state)
					) {
				status = appContext.getString(R.string.sdcard_removed);			
			} else if (Environment.MEDIA_MOUNTED.equals(state) ) {
				
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				status = appContext.getString(R.string.no_sdcard);			
			}			
		}
		
		log.info("getSDCardStatus()::" + state + "::noStorageText=" + status);
		
		return status;
	}
	
	/**
	 * Reports false within 30 seconds of a USB connection or while an unhandled recent unmount is
	 * stored. Otherwise it returns the flag set by the last broadcast.
	 */
	public boolean isMounted() {
		// Account for recent UMS connection
        if (lastUmsConnectedMs > 0) {
            if ((System.currentTimeMillis() - lastUmsConnectedMs) < UMS_CONNECTED_TIMEOUT) {
                log.debug("isMounted returning false because of recent UMS_CONNECTED event");
                return false;
            }
        }

        if (checkRecentUnmount(appContext)) {
			log.debug("return isMounted=false because of recent mount activity");
			return false;
		}
		return mounted;
	}

	public void recordUnmountTime(Context context) {
	    // apply writes asynchronously, so the stored time may reach disk after this call returns.
	    PreferenceStore.getPreferences(context).edit().putLong("LAST_UNMOUNT_MS", System.currentTimeMillis()).apply();
	}
	protected synchronized void updateMountState2(boolean mounted) {
		log.debug("updateMountState() mounted=" + mounted);
		this.mounted = mounted;
	}
	

}
