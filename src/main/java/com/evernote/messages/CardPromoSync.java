/*
 * Reconciles the locally stored show counts and last-shown times of message cards with promotion
 * status held by a remote service, at most once per 24 hours. syncCardPromotionStatus reads the
 * last sync time from a preference file and calls fetchPromotionStatuses, which blocks and runs
 * off the main thread, for the ids of the account's showable cards. It then walks every
 * MessageCard: a higher remote count overwrites the local one, a higher local count is queued to
 * be reported back as extra shows, and a remote last-shown time more than 30 minutes newer
 * replaces the local one. The sync time is written only after that work, so a skipped or empty
 * fetch is retried on the next call.
 */
package com.evernote.messages;

import androidx.annotation.Nullable;

import api.rpc.Promotion;
import com.evernote.client.Account2;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.DateUtil2;
import com.evernote.util.ServiceLocator;
import com.evernote.PreferenceStore;
import promotion.PromotionUtils;
import logging2.TagLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CardPromoSync {

    protected static final TagLogger LOG = TagLogger.forTag(CardPromoSync.class.getSimpleName());

    private static final boolean verboseLogging = ServiceLocator.features().isDebugLoggingEnabled();

    /**
     * Blocking call which fetches the PromotionStatus for all of the promotions from the service.
     */
    @Nullable
    private static List<Promotion> fetchPromotionStatuses(final Account2 account) {
        // Must be called off the main thread, because the service call below is synchronous.
        AppHelper.assertNotMainThread();

        List<String> promotionIds = new LinkedList<>();

        // Only cards showable for this account are queried; the sync loop later walks all
        // MessageCard values and skips ids that got no status back.
        for (MessageCards.MessageDefinition card : MessageCards.MessageCard.getShowableCards(account)) {
            promotionIds.add(card.getId());
        }

        try {
            return PromotionUtils.getPromotionStatusSynchronous(account, promotionIds);
        } catch (Exception e) {
            LOG.error("getCardPromotionStatusSynchronous - exception thrown: ", e);
        }
        return null;
    }

    /**
     * Sync card promotion status at 24-hour intervals
     */
    public synchronized static void syncCardPromotionStatus(Account2 account) {
        // -1 means no sync has ever completed, which forces a sync.
        long timeLastSync = PreferenceStore.getLongFromFile("CardPromoSaveStateFile", "CardPromoTimeLastSynced", -1L);
        // Example: a last sync 23 hours ago gives elapsedHours 23, which is below 24, so the
        // method returns without contacting the service.
        if (timeLastSync != -1 && DateUtil2.elapsedHours(timeLastSync) < 24) {
            LOG.debug("syncCardPromotionStatus - it has not been 24 hours since last sync; skipping sync");
            return;
        }

        List<Promotion> cardPromoStatusList = fetchPromotionStatuses(account);
        Map<String, Promotion> remoteCardPromoStatusMap = PromotionUtils.mapPromotionsById(cardPromoStatusList);
        // An empty map returns before the timestamp write, so the next call tries again instead of
        // waiting 24 hours.
        if (remoteCardPromoStatusMap.isEmpty()) {
            LOG.debug("syncCardPromotionStatus - remoteCardPromoStatusMap is empty; skipping sync");
            return;
        }

        // Holds one entry per missing show, so the same id can appear several times.
        List<String> listOfCardIdsToReportAsShown = new LinkedList<>();

        MessageManager messageManager = MessageManager.getInstance2();
        // Iterates every defined card, not only the showable ones that were fetched.
        for (MessageCards.MessageCard card : MessageCards.MessageCard.values()) {
            Promotion remoteCardPromoStatus = remoteCardPromoStatusMap.get(card.getId());
            if (remoteCardPromoStatus == null) {
                LOG.debug("syncCardPromotionStatus - no promotion status for id = " + card.getId());
                continue;
            }

            if (verboseLogging) {
                LOG.info("syncCardPromotionStatus - LOCAL - id = " + card.getId() + "; showCount = " + messageManager.getCount(card) + "; timeLastShown = " + messageManager.getTime(card));
                LOG.info("syncCardPromotionStatus - REMOTE - id = " + remoteCardPromoStatus.getPromotionId() + "; showCount = " + remoteCardPromoStatus.getShownCount() + "; timeLastShown = " + remoteCardPromoStatus.getTimeLastShown());
            }

            int remoteShowCount = remoteCardPromoStatus.getShownCount();
            int localShowCount = messageManager.getCount(card);
            // Counts are reconciled toward the larger of the two values.
            if (remoteShowCount != localShowCount) {
                if (remoteShowCount < localShowCount) {
                    // Example: local 5 and remote 3 give a difference of 2, so the id is added
                    // twice and the service is told about two more shows.
                    int difference = localShowCount - remoteShowCount;
                    if (verboseLogging) LOG.info("syncCardPromotionStatus - going to report " + difference + " shows to service for id = " + card.getId());
                    for (int i = 0; i < difference; i++) {
                        listOfCardIdsToReportAsShown.add(card.getId());
                    }
                } else {
                    if (verboseLogging) LOG.info("syncCardPromotionStatus - updating local card shown count for id = " + card.getId() + " to count = " + remoteShowCount);
                    // The remote count is ahead, so it is adopted locally.
                    messageManager.setCount(card, remoteShowCount);
                }
            } else {
                if (verboseLogging) LOG.info("syncCardPromotionStatus - card count state is in sync for id = " + card.getId());
            }

            // Re-read after a possible setCount so the time check uses the reconciled count; cards
            // never shown skip the time sync.
            int newCount = messageManager.getCount(card);
            if (newCount > 0) {
                long timeLastShownLocal = messageManager.getTime(card);
                long timeLastShownRemote = remoteCardPromoStatus.getTimeLastShown();

                // A local time later than the remote one is kept, so local last-shown times only
                // ever move forward here.
                if (timeLastShownRemote < timeLastShownLocal) {
                    if (verboseLogging) LOG.info("syncCardPromotionStatus - remote time last shown is earlier than local time last shown = " + card.getId());
                } else {
                    // Example: a remote time 45 minutes after the local one exceeds 30, so the
                    // local time advances to the remote value; a 20-minute gap leaves it
                    // unchanged.
                    long difference = DateUtil2.millisToMinutes(timeLastShownRemote - timeLastShownLocal);
                    if (difference > 30) {
                        if (verboseLogging) LOG.info("syncCardPromotionStatus - advancing time for card shown on card with id = " + card.getId());
                        messageManager.setTime(card, timeLastShownRemote);
                    }
                }
            }
        }

        // All queued shows are reported in one synchronous call.
        if (!listOfCardIdsToReportAsShown.isEmpty()) {
            LOG.debug("syncCardPromotionStatus - reporting promotions shown with list of size = " + listOfCardIdsToReportAsShown.size());
            PromotionUtils.markPromotionsShownSynchronous(account, listOfCardIdsToReportAsShown);
        }

        // The sync time is recorded only after reconciliation; it starts the next 24-hour window.
        PreferenceStore.writeLongToFile("CardPromoSaveStateFile", "CardPromoTimeLastSynced", System.currentTimeMillis());
    }
}
