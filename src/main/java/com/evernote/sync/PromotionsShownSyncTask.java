/*
 * A persisted sync task that tells the server which promotions were shown. constructJSON writes
 * the promotion ids and the account id into the task's JSON. initArgsFromJSONInternal rebuilds the
 * list and looks the account up by that id. runTaskInternal refreshes marketing info and the
 * marketing card, then marks the promotions shown.
 */
package com.evernote.sync;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;
import promotion.PromotionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionsShownSyncTask extends SyncTask
{
  private static final String KEY_PROMOTION_IDS = "KEY_PROMOTION_IDS";
  private static final String KEY_USER_ID = "KEY_USER_ID";

  private List<String> mPromotionIds;
  private Account2 mAccount;

  public PromotionsShownSyncTask(JSONObject json)
  {
    super(json);
  }

  public PromotionsShownSyncTask(JSONObject json, String stringId)
  {
    super(json, stringId);
  }

  /**
   * Any exception is swallowed: a null promotionIds or account throws inside the try, and result
   * comes back only partly filled.
   */
  public static JSONObject constructJSON(JSONObject result, List<String> promotionIds, Account2 account)
  {
    try {
      JSONArray jsonArray = new JSONArray();
      for (String id : promotionIds) {
        jsonArray.put(id);
      }
      result.put(KEY_PROMOTION_IDS, jsonArray);
      result.put(KEY_USER_ID, account.getId());
    } catch (Exception e) { }

    return result;
  }

  @Override
  public JSONObject convertArgsToJSONInternal(JSONObject obj)
  {
    return constructJSON(obj, mPromotionIds, mAccount);
  }

  @Override
  public void initArgsFromJSONInternal(JSONObject json)
  {
    // A missing or mistyped key throws before the fields are assigned and is swallowed, leaving
    // mAccount and mPromotionIds as they were.
    try {
      JSONArray jsonArray = json.getJSONArray(KEY_PROMOTION_IDS);
      int userId = json.getInt(KEY_USER_ID);
      mAccount = ServiceLocator.accountManager().getAccountById(userId);
      mPromotionIds = new ArrayList<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        mPromotionIds.add(jsonArray.getString(i));
      }
    } catch (Exception e) { }
  }

  @Override
  public boolean runTaskInternal()
  {
    PromotionUtils.refreshAndSaveMarketingInfo(mAccount);
    PromotionUtils.refreshAndSaveMarketingCard(mAccount);
    // Succeeds only on a non-null result; SyncTaskManager removes the task on success and retries
    // it otherwise.
    return PromotionUtils.markPromotionsShownSynchronous(mAccount, mPromotionIds) != null;
  }
}
