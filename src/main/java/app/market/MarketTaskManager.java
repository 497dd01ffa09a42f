/*
 * Runs billing tasks off the calling thread and reports each outcome through a TaskCallback.
 * submitTask checks the request, wraps it in a Runnable and hands it to a small shared pool. The
 * pool thread calls executeTask, which switches on the TaskType, reads positional params, calls
 * the billing and account services and passes the result to onResult. Any throwable on that path,
 * even one from onResult, becomes an Exception passed to onFailure, so callbacks run on pool
 * threads.
 */
package app.market;

import android.content.Context;

import androidx.annotation.NonNull;

import app.billing.BillingException;
import app.billing.InAppBilling;
import app.billing2.GooglePlayBillingProvider;
import app.billing3.BillingTransactions;
import app.billing3.PurchaseInfo;
import app.config.AppConfig;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging2.TagLogger;

import org.json.JSONObject;

/**
 * Handles server communication tasks. Executes them on a different thread.
 */
public final class MarketTaskManager
{

    /**
     * The JVM creates the shared instance on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        static final MarketTaskManager INSTANCE = new MarketTaskManager();
    }

    public enum TaskType
    {
        INVALID(-1),
        GET_EVERNOTE_BILLING_TRANSACTION_ID(1),
        COMPLETE_GOOGLE_PURCHASE(2),
        COMPLETE_AMAZON_PURCHASE(3),
        INITIALIZE_BILLING_PROVIDER(7);

        private int mTaskId;

        private TaskType(int taskId)
        {
            mTaskId = taskId;
        }

        public int getValue()
        {
            return mTaskId;
        }

        /**
         * Linear search over values(): fromInt(2) gives COMPLETE_GOOGLE_PURCHASE, -1 gives
         * INVALID, and an unassigned id such as 5 throws a RuntimeException.
         */
        public static TaskType fromInt(int taskId)
        {
            for ( TaskType t : TaskType.values())
            {
                if (t.getValue() == taskId)
                {
                    return t;
                }
            }
            throw new RuntimeException("invalid task id");
        }
    }

    public interface TaskCallback
    {
        void onResult(final Object[] result);
        void onFailure(final Exception e);
    }
    
    protected static final TagLogger LOG = TagLogger.forTag(MarketTaskManager.class.getSimpleName());
    /**
     * Only used to make pool thread names distinct, e.g. TaskManagerPool-0, TaskManagerPool-1.
     */
    protected long taskCounter;

    private ThreadPoolExecutor executor;
    
    public MarketTaskManager() {
        // With zero core threads the pool starts one worker for the first queued task and adds
        // workers, up to three, only once this 100-slot fair queue is full. A task arriving when
        // the queue is full and three workers are busy is rejected, and submitTask reports that to
        // onFailure. Idle workers exit after 60 seconds.
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>((int)100, true);
        executor = new ThreadPoolExecutor(0, 3, 60, TimeUnit.SECONDS, queue, new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                t.setName("TaskManagerPool-" + taskCounter++);
                return t;
            }
        }); 
    }
    
    public static MarketTaskManager getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * Each case casts params by position, so a wrong type, or a null where an int is unboxed,
     * throws and reaches onFailure through submitTask's wrapper. INITIALIZE_BILLING_PROVIDER and
     * INVALID have no case and fall to the default, which throws.
     */
    protected void executeTask(final TaskType taskType, final Object[] params, final TaskCallback callback) throws Exception {
    	
    	final Context context = Evernote.getAppContext();
        switch (taskType) {

            case GET_EVERNOTE_BILLING_TRANSACTION_ID:
            {
            	LOG.debug("MarketTaskManager:calling " + taskType);
                // Expects params[0] as the tag and params[1] as an Integer user id; the result is
                // a one-element array holding the transaction id.
                String tag = (String) params[0];
                int userId = (Integer)params[1];
                final long start = System.nanoTime();
            	String transactionId = InAppBilling.getPendingPurchase(context, 
            			ServiceLocator.accountManager().getAccountById(userId).getAccountInfo(),
                                                          tag);
                long stop = System.nanoTime();
                // Logged in whole milliseconds: 2,750,000 ns divided by 1,000,000 gives 2.
                LOG.debug("MarketTaskManager:called " + taskType + " result = " + transactionId + " time =" + (stop - start)/1000000);
                callback.onResult(new Object[]{transactionId});
                return;
            }

            case COMPLETE_AMAZON_PURCHASE:
            {
            	LOG.debug("MarketTaskManager:calling " + taskType);
            	
        		// In CI and development builds a stopafterpurchase file under the storage path
        		// makes the task fail before processAmazonReceipt is reached, so onFailure is
        		// called.
        		if (AppConfig.getInstance(Evernote.getAppContext()).isContinuousIntegrationBuild() || AppConfig.getInstance(Evernote.getAppContext()).isDevelopmentBuild()) {
        			// test builds stop here while the marker file exists
        			String stopafterPurchaseFilePath = ServiceLocator.file().getStorageStatus() + "/stopafterpurchase";
        			File stopFile = new File(stopafterPurchaseFilePath);
        			if (stopFile.exists()) {
        				LOG.info("ENAndroidBilling:completePurchase:stopping after successful amazon purchase, kill the app or make wifi offine,or just wait");
        				throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EVERNOTE");
        			}
        		}                 
                // params[0] is not read here; params[1] is the receipt data and params[2] the
                // PurchaseInfo whose user id selects the account.
                String billingInfo = (String) params[1];
                PurchaseInfo purchaseInfo = (PurchaseInfo) params[2];
                LOG.debug("ENAndroidBilling:PROCESS_AMAZON_RECEIPT: " +
                		"processing amazon receipt for " + 
                		purchaseInfo.toString());
            	final long start = System.nanoTime();
            	// Get the account.
            	final Account2 account = ServiceLocator.accountManager().getAccountById(purchaseInfo.getUserId());
                // A missing account, e.g. after logout, fails the task with SYSTEM_ERROR instead
                // of sending the receipt.
                if (account == null) {
                	LOG.error("Account is null, user may be logged out, let's try again later");
                	throw new BillingException(InAppBilling.ResponseCode.SYSTEM_ERROR); 
                }
            	
                InAppBilling.processAmazonReceipt(context, account.getAccountInfo(), billingInfo);
                long stop = System.nanoTime();
                LOG.debug("MarketTaskManager:called " + taskType + " time =" + (stop - start)/1000000);
                // Success is signalled with a null result array, unlike the other tasks.
                callback.onResult(null);
                return;
            }

            case COMPLETE_GOOGLE_PURCHASE:
            {
                LOG.debug("MarketTaskManager:calling " + taskType);
                // params[0] is the sku, params[1] the signed purchase data and params[2] the
                // PurchaseInfo.
                String sku = (String) params[0];
                String signedData  = (String) params[1];
                PurchaseInfo purchaseInfo = (PurchaseInfo) params[2];

                final int userId = purchaseInfo.getUserId();

                final Account2 account = ServiceLocator.accountManager().getAccountById(userId);

                String providerSku = purchaseInfo.getProviderSku();

                HashMap<String, String> extras = purchaseInfo.getExtras();
                // The flag marks a purchase that must be consumed through the Google Play provider
                // before its receipt is sent.
                boolean bExtrasContainConsumption = extras != null && extras.containsKey("GOOGLE_INAPP_CONSUMPTION_REQUIRED");

                if ( bExtrasContainConsumption ) {

                    LOG.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consuming sku:" + providerSku);

                    boolean bSkuConsumed = ((GooglePlayBillingProvider)account.getBillingUtil().getBillingProvider())
                            .consumeSku(providerSku, sku, purchaseInfo);

                    // A failed consume ends in onFailure and leaves the flag in extras, so a later
                    // run tries consuming again.
                    if ( !bSkuConsumed ) {
                        LOG.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: sku: " + providerSku + " not consumed");
                        throw new Exception("try consuming sku later");
                    } else {
                        // On success the flag is removed and the purchase added to
                        // BillingTransactions, both before the test-build stop and the account
                        // null check below.
                        extras.remove("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                        BillingTransactions.getInstance().addTransaction(purchaseInfo);
                        LOG.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consumed sku: " + providerSku);
                    }
                }

                // Unlike the COMPLETE_AMAZON_PURCHASE case, this stop comes after consumption, so
                // a consumed sku can still end in onFailure here.
                if (AppConfig.getInstance(Evernote.getAppContext()).isContinuousIntegrationBuild() || AppConfig.getInstance(Evernote.getAppContext()).isDevelopmentBuild()) {
                    // test builds stop here while the marker file exists
                    String stopafterPurchaseFilePath = ServiceLocator.file().getStorageStatus() + "/stopafterpurchase";
                    File stopFile = new File(stopafterPurchaseFilePath);
                    if (stopFile.exists()) {
                        LOG.info("ENAndroidBilling:completePurchase:stopping after successful google purchase, kill the app or make wifi offine,or just wait");
                        throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EVERNOTE");
                    }
                }

                if (account == null) {
                    LOG.error("Account is null, user may be logged out, let's try again later");
                    throw new BillingException(InAppBilling.ResponseCode.SYSTEM_ERROR);
                }

                final long start = System.nanoTime();

                JSONObject json = InAppBilling.processGoogleReceipt(
                context,
                account.getAccountInfo(),
                sku,
                signedData);
                long stop = System.nanoTime();
                LOG.debug("MarketTaskManager:called " + taskType + " time =" + (stop - start)/1000000);

                // optString gives a default instead of throwing when the key is missing; the value
                // is returned as the only element of the result array.
                String responseCode = json.optString("responseCode");

                LOG.info("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: "
                + "responseCode = "
                + (responseCode == null ? "null" : responseCode));

                callback.onResult(new Object[]{responseCode});
                return;
            }

            default:
            {
                throw new Exception("could not find task:" + taskType);
            }
        }
    }

    /**
	 * @param taskType Type of task to be executed (enum)
	 * @param callback Listener to callback on result or failure
	 */
	public void submitTask(final TaskType taskType, final Object[] params, final TaskCallback callback) {
		
		// Bad requests fail on the caller's thread with IllegalArgumentException before any
		// callback; params is not checked here.
		if (taskType == TaskType.INVALID || callback == null) {
			throw new IllegalArgumentException("invalid param");
		}
		try {
			// wrap the task execution and call in a runnable so it can be executed later
			// on an async thread
			LOG.debug("MarketTaskManager:calling task " + taskType);
			      executor.submit(new Runnable() {
		            @Override
		            public void run() {
		              // Catching Throwable sends Errors and exceptions from executeTask or
		              // onResult to onFailure, so a callback whose onResult throws sees onResult
		              // followed by onFailure.
		              try {
		                  executeTask(taskType, params, callback);
		              }
		              catch (final Throwable e)
		              {
		                  LOG.error("MarketTaskManager:exception calling task " + taskType, e);
		                  try {
		                      Exception ex = null;
		                      // Non-Exception throwables are wrapped so onFailure always receives
		                      // an Exception.
		                      if ( e instanceof Exception )
		                        ex = (Exception)e;
		                      else
		                        ex = new Exception(e);
		                      // An exception thrown by onFailure is only logged and never escapes
		                      // the pool thread.
		                      callback.onFailure(ex);
		                  } catch ( Exception other ) {
		                      LOG.error("MarketTaskManager:", other);
		                  }
		              }
			}});
		} catch (Exception e) {
			// Reached when the executor rejects the task because the queue and all three workers
			// are full; onFailure then runs on the submitting thread.
			LOG.error("MarketTaskManager:exception submitting", e);
			try {
				callback.onFailure(e);
			} catch ( Exception other ) {
	            LOG.error("MarketTaskManager:", other);
		    }
		}
	}
}
