package app.billing3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import app.billing.InAppBilling;
import app.billing2.BillingError;
import app.billing2.BillingException;
import app.billing2.BillingProvider;
import logging2.TagLogger;

/**
 * Manages saving/loading of all pending transactions and processing of
 * pending transactions
 *
 */
public class BillingTransactions {

    protected static final TagLogger logger = TagLogger.forTag(BillingTransactions.class.getSimpleName());
    private static final class InstanceHolder {
        /**
         * The holder class defers construction until the first getInstance() call, and the
         * constructor reads every stored transaction from disk, so that first call does file I/O
         * on whatever thread makes it.
         */
        protected static BillingTransactions instance = new BillingTransactions ();
    }
    
    /**
     * wait two minutes, before launching the thread to process transactions
     */
    protected static final long RETRY_DELAY = 2 * 60 * 1000;
    
    /**
     * by default, retry is not running
     */
    protected static volatile boolean retryRunning = false;
    private static volatile Thread retryThread = null;
    
    /**
     * Set when our BroadcastReceiver has been registered for the provider init
     * message.
     */
    protected static boolean receiverRegistered = false;
    
    /**
     * BroadcastReceiver for when our provider initializes - and we launch
     * the pending transaction retry thread
     */
    protected static BroadcastReceiver providerInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// The action must match the IntentFilter registered in the retry loop. The receiver
        	// removes itself after the first matching broadcast, so each registration starts at
        	// most one retry.
        	if(intent != null && "BILLING_PROVIDER_INITIALIZED".equals(intent.getAction())) {
                try {
                    logger.debug("ENAndroidBilling:BillingTransactions: received provider initialized broadcast,starting retry billing thread");
                    // No delay here, because the provider has just become ready. If a retry thread
                    // is already running, the call returns without starting another.
                    startRetryBillingThread(false);
                }
                catch (Exception e) {
                    logger.error("ENAndroidBilling:BillingTransactions:onReceive", e);
                }
                finally {
                    // unregister now for sure
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(BillingTransactions.providerInitReceiver);
                    BillingTransactions.receiverRegistered = false;
                    logger.debug("ENAndroidBilling:BillingTransactions: unregistered receiver");
                }
            }
        }
    };
    
	/**
	 * Internal holder of all pending transactions
	 */
	private ArrayList<PurchaseInfo>transactions = new ArrayList<PurchaseInfo>();;

	/**
	 * Currently, we only load once per instance.
	 */
	private boolean loaded;

	/**
	 * Protected constructor; loads the stored transactions.
	 *
	 */
	protected BillingTransactions() {
		loadTransactions();
	}

	/**
	 * Called from application start to launch a new thread to initiate transaction 
	 * processing, if there are any pending transactions.
	 */
    public static synchronized void checkForPendingTransactions() {
    	try {
    		// Stored transactions carry a user id, and the retry loop looks accounts up by it, so
    		// nothing is attempted while logged out.
    		if(ServiceLocator.accountManager().hasActiveAccount()) {
    			logger.info("ENAndroidBilling:Application starting, user is LOGGED in,check if user has pending transactions");
    			if(BillingTransactions.hasPendingTransactions()) {
    				logger.info("ENAndroidBilling:Application starting, user has pending transactions");
    				BillingTransactions.startRetryBillingThread(false);
    				logger.info("ENAndroidBilling:Application starting, launched billing thread to process pending transactions");
    			}
    		} else {
    			logger.info("ENAndroidBilling:Application starting, user is not logged in, cannot check for pending transactions");
    		}
    	}catch(Exception e){
    		logger.error("ENAndroidBilling:checkForPendingTransactions",e);
    	}
    }
    
	/**
	 * Singleton accessor
	 * @return BillingTransactions
	 */
	public static BillingTransactions getInstance(){
		return InstanceHolder.instance;
	}

	/**
	 * @return true, if there are pending billing transactions
	 */
	static boolean hasPendingTransactions(){
		BillingTransactions instance = BillingTransactions.getInstance();
		PurchaseInfo[]transactions = instance.getTransactions();
		// getTransactions() returns null rather than an empty array when the list is empty.
		if((transactions == null)||(transactions.length == 0)) {
			return false;
		}
		boolean retVal = false;
		for(PurchaseInfo purchaseInfo : transactions){
			if(purchaseInfo.needsSync()) {
				return true;
			}
		}
		return retVal;
	}
	
    /**
	 * @param code
	 * @return true, if the error appears transient and a future retry might succeed
	 */
	public static boolean isTransientError (InAppBilling.ResponseCode code){
        // INVALID_AUTH counts as transient alongside the service and system errors, so it is
        // treated as worth retrying.
        return code == InAppBilling.ResponseCode.SERVICE_UNAVAILABLE
        		|| code == InAppBilling.ResponseCode.INVALID_AUTH
        		|| code == InAppBilling.ResponseCode.SYSTEM_ERROR;
	}
	
	/**
	 * @param code
	 * @return true, if the result was a success
	 */
	public static boolean isSuccessfulResult (InAppBilling.ResponseCode code) {
		return code == InAppBilling.ResponseCode.SUCCESS
				|| code == InAppBilling.ResponseCode.ALREADY_PREMIUM;
	}
	
	/**
	 * @param code
	 * @return true, if the transaction was successful but additional action is required
	 * to complete the transaction.
	 */
	public static boolean isPendingResult (InAppBilling.ResponseCode code) {
		return code == InAppBilling.ResponseCode.PREMIUM_PENDING
				|| code == InAppBilling.ResponseCode.SUBSCRIPTION_PENDING;
	}
	/**
	 * Read the file and return the transactions stored.
	 * @param fileName
	 * @return PurchaseInfo
	 * @throws Exception
	 */
	private PurchaseInfo readTransactionFile(String fileName) throws Exception {
		try {
			PurchaseInfo retVal = null;
			Context context = Evernote.getAppContext();
			File file = new File(fileName);
			if(!file.exists()){
				logger.error("ENAndroidBilling:cannot find preference file:"+fileName);
				return null;
			}
			String prefName = file.getName();
			// Android names preference files "<name>.xml", and getSharedPreferences() takes the
			// name without the extension. The name is cut at the first ".xml".
			int extensionIndex = prefName.indexOf(".xml");
			if(extensionIndex == -1) {
				logger.error("ENAndroidBilling:preference file is not xml:"+prefName);
				return null;
			}

			prefName = prefName.substring(0,extensionIndex);

			SharedPreferences preferences = context.getSharedPreferences(prefName, 0);
			if(preferences == null) {
				logger.error("ENAndroidBilling:preferences is null:"+prefName);
				return null;
			}
			
			PurchaseInfo purchaseInfo = new PurchaseInfo();

			purchaseInfo.setId(preferences.getString("PREF_TRANSACTION_ID", null));
			purchaseInfo.setProviderName(preferences.getString("PREF_PROVIDER_NAME", null));
			purchaseInfo.setProviderSku(preferences.getString("PREF_PROVIDER_SKU", null));
			purchaseInfo.setBillingState(
					PurchaseInfo.BillingState.fromInt(
							preferences.getInt(
									"PREF_BILLING_STATE",PurchaseInfo.BillingState.INVALID.getValue())));
			// Missing dates fall back to the epoch (0 ms).
			purchaseInfo.setCreationDate(new Date(preferences.getLong("PREF_CREATION_DATE", 0)));
			purchaseInfo.setModificationDate(new Date(preferences.getLong("PREF_LAST_MODIFIED_DATE", 0)));
			purchaseInfo.setEvernoteSku(preferences.getString("PREF_EVERNOTE_SKU", null));
			// A file without a stored user id is attributed to the current account. If there is no
			// current account, the exception is caught below and the file yields null.
			purchaseInfo.setUserId(preferences.getInt("PREF_USER_ID",ServiceLocator.accountManager().getActiveOrDefault().getId()));
			purchaseInfo.setPrefFile(preferences.getString("PREF_FILE_NAME",null));
			// read the extras
			long extrasCount = preferences.getInt("PREF_BILLING_EXTRAS_COUNT",0);
			HashMap<String,String> extrasMap = new HashMap<String,String>();
			// Indexes with no stored key, or keys with no value, are skipped. The count may exceed
			// the entries actually written, because null keys are skipped on save.
			for(int extra = 0; extra < extrasCount; extra++){
				String key = preferences.getString("PREF_BILLING_EXTRAS_"+extra,null);
				if(key != null){
					String value = preferences.getString(key,null);
					if(value != null) {
						extrasMap.put(key,value);
					}
				}
			}
			purchaseInfo.setExtras(extrasMap);
			retVal = purchaseInfo;
			return retVal;
		} catch (Exception e) {
			logger.error("ENAndroidBilling:exception",e);
		}
		return null;
	}
	
	/**
	 * Saves the transaction to a file
	 * @param pInfo - PurchaseInfo object to be saved
	 * @throws Exception
	 */
	private void saveTransaction(PurchaseInfo pInfo) throws Exception {
		try {
			Context context = Evernote.getAppContext();
			
			// set the preferences file name.
			String fileName = pInfo.getPrefFile();
			if(fileName == null) {
				// create a new file name
				fileName = "ev_transaction_"+System.nanoTime();
			} else {
				// we have an existing file name - remove the .xml part if any
				int extensionIndex = fileName.indexOf(".xml");
				if(extensionIndex != -1) {
					fileName = fileName.substring(0,extensionIndex);
				}
			}
			SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, 0); 
			if(sharedPreferences == null) {
				logger.error("ENAndroidBilling:preferences is null:");
				return;
			}
			// clear() drops extras from a previous save of this file, so stale indexed keys cannot
			// survive with a smaller count.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// clear the contents if any
			editor.clear();
			// This must run before PREF_FILE_NAME is written, so the stored name includes ".xml"
			// and deleteTransactionFile() can build the path from it.
			pInfo.setPrefFile(fileName+".xml");
			editor.putString("PREF_TRANSACTION_ID", pInfo.getId());
			editor.putLong("PREF_LAST_MODIFIED_DATE", pInfo.getModificationDate().getTime());
			editor.putLong("PREF_CREATION_DATE", pInfo.getCreationDate().getTime());
			editor.putInt("PREF_BILLING_STATE", pInfo.getBillingState().getValue());
			editor.putString("PREF_EVERNOTE_SKU", pInfo.getEvernoteSku());
			editor.putString("PREF_PROVIDER_SKU", pInfo.getProviderSku());
			editor.putString("PREF_PROVIDER_NAME", pInfo.getProviderName());
			editor.putString("PREF_FILE_NAME",pInfo.getPrefFile());
			editor.putInt("PREF_USER_ID",pInfo.getUserId());
			HashMap<String,String> extrasMap = pInfo.getExtras();
			if(extrasMap != null) {
				// The count is the map size, including any null key, while the indexes are only
				// assigned to non-null keys. Example: keys {null,"a"} give count 2 but only index
				// 0.
				editor.putInt("PREF_BILLING_EXTRAS_COUNT", extrasMap.size());
				int currentExtras = 0;
				Set<String>keys = extrasMap.keySet();
				for(String key : keys) {
					if(key == null) {
						continue;
					}
					String value = extrasMap.get(key);
					editor.putString("PREF_BILLING_EXTRAS_"+currentExtras,key);
					editor.putString(key, value);
					currentExtras++;
				}
			}
			// This is a synchronous write, so the file exists before the caller adds pInfo to the
			// list. The boolean result is not checked.
			editor.commit();
		} catch (Exception e) {
			logger.error("ENAndroidBilling:exception",e);
			// The exception is rethrown so addTransaction() does not add a transaction whose file
			// was not written.
			throw e;
		}

	}
	
	/**
	 * Deletes the preference file
	 * @param pInfo
	 */
	private void deleteTransactionFile(PurchaseInfo pInfo) {
		Context context = Evernote.getAppContext();
		// shared_prefs is a sibling of the files directory. getPrefFile() already ends in ".xml".
		String prefFile = context.getFilesDir()+"/../shared_prefs/"+pInfo.getPrefFile();
		File file = new File(prefFile);
		if(file.exists()) {
			if(!file.delete()) {
				logger.error("ENAndroidBilling:removeBillingTransaction:pref file not deleted:"+prefFile);
			}
		}
		
	}
	
	/**
	 * Retry billing thread to attempt to send all pending transactions to a server.
	 * Only one instance of this thread is executing per application.
	 * 
	 * @param delayRun - if true, then thread will delay first run by two minutes.
	 */
    public static synchronized void startRetryBillingThread(final boolean delayRun)
    {
    	try {
            // Only one retry thread runs at a time. The check and the set of retryRunning both
            // happen inside this synchronized method, so two callers cannot both start one.
            if (retryRunning) {
                logger.debug("ENAndroidBilling:startRetryBillingThread:thread already running");
                return;
            }

            Context context = Evernote.getAppContext();
            BillingTransactions.retryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (delayRun) {
                            logger.debug("ENAndroidBilling:sRetryThread sleeping");
                            // An interrupted sleep is logged and the first pass runs at once.
                            Thread.sleep(RETRY_DELAY);
                        }
                    } catch (Exception e) {
                        logger.error("ENAndroidBilling:sRetryThread-init", e);
                    }

                    // top of loop
                    while (retryRunning) {
                        try {
                            boolean foundPending = false;
                            try {
                                logger.debug("ENAndroidBilling:sRetryThread:top");

                                // okay, if there are no pending transactions, we exit
                                BillingTransactions instance = BillingTransactions.getInstance();
                                PurchaseInfo[] pendingTransactions = instance.getTransactions();
                                // The thread exits when nothing is stored at all. It does not wait
                                // for new transactions; a later start call is needed.
                                if ((pendingTransactions == null) || (pendingTransactions.length == 0)) {
                                	logger.info("ENAndroidBilling:sRetryThread:no billing transactions found");
                                	retryRunning = false;
                                	break;
                                }

                                logger.debug("ENAndroidBilling:sRetryThread:top");

                                for (PurchaseInfo purchaseInfo : pendingTransactions) {
                                	BillingProvider provider;
                                	
                                	Account2 accountInfo = ServiceLocator.accountManager().getAccountById(purchaseInfo.getUserId());
                                	// Transactions of accounts not on this device are skipped and
                                	// do not count as pending.
                                	if(accountInfo == null) {
                                		// account not found
                                		continue;
                                	}
                                	BillingUtil util = accountInfo.getBillingUtil();
                                	if(util.isBillingProviderInitialized()){
                                		provider = util.getBillingProvider();
                                	} else {
                                		// The receiver is registered before getBillingProvider().
                                		// If that call throws BillingError, the unregister below
                                		// is skipped and the thread exits. The receiver then stays
                                		// registered, so the provider's init broadcast restarts
                                		// the retry.
                                		LocalBroadcastManager.getInstance(context).
                                		registerReceiver(providerInitReceiver,new IntentFilter("BILLING_PROVIDER_INITIALIZED"));
                                		receiverRegistered = true;
                                		provider = util.getBillingProvider();
                                		LocalBroadcastManager.getInstance(context).unregisterReceiver(providerInitReceiver);
                                		receiverRegistered = false;
                                	}
                                    logger.debug("ENAndroidBilling:sRetryThread:found pending transaction:" + purchaseInfo);

                                    // Each transaction is resent only through the provider it was
                                    // made with.
                                    if (!TextUtils.equals(provider.getName(),purchaseInfo.getProviderName())) {
                                        logger.debug("ENAndroidBilling:sRetryThread skip txn, invalid provider:" + purchaseInfo.getProviderName());
                                        continue;
                                    }
                                    // okay, if this purchase has not billed or not synced and service
                                    // unavailable, we attempt to resend this purchase
                                    if (!purchaseInfo.needsSync()) {
                                        logger.debug("ENAndroidBilling:sRetryThread skip txn, not pending or user already upgraded");
                                        continue;
                                    }

                                    // from here on the transaction counts as found, even if sending fails
                                    foundPending = true;

                                    logger.debug("ENAndroidBilling:sRetryThread:send pending transaction");

                                    // we send this for processing only if the provider has been initialized
                                    try {
                                        // TODO: pass the responsecode here by special status(important for pending responses)
                                        provider.retrySendingBillingInformation(purchaseInfo);
                                    } catch (BillingException e) {
                                        logger.error("ENAndroidBilling:sRetryThread-top transaction being aborted", e);
                                        // if this is a permanent problem, we should go ahead and remove it
                                        // also since the top level call would have created a preference file, we should delete it here
                                        instance.removeTransaction(purchaseInfo);
                                        logger.error("ENAndroidBilling:sRetryThread-top removed pending transaction");
                                    }
                                }
                            } catch (BillingError be) {
                                // cheap check to abort if provider not initialized
                                logger.debug("ENAndroidBilling:sRetryThread provider has not initialized, would try again, now bailout of the thread");
                                // BillingError ends the thread. The retry resumes when the
                                // receiver registered above gets the init broadcast.
                                retryRunning = false;
                                break;
                            } catch (Exception e) {
                                // stops processing the remaining transactions of this pass
                                logger.error("ENAndroidBilling:sRetryThread-top", e);
                            }
                            // An exception before any transaction needed sync also leaves
                            // foundPending false and ends the thread.
                            if(!foundPending) {
                            	// nothing pending - bail out of the thread
                            	logger.debug("ENAndroidBilling:sRetryThread did not find any transaction for the provider");
                            	retryRunning = false;
                            	break;
                            }

                            logger.debug("ENAndroidBilling:sRetryThread sleeping");
                            // Passes are at least two minutes apart (2 × 60 × 1000 ms). An
                            // interrupted sleep is caught below and the loop goes straight to the
                            // next pass.
                            Thread.sleep(RETRY_DELAY);
                        } catch (Exception e) {
                            logger.error("ENAndroidBilling:sRetryThread", e);
                        }
                    }

                    logger.debug("ENAndroidBilling:sRetryThread:exiting thread");
                }
            });
            // This is set before start() so the loop does not see false and exit immediately.
            retryRunning = true;
            // Daemon, so a pending retry never keeps the process alive.
            retryThread.setDaemon(true);
            retryThread.start();
        } catch (Exception e) {
        	// The flag is reset so a later call can start the thread again after a failed start.
        	retryRunning = false;
        	retryThread = null;
            logger.error("startRetryBillingThread", e);
        }

    }

	/**
	 * Persist an active purchase info instance
	 * @param pInfo
	 * @throws Exception
	 */
	public synchronized void addTransaction(PurchaseInfo pInfo) throws Exception {
		// Only one transaction is kept per provider SKU. The new one takes over the old one's
		// file, so no orphan file is left behind and no second file is created.
		PurchaseInfo foundInfo = findTransactionBySku(pInfo.getProviderSku());
		if(foundInfo != null) {
			// there is already an existing transaction in progress for this SKU.
			// cancel that one
			transactions.remove(foundInfo);
			// now associate the existing pref file with this purchase info.
			pInfo.setPrefFile(foundInfo.getPrefFile());
		}
		// The transaction is saved before it is added, so a failed save leaves it out of the list.
		// The old entry with the same SKU has already been removed by then.
		saveTransaction(pInfo);
		transactions.add(pInfo);
	}
	
	/**
	 * Finds an existing transaction based on provider sku
	 * @param sku
	 * @return PurchaseInfo
	 */
	public synchronized PurchaseInfo findTransactionBySku(String sku) {
		int arraySize = transactions.size();
		for(PurchaseInfo purchaseInfo : transactions) {
			if(purchaseInfo.getProviderSku().equals(sku)){
				return purchaseInfo;
			}
		}
		return null;
	}

	/**
	 * Return the list of active transactions
	 * @return PurchaseInfo
	 */
	public synchronized PurchaseInfo[] getTransactions() {
		// return an array of transactions
		if(transactions.size() == 0){
			// Callers must handle null for an empty list. The array is a snapshot, so the retry
			// loop can iterate over it while the list changes.
			return null;
		}
		PurchaseInfo[]transArray = new PurchaseInfo[transactions.size()];
		transactions.toArray(transArray);
		return transArray;
	}
	
	/**
	 * Loads all existing transactions from the shared preferences
	 */
	public synchronized void loadTransactions(){
		// do this only once
		try {
			// loaded is set only after a full directory scan. A missing directory returns without
			// setting it, so a later call scans again.
			if(loaded) {
				logger.debug("ENAndroidBilling:loadTransactions:already loaded");
				return;
			}
			logger.debug("ENAndroidBilling:loadTransactions:loading transactions");

			Context context = Evernote.getAppContext();
			String prefDir = context.getFilesDir()+"/../shared_prefs";
			File file = new File(prefDir);
			if(!file.exists() || !file.isDirectory()) {
				return;
			}
			File[] files = file.listFiles();
			for(File f : files) {
				if(!(f.isFile())){
					continue;
				}
				try {
					String fileName = f.getName();
					// The prefix and ".xml" may appear anywhere in the name, not only at the start
					// and end.
					if(fileName.indexOf("ev_transaction_") == -1) {
						// not billing information
						continue;
					}
					if(fileName.indexOf(".xml") == -1) {
						// not xml
						continue;
					}
					// read the file and add as active transaction unless it is finished,
					// in which case its file is deleted.
					PurchaseInfo pInfo = readTransactionFile(f.getAbsolutePath());
					if(pInfo != null) {
						// Finished transactions are not loaded, and their files are deleted here.
						if(pInfo.isFinished()){
							logger.info("ENAndroidBilling:dropping stale billing info,"+pInfo.toString());
							deleteTransactionFile(pInfo);
						}else{
							transactions.add(pInfo);
						}
					}
				}catch(Exception e){
					logger.error("ENAndroidBilling:exception while processing file:"+f.getAbsolutePath(),e);
				}
			}
			logger.debug("ENAndroidBilling:loadTransactions:total transactions found = "+transactions.size());
			loaded = true;
		} catch (Exception e) {
			logger.error("ENAndroidBilling:loadTransaction",e);
		}
	}
	
	/**
	 * Called when a transaction completes successfully
	 * @param sku.
	 */
	public synchronized void  postSuccessfulTransaction(String sku){
		try {
			PurchaseInfo pInfo = findTransactionBySku(sku);
			if(pInfo != null) {
				// This is the same singleton. The lock is reentrant, so removeTransaction() can be
				// called while holding it.
				BillingTransactions.getInstance().removeTransaction(pInfo);
				logger.debug("ENAndroidBilling:postSuccessfulPostTransaction:removing billing transaction:"+pInfo.toString());
	
	            // record the time of the latest completed purchase for this account
	            Account2 accountInfo = ServiceLocator.accountManager().getAccountById(pInfo.getUserId());
	            if(accountInfo != null){
                    accountInfo.getAccountInfo().setLastPurchaseCompleted(System.currentTimeMillis());
	            } else {
	            	logger.warn("postSuccessfulTransaction - accountInfo is null; not calling setLastPurchaseCompleteTime");
	            }
	            // force a sync, as we just billed
	            SyncService.requestSync(Evernote.getAppContext(),new SyncService.SyncOptions(true, com.evernote.client.SyncService.SyncReason.BY_APP_IMP),"billing successful,"+getClass().getName());
	        	logger.debug("ENAndroidBilling:postSuccessfulPostTransaction: done");
			} else {
        		logger.error("ENAndroidBilling:postSuccessfulPostTransaction:cannot find transaction for provider sku ="+sku);
			}
		}catch(Exception e) {
			logger.error("postSuccessfulPostTransaction",e);
		}
    }

    /**
     * Like postSuccessfulTransaction(), but it does not record a purchase-completion time on the
     * account.
     */
    public synchronized void postSuccessfulPendingTransaction(String sku){
        try {
            PurchaseInfo pInfo = findTransactionBySku(sku);
            if(pInfo != null) {
                BillingTransactions.getInstance().removeTransaction(pInfo);
                logger.debug("ENAndroidBilling:postSuccessfulbutPendingTransaction:removing billing transaction:"+pInfo.toString());

                SyncService.requestSync(Evernote.getAppContext(),new SyncService.SyncOptions(true, com.evernote.client.SyncService.SyncReason.BY_APP_IMP),"pending billing successful,"+getClass().getName());
                logger.debug("ENAndroidBilling:postSuccessfulbutPendingTransaction: done");
            } else {
                logger.error("ENAndroidBilling:postSuccessfulbutPendingTransaction:cannot find transaction for provider sku ="+sku);
            }
        }catch(Exception e) {
            logger.error("postSuccessfulbutPendingTransaction",e);
        }
    }

	/**
	 * Deletes all stored transactions in the preferences.
	 * */
	public synchronized void removeAllTransactions(){
		try {
			logger.debug("ENAndroidBilling:removeAllTransactions");
        	// The in-memory list is emptied even if the preferences directory is missing, but in
        	// that case loaded stays as it was.
        	transactions.clear();
			Context context = Evernote.getAppContext();
			String prefDir = context.getFilesDir()+"/../shared_prefs";
			File file = new File(prefDir);
			if(!file.exists() || !file.isDirectory()) {
				return;
			}
			File[] files = file.listFiles();
			for(File f : files) {
				if(!(f.isFile())){
					continue;
				}
				try {
					String fileName = f.getName();
					if(fileName.indexOf("ev_transaction_") == -1) {
						// not billing information
						continue;
					}
					if(fileName.indexOf(".xml") == -1) {
						// not xml
						continue;
					}
					boolean delete = f.delete();
					logger.debug("ENAndroidBilling:loadTransactions:file deleted = "+delete+" ,"+f.getAbsolutePath());
				}
				catch(Exception e){
					logger.error("ENAndroidBilling:removeAllTransactions",e);
				}
			}
        	// Reset so the next loadTransactions() scans the directory again.
        	loaded = false;
		}catch(Exception e) {
			logger.error("ENAndroidBilling:removeAllTransactions",e);
		}
	}
	/**
	 * Remove an existing transaction information. 
	 * @param pInfo
	 * @return true, if the transaction was in the list
	 */
	public synchronized boolean removeTransaction(PurchaseInfo pInfo){
        // The file is deleted even when pInfo is not in the list.
        deleteTransactionFile(pInfo);
		return transactions.remove(pInfo);
	}
	
	/**
	 * Removes all finished transactions and deletes their pref files
	 */
	public synchronized void removeStaleTransactions(){
		if(transactions.size() == 0){
			logger.debug("ENAndroidBilling:no billing transactions");
			return;
		}
		ArrayList<PurchaseInfo>updatedList = new ArrayList<PurchaseInfo>();
		int arrayLength = transactions.size();
        for(PurchaseInfo purchaseInfo : transactions){
        	if(purchaseInfo.isFinished()){
        		// this transaction needs to be removed and its pref file deleted
				logger.debug("ENAndroidBilling: removing stale billing transaction:"+purchaseInfo.toString());
        		deleteTransactionFile(purchaseInfo);
        	} else {
        		// keep this transaction and place on the updated list
        		updatedList.add(purchaseInfo);
        	}
        }
        // The list is replaced rather than having entries removed while iterating, which would
        // throw ConcurrentModificationException.
        transactions = updatedList;
        logger.debug("ENAndroidBilling:current billing transactions = "+transactions.size());
	}
}
